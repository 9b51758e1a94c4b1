/*
 * Sits between a chat screen's UI Handler and the background chat machinery: UI calls start SQLite
 * tasks, ChatWorker commands, HTTP downloads or activities, and every result comes back as a
 * Message on mHandler. Worker results arrive through mPHandler, which maps worker codes 0–12 onto
 * the MSG_* constants. Three pieces of state are shared across calls: mChatSeq, which a successful
 * add-room reply replaces; mFirstMessage, cleared once a room-member reply carries a
 * ChatHistoryItem; and mProgDialog, shown while a room message is sent without a room seq and
 * dismissed by worker codes 5 or 7 or by destroy(). The application context must be a
 * CommonUploadTaskManager, or the constructor throws ClassCastException.
 */
package com.evladex.officetalk.muc.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.imageviewer.ImageEditorActivity;
import com.evladex.officetalk.members.MemberActivity;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.members.model.MemberDBTask;
import com.evladex.officetalk.muc.MessageTalkChatActivity;
import com.evladex.officetalk.muc.model.ChatDBTask;
import com.evladex.officetalk.muc.model.CommonUploadTaskManager;
import com.evladex.officetalk.muc.model.ServiceBinderManager;
import com.evladex.officetalk.muc.to.AddRoomTO;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.worker.ChatWorker;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.ViewUtil;

import java.util.ArrayList;

public class MessageTalkChatController {
	/**
	 * What codes posted to mHandler; several raw literals sit beside them: 13 relays worker code
	 * 11, 14 and 16 are download request types, 15 marks a finished buddy-image batch and 17
	 * carries the member self-intro.
	 */
	public static final int MSG_SYNC_CHATHISTORY = 0;
	public static final int MSG_SERVICE_CONNECTED_CHANGE_COMMAND = 1;
	public static final int MSG_SERVICE_CHAT_COMMAND = 2;
	public static final int MSG_INSERT_SENDMESSAGE = 3;
	public static final int MSG_COMPLETE_SENDMESSAGE = 4;
	public static final int MSG_ADDROOM = 5;
	public static final int MSG_ROOM_MEMBER = 6;
	public static final int MSG_ADDBUDDY_TOROOM = 7;
	public static final int MSG_LEAVE_ROOM = 8;
	
	public static final int MSG_UPLOADFILE_START = 9;
	public static final int MSG_UPLOADFILE_DOING = 10;
	public static final int MSG_UPLOADFILE_END = 11;
	public static final int MSG_CHAT_CONFIRM = 12;
	

	private Context mContext;
	private Handler mHandler;
	/**
	 * Empty for a room not yet created; replaced by the room seq from an add-room reply, so later
	 * commands use the new room.
	 */
	private String mChatSeq;
	private String mChatType;
	private CommonUploadTaskManager mMultiTaskMgt;
	
  	private ProgressDialog mProgDialog = null;
  	
  	/**
  	 * Passed to every buddy send command until a room-member reply carrying a ChatHistoryItem sets
  	 * it to false.
  	 */
  	private boolean mFirstMessage = true;
  	
  	private ServiceBinderManager mServiceMgt = null;
	
	/**
	 * mPHandler is a field initializer, so it is already built when this body runs, even though it
	 * is declared further down; both the service binder and the upload manager get it here.
	 */
	public MessageTalkChatController(Context context, Handler handler, String chatSeq, String chatType){
		mContext = context;
		mHandler = handler;
		mChatSeq = chatSeq;
		mChatType = chatType;		 	
		mServiceMgt = new ServiceBinderManager(context, mPHandler, mChatSeq, mChatType);
	 	mMultiTaskMgt = (CommonUploadTaskManager)mContext.getApplicationContext();
	 	// Re-points the application-wide upload manager at this context and handler, so progress
	 	// from uploads started on an earlier screen reaches this one.
	 	mMultiTaskMgt.changeResouceAll(context, mPHandler);
	}
	
	/**
	 * Dismisses any sending spinner, then asks the shared ChatWorker instance to cancel its
	 * pending command.
	 */
	public void destroy(){
		if(mProgDialog != null){
			mProgDialog.dismiss();
		}
		
		mProgDialog = null;
		
		ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 1);
		cw.cancelCommand();
	}
	
	/**
	 * Does nothing when seq or type is null or empty. The locally stored history is posted as
	 * MSG_INSERT_SENDMESSAGE, and the worker is then asked for initial chat data, whose reply
	 * returns through mPHandler.
	 */
	public void initChatHistory(){
		 if(mChatSeq == null || mChatSeq.equals("") || mChatType == null || mChatType.equals("") )
			 return;
			 
		 ISqliteTaskCallback callback = new ISqliteTaskCallback() {
			
			 @Override
			 public Object getResultObject() {
				 return null;
			 }
			
			 @Override
			 public int getResultCommand() {
				 return 0;
			 }
			
			 @Override
			 public void callbackSqliteTaskComplete(int command, Object obj, int length, int page) {
				 mHandler.sendMessage(Message.obtain(mHandler, MSG_INSERT_SENDMESSAGE, 0, 0, obj));
			 }
		 };
		 ChatDBTask mChatDBModel = new ChatDBTask(mContext, callback);
		 mChatDBModel.getChatHistory(mChatSeq, mChatType);
		 
		 ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 1);
		 cw.getChatDataInitializeCommand(mChatType, mChatSeq);
	}
	
	public void getMemberSelfIntro(){
	    ISqliteTaskCallback callback = new ISqliteTaskCallback() {
            
            @Override
            public Object getResultObject() {
                return null;
            }
            
            @Override
            public int getResultCommand() {
                return 0;
            }
            
            @Override
            public void callbackSqliteTaskComplete(int command, Object obj, int length,
                    int page) {
                // The result goes out with what 17, which has no named constant.
                mHandler.sendMessage(Message.obtain(mHandler, 17, 0, 0, obj));
            }
        };
        MemberDBTask mdbt = new MemberDBTask(mContext, callback);
        mdbt.getMemberSelfIntro(mChatSeq);
	}
	

	/**
	 * Builds an outgoing item, posts it at once as MSG_ADDROOM so the UI can show it, then hands
	 * it to the worker after a delay. The cmid is the current time in milliseconds, which later
	 * identifies the item in cancelSendMessage. A "sendfile" message starts in state "U" and any
	 * other in "I"; progress starts at 0 of 100.
	 */
	public void sendMessage(String msgType, String message, ArrayList<ChatMemberItem> members, String filepath){
	    
	    final ChatHistoryItem item = new ChatHistoryItem();
	    try{
	        item.setCmid(Long.toString(System.currentTimeMillis()));
	        item.setCreatedTime(ConvertUtil.getKoreaTimeToUtc());
	    }catch(Exception e){
	        LogWrite.e("MessageTalkChatController", "sendMessage exception " + e.getMessage());
	    }
	    
	    item.setMessageType(msgType);
	    item.setMessage(message);
	    item.setClientAttPath(filepath);
	    item.setSendUserSeq(LocalDataReader.getMemberLocal(mContext).getUserSeq());
	    
	    if(msgType != null && msgType.equals("sendfile")){
	        item.setSendState("U");
	    }else{
	        item.setSendState("I");
	    }
	    item.setUploadMax(100);
	    item.setUploadProgress(0);
	    
	    mHandler.sendMessage(Message.obtain(mHandler, MSG_ADDROOM, 0, 0, item));

	    Runnable _run = new Runnable() {
            @Override
            public void run() {
            	sendMessageToWorker(item, members);
            }    
        };
        
        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread such as the UI thread, and the delayed send also runs there.
        Handler handler = new Handler();
	    // With an attachment the worker call waits 1000 ms instead of 300 ms.
	    if(filepath != null && !filepath.equals("")){
	        // attach network transfer
         	handler.postDelayed(_run, 1000);
        }else{
            handler.postDelayed(_run, 300);
        }
	}
	
	/**
	 * Resend path for an existing item: it keeps the item's cmid and resets send state, created
	 * time and upload progress the same way as the other overload, and the delay depends on the
	 * item's attachment path.
	 */
	public void sendMessage(final ChatHistoryItem chi, final ArrayList<ChatMemberItem> members){
	    if(chi.getMessageType() != null && chi.getMessageType().equals("sendfile")){
	        chi.setSendState("U");
        }else{
            chi.setSendState("I");
        }
	    try{
	        chi.setCreatedTime(ConvertUtil.getKoreaTimeToUtc());
	    }catch(Exception e){
	        LogWrite.e("MessageTalkChatController", "sendMessage exception " + e.getMessage());
	    }
	    chi.setUploadMax(100);	    	
	    chi.setUploadProgress(0);   	
      	
	    mHandler.sendMessage(Message.obtain(mHandler, MSG_ADDROOM, 0, 0, chi));
	    
	    Runnable _run = new Runnable() {
            @Override
            public void run() {
                sendMessageToWorker(chi, members);
            }    
        };
        
        Handler handler = new Handler();
        if(chi.getClientAttPath() != null && !chi.getClientAttPath().equals("")){
            // attach network transfer
            handler.postDelayed(_run, 1000);
        }else{
            handler.postDelayed(_run, 300);
        }
	}
	
	/**
	 * Cancels the worker thread registered under the item's cmid; returns false when there is no
	 * upload manager or the manager reports nothing was cancelled.
	 */
	public boolean cancelSendMessage(ChatHistoryItem chi){
	    boolean ret = false;
	    if(mMultiTaskMgt != null){
	    	ret = mMultiTaskMgt.cancelChatWorkThread(chi.getCmid());
	    }
	    
	    return ret;
	}
        
        /**
         * Type "S" sends through the buddy command together with mFirstMessage. Any other type
         * sends through the room command, and when no room seq exists yet a spinner stays up until
         * worker code 5 or 7 arrives.
         */
        private void sendMessageToWorker(ChatHistoryItem item, ArrayList<ChatMemberItem> members){
          ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 2);
          
          if(mChatType.equals("S")){
              cw.sendMessageBuddyCommand(mChatType, mChatSeq, item, members, item.getCmid(), mFirstMessage);
          }else{
              if(mChatSeq == null || mChatSeq.equals("")){
                  mProgDialog = new ProgressDialog(mContext);
                  mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                  mProgDialog.setMessage(mContext.getString(R.string.alert_chat_msg_sending));
                  mProgDialog.show();
              }
              cw.sendMessageRoomCommand(mChatType, mChatSeq, item, members, item.getCmid());
          }
        }
	
	/**
	 * Without a room seq no server call is made; MSG_UPLOADFILE_DOING with "100" is posted
	 * straight to the UI handler.
	 */
	public void leaveRoom(){
	    if(mChatSeq == null || mChatSeq.equals("")){
            mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOADFILE_DOING, 0, 0, "100"));
            return;
        }
	    ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 1);
	    cw.leaveRoomCommand(mChatSeq, mChatType);
	}
	
	public void chatConfirm(String messageId){
	    ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 2);
	    cw.chatConfirmCommand(mChatType, mChatSeq, messageId);
	}
	
	public void addBuddyToRoom(ArrayList<ChatMemberItem> members){
	    ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 1);
	    cw.addBuddyCommand(members, mChatSeq);
	}
	
	public void callProfileActivity(Context context, String userSeq){
        Intent intent = null;
        intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userseq", userSeq);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	
	/**
	 * requestType is reused as the reply's what: worker code 0 posts it with arg1 1, and codes 1
	 * and 2 post it with arg1 0. For example, 14 saves under the user-image directory and a
	 * success posts what 14 with arg1 1. Any other reply code is only logged.
	 */
	public void downloadImage(String imageURL, final int requestType){
	    BPHttpRequest request = new BPHttpRequest();
        HeaderInfo header = new HeaderInfo();
        header.setContentType("application/xml; charset=utf-8");
        header.setCharSet("utf-8");
        header.setAccept(mContext.getString(R.string.header_json));
        IBPHandler _bpHandler = new IBPHandler() {
            
            @Override
            public void handleMessage(BPMessage msg) {
                switch(msg.what){
                case 0:
                    mHandler.sendMessage(Message.obtain(mHandler, requestType, 1, 0, null));
                    break;
                    
                case 1:
                    LogWrite.e("MessageTalkChatController", "downloadImage BPHttpRequest.RESULT.HTTP_ERROR " + msg.errorMsg);
                    mHandler.sendMessage(Message.obtain(mHandler, requestType,0, 0, null));
                    break;
                    
                case 2:
                    LogWrite.e("MessageTalkChatController", "downloadImage BPHttpRequest.RESULT.SYSTEM_ERROR " + msg.errorMsg);
                    mHandler.sendMessage(Message.obtain(mHandler, requestType, 0, 0, null));
                    break;
                    
                default:
                    LogWrite.w("MessageTalkChatController", "downloadImage response unknow Type-" + msg.what);
                break;
                    
                }
            }
        };
        
        request.setOnResponseListener(_bpHandler);
        String filePath = null;
        
        // Only 14 and 16 pick a directory; any other requestType leaves filePath null.
        if(14 == requestType){
            filePath = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(imageURL) + ".dat";
        }else if(16 == requestType){
            filePath = FileUtil.DIR_THUMNAIL + StringUtil.getFileNameExtractFromURL(imageURL) + ".dat";
        }
        
        LogWrite.i("MessageTalkChatController", "downloadImage imageURL=" + imageURL + ", filePath=" + filePath
                + ", requestType=" + requestType);
        
        request.excute_fileDownload(imageURL, filePath, header);
	}

        
    /**
     * Counters shared with the download callback; starting a new batch resets them, including for
     * replies still pending from an earlier batch.
     */
    int mCommpleteSize,mTotalSize;
    /**
     * Counts only non-null, non-empty URLs, starts one download each and counts every reply. For
     * example, ["a", "", null, "b"] gives mTotalSize 2, and what 15 is posted after the second
     * reply. If no URL qualifies, nothing is requested and 15 is never posted.
     */
    public void buddyListImageDownload(ArrayList<String> imageURLs){
        mCommpleteSize = 0;
        mTotalSize = 0;
        for(String imageURL : imageURLs){
            if(imageURL != null && !imageURL.equals("")){
                mTotalSize++;
            }
        }
        
        String filePath = null;
        HeaderInfo header = new HeaderInfo();
        header.setContentType("application/xml; charset=utf-8");
        header.setCharSet("utf-8");
        header.setAccept(mContext.getString(R.string.header_json));
        IBPHandler _bpHandler = new IBPHandler() {
            
            @Override
            public void handleMessage(BPMessage msg) {
                switch (msg.what) {
                case 0:
                    // Each successful image is posted as what 14 before the reply is counted;
                    // failures are counted silently so the batch can still finish.
                    mHandler.sendMessage(Message.obtain(mHandler, 14, 0, 0, null));
                    mCommpleteSize++;
                    compareDataSize();
                    break;
                    
                case 1:
                    mCommpleteSize++;
                    compareDataSize();
                    break;
                    
                case 2:
                    mCommpleteSize++;
                    compareDataSize();
                    break;
                }
            }
        };
            
        for(String imageURL : imageURLs){
            if(imageURL != null && !imageURL.equals("")){
                filePath = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(imageURL) + ".dat";
                BPHttpRequest request = new BPHttpRequest();
                request.setOnResponseListener(_bpHandler);
                request.excute_fileDownload(imageURL, filePath, header);
            }
        }
    }
    
    /**
     * Posts what 15 once the number of replies reaches the number of requests.
     */
    private void compareDataSize(){
        if(mTotalSize == mCommpleteSize){
            mHandler.sendMessage(Message.obtain(mHandler, 15, 0, 0, null));
        }
    }
    
    public void callMemberListActivity(Activity activity, ArrayList<ChatMemberItem> members){
        Intent talkerSelectIntent = new Intent(activity, MemberActivity.class);
        // The extra is put as a long, so the receiver must read it as a long.
        talkerSelectIntent.putExtra("type", 4L);
        talkerSelectIntent.putExtra("currentSelectedUser", members);
        // Request code 100; the camera and gallery pickers below share request code 101 and differ
        // only by the call_type extra.
        activity.startActivityForResult(talkerSelectIntent, 100);
    }
    
    public void callFileFromCamera(Activity activity){
        Intent i = new Intent(activity, ImageEditorActivity.class);
        i.putExtra("call_type", "camera");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(i, 101);
    }
    
    public void callFileFromGallery(Activity activity){
        Intent i = new Intent(activity, ImageEditorActivity.class);
        i.putExtra("call_type", "gallery");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(i, 101);
    }

    /**
     * Unbinds the service first, then opens a group chat of type "M". The title count is selected
     * + original + 1; for example, 2 selected and 1 original gives 4. Only the first original
     * member is appended to the caller's selected list, and that list is changed in place;
     * orgChatMember must not be empty.
     */
    public void callChatActivity(ArrayList<ChatMemberItem> selectedChatMember, ArrayList<ChatMemberItem> orgChatMember){
        unbindService();
        
        Intent MUCIntenet = new Intent(mContext, MessageTalkChatActivity.class);
        MUCIntenet.putExtra("userid", "");
        int memberCount = selectedChatMember.size() + orgChatMember.size() + 1;
        MUCIntenet.putExtra("username", mContext.getString(R.string.label_groupchat_people, Integer.toString(memberCount)));
        selectedChatMember.add(orgChatMember.get(0));
        MUCIntenet.putExtra("users", selectedChatMember);
        MUCIntenet.putExtra("chat_type", "M");
        mContext.startActivity(MUCIntenet);
    }

    /**
     * Collects the items still in state "I" and writes their upload status to the database for
     * this chat; it skips the call when the list is empty or the chat seq or type is missing, and
     * the completion callback does nothing.
     */
    public void syncUploadingChatHistory(ArrayList<ChatHistoryItem> chatListData){
    	if(chatListData == null || chatListData.size() == 0)
    		return;
    	
    	if(mChatSeq == null || mChatSeq.equals("") || mChatType == null)
    		return;
    	
    	ArrayList<ChatHistoryItem> chil = new ArrayList<ChatHistoryItem>();
    	for(ChatHistoryItem item : chatListData){
    		if(item.getSendState() != null && item.getSendState().equals("I")){
    			chil.add(item);
    		}
    	}
    	
    	if(chil.size() > 0){
        	ISqliteTaskCallback _callback = new ISqliteTaskCallback() {
    			
    			@Override
    			public Object getResultObject() {
    				return null;
    			}
    			
    			@Override
    			public int getResultCommand() {
    				return 0;
    			}
    			
    			@Override
    			public void callbackSqliteTaskComplete(int command, Object obj, int first, int max) {
    	
    			}
    		};
    		ChatDBTask cdbt = new ChatDBTask(mContext, _callback);
    		cdbt.updateChatHistoryUploadStatus(chil, mChatSeq, mChatType);
    	}
    }
    
    /**
     * The attachment file is deleted only after the database row is removed, and only when its
     * path is longer than 3 characters.
     */
    public void deleteChatHistory(final ChatHistoryItem chi){
		ISqliteTaskCallback _callback = new ISqliteTaskCallback() {
			
			@Override
			public Object getResultObject() {
				return null;
			}
			
			@Override
			public int getResultCommand() {
				return 0;
			}
			
			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int first, int max) {
				if(chi.getClientAttPath() != null && chi.getClientAttPath().length() > 3)
					FileUtil.deleteFile(chi.getClientAttPath());
			}
		};
		ChatDBTask cdbt = new ChatDBTask(mContext, _callback);
		cdbt.deleteChatHistoryItem(chi);
    }
    
    public void getRoomMember(){
        ChatWorker cw = ChatWorker.getInstance(mContext, mPHandler, mChatSeq, mChatType, 1);
        cw.getRoomMemberCommand(mChatSeq);
    }
    
    public void closeActivityCheckedMainActivity(){
        // Compares the top activity's name with ".MainActivity" and opens MainActivity with
        // CLEAR_TOP when they differ.
        if(!ViewUtil.getApplicationTopActivity(mContext).equals(".MainActivity")){
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
    }
    
    public void unbindService(){
    	mServiceMgt.unbindService();
    }
    
    public void bindService(){
    	mServiceMgt.bindDirectService();
    }
    
    /**
     * Marks the message activity as not bound in the service manager; the binding itself is not
     * touched.
     */
    public void setServiceBindFalse(){
    	mServiceMgt.setServiceBinderMsgActivityState(false);
    }
    
    public void changeChatSeqToService(String chatSeq){
    	mServiceMgt.setChatSeqTOService(chatSeq);
    }
    
    public void checkBindService(){
    	mServiceMgt.checkBindService();
    }
    
    // Relays worker results to the UI handler
    private PlaymateHandler mPHandler = new PlaymateHandler() {
        
        @Override
        public void handleMessage(PlaymateMessage m) {
            // Worker codes 0–11 each map to one UI message, and code 12 is only logged. Some codes
            // also change state: 4 clears mFirstMessage, 5 may adopt a new room seq, and 5 and 7
            // dismiss the spinner.
            switch(m.what){
            case 0:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_COMPLETE_SENDMESSAGE, 0, 0, m.obj));
                break;
                
            case 1:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_SERVICE_CHAT_COMMAND, 0, 0, m.obj));
                break;
                
            case 2:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_SERVICE_CONNECTED_CHANGE_COMMAND, 0, 0, m.obj));
                break;
                
            case 3:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_ADDROOM, 0, 0, m.obj));
                break;
                
            case 4:
                // Only a ChatHistoryItem payload ends the first-message phase; other payloads are
                // forwarded without changing it.
                if(m.obj instanceof ChatHistoryItem){
                    mFirstMessage = false;
                }
                mHandler.sendMessage(Message.obtain(mHandler, MSG_ROOM_MEMBER, 0, 0, m.obj));
                break;
                
            case 5:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_ADDBUDDY_TOROOM, 0, 0, m.obj));
                
                if(m.obj instanceof AddRoomTO){
                    AddRoomTO art = (AddRoomTO)m.obj;
                    // A result of "100" is the only case that adopts the returned room seq as
                    // mChatSeq.
                    if(art.getResult().equals("100")){
                        mChatSeq = art.getRoomSeq();
                    }
                }
                
                if(mProgDialog != null){
                    mProgDialog.dismiss();    
                }
                
                break;
                
            case 6:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_LEAVE_ROOM, 0, 0, m.obj));
                break;
                
            case 7:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOADFILE_START, 0, 0, m.obj));
                
                if(mProgDialog != null){
                    mProgDialog.dismiss();    
                }
                break;
                
            case 8:
            	 mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOADFILE_DOING, 0, 0, m.obj));
                break;
                
            case 9:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOADFILE_END, 0, 0, m.obj));
                break;
                
            case 10:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_CHAT_CONFIRM, 0, 0, m.obj));
                break;
            case 11:
                // Worker code 11 is relayed as what 13, which has no named constant.
                mHandler.sendMessage(Message.obtain(mHandler, 13, 0, 0, m.obj));
            	break;
            case 12:
            	LogWrite.i("MessageTalkChatController", "MSG_CHAT_CONFIRM result="+m.obj);
            	break;
            default:
            	break;
            }
        }
    };
    
}
