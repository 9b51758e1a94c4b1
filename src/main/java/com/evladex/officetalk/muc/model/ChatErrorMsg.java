/*
 * Chat-specific server error codes, stored as strings, added to the ones ErrorMsg already defines.
 */
package com.evladex.officetalk.muc.model;

import com.evladex.officetalk.server.base.ErrorMsg;

public class ChatErrorMsg extends ErrorMsg {
	/** server error code */
	public static final String ERR_S_NOTEXIST_USER = "01";
	public static final String ERR_S_NOTEXIST_FILE = "60";
	public static final String ERR_S_SAVE_FILE = "31";
	public static final String ERR_S_MAX_MEMBER = "210";
	public static final String ERR_S_WRONG_MEMBER = "211";
	public static final String ERR_S_LEAVE_ROOM = "212";
	

}
