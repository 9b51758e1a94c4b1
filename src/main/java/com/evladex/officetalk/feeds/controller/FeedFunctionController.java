/*
 * Runs feed actions against the server through FeedServerModel and reports each result to one
 * handler under a fixed what code. Detail uses 0, replies 1, poll view 3, poll join 5 and deletion
 * MSG_MESSAGE_DELETE, while image downloads use a code the caller supplies. A delete first goes to
 * the server and, only when the server answers "100", removes the local copy through FeedDBTask
 * before reporting. Every handler send checks for null, so after destroy late responses are
 * dropped.
 */
package com.evladex.officetalk.feeds.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.model.FeedDBTask;
import com.evladex.officetalk.feeds.model.FeedServerModel;
import com.evladex.officetalk.feeds.model.IFeedServerCallBackListener;
import com.evladex.officetalk.feeds.model.IImageDownloadCallBack;
import com.evladex.officetalk.feeds.to.FeedDetailTO;
import com.evladex.officetalk.feeds.to.FeedReplyTO;
import com.evladex.officetalk.feeds.to.MessageDeleteTO;
import com.evladex.officetalk.feeds.to.PollViewTo;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;

public class FeedFunctionController {

	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * The position from the most recent messageDeleteCommand; it is read only by
	 * downloadImageFile's callback, which sends it as arg1.
	 */
	private int mItemPos;
	/**
	 * Sent with the item position in arg1 and a MessageDeleteTO in obj, whether the result came
	 * from the server or from the local delete.
	 */
	public final static int MSG_MESSAGE_DELETE = 100;
	private IImageDownloadCallBack mImageDownloadCallBack = null;
	
	public FeedFunctionController(Handler handler, Context ctx) {

		mContext = ctx;
		mHandler = handler;
	}
	
	/**
	 * Only the handler is cleared: the image download callback registered below still runs after
	 * this call.
	 */
	public void destroy() {
		
		mHandler = null;
	}

	public void setOnImageDownloadCallback(IImageDownloadCallBack callback) {
		
		mImageDownloadCallBack = callback;
	}
	
	public void messageDeleteCommand(int itemPos, final String communitySeq, final String messagId) {

		// Each delete hands its own position on, so every reply carries the position of its own
		// delete.
		mItemPos = itemPos;
		
		messageDeleteToServer(itemPos, communitySeq, messagId);
	}

	private void messageDeleteToServer(final int itemPos, final String communitySeq, final String messagId) {

		IFeedServerCallBackListener callback = new IFeedServerCallBackListener() {

			@Override
			public Object getResponseObject() {
				return null;
			}

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {

				MessageDeleteTO mdto = (MessageDeleteTO) _object;
				// On server result "100" the handler is told only after the local delete finishes.
				// Any other result forwards the server's own object straight away.
				if (mdto.getResultCode().equals("100")) {
					
					messageDeleteToSqlite(itemPos, messagId);
				} else {
					
					if (mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler, MSG_MESSAGE_DELETE, itemPos, 0, _object));
					}
				}
			}
		};

		FeedServerModel fsm = new FeedServerModel(mContext, callback);
		fsm.messageDelete(LocalDataReader.getMemberLocal(mContext).getKey(), communitySeq, messagId);
	}

	private void messageDeleteToSqlite(final int itemPos, final String messageId) {

		ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {

				MessageDeleteTO mdto = new MessageDeleteTO();
				// Wraps the local task's result text in a fresh MessageDeleteTO, so the handler
				// receives the same type on both paths.
				mdto.setResultCode(obj.toString());

				if (mHandler != null) {
					mHandler.sendMessage(Message.obtain(mHandler, MSG_MESSAGE_DELETE, itemPos, 0, mdto));
				}
			}

			@Override
			public int getResultCommand() {

				return 0;
			}

			@Override
			public Object getResultObject() {
				return null;
			}
		};

		FeedDBTask fdbt = new FeedDBTask(mContext, _callback);
		fdbt.deleteFeedMessage(messageId);
	}
	
	public void downloadImageFile(final String url, final String downloadFilePath, final int callbackIdentity) {

		IFeedServerCallBackListener callback = new IFeedServerCallBackListener() {

			@Override
			public Object getResponseObject() {
				return null;
			}

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {

				// The image callback fires on every response with status 0, whatever the outcome.
				if (mImageDownloadCallBack != null) {
					mImageDownloadCallBack.onDownloadComplete(0, url, downloadFilePath);
				}
				
				if(_object instanceof String){
					
					// The handler hears about the image only when the response is the string
					// "100". It then gets the caller's callbackIdentity as what and mItemPos as
					// arg1.
					if(_object.toString().equals("100")){
						
						if(mHandler != null) {
							
							mHandler.sendMessage(Message.obtain(mHandler, callbackIdentity, mItemPos, 0, _object));
						}
					}
				}
			}
		};

		FeedServerModel fsm = new FeedServerModel(mContext, callback);
		fsm.getImageFile(url, downloadFilePath);
	}

	public void getFeedDetail(final String messageId) {

		IFeedServerCallBackListener callback = new IFeedServerCallBackListener() {

			@Override
			public Object getResponseObject() {
				return null;
			}

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {

				// Responses of any other type send nothing, so the caller gets no message on
				// failure.
				if(_object instanceof FeedDetailTO){
					
					if(mHandler != null) {
						
						mHandler.sendMessage(Message.obtain(mHandler, 0, 0, 0, _object));
					}
				}
			}
		};

		FeedServerModel fsm = new FeedServerModel(mContext, callback);
		fsm.getFeedDatail(LocalDataReader.getMemberLocal(mContext).getKey(), messageId);
	}

	public void getFeedReply(final String messageId) {

		IFeedServerCallBackListener callback = new IFeedServerCallBackListener() {

			@Override
			public Object getResponseObject() {
				return null;
			}

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {

				if(_object instanceof FeedReplyTO){
					
					if(mHandler != null) {
						
						mHandler.sendMessage(Message.obtain(mHandler, 1, 0, 0, _object));
					}
				}
			}
		};

		FeedServerModel fsm = new FeedServerModel(mContext, callback);
		// The two trailing strings "0" and "1000" are passed to the server as given.
		fsm.getFeedReply(LocalDataReader.getMemberLocal(mContext).getKey(), messageId, "0", "1000");
	}

	public void getPollView(final String pollSeq) {

		IFeedServerCallBackListener callback = new IFeedServerCallBackListener() {

			@Override
			public Object getResponseObject() {
				return null;
			}

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {

				if(_object instanceof PollViewTo){
					
					if(mHandler != null) {
						
						// Message what 3 carries the poll view for display.
						mHandler.sendMessage(Message.obtain(mHandler, 3, 0, 0, _object));
					}
				}
			}
		};

		FeedServerModel fsm = new FeedServerModel(mContext, callback);
		fsm.getPollView(LocalDataReader.getMemberLocal(mContext).getKey(), pollSeq);
	}

	public void joinPoll(final String pollSeq, final String pollItemSeq) {

		IFeedServerCallBackListener callback = new IFeedServerCallBackListener() {

			@Override
			public Object getResponseObject() {
				return null;
			}

			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {

				if(_object instanceof PollViewTo){
					
					if(mHandler != null) {
						
						// Message what 5 carries the poll state returned after joining; responses
						// of any other type send nothing.
						mHandler.sendMessage(Message.obtain(mHandler, 5, 0, 0, _object));
					}
				}
			}
		};

		FeedServerModel fsm = new FeedServerModel(mContext, callback);
		fsm.joinPoll(LocalDataReader.getMemberLocal(mContext).getKey(), pollSeq, pollItemSeq);
	}
}
