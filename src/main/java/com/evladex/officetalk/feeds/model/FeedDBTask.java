/*
 * Queues a local feed-message delete as a SqliteTask and reports its outcome to the callback as a
 * string code. deleteFeedMessage stores the request type and the message key, then pushes the task
 * to the SqliteTaskMgt singleton. executeTask later reads both back, runs
 * FeedDBModel.deleteFeedMessage and passes the resulting code on.
 */
package com.evladex.officetalk.feeds.model;

import android.content.Context;

import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.sqlite.base.SqliteTask;
import com.evladex.officetalk.sqlite.base.SqliteTaskMgt;

public class FeedDBTask extends SqliteTask {

    public static final int DELETE_FEED_MESSAGE = 1;


    private static final String F_MESSAGE_SEQ = "MESSAGE_SEQ";

    public FeedDBTask(Context _context, ISqliteTaskCallback _callback) {
        super(_context, _callback);
    }

    public void deleteFeedMessage(String messageSeq){
   	 	setRequestType(DELETE_FEED_MESSAGE);
   	 	addStringParamMap(F_MESSAGE_SEQ,messageSeq);
   	 	SqliteTaskMgt.getInstance().push(this);
    }

    @Override
    protected void executeTask() {
    	 FeedDBModel fdbm = new FeedDBModel(getContext());
    	 int resultRequestType = getRequestType();
    	 String s = null;
    	 switch(resultRequestType){
    	 	case DELETE_FEED_MESSAGE:
	    	 	boolean ret = fdbm.deleteFeedMessage(getStringParamMap(F_MESSAGE_SEQ));
	    	 	s = getBooleanToString(ret);
    	 		break;
    	 }
    	 
    	 // A request type with no matching case leaves s null, but the callback still fires and
    	 // receives that null.
    	 callbackTaskComplete(resultRequestType, s, 0, 0);
        
    }
    
   
    /**
     * Maps the delete result to the code the callback receives: true gives "100" and false gives
     * "0004".
     */
    private String getBooleanToString(boolean value){
   	 if(value){
   		 return "100";
   	 }
   	 return "0004";
    }

}
