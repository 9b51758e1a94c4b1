/*
 * Bridges MemberWorker results back to a caller's Android Handler. Each request method obtains a
 * MemberWorker for this context with mPHandler and an integer, then issues one command. Replies
 * arrive on mPHandler, which reposts the result object to the Handler given to the constructor.
 */
package com.evladex.officetalk.members.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.members.worker.MemberWorker;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;

public class MemberController {

    /**
     * These are the what codes delivered to the caller's handler.
     */
    public static final int MSG_SYNCMEMBER = 0;    
    public static final int MSG_MEMBER = 1;
    public static final int MSG_MYBUDDY = 2;
    public static final int MSG_OTHERBUDDY = 3;

    private Context mContext;
    private Handler mHandler;
    
    /**
     * Repackages each worker reply as an Android Message with arg1 and arg2 set to zero and the
     * reply object unchanged; what values other than 0 to 3 are dropped without notice.
     */
    private PlaymateHandler mPHandler = new PlaymateHandler(){

        @Override
        public void handleMessage(PlaymateMessage msg) {
            switch(msg.what){
            case 0:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_SYNCMEMBER, 0, 0, msg.obj));
                break;
                
            case 1:
                mHandler.sendMessage(Message.obtain(mHandler, 0, 0, 0, msg.obj));
                break;
                
            case 2:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_MYBUDDY, 0, 0, msg.obj));
                break;
            case 3:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_OTHERBUDDY, 0, 0, msg.obj));
                break;
            }
        }   
    };
    
    
    /**
     * The handler is used without a null check when replies arrive, so it must be non-null.
     */
    public MemberController(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
    }
    
    public void syncMember() {
        MemberWorker mw = MemberWorker.getInstance(mContext, mPHandler, 4);
        mw.syncMemberCommand();
    }
    
    public void getMember(){
        MemberWorker mw = MemberWorker.getInstance(mContext,mPHandler,0);		
        mw.getMemberCommand();
    }
    
    public void getMyBuddy() {
        MemberWorker mw = MemberWorker.getInstance(mContext, mPHandler, 2);
        mw.getMyBuddyCommand();
    }
    
    public void getOtherBuddy(String userSeq) {
        MemberWorker mw = MemberWorker.getInstance(mContext, mPHandler, 3);
        mw.getOtherBuddyCommand(userSeq);
    }
}
