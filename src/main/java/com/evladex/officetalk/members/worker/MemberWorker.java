/*
 * Runs member-list and buddy-list requests on a worker thread, chosen by mCommand, and posts each
 * outcome through sendMessageToController. For the member list, run reads the list from SQLite
 * when DisposablePreference holds a sync flag and a sync time. Otherwise it asks the server with
 * the stored revision, saves a result of "100" to SQLite and then reads it back. mCommand is set
 * before initCommand and read again inside every callback, so it also decides which what-code a
 * reply is posted under. mMemberRetried limits the member-list repeat on fault "0007" to one per
 * run. A save that reports "100" also starts DirectMsgService and stores the new revision for the
 * next request.
 */
package com.evladex.officetalk.members.worker;

import android.content.Context;
import android.content.Intent;

import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.members.model.IMemberServerCallBackListener;
import com.evladex.officetalk.members.model.MemberDBTask;
import com.evladex.officetalk.members.model.MemberServerModel;
import com.evladex.officetalk.members.to.MemberTO;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.ViewUtil;
import com.evladex.officetalk.worker.base.BaseWorker;
import com.evladex.officetalk.worker.base.IBaseWorkerEvent;

public class MemberWorker extends BaseWorker implements IBaseWorkerEvent {

	/**
	 * Key under which getOtherBuddyCommand keeps the user sequence in mStringParamMap, so that run
	 * and the retry inside getOtherBuddy can read it.
	 */
	private static final String F_USER_SEQ = "USER_SEQ";

	/**
	 * Reset at the start of each run and set just before the one member-list retry, so a second
	 * "0007" fault in the same run goes to the controller instead.
	 */
	private volatile boolean mMemberRetried;

	/**
	 * Values stored in mCommand by the command methods. The member-list callbacks post under what
	 * 1 for TYPE_MEMBER and what 0 for TYPE_SYNC_MEMBER, not under these values.
	 */
	public final static int TYPE_MEMBER = 0;

	/** 나의 버디조회 */
	public final static int TYPE_BUDDY = 2;

	/** 타인 버디조회 */
	public final static int TYPE_OTHER_BUDDY = 3;
	public final static int TYPE_SYNC_MEMBER = 4; // db write

	/** "MemberWorker" 에 number 를 붙인 이름으로 인스턴스를 구분한다. */
	public static MemberWorker getInstance(Context _c, PlaymateHandler _h, int number) {

		String instanceKey = "MemberWorker" + number;
		MemberWorker instance = (MemberWorker) MemberWorker.getInstance(_c, _h,
				instanceKey, 1, "com.evladex.officetalk.members.worker.MemberWorker");

		return instance;
	}

	@Override
	public void createMultiTask(BaseWorker _worker) {
		
	}

	@Override
	public void initializeTask() {
		
	}

	@Override
	public void finishTask(int pType, int pInstanceType) {
		
	}

	/**
	 * MemberWorker 생성자
	 */
	public MemberWorker() {
		// Registers this object as its own IBaseWorkerEvent; the three event methods above are
		// empty.
		setWorkerEvent(this);
	}

	/**
	 * 사용자 목록 서버 동기화
	 */
	public void syncMemberCommand() {
		// Callbacks read mCommand when their reply arrives. A command issued before an earlier
		// reply comes back changes how that earlier reply is routed.
		mCommand = TYPE_SYNC_MEMBER;
		initCommand();
	}
	
	/**
	 * 사용자 목록을 가져온다.
	 * 동기화가 되어 있으면 DB에서, 아니면 서버에서 가져와 DB에 저장한 뒤 DB에서 읽는다.
	 */
	public void getMemberCommand() {
		mCommand = TYPE_MEMBER;
		initCommand();
	}

	/**
	 * 나의 친구(버디)목록을 가져온다.
	 */
	public void getMyBuddyCommand() {
		mCommand = TYPE_BUDDY;
		initCommand();
	}

	/**
	 * 타 사용자의 친구목록을 가져온다.
	 */
	public void getOtherBuddyCommand(String userSeq) {
		mCommand = TYPE_OTHER_BUDDY;
		mStringParamMap.put(F_USER_SEQ, userSeq);
		initCommand();
	}

	/**
	 * Work Thread
	 */
	@Override
	public void run() {
		mInstanceAlive = true;
		mMemberRetried = false;

		switch (mCommand) {

			case TYPE_MEMBER:
				DisposablePreference dp = new DisposablePreference(mContext, null);

				boolean forceSync = dp.getMemberSync(); 
				String memberRevision = dp.getMemberSyncTime();
				
				// SQLite is used only when the flag is true and the sync time is non-null and
				// non-empty. With no stored sync time the server path runs, and for TYPE_MEMBER it
				// still ends by reading SQLite.
				if (forceSync && memberRevision != null && !memberRevision.equals("")) {	
					getMemberListFromSqlite();
				} else {
					// 서버 sync 완료 후 최종적으로 getMemberListFromSqlite
			    	getMemberListFromServer();
			    }
				
				break;
				
			case TYPE_BUDDY:
				getMyBuddyListFromServer();
				break;
			case TYPE_OTHER_BUDDY:
				getOtherBuddy(mStringParamMap.get(F_USER_SEQ));
				break;
			case TYPE_SYNC_MEMBER:
				getMemberListFromServer();
				break;
		}

		// Requests are only started here; their results arrive later through the listeners.
		super.run();
	}

	private void getOtherBuddy(final String userSeq) {

		IMemberServerCallBackListener listener = new IMemberServerCallBackListener() {

			public void onResponseComplete(int pType, Object pObj, int arg1,
					int arg2) {

				if (pObj instanceof MemberTO) {
					sendMessageToController(TYPE_OTHER_BUDDY, pObj, 2);
				} else {
					// Any reply that is not a MemberTO is cast to FaultTO. Code "0007" repeats the
					// same request, and any other code is forwarded as is.
					FaultTO fto = (FaultTO) pObj;
					if (fto.getCode().equals("0007")) {
						// The retry reads the user sequence from mStringParamMap again instead of
						// using the parameter.
						getOtherBuddy(mStringParamMap.get(F_USER_SEQ)); // RETRY
					} else {
						sendMessageToController(TYPE_OTHER_BUDDY, fto, 2);
					}
				}
			}

			public Object getResponseObject() {
				return null;
			}
		};

		MemberServerModel msm = new MemberServerModel(listener, mContext);

		String key = LocalDataReader.getMemberLocal(mContext).getKey();

		msm.getOtherBuddyList(key, "0", "max", "", userSeq);
	}

	private void getMyBuddyListFromServer() {

		IMemberServerCallBackListener listener = new IMemberServerCallBackListener() {

			public void onResponseComplete(int pType, Object pObj, int arg1,
					int arg2) {

				if (pObj instanceof MemberTO) { // SUCC
					sendMessageToController(TYPE_BUDDY, pObj, 2);
				} else {
					FaultTO fto = (FaultTO) pObj;

					if (fto.getCode().equals("0007")) {
						getMyBuddyListFromServer(); // RETRY
					} else {
						sendMessageToController(TYPE_BUDDY, fto, 2);
					}
				}
			}

			public Object getResponseObject() {
				return null;
			}
		};

		MemberServerModel msm = new MemberServerModel(listener, mContext);

		String key = LocalDataReader.getMemberLocal(mContext).getKey();

		msm.getMyBuddyList(key, "0", "max", "");
	}

	/** 회사 전체 사용자 목록을 서버에서 가져옴. (api) */
	private void getMemberListFromServer() {

		IMemberServerCallBackListener listener = new IMemberServerCallBackListener() {
			public void onResponseComplete(int pWhat, Object obj, int arg1,
					int arg2) {

				if (obj instanceof MemberTO) { // 정상적으로 가져옴.
					MemberTO mto = (MemberTO) obj;
					// Only result "100" goes on to the SQLite save. Any other result reaches the
					// controller as the result string for a sync, or as the whole MemberTO for a
					// member request.
					if (mto.getResult().equals("100")) {
						setMemberListToSqlite(mto);
					} else {
						/**
						 * 서버 동기화 요청인 경우
						 */
						if (mCommand == TYPE_SYNC_MEMBER) {
							sendMessageToController(0, mto.getResult(), 2);
						}
						/**
						 * 강제로 동기화가 설정되어 있거나 초기 실행인 경우.
						 */
						else if (mCommand == TYPE_MEMBER) {
							sendMessageToController(1, mto, 2);
						}

					}
				} else {
					FaultTO fto = (FaultTO) obj;

					// Fault code 0007 sends the same request again once. Any other
					// fault goes to the controller.
					if (fto.getCode().equals("0007") && !mMemberRetried) {
						mMemberRetried = true;
						getMemberListFromServer(); // RETRY
					} else {

						// Reached on a fault other than "0007" or on a second "0007" fault. A sync
						// gets the fault code string; a member request gets the FaultTO itself.
						if (mCommand == TYPE_SYNC_MEMBER) {
							sendMessageToController(0, fto.getCode(), 2);
						}
						/**
						 * 강제로 동기화가 설정되어 있거나 초기 실행인 경우.
						 */
						else if (mCommand == TYPE_MEMBER) {
							sendMessageToController(1, obj, 2);
						}
					}
				}

			}

			public Object getResponseObject() {

				return null;
			}

		};

		MemberServerModel msm = new MemberServerModel(listener, mContext);

		String key = LocalDataReader.getMemberLocal(mContext).getKey();
		// 저장된 리비젼 읽기.
		DisposablePreference dp = new DisposablePreference(mContext, null);
		
		// The stored revision goes with the request. setRevision replaces it only after a save
		// that reports "100".
		String revision = dp == null ? "" : dp.getMemberRevision();
		
		msm.getMemberListAll(key, "0", "max", "", revision);
	}

	private void setMemberListToSqlite(final MemberTO mto) {
		
		// 서버에서 받은 사용자 목록을 DB에 저장한다.
		ISqliteTaskCallback callback = new ISqliteTaskCallback() {

			public Object getResultObject() {
				return null;
			}

			public int getResultCommand() {
				return 0;
			}

			public void callbackSqliteTaskComplete(int pCommand, Object obj, int arg1, int arg2) {
				
				// The DB task result is cast to String, so the task must report a String such as
				// "100".
				if (((String) obj).equals("100")) {
					// A member request reads the list back from SQLite, so the controller gets the
					// DB copy rather than the server reply. A sync only reports "100".
					if(mCommand == TYPE_MEMBER){
						getMemberListFromSqlite();
					} else if (mCommand == TYPE_SYNC_MEMBER){
						sendMessageToController(0, obj, 2);
					}
					
					// Both steps run only after a save reporting "100", so a failed save keeps the
					// old revision for the next request.
					startDirectMsgService();
					setRevision(mto.getRevision());

				} else {
					// 저장 실패
					if(mCommand == TYPE_SYNC_MEMBER){
						sendMessageToController(0, obj, 2);
					}else if(mCommand == TYPE_MEMBER){
						// Wraps the failure string in a new MemberTO, so the controller gets the
						// same type as for a server result other than "100".
						MemberTO mto = new MemberTO();
						mto.setResult(obj.toString());
						sendMessageToController(1, mto, 2);
					}
				}
			}

		};

		MemberDBTask mdt = new MemberDBTask(mContext, callback);
		mdt.syncMember(mto);
	}

	/** Sqlite 로 부터 등록된 사용자 목록을 읽어온다.  */
	private void getMemberListFromSqlite() {

		ISqliteTaskCallback callback = new ISqliteTaskCallback() {

			public Object getResultObject() {
				return null;
			}

			public int getResultCommand() {
				return 0;
			}

			public void callbackSqliteTaskComplete(int pCommand, Object obj, int arg1, int arg2) {
				// 정상적으로 DB로 부터 가져옴. 이 데이터를 화면으로 돌려줌.
				if (mCommand == TYPE_MEMBER) {	
					sendMessageToController(1, obj, 2);
				}
			}
		};

		MemberDBTask mdt = new MemberDBTask(mContext, callback);
		mdt.getMemberAll();
	}


	/** 최신 리비젼 저장 하기.  */
	private void setRevision(String revisionno) {
		DisposablePreference dp = new DisposablePreference(mContext, null);
		dp.setMemberRevision(revisionno);
	}
	
	private void startDirectMsgService() {
		// The service is started only when ViewUtil does not report it as already running.
		if (!ViewUtil.hasDirectMsgServiceRunning(mContext)) {
			mContext.startService(new Intent(mContext, DirectMsgService.class));
			LogWrite.i("DirectMsgService", "startService DirectMsgService(MemberWorker)");
		}
	}
}
