package com.evladex.officetalk.muc.worker;

import android.content.Context;

import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.muc.model.ChatDBTask;
import com.evladex.officetalk.muc.model.ChatServerModel;
import com.evladex.officetalk.muc.model.IChatServerCallBackListener;
import com.evladex.officetalk.muc.to.ChatListCTO;
import com.evladex.officetalk.muc.to.ChatListSItem;
import com.evladex.officetalk.muc.to.ChatListSTO;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.worker.base.BaseWorker;
import com.evladex.officetalk.worker.base.IBaseWorkerEvent;

import java.util.ArrayList;

/**
 * Worker of the chat room list screen (MessageTalkRoomController).
 * what 0: list sync. The server's room list replaces the local ChatList table, and the stored list
 * is reported as a ChatListCTO; a failure is a ChatListCTO with the error code, or the FaultTO of
 * a failed re-login.
 * what 1: room delete. The room is removed on the server, then its local list row and history; the
 * result code String is reported ("0010" while this worker is still busy), or the FaultTO of a
 * failed re-login.
 */
public class ChatListWorker extends BaseWorker implements IBaseWorkerEvent {

	private static final int CMD_GET_CHATLIST = 1;
	private static final int CMD_DELETE_CHATROOM = 2;

	/** what codes for MessageTalkRoomController */
	private static final int WHAT_CHATLIST = 0;
	private static final int WHAT_DELETE_ROOM = 1;

	private static final String F_CHAT_TYPE = "CHAT_TYPE";
	private static final String F_CHAT_SEQ = "CHAT_SEQ";

	public ChatListWorker() {
		super();
		setWorkerEvent(this);
	}

	/**
	 * 인스턴스 키 : "ChatListWorker" (one list screen)
	 */
	public static ChatListWorker getInstance(Context _context, PlaymateHandler _playmateHandler) {
		return (ChatListWorker) BaseWorker.getInstance(_context, _playmateHandler, "ChatListWorker", 1,
				ChatListWorker.class.getName());
	}

	@Override
	public void initializeTask() {
	}

	@Override
	public void createMultiTask(BaseWorker bw) {
	}

	@Override
	public void finishTask(int what, int instanceType) {
	}

	/**
	 * Skipped while a sync or delete is running; that one reports its own result.
	 */
	public void getChatListCommand() {
		if (!mInstanceAlive) {
			mCommand = CMD_GET_CHATLIST;
			initCommand();
		}
	}

	public void deleteChatRoomCommand(String chatType, String chatSeq) {
		if (mInstanceAlive) {
			// state 1: the running command still owns this worker.
			sendMessageToController(WHAT_DELETE_ROOM, "0010", 1);
			return;
		}
		mCommand = CMD_DELETE_CHATROOM;
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		initCommand();
	}

	@Override
	public void run() {
		mInstanceAlive = true;
		switch (mCommand) {
		case CMD_GET_CHATLIST:
			getChatListFromServer();
			break;
		case CMD_DELETE_CHATROOM:
			deleteChatRoomToServer();
			break;
		}
		super.run();
	}

	private String getKey() {
		String key = "0";
		if (LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null) {
			key = LocalDataReader.getMemberLocal(mContext).getKey();
		}
		return key;
	}

	private void sendChatListFail(String result) {
		ChatListCTO clct = new ChatListCTO();
		clct.setResult(result);
		sendMessageToController(WHAT_CHATLIST, clct, 2);
	}

	private void getChatListFromServer() {
		IChatServerCallBackListener _callback = new IChatServerCallBackListener() {

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
				if (_object instanceof ChatListSTO) {
					ChatListSTO clst = (ChatListSTO) _object;
					if (clst.getResult().equals("100")) {
						syncChatListToSqlite(clst.getChatItemList());
					} else {
						sendChatListFail(clst.getResult());
					}
				} else {
					FaultTO fto = (FaultTO) _object;
					// "0007": logged in again, so the same request is sent with the new key.
					if (fto.getCode().equals("0007")) {
						getChatListFromServer();
					} else {
						sendMessageToController(WHAT_CHATLIST, fto, 2);
					}
				}
			}

			@Override
			public Object getResponseObject() {
				return null;
			}
		};

		ChatServerModel csm = new ChatServerModel(_callback, mContext);
		// The whole list in one page: rooms missing from it are deleted locally by the sync.
		csm.getChatList(getKey(), "0", "1000");
	}

	private void syncChatListToSqlite(ArrayList<ChatListSItem> chatList) {
		ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {
				String result = (String) obj;
				if (result.equals("100")) {
					getChatListFromSqlite();
				} else {
					sendChatListFail(result);
				}
			}

			@Override
			public Object getResultObject() {
				return null;
			}

			@Override
			public int getResultCommand() {
				return 0;
			}
		};

		ChatDBTask cdbt = new ChatDBTask(mContext, _callback);
		cdbt.syncChatListToServerData(chatList);
	}

	private void getChatListFromSqlite() {
		ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {
				sendMessageToController(WHAT_CHATLIST, obj, 2);
			}

			@Override
			public Object getResultObject() {
				return null;
			}

			@Override
			public int getResultCommand() {
				return 0;
			}
		};

		ChatDBTask cdbt = new ChatDBTask(mContext, _callback);
		cdbt.getChatList();
	}

	private void deleteChatRoomToServer() {
		IChatServerCallBackListener _callback = new IChatServerCallBackListener() {

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
				if (_object instanceof String) {
					String result = (String) _object;
					if (result.equals("100")) {
						deleteChatRoomToSqlite();
					} else {
						sendMessageToController(WHAT_DELETE_ROOM, result, 2);
					}
				} else {
					FaultTO fto = (FaultTO) _object;
					if (fto.getCode().equals("0007")) {
						deleteChatRoomToServer();
					} else {
						sendMessageToController(WHAT_DELETE_ROOM, fto, 2);
					}
				}
			}

			@Override
			public Object getResponseObject() {
				return null;
			}
		};

		ChatServerModel csm = new ChatServerModel(_callback, mContext);
		// For "S" the chat seq is the buddy's seq, for "M" the room's.
		if (mStringParamMap.get(F_CHAT_TYPE).equals("S")) {
			csm.removeBuddyChat(getKey(), mStringParamMap.get(F_CHAT_SEQ));
		} else {
			csm.removeRoomChat(getKey(), mStringParamMap.get(F_CHAT_SEQ));
		}
	}

	/**
	 * The list row goes first, then the room's history; the last result is reported.
	 */
	private void deleteChatRoomToSqlite() {
		ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {
				if (command == ChatDBTask.DELETE_CHAT_LIST && obj.equals("100")) {
					new ChatDBTask(mContext, this).deleteChatHistory(mStringParamMap.get(F_CHAT_SEQ),
							mStringParamMap.get(F_CHAT_TYPE));
				} else {
					sendMessageToController(WHAT_DELETE_ROOM, obj, 2);
				}
			}

			@Override
			public Object getResultObject() {
				return null;
			}

			@Override
			public int getResultCommand() {
				return 0;
			}
		};

		ChatDBTask cdbt = new ChatDBTask(mContext, _callback);
		cdbt.deleteChatList(mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
	}
}
