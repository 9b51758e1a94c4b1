/*
 * Runs chat-related SQLite work through a queue. Each public request method sets a request type
 * and named parameters on this task and pushes it to the shared SqliteTaskMgt queue. executeTask
 * later runs the matching ChatDBModel call and reports the result through callbackTaskComplete.
 * Boolean results become "100" for success and "0004" for failure, and read requests return
 * transfer objects stamped with the same codes. The internal variants SYNC_CHAT_LIST2 and
 * SYNC_CHAT_HISTORY2/3 are reported under their public type, so callers handle one code for each
 * kind of sync.
 */
package com.evladex.officetalk.muc.model;

import android.content.Context;

import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatListCTO;
import com.evladex.officetalk.muc.to.ChatListNewCountTO;
import com.evladex.officetalk.muc.to.ChatListSItem;
import com.evladex.officetalk.muc.to.DirectServiceRecvTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.sqlite.base.SqliteTask;
import com.evladex.officetalk.sqlite.base.SqliteTaskMgt;

import java.util.ArrayList;

public class ChatDBTask extends SqliteTask{

	/**
	 * Parameter map keys. Each request method stores its values under these keys, and executeTask
	 * reads them back with the same keys.
	 */
	private static final String F_CHATLIST_SITEM = "CHAT_LISTS_ITEM";
	private static final String F_SERVICE_RECV = "DIRECTSERVICERECV";
	private static final String F_CHATHISOTRY = "CHAT_HISTORY_ITEM";
	private static final String F_CHATHISOTRY_TO = "CHAT_HISTORY_TO";
	private static final String F_CHATLIST_SITEM_AR= "CHAT_LIST_SITEM_AR";
	private static final String F_CHATHISOTRY_AR = "CHAT_HISTORY_AR";

	private static final String F_CHAT_SEQ = "CHAT_SEQ";
	private static final String F_CHAT_TYPE = "CHAT_TYPE";
	private static final String F_ISNEW = "ISNEW";
	
	/**
	 * The request type is also the code passed to the callback, except for the private variants
	 * below.
	 */
	public static final int GET_CHAT_LIST = 1;
	public static final int SYNC_CHAT_LIST = 2;
	/**
	 * The private types never reach callers, because executeTask reports them as SYNC_CHAT_LIST or
	 * SYNC_CHAT_HISTORY.
	 */
	private static final int SYNC_CHAT_LIST2 = 3;
	private static final int SYNC_CHAT_LIST3 = 4;
	public static final int DELETE_CHAT_LIST = 5;
	public static final int GET_CHAT_HISTORY = 6;
	public static final int SYNC_CHAT_HISTORY = 7;
	private static final int SYNC_CHAT_HISTORY2 = 8;
	private static final int SYNC_CHAT_HISTORY3 = 9;
	public static final int DELETE_CHAT_HISTORY = 10;	//해당 채팅키(chat_seq)의 모든 채팅정보 삭제
	public static final int DELETE_CHAT_HISTORY_ITEM = 21;	//해당 채팅키(chat_seq)의 특정 채팅리스트 삭제
	public static final int UPDATE_CHAT_HISTORY = 12;
	public static final int UPDATE_CHATLIST_NEWMESSAGE = 13;
	public static final int LEAVE_CHAT_LIST = 14;
	public static final int UPDATE_CHATLIST_RECENT_MESSAGE = 15;
	public static final int SYNC_CHATLIST_TOSERVERDATA = 16;
	public static final int GET_CHATLIST_NEWCOUNT = 17;
	public static final int UPDATE_CHATHISTORY_UPLOADSTATUS = 18;
	public static final int DELETE_CHAT_ALLDATA = 19;
	public static final int CLEAR_CHATLIST_NEWMESSAGE = 20;

	public ChatDBTask(Context _context, ISqliteTaskCallback _callback) {
		super(_context, _callback);
	}

	/**
	 * 사용자의 채팅방 목록 가져오기
	 */
	public void getChatList() {
		setRequestType(GET_CHAT_LIST);
		SqliteTaskMgt.getInstance().push(this);
	}
	/**
	 * 채팅방 1개 동기화
	 * @param cItem
	 */
	public void syncChatList(ChatListSItem cItem) {
		// Queued as SYNC_CHAT_LIST2 but reported as SYNC_CHAT_LIST.
		setRequestType(SYNC_CHAT_LIST2);
		addObjectParamMap(F_CHATLIST_SITEM, cItem);
		SqliteTaskMgt.getInstance().push(this);
	}
	public void deleteChatList(String chat_seq, String chat_type) {
		setRequestType(DELETE_CHAT_LIST);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	public void getChatHistory(String chat_seq, String chat_type) {
		setRequestType(GET_CHAT_HISTORY);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	/**
	 * The three syncChatHistory overloads differ only in payload: a whole ChatHistoryTO, one item
	 * (type 8) or a list (type 9). All three are reported as SYNC_CHAT_HISTORY.
	 */
	public void syncChatHistory(ChatHistoryTO cht, String chat_seq, String chat_type) {
		setRequestType(SYNC_CHAT_HISTORY);
		addObjectParamMap(F_CHATHISOTRY_TO, cht);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	public void syncChatHistory(ChatHistoryItem cItem, String chat_seq, String chat_type) {
		setRequestType(SYNC_CHAT_HISTORY2);
		addObjectParamMap(F_CHATHISOTRY, cItem);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	public void syncChatHistory(ArrayList<ChatHistoryItem> cItemList, String chat_seq, String chat_type) {
		setRequestType(SYNC_CHAT_HISTORY3);
		addObjectParamMap(F_CHATHISOTRY_AR, cItemList);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	public void deleteChatHistory(String chat_seq, String chat_type) {
		setRequestType(DELETE_CHAT_HISTORY);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}

	public void deleteChatHistoryItem(ChatHistoryItem chatHistoryItem) {
		setRequestType(DELETE_CHAT_HISTORY_ITEM);
		// This literal has the same value as F_CHATHISOTRY, and executeTask reads it back with the
		// same literal.
		addObjectParamMap("CHAT_HISTORY_ITEM", chatHistoryItem);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	public void updateChatHistory(ChatHistoryItem cItem, String chat_seq, String chat_type) {
		setRequestType(UPDATE_CHAT_HISTORY);
		addObjectParamMap(F_CHATHISOTRY, cItem);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	public void updateChatListNewMessage(DirectServiceRecvTO dstr, boolean isNew) {
		setRequestType(UPDATE_CHATLIST_NEWMESSAGE);
		addObjectParamMap(F_SERVICE_RECV, dstr);
		// The flag is stored as "Y" or "N" in the string map and passed on to ChatDBModel as that
		// string.
		if(isNew) {
			addStringParamMap(F_ISNEW, "Y");
		} else {
			addStringParamMap(F_ISNEW, "N");
		}
		SqliteTaskMgt.getInstance().push(this);
	}
	
	public void leaveChatList(String chat_seq, String chat_type) {
		setRequestType(LEAVE_CHAT_LIST);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	public void updateChatListRecentMessage(ChatHistoryItem chi, String chat_seq, String chat_type) {
		setRequestType(UPDATE_CHATLIST_RECENT_MESSAGE);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		addObjectParamMap(F_CHATHISOTRY, chi);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	/**
	 * The whole server list goes as one object parameter under F_CHATLIST_SITEM_AR.
	 */
	public void syncChatListToServerData(ArrayList<ChatListSItem> chatList) {
		setRequestType(SYNC_CHATLIST_TOSERVERDATA);
		addObjectParamMap(F_CHATLIST_SITEM_AR, chatList);
		SqliteTaskMgt.getInstance().push(this);
	}

	public void clearChatListNewMessage(String chat_seq, String chat_type) {
		setRequestType(CLEAR_CHATLIST_NEWMESSAGE);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * Needs no parameters. The result is a ChatListNewCountTO rather than a status code.
	 */
	public void getChatListNewCount() {
		setRequestType(GET_CHATLIST_NEWCOUNT);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	public void updateChatHistoryUploadStatus(ArrayList<ChatHistoryItem> chil, String chat_seq, String chat_type) {
		setRequestType(UPDATE_CHATHISTORY_UPLOADSTATUS);
		addObjectParamMap(F_CHATHISOTRY_AR, chil);
		addStringParamMap(F_CHAT_TYPE, chat_type);
		addStringParamMap(F_CHAT_SEQ, chat_seq);
		SqliteTaskMgt.getInstance().push(this);
	}

	public void deleteAllChatData() {
		setRequestType(DELETE_CHAT_ALLDATA);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	@Override
	protected void executeTask() {
		// A new ChatDBModel is built for every task run.
		ChatDBModel cdm = new ChatDBModel(getContext());
		Object o = null;
		boolean ret = false;
		// Kept equal to the request type, except that the internal sync variants overwrite it with
		// their public type.
		int resultRequestType = getRequestType();
		switch (getRequestType()) {
			
		case DELETE_CHAT_HISTORY_ITEM:
			ret = cdm.deleteChatHistoryItem((ChatHistoryItem) getObjectParamMap("CHAT_HISTORY_ITEM"));
			o = getBooleanToString(ret);
			break;

		case DELETE_CHAT_ALLDATA: 
			ret = cdm.deleteAllChatData();
			o = getBooleanToString(ret);
			break;
		case DELETE_CHAT_HISTORY:
			ret = cdm.deleteChatHistory(getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			break;
		case SYNC_CHAT_HISTORY3:
			ret = cdm.syncChatHistory((ArrayList<ChatHistoryItem>)getObjectParamMap(F_CHATHISOTRY_AR), getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			resultRequestType = SYNC_CHAT_HISTORY;
			break;
		case SYNC_CHAT_HISTORY2:
			ret = cdm.syncChatHistory((ChatHistoryItem)getObjectParamMap(F_CHATHISOTRY), getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			resultRequestType = SYNC_CHAT_HISTORY;
			break;
		case SYNC_CHAT_HISTORY:
			ret = cdm.syncChatHistory((ChatHistoryTO)getObjectParamMap(F_CHATHISOTRY_TO), getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			break;
		case UPDATE_CHAT_HISTORY:
			ret = cdm.updateChatHistory((ChatHistoryItem)getObjectParamMap(F_CHATHISOTRY), getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			break;
		case GET_CHAT_HISTORY:
			ChatHistoryTO cht = cdm.getChatHistory(getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			// An empty transfer object marked "0004" replaces null, so the callback always gets a
			// ChatHistoryTO.
			if(cht == null) {
				cht = new ChatHistoryTO();
				cht.setResult("0004");
			} else {
				cht.setResult("100");
			}
			o = cht;
			break;
		case DELETE_CHAT_LIST:
			ret = cdm.deleteChatList((String)getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			break;
		case SYNC_CHAT_LIST2:
			ret = cdm.syncChatList((ChatListSItem)getObjectParamMap(F_CHATLIST_SITEM));
			o = getBooleanToString(ret);
			resultRequestType = SYNC_CHAT_LIST;
			break;
		case SYNC_CHAT_LIST3:
			ret = cdm.syncChatList((ArrayList<ChatListSItem>)getObjectParamMap(F_CHATLIST_SITEM_AR));
			o = getBooleanToString(ret);
			resultRequestType = SYNC_CHAT_LIST;
			break;
		case GET_CHAT_LIST:
			ChatListCTO clcto = cdm.getChatList();
			// Same null handling as GET_CHAT_HISTORY: an empty ChatListCTO marked "0004",
			// otherwise "100".
			if(clcto == null) {
				clcto = new ChatListCTO();
				clcto.setResult("0004");
			} else {
				clcto.setResult("100");
			}
			o = clcto;
			break;
		case UPDATE_CHATLIST_NEWMESSAGE:
			ret = cdm.updateChatListNewMessage((DirectServiceRecvTO) getObjectParamMap(F_SERVICE_RECV), getStringParamMap(F_ISNEW));
			o = getBooleanToString(ret);
			break;
		case LEAVE_CHAT_LIST:
			ret = cdm.leaveChatList(getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			break;
		case UPDATE_CHATLIST_RECENT_MESSAGE:
			ret = cdm.updateChatListRecentMessage((ChatHistoryItem)getObjectParamMap(F_CHATHISOTRY), getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret); 
			break;
		case SYNC_CHATLIST_TOSERVERDATA:
			ret = cdm.syncChatListToServerData((ArrayList<ChatListSItem>) getObjectParamMap(F_CHATLIST_SITEM_AR));
			o = getBooleanToString(ret);
			break;
		case CLEAR_CHATLIST_NEWMESSAGE:
			// "CHAT_TYPE" is the same key as F_CHAT_TYPE.
			ret = cdm.clearChatListNewMessage(getStringParamMap(F_CHAT_SEQ), getStringParamMap("CHAT_TYPE"));
			o = getBooleanToString(ret);
			break;
		case GET_CHATLIST_NEWCOUNT:
			// Both counts are read with separate model calls, and no status code is set.
			ChatListNewCountTO clnct = new ChatListNewCountTO();
			clnct.setNewMessageCount(cdm.getChatListNewMessageCount());
			clnct.setNewMessageMemberCount(cdm.getChatListNewMessageMemberCount());
			o = clnct;
			break;
		case UPDATE_CHATHISTORY_UPLOADSTATUS:
			ret = cdm.updateChatHistoryUploadStatus((ArrayList<ChatHistoryItem>)getObjectParamMap(F_CHATHISOTRY_AR), getStringParamMap(F_CHAT_SEQ), getStringParamMap(F_CHAT_TYPE));
			o = getBooleanToString(ret);
			break;
		}
		
		// The two storage counts are always 0 here. A request type with no case still triggers the
		// callback, with a null result.
		callbackTaskComplete(resultRequestType, o, 0, 0);
	}
	
	private String getBooleanToString(boolean b) {
		// For example, true gives "100" and false gives "0004", matching the codes set on the
		// transfer objects.
		return b?"100":"0004";
	}

}
