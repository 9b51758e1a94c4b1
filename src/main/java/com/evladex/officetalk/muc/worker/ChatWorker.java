/*
 * Runs one chat operation per worker instance for a controller. A public ...Command method stores
 * its arguments in the inherited string and object parameter maps, sets mCommand and calls
 * initCommand, and run() then dispatches on mCommand. Each step builds a ChatServerModel or
 * ChatDBTask with an anonymous callback whose completion starts the next step, giving chains such
 * as create room, save it to SQLite, upload an attachment, then send the message. Results reach
 * the controller through sendMessageToController: a third argument of 1 marks progress or an
 * intermediate update, and 2 marks the result that ends a flow. Except for the read confirmation,
 * a FaultTO with code "0007" makes the failing server step reissue its request from the stored
 * parameters.
 */
package com.evladex.officetalk.muc.worker;

import android.content.Context;

import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.muc.model.ChatDBTask;
import com.evladex.officetalk.muc.model.ChatServerModel;
import com.evladex.officetalk.muc.model.CommonUploadTaskManager;
import com.evladex.officetalk.muc.model.IChatServerCallBackListener;
import com.evladex.officetalk.muc.model.IChatServerFileCallbackListener;
import com.evladex.officetalk.muc.to.AddBuddyTO;
import com.evladex.officetalk.muc.to.AddRoomTO;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatListSItem;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.to.ChatMemberTO;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.muc.to.SendMessageTO;
import com.evladex.officetalk.muc.to.UploadFileTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.worker.base.BaseWorker;
import com.evladex.officetalk.worker.base.IBaseWorkerEvent;

import java.util.ArrayList;

public class ChatWorker extends BaseWorker implements IBaseWorkerEvent {
	
	/**
	 * Values stored in mCommand and dispatched in run(); getRoomMemberToServer's callback also
	 * reads mCommand to choose its follow-up, so the command must not change while a request is in
	 * flight.
	 */
	private static final int CMD_SEND_MESSAGE_BUDDY = 1;
	private static final int CMD_SEND_MESSAGE_ROOM = 2;
	private static final int CMD_GET_CHATDATA_INIT = 3;
	private static final int CMD_LEAVE_ROOM = 4;
	private static final int CMD_ADD_BUDDY = 5;
	private static final int CMD_GET_ROOM_MEMBER = 6;
	private static final int CMD_GET_CHATHISTORY_MORE = 7;
	private static final int CMD_CHAT_CONFIRM = 8;
	
	/**
	 * Keys into the inherited mStringParamMap and mObjectParamMap. The command methods write them,
	 * and the steps and callbacks read them back instead of capturing arguments, which is how
	 * retries and chained steps see current values such as a newly assigned room seq.
	 */
	private static final String F_CHAT_TYPE = "CHAT_TYPE";
	private static final String F_CHAT_SEQ = "CHAT_SEQ";
	private static final String F_CHAT_ITEM = "CHAT_ITEM";
	private static final String F_CHAT_MEMBERS = "CHAT_MEMBERS";
	private static final String F_CHAT_CMID = "CHAT_CMID";
	private static final String F_CHAT_FIRST = "CHAT_FIRST";
	private static final String F_MESSAGEID = "MESSAGEID";
	
	/**
	 * The message being sent. Callbacks mutate it in place: send state "F", "I" or "S", attachment
	 * fields, upload max and progress, and server message id. It is then handed to the controller,
	 * and finishTask writes it to SQLite.
	 */
	private ChatHistoryItem mSendMessageItem = null;
	/**
	 * Set in initializeTask by casting the application context, so the application object must be
	 * a CommonUploadTaskManager. It tracks worker threads for instance type 2.
	 */
	private CommonUploadTaskManager mMultiTaskMgt = null;
	/**
	 * Set only by cancelProcess and never reset in this class. Every private step checks it before
	 * issuing a request, so a chain stops at its next step rather than mid-request.
	 */
	private boolean isWorkerCancel = false;
	
	public ChatWorker(){
		super();
		// Registers this instance as its own event handler, so BaseWorker calls back into
		// initializeTask, createMultiTask and finishTask here.
		setWorkerEvent(this);
	}
	
	
	/**
	 * 인스턴스 키 : chatType + chatSeq
	 */
	public static ChatWorker getInstance(Context _context, 
			PlaymateHandler _playmateHandler, 
			String chatSeq,
			String chatType,
			int instanceType){
		ChatWorker cw = null;
		// Delegates instance lookup or creation to BaseWorker with the concatenated key. For
		// example, chatType "M" and chatSeq "25" give the key "M25". The cast requires the class
		// name passed here to match the stored instance's type.
		cw = (ChatWorker)BaseWorker.getInstance(_context, _playmateHandler, chatType+chatSeq, instanceType, ChatWorker.class.getName());
		return cw;
	}
	
	/**
	 * Only raises the flag. Any request already issued still completes, but its callback's next
	 * step will see the flag and issue nothing.
	 */
	public void cancelProcess(){
		isWorkerCancel = true;
	}
	
	@Override
	public void initializeTask() {
		mMultiTaskMgt = (CommonUploadTaskManager) mContext.getApplicationContext();
	}


	/**
	 * Registers the worker with the application-level manager; finishTask removes it again by
	 * thread id when instanceType is 2.
	 */
	@Override
	public void createMultiTask(BaseWorker bw) {
		mMultiTaskMgt.putChatWorkThread((ChatWorker)bw);
		
	}


	/**
	 * When what is 4, persists mSendMessageItem and then, from that write's callback, updates the
	 * chat list's recent message. Either write is skipped once the cancel flag is set. The seq
	 * read here is the map value, so a room created during this run is stored under its
	 * server-assigned seq.
	 */
	@Override
	public void finishTask(int what, int instanceType) {
		if (what == 4) {
			updateChatHistoryToSqlite(mSendMessageItem, mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
		}
		if (instanceType == 2) {
			mMultiTaskMgt.removeChatWorkThread(this.getId());
		}
	}


	/**
	 * Stores type and seq, then starts the flow. Type "S" fetches history directly; any other type
	 * fetches room members first.
	 */
	public void getChatDataInitializeCommand(String chatType, String chatSeq) {
		mCommand = CMD_GET_CHATDATA_INIT;
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		initCommand();
	}
	
	/**
	 * buddy 메시지 보낼때
	 */
	public void sendMessageBuddyCommand(String chatType, String chatSeq, ChatHistoryItem item, ArrayList<ChatMemberItem> members, String cmid, boolean isFirst){
		// mSendMessageItem is set to the same object stored under F_CHAT_ITEM, so mutations made
		// by callbacks show in both.
		mCommand = CMD_SEND_MESSAGE_BUDDY;
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		mObjectParamMap.put(F_CHAT_ITEM, item);
		mObjectParamMap.put(F_CHAT_MEMBERS, members);
		mStringParamMap.put(F_CHAT_CMID, cmid);
		// "Y" makes startSendMessage register the buddy with the server before the first message
		// to an "S" chat.
		if(isFirst){
			mStringParamMap.put(F_CHAT_FIRST, "Y");
		}else{
			mStringParamMap.put(F_CHAT_FIRST, "N");
		}
		mSendMessageItem = item;
		initCommand();
	}
	
	/**
	 * 그룹 메시지 보낼때
	 */
	public void sendMessageRoomCommand(String chatType, String chatSeq, ChatHistoryItem item, ArrayList<ChatMemberItem> members, String cmid){
		// An empty or null chatSeq means the room does not exist yet; run() then creates it on the
		// server before sending.
		mCommand = CMD_SEND_MESSAGE_ROOM;
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		mObjectParamMap.put(F_CHAT_ITEM, item);
		mObjectParamMap.put(F_CHAT_MEMBERS, members);
		mStringParamMap.put(F_CHAT_CMID, cmid);
		mSendMessageItem = item;
		initCommand();
	}
	
	/**
	 * Returns the live item that the callbacks mutate, so its state reflects how far the send has
	 * progressed.
	 */
	public ChatHistoryItem getSendMessageItem(){
		return mSendMessageItem;
	}
	
	/**
	 * Leaves on the server and then removes the chat from SQLite; the leave result is reported
	 * with code 8.
	 */
	public void leaveRoomCommand(String chatSeq, String chatType){
		mCommand = CMD_LEAVE_ROOM;
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		initCommand();
	}
	
	/**
	 * Type "M" confirms a room message, and any other type confirms a single chat message; the raw
	 * result is reported with code 12.
	 */
	public void chatConfirmCommand(String chatType, String chatSeq, String messageId){
		mCommand = CMD_CHAT_CONFIRM;
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		mStringParamMap.put(F_MESSAGEID, messageId);
		initCommand();
	}
	
	/**
	 * The member seqs are joined into one comma-separated string for the server call; the same
	 * list is returned in the AddBuddyTO.
	 */
	public void addBuddyCommand(ArrayList<ChatMemberItem> members, String chatSeq){
		mCommand = CMD_ADD_BUDDY;
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		mObjectParamMap.put(F_CHAT_MEMBERS, members);
		initCommand();
	}
	
	/**
	 * Reaching getRoomMemberToServer with CMD_GET_ROOM_MEMBER makes its callback report the member
	 * result alone, with no history fetch.
	 */
	public void getRoomMemberCommand(String chatSeq){
		mCommand = CMD_GET_ROOM_MEMBER;
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		initCommand();
	}
	
	public void getChatHistoryMoreCommand(String chatSeq, String chatType){
		mCommand = CMD_GET_CHATHISTORY_MORE;
		mStringParamMap.put(F_CHAT_SEQ, chatSeq);
		mStringParamMap.put(F_CHAT_TYPE, chatType);
		initCommand();
	}

	@Override
	public void run() {
		// Marked alive before dispatching; super.run() runs after the dispatched step has
		// returned.
		mInstanceAlive = true;
		switch(mCommand){
		case CMD_SEND_MESSAGE_BUDDY:
			this.startSendMessage();
			break;
		case CMD_SEND_MESSAGE_ROOM:
			// A null or empty room seq routes to room creation. addRoomToServer's success path
			// stores the new seq and later calls startSendMessage itself.
			if(mStringParamMap.get(F_CHAT_SEQ) == null 
					|| mStringParamMap.get(F_CHAT_SEQ).equals("")){
				addRoomToServer((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS));
			}else{
				this.startSendMessage();
			}
			break;
			
		case CMD_GET_CHATDATA_INIT:
			// Requires F_CHAT_TYPE to be set; a null type throws here.
			if(mStringParamMap.get(F_CHAT_TYPE).equals("S")){
				getChatHistoryFromServer(mStringParamMap.get(F_CHAT_TYPE), mStringParamMap.get(F_CHAT_SEQ));
			}else{
				getRoomMemberToServer();
			}
			break;
		case CMD_LEAVE_ROOM:
			leaveRoomToServer(mStringParamMap.get(F_CHAT_SEQ));
			break;
		case CMD_CHAT_CONFIRM:
			chatConfirmToServer(mStringParamMap.get(F_CHAT_TYPE), mStringParamMap.get(F_CHAT_SEQ),mStringParamMap.get(F_MESSAGEID));
			break;
		case CMD_ADD_BUDDY:
			addBuddyFromRoomToServer((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS), mStringParamMap.get(F_CHAT_SEQ));
			break;
		case CMD_GET_ROOM_MEMBER:
			getRoomMemberToServer();
			break;
		case CMD_GET_CHATHISTORY_MORE:
			break;
		}
		super.run();
	}
	
	private void startSendMessage(){
		
		if(isWorkerCancel != true && this.interrupted() != true){
			// The && short-circuits, so F_CHAT_FIRST is only read when the type is "S". A first
			// "S" message registers the buddy first; everything else goes straight to the
			// upload-or-send check.
			if(mStringParamMap.get(F_CHAT_TYPE).equals("S")
					&& mStringParamMap.get(F_CHAT_FIRST).equals("Y")){
				sendAddBuddyToServer();
			}else{
				checkSendMessageAndFileUpolad();
			}
		}
	}
	
	/**
	 * The server may answer with a plain String or a FaultTO. Both are reduced to a code string
	 * before branching.
	 */
	private void leaveRoomToServer(String chatSeq){
		if(this.interrupted() != true && isWorkerCancel != true){
			IChatServerCallBackListener _callBack = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					String result = _object instanceof FaultTO ? ((FaultTO)_object).getCode() : (String)_object;
					if(result.equals("100")){
						leaveRoomToSqlite(mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
					}else{
						FaultTO fto = new FaultTO();	
						// On "0007" the leave is reissued from the stored seq. The FaultTO built
						// above is only sent for other codes.
						if(result.equals("0007")){
							leaveRoomToServer(mStringParamMap.get(F_CHAT_SEQ));
						}else{
							fto.setCode(result);
							sendMessageToController(8, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			// Falls back to key "0" when no local member or member key exists; every server step
			// in this class uses this same lookup.
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey(); 
			}
			
			ChatServerModel csm = new ChatServerModel(_callBack, mContext);
			csm.leaveRoom(key, chatSeq);
		}
	}
	
	/**
	 * Unlike the other steps, this checks only the cancel flag and never retries. Any result,
	 * including a fault code, is forwarded with code 12.
	 */
	private void chatConfirmToServer(final String chatType, String chatSeq, String messageId){
		if(isWorkerCancel != true){
			IChatServerCallBackListener _callBack = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					String result = _object instanceof FaultTO ? ((FaultTO)_object).getCode() : (String)_object;
					sendMessageToController(12, result, 2);
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey(); 
			}
			
			ChatServerModel csm = new ChatServerModel(_callBack, mContext);
			if(chatType.equals("M")){
				csm.confirmChatRoom(key, chatSeq, messageId);
			}else{
				csm.confirmChatSingle(key, chatSeq, messageId);
			}
		}
	}
	
	/**
	 * The SQLite result object is passed straight to the controller with code 8, the same code
	 * used for leave failures.
	 */
	private void leaveRoomToSqlite(String chatSeq, String chatType){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback _callBack = new ISqliteTaskCallback() {

				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
					
					sendMessageToController(8, obj, 2);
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
			
			ChatDBTask cdbt = new ChatDBTask(mContext, _callBack);
			cdbt.leaveChatList(chatSeq, chatType);
		}
		
	}
	
	/**
	 * Joins member seqs in list order. For example, seqs 11, 12 and 13 give "11,12,13". An empty
	 * list leaves buddySeq null.
	 */
	private void addBuddyFromRoomToServer(ArrayList<ChatMemberItem> cmil, String chatSeq){
		if(this.interrupted() != true && isWorkerCancel != true){
			boolean isFirst = true;
			String buddySeq = null;
			for(ChatMemberItem item : cmil){
				if(isFirst){
					buddySeq = item.getMemberSeq();
					isFirst = false;
				}else{
					buddySeq += ","+item.getMemberSeq();
				}
			}
			
			IChatServerCallBackListener _callback = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {	
					// A String response is the server result, wrapped together with the original
					// member list. Anything else is cast to FaultTO, so the server model must
					// return only these two types.
					if(_object instanceof String){
						AddBuddyTO abto = new AddBuddyTO();
						abto.setResult((String)_object);
						abto.setChatMembers((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS));
						sendMessageToController(7, abto, 2);
					}else{
						FaultTO fto = (FaultTO)_object;
						// Retries read the members and seq from the parameter maps rather than the
						// method arguments, so they match what addBuddyCommand stored.
						if(fto.getCode().equals("0007")){
							addBuddyFromRoomToServer((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS), mStringParamMap.get(F_CHAT_SEQ));
						}else{
							sendMessageToController(7, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			ChatServerModel csm = new ChatServerModel(_callback, mContext);
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey(); 
			}
			csm.addBuddy(key, chatSeq, buddySeq);
		}	
	}
	
	/**
	 * Used by both the init flow and the member-only command. The callback branches on mCommand at
	 * response time, not at request time.
	 */
	private void getRoomMemberToServer(){
		if(this.interrupted() != true && isWorkerCancel != true){
			
			IChatServerCallBackListener _callback = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
										int _arg2) {
					if(mCommand == CMD_GET_CHATDATA_INIT){
						afterRoomMemberToServerFromGETCHATDATA(_object);
					}else if(mCommand == CMD_GET_ROOM_MEMBER){
						afterRoomMemberToServerFromGETROOMEMBER(_object);
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			ChatServerModel csm = new ChatServerModel(_callback, mContext);
			
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey(); 
			}
			
			csm.getRoomMember(key, mStringParamMap.get(F_CHAT_SEQ));
		}
	}
	/**
	 * A ChatMemberTO is forwarded whatever its result code. Only a FaultTO other than "0007" is
	 * reported as a fault, both with code 6.
	 */
	private void afterRoomMemberToServerFromGETROOMEMBER(Object _object){
		if(this.interrupted() != true && isWorkerCancel != true){
			if(_object instanceof ChatMemberTO){
				sendMessageToController(6, _object, 2);
			}else{
				FaultTO fto = (FaultTO)_object;
				if(fto.getCode().equals("0007")){
					getRoomMemberToServer();
				}else{
					sendMessageToController(6, fto, 2);
				}
			}
		}
	}
	private void afterRoomMemberToServerFromGETCHATDATA(Object _object){
		if(this.interrupted() != true && isWorkerCancel != true){
			if(_object instanceof ChatMemberTO){
				ChatMemberTO cmt = (ChatMemberTO)_object;
				// Results "100" and "212" both count as success here. The member data goes out
				// with arg 1, and the history fetch follows. Any other result ends the flow with
				// arg 2.
				if(cmt.getResult().equals("100") || cmt.getResult().equals("212")){
					sendMessageToController(6, _object, 1);
					getChatHistoryFromServer(mStringParamMap.get(F_CHAT_TYPE), mStringParamMap.get(F_CHAT_SEQ));
				}else{
					sendMessageToController(6, _object, 2);
				}
			}else{
				FaultTO fto = (FaultTO)_object;
				if(fto.getCode().equals("0007")){
					getRoomMemberToServer();
				}else{
					// A member fault in the init flow is reported with code 0, the code the
					// history steps use, not code 6.
					sendMessageToController(0, fto, 2);
				}
			}
		}
	}
	
	/**
	 * Creates a room for the listed members. The members are joined into a comma-separated seq
	 * string below in the same way as addBuddyFromRoomToServer.
	 */
	private void addRoomToServer(ArrayList<ChatMemberItem> members){
		if(this.interrupted() != true && isWorkerCancel != true){
			
			IChatServerCallBackListener sdc = new IChatServerCallBackListener() {

				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					if(_object instanceof AddRoomTO){
						AddRoomTO art = (AddRoomTO)_object;
						if(art.getResult().equals("100")){
							// Replaces the empty seq with the server-assigned room seq.
							// addRoomToSqlite and the later send steps read it from the map, so a
							// message goes to the new room.
							mStringParamMap.remove(F_CHAT_SEQ);
							mStringParamMap.put(F_CHAT_SEQ, art.getRoomSeq());
							sendMessageToController(5, _object, 1);
							addRoomToSqlite((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS), mSendMessageItem, mStringParamMap.get(F_CHAT_SEQ));
						}else{
							// Failure marks the pending item "F" and attaches it to the FaultTO,
							// so the controller receives the failed message. The FaultTO branch
							// below marks the item but sends the server's fault unchanged.
							mSendMessageItem.setSendState("F");
							FaultTO fto = new FaultTO();
							fto.setCode(art.getResult());
							fto.setObject(mSendMessageItem);
							sendMessageToController(4, fto, 2);
						}
					}else{
						FaultTO fto = (FaultTO)_object;
						if(fto.getCode().equals("0007")){
							addRoomToServer((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS));
						}else{
							mSendMessageItem.setSendState("F");
							sendMessageToController(4, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			ChatServerModel csm = new ChatServerModel(sdc, mContext);
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey();
			}
				
			// For example, members with seqs 7 and 9 give "7,9".
			boolean first = true;
			String memberSeq = null;
			for(ChatMemberItem item : members){
				if(first){
					memberSeq = item.getMemberSeq();
					first = false;
				}else{
					memberSeq += ","+item.getMemberSeq();
				}
			}
			csm.addRoom(key, memberSeq);
		}
	}
	
	
	/**
	 * Writes a chat-list row for the new room, using the pending message as its latest message.
	 * Its completion callback re-enters startSendMessage, which sends the message now that the
	 * room seq is known.
	 */
	private void addRoomToSqlite(ArrayList<ChatMemberItem> members, ChatHistoryItem chi, String chatSeq){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
					startSendMessage();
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

			// Names are joined the same way as seqs. For example, "Kim" and "Lee" give "Kim,Lee".
			boolean first = true;
			String memberNames = null;
			for(ChatMemberItem item : members){
				if(first){
					memberNames = item.getMemberName();
					first = false;
				}else{
					memberNames += ","+item.getMemberName();
				}
			}
			
			ChatListSItem clsi = new ChatListSItem();
			clsi.setBuddySeq("");
			clsi.setRoomSeq(chatSeq);
			clsi.setCreateTime(chi.getCreatedTime());
			clsi.setJoinOK("1");
			// Stores the listed count plus one. For example, two members give "3".
			clsi.setMemberCount(Integer.toString(members.size()+1));
			clsi.setMemberNames(memberNames);
			clsi.setMessage(chi.getMessage());
			clsi.setMessageId(chi.getMessageId());
			ChatDBTask cdbt = new ChatDBTask(mContext, _callback);
			cdbt.syncChatList(clsi);
		}

	}

	
	/**
	 * Registers the buddy by passing an empty room seq and the chat seq as the buddy seq. Only a
	 * "100" reply continues to the upload-or-send step.
	 */
	private void sendAddBuddyToServer(){
		if(this.interrupted() != true && isWorkerCancel != true){
			
			IChatServerCallBackListener chatServerCallback = new IChatServerCallBackListener() {

				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					if(_object instanceof String){
						String result = (String)_object;
						if(result.equals("100")){
							checkSendMessageAndFileUpolad();
						}else{
							mSendMessageItem.setSendState("F");
							FaultTO fto = new FaultTO();
							fto.setCode(result);
							fto.setObject(mSendMessageItem);
							sendMessageToController(4, fto, 2);
						}
					}else{
						FaultTO fto = (FaultTO)_object;
						if(fto.getCode().equals("0007")){
							sendAddBuddyToServer();
						}else{
							mSendMessageItem.setSendState("F");
							sendMessageToController(4, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			ChatServerModel csm = new ChatServerModel(chatServerCallback, mContext);
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey();
			}
			
			csm.addBuddy(key, "", mStringParamMap.get(F_CHAT_SEQ));
		}
	}
	
	/**
	 * Type "sendfile" uploads the attachment first. A null or different type sends the message
	 * text directly.
	 */
	private void checkSendMessageAndFileUpolad(){
		if(this.interrupted() != true && isWorkerCancel != true){
			ChatHistoryItem chi = (ChatHistoryItem)mObjectParamMap.get(F_CHAT_ITEM);
			if(chi.getMessageType() != null && chi.getMessageType().equals("sendfile")){
				uploadChatAttachFile(chi);
			}else{
				sendChatMessageToServer();
			}
		}
	}
	
	/**
	 * On a "100" upload result, the item takes its file name from the client path plus the
	 * server's attachment id and thumbnail path. sendChatMessageToServer then sends those fields.
	 */
	private void uploadChatAttachFile(ChatHistoryItem chi){
		if(this.interrupted() != true && isWorkerCancel != true){
			
			
			IChatServerCallBackListener _callback = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					if(_object instanceof UploadFileTO){
						UploadFileTO uft = (UploadFileTO)_object;
						if(uft.getResult().equals("100")){
							mSendMessageItem.setAttName(StringUtil.getFileNameExtractFromPath(mSendMessageItem.getClientAttPath()));
							mSendMessageItem.setAttId(uft.getAttId());
							mSendMessageItem.setThumnailPath(uft.getThumbnailPath());
							sendChatMessageToServer();
						}else{
							mSendMessageItem.setSendState("F");
							FaultTO fto = new FaultTO();
							fto.setCode(uft.getResult());
							fto.setObject(mSendMessageItem);
							sendMessageToController(4, fto, 2);
						}
					}else{
						FaultTO fto = (FaultTO)_object;
						if(fto.getCode().equals("0007")){
							uploadChatAttachFile((ChatHistoryItem)mObjectParamMap.get(F_CHAT_ITEM));
						}else{
							mSendMessageItem.setSendState("F");
							sendMessageToController(4, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			IChatServerFileCallbackListener _filecallback = new IChatServerFileCallbackListener() {
				
				@Override
				public void onStatusStart(int _what, Object _object, int _arg1,
						int _arg2) {
					// The object's string form must parse as an int, or Integer.valueOf throws
					// NumberFormatException.
					mSendMessageItem.setUploadMax(Integer.valueOf(_object.toString()));
					sendMessageToController(9, mSendMessageItem, 1);
				}
				
				@Override
				public void onStatusReady(int _what, Object _object, int _arg1,
						int _arg2) {
					
				}
				
				@Override
				public void onStatusFinish(int _what, Object _object, int _arg1,
						int _arg2) {
					// Sets state "I" and reports with code 11. onStatusEnd uses the same code
					// after filling progress to the maximum.
					mSendMessageItem.setSendState("I");
					sendMessageToController(11, mSendMessageItem, 1);
				}
				
				@Override
				public void onStatusEnd(int _what, Object _object, int _arg1,
						int _arg2) {
					// Sets progress equal to the maximum so a completed upload shows as full even
					// if the last progress value was lower.
					mSendMessageItem.setUploadProgress(mSendMessageItem.getUploadMax());
					sendMessageToController(11, mSendMessageItem, 1);
				}
				
				@Override
				public void onStatusDoing(int _what, Object _object, int _arg1,
						int _arg2) {
					// Reports the current position with code 10. Like the start value, it must
					// parse as an int.
					int curUploadPos = Integer.valueOf(_object.toString());
					mSendMessageItem.setUploadProgress(curUploadPos);
					sendMessageToController(10, mSendMessageItem, 1);
				}
			};
			ChatServerModel csm = new ChatServerModel(_callback, mContext);
			
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey();
			}
			
			// For "S" the target is the chat seq. Otherwise it is the first listed member's seq,
			// so the member list must not be empty.
			String targetUserSeq;
			if(mStringParamMap.get(F_CHAT_TYPE).equals("S")){
				targetUserSeq = mStringParamMap.get(F_CHAT_SEQ);
			}else{
				targetUserSeq = ((ArrayList<ChatMemberItem>)mObjectParamMap.get(F_CHAT_MEMBERS)).get(0).getMemberSeq(); 
			}
			
			
			// The file listener must be attached before the upload call so that start and progress
			// events reach it.
			csm.setFileUploadListener(_filecallback);
			csm.uploadChatAttach(key, chi.getClientAttPath(), targetUserSeq, mStringParamMap.get(F_CHAT_TYPE));
		}
	}
	
	/**
	 * Sends either text or attachment fields, never both: the unused ones stay empty strings. On
	 * success it records the server message id and state "S", then reports code 4 with arg 2.
	 */
	private void sendChatMessageToServer(){
		
		if(this.interrupted() != true && isWorkerCancel != true){
			
			IChatServerCallBackListener chatServerCallback = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					if(_object instanceof SendMessageTO){
						SendMessageTO smt = (SendMessageTO)_object;
						if(smt.getResult().equals("100")){
							mSendMessageItem.setMessageId(smt.getMessageId());
							mSendMessageItem.setSendState("S");
							sendMessageToController(4, mSendMessageItem, 2);
							// Runs only after a successful send, so a failed or retried send keeps
							// the local file for another attempt.
							FileUtil.deleteFile(mSendMessageItem.getClientAttPath());
						}else{
							mSendMessageItem.setSendState("F");
							FaultTO fto = new FaultTO();
							fto.setCode(smt.getResult());
							fto.setObject(mSendMessageItem);
							sendMessageToController(4, fto, 2);
						}
					}else{
						FaultTO fto = (FaultTO)_object;
						if(fto.getCode().equals("0007")){
							sendChatMessageToServer();
						}else{
							mSendMessageItem.setSendState("F");
							sendMessageToController(4, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			ChatServerModel csm = new ChatServerModel(chatServerCallback, mContext);
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey();
			}
			
			String resource = DirectMsgService.getResource(mContext, LocalDataReader.getMemberLocal(mContext).getUserSeq());
		
			String message = "";
			String attId = "";
			String attName = "";
			
			if(mSendMessageItem.getMessageType() != null && mSendMessageItem.getMessageType().equals("sendfile")){
				attId = mSendMessageItem.getAttId();
				attName = mSendMessageItem.getAttName();
			}else{
				message = mSendMessageItem.getMessage();
			}
			// Only type "M" sends to a room; every other type, including "S", uses the buddy call.
			if(mStringParamMap.get(F_CHAT_TYPE).equals("M")){
				csm.sendRoomMessage(key, mStringParamMap.get(F_CHAT_SEQ), message, attId, attName, resource, mStringParamMap.get(F_CHAT_CMID));
			}else{
				csm.sendBuddyMessage(key, mStringParamMap.get(F_CHAT_SEQ), message, attId, attName, resource, mStringParamMap.get(F_CHAT_CMID));
			}
		}
	}

	/**
	 * Chained with updateChatListToSqlite: the list update starts only when this write's callback
	 * fires, and it reads the item and keys from the fields, not from the arguments.
	 */
	private void updateChatHistoryToSqlite(ChatHistoryItem chi, String chatSeq, String chatType){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback stcallback = new ISqliteTaskCallback() {
				
				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
					updateChatListToSqlite(mSendMessageItem, mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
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
			ChatDBTask cdbt = new ChatDBTask(mContext, stcallback);
			cdbt.updateChatHistory(chi, chatSeq, chatType);
		}
	}
	
	/**
	 * The empty callback ends the save chain; nothing is reported to the controller.
	 */
	private void updateChatListToSqlite(ChatHistoryItem chi, String chatSeq, String chatType){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

				
				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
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
			
			ChatDBTask chatDB = new ChatDBTask(mContext, _callback);
			chatDB.updateChatListRecentMessage(chi, chatSeq, chatType);
		}
		
	}
	
	/**
	 * Expects the SQLite result to be a String. "100" continues to reload history from SQLite. Any
	 * other value is wrapped in a ChatHistoryTO and reported with code 0.
	 */
	private void syncChatHistoryToSqlite(ChatHistoryTO chatTO, String chatSeq, String chatType){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
					String result = (String)obj;
					if(result.equals("100")){
						getChatHistoryFromSqlite(mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
					}else{
						ChatHistoryTO cht = new ChatHistoryTO();
						cht.setResult(result);
						sendMessageToController(0, cht, 2);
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
			
			ChatDBTask chatDB = new ChatDBTask(mContext, _callback);
			chatDB.syncChatHistory(chatTO, chatSeq, chatType);
		}
		
	}
	
	/**
	 * The history loaded from SQLite, not the server response, is what reaches the controller.
	 */
	private void getChatHistoryFromSqlite(String chatSeq, String chatType){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
					// Reports before checking the result, so the controller gets the history
					// object even when its result is not "100". A ChatHistoryTO is required, or
					// the cast fails.
					sendMessageToController(0, obj, 2);
					ChatHistoryTO cht = (ChatHistoryTO)obj;
					if(cht.getResult().equals("100")){
						clearChatListNewMessageFromSqlite(mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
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
			
			ChatDBTask chatDB = new ChatDBTask(mContext, _callback);
			chatDB.getChatHistory(chatSeq, chatType);
		}
	}
	
	/**
	 * Runs only after a successful history load. Its empty callback ends the init flow.
	 */
	private void clearChatListNewMessageFromSqlite(String chatSeq, String chatType){
		if(this.interrupted() != true && isWorkerCancel != true){
			ISqliteTaskCallback _callback = new ISqliteTaskCallback() {
				
				@Override
				public void callbackSqliteTaskComplete(int command, Object obj,
						int arg1, int arg2) {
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
			ChatDBTask chatDB = new ChatDBTask(mContext, _callback);
			chatDB.clearChatListNewMessage(chatSeq, chatType);
		}
	}
	
	/**
	 * Requests the first page from the server. A successful result is merged into SQLite and
	 * re-read from there rather than sent directly.
	 */
	private void getChatHistoryFromServer(String chatType, String chatSeq){
		if(this.interrupted() != true && isWorkerCancel != true){
			IChatServerCallBackListener _callback = new IChatServerCallBackListener() {
				
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1,
						int _arg2) {
					if(_object instanceof ChatHistoryTO){
						ChatHistoryTO cht = (ChatHistoryTO)_object;
						if(cht.getResult().equals("100")){
							syncChatHistoryToSqlite(cht, mStringParamMap.get(F_CHAT_SEQ), mStringParamMap.get(F_CHAT_TYPE));
						}else{
							sendMessageToController(0, _object, 2);
						}
					}else{
						FaultTO fto = (FaultTO)_object;
						if(fto.getCode().equals("0007")){
							getChatHistoryFromServer(mStringParamMap.get(F_CHAT_TYPE), mStringParamMap.get(F_CHAT_SEQ));
						}else{
							sendMessageToController(0, fto, 2);
						}
					}
				}
				
				@Override
				public Object getResponseObject() {
					return null;
				}
			};
			
			String key = "0";
			if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null){
				key = LocalDataReader.getMemberLocal(mContext).getKey();
			}
			
			// Skip 0 and max 100 request the first 100 entries.
			String skipResult = "0";
			String maxResult = "100";
			ChatServerModel csm = new ChatServerModel(_callback, mContext);
			if(chatType.equals("S")){
				csm.getBuddyChatHistory(key, chatSeq, skipResult, maxResult);
			}else{
				csm.getRoomChatHistory(key, chatSeq, skipResult, maxResult);
			}
		}
	}

}
