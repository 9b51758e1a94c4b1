/*
 * Fetches the members who liked one message on a single shared thread and hands them to an
 * activity Handler. A caller gets the instance, sets the handler, command REQUEST_LIKEMEMBER and
 * message sequence, then starts it, because run and the request read those fields. The server
 * listener posts what REQUEST_LIKEMEMBER with arg1 RESULT_COMPLETE or RESULT_ERROR, but only while
 * mActivityAlive is true. Every response calls completeWork, which clears the static instance so
 * the next getInstance makes a fresh thread.
 */
package com.evladex.officetalk.members.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.members.model.IMemberServerCallBackListener;
import com.evladex.officetalk.members.model.MemberServerModel;
import com.evladex.officetalk.members.to.MessageLikeMemberTO;

public class MessageLikeMemberWorker extends Thread {

    public static final int REQUEST_LIKEMEMBER = 3;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 2;
    
    private Context 			mContext 			= null;
    /**
     * Created by getInstance only when null and set back to null by completeWork.
     */
    private static MessageLikeMemberWorker 	mInstanceLikeMemberList = null;
    private Handler 			mActivityHandler	;
    private boolean 			mActivityAlive	 	; 
    private boolean 			mInstanceAlive	 	= false;
    private int 				mCommand			;
    private String 				mMessageSeq			;
    /**
     * Skip count and maximum count sent with every like-member request.
     */
    private static final String MEMBERSKIP_RESULT	= "0";
    private static final String MEMBERSKIP_MAX		= "1000";

    /**
     * 좋아요 type 은 1로 고정 되도록 한다.
     */
    public final static long TYPE_LIKE_MEMBER = 1;

    /**
     * Returns the existing instance until completeWork clears it, so repeated calls before a
     * response share one thread.
     */
    public static MessageLikeMemberWorker getInstance(Context c, long type) {

        if (mInstanceLikeMemberList == null)
            mInstanceLikeMemberList = new MessageLikeMemberWorker(c);
        
        return mInstanceLikeMemberList;
    }

    public void setInstanceAlive(boolean bool) {
        this.mInstanceAlive = bool;
    }
    public boolean getInstanceAlive() {
        return mInstanceAlive;
    }
    /**
     * Setting a handler also turns delivery on. finishActivity turns it off without dropping the
     * handler reference.
     */
    public void setHandler(Handler h) {
        this.mActivityHandler = h;
        this.mActivityAlive = true;
    }
    public void finishActivity() {
        this.mActivityAlive = false;
    }

    public void setCommand(int p) {
        this.mCommand = p;
    }

    public void setType(long p){
    }
    
    public void setMessageSeq(String p){
    	this.mMessageSeq = p;
    }

    public String getMessageSeq(){
    	return mMessageSeq;
    }

    public MessageLikeMemberWorker(Context c) {
        this.mContext = c;
    }

    @Override
    public void run() {
        mInstanceAlive = true;
        super.run();

        // Only REQUEST_LIKEMEMBER does any work. Any other command ends run without a request and
        // without completeWork, so the static instance stays set.
        switch (mCommand) {

	        case REQUEST_LIKEMEMBER:
	        	getLikeMemberFromServer();
	        	break;
	        	
        }
    }

    /** Thread 수행 후 기존 Instance 삭제 */
    public void completeWork() {
        mInstanceAlive = false;

        mInstanceAlive = false;
        // Clearing the shared reference lets getInstance build a new Thread, since a Thread object
        // can be started only once.
        mInstanceLikeMemberList = null;
    }

	private void getLikeMemberFromServer() {
	
	    IMemberServerCallBackListener listener = new IMemberServerCallBackListener() {
	        public void onResponseComplete(int pType, Object obj, int arg1, int arg2) {
	            if(obj instanceof MessageLikeMemberTO) {
	            	MessageLikeMemberTO mlmto = (MessageLikeMemberTO)obj;
	            	if(mActivityAlive) {
	            		if(mlmto.getResult().equals("100")) {
	                        // Result "100" sends only the member item list. Any other result sends
	                        // the whole TO so the receiver can read its result.
	                        mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_LIKEMEMBER, RESULT_COMPLETE, 0, mlmto.getMemberItems() ));
	            		} else {
	        	        	mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_LIKEMEMBER, RESULT_ERROR, 0, mlmto ));
	            		}
	            	}
	            }
	            // Any response, a re-login's FaultTO too, ends the work and clears the shared
	            // instance.
	            completeWork();
	        }
	        public Object getResponseObject() {
	            return null;
	        }
	    };
	
	    MemberServerModel msm = new MemberServerModel(listener, mContext);
		// Sends the current login key, the fixed skip and maximum counts, and the message sequence
		// set before start.
		msm.getLikeMember(LocalDataReader.getMemberLocal(mContext).getKey(), MEMBERSKIP_RESULT, MEMBERSKIP_MAX, mMessageSeq );
	}

}
