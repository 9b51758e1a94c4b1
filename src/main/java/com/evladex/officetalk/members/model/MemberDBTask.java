/*
 * Queues member database work and reports its result. Each request method records a request type
 * and its parameters on the task and pushes the task to SqliteTaskMgt. executeTask reads them
 * back, runs the matching MemberDBModel call and hands the result to callbackTaskComplete with the
 * same request type.
 */
package com.evladex.officetalk.members.model;

import android.content.Context;

import com.evladex.officetalk.members.to.MemberTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.sqlite.base.SqliteTask;
import com.evladex.officetalk.sqlite.base.SqliteTaskMgt;

/**
 * Member DB Task
 */
public class MemberDBTask extends SqliteTask {

	/**
	 * Keys for the parameters stored by the request methods and read back in executeTask.
	 */
	private static final String F_MEMBERTO = "MEMBERTO";
	private static final String F_USER_SEQ = "USERSEQ";
	
	// 멤버 전체 조회
	public static final int GET_MEMBER = 1;
	// 멤버 동기화
	public static final int SYNC_MEMBER = 2;
	
	// 멤버 상태 메세지
	public static final int GET_MEMBER_SELFINTRO = 3;

	public MemberDBTask(Context _context, ISqliteTaskCallback _callback) {
		super(_context, _callback);
	}

	/**
	 * 멤버 동기화 요청
	 * 
	 * @param mto
	 */
	public void syncMember(MemberTO mto) {

		setRequestType(SYNC_MEMBER);
		addObjectParamMap(F_MEMBERTO, mto);

		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 전체 멤버 목록 요청
	 */
	public void getMemberAll() {
		setRequestType(GET_MEMBER);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	/**
	 * 유저 상태 메세지 요청
	 */
	public void getMemberSelfIntro(String userSeq) {
	    setRequestType(GET_MEMBER_SELFINTRO);
	    addStringParamMap(F_USER_SEQ, userSeq);
	    
	    SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 비동기 작업 수행
	 */
	@Override
	protected void executeTask() {

		MemberDBModel mdm = new MemberDBModel(getContext());

		Object o = null;
		// Captured before the switch so the callback reports the type that was requested; an
		// unknown type still triggers the callback, with a null object.
		int resultRequestType = getRequestType();

		switch (getRequestType()) {
		case GET_MEMBER:
			// The list result is tagged with the same codes getBooleanToString gives SYNC_MEMBER:
			// "100" for success and "0004" for failure.
			MemberTO mto = mdm.getMemberListAll();
			if (mto == null) {
				mto = new MemberTO();
				mto.setResult("0004");
			} else {
				mto.setResult("100");
			}
			o = mto;
			break;

		case SYNC_MEMBER:
			boolean ret = mdm.syncMember((MemberTO) getObjectParamMap(F_MEMBERTO));
			o = getBooleanToString(ret);
			break;
			
		case GET_MEMBER_SELFINTRO:
		    // The self-intro text itself is the result; it is null when the member has none or the
		    // query failed.
		    String selfIntro = mdm.getMemberSelfIntro(getStringParamMap(F_USER_SEQ));
		    o = selfIntro;
		    break;
		}

		callbackTaskComplete(resultRequestType, o, 0, 0);
		// The model's database helper is closed only after the callback has been issued.
		mdm.destroy();
	}

	/**
	 * boolean -> String
	 * 
	 * @param value
	 * @return "100" on success, "0004" otherwise
	 */
	private String getBooleanToString(boolean value) {
		if (value) {
			return "100";
		}

		return "0004";
	}
}
