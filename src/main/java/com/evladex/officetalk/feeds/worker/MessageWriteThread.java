/*
 * Posts a new feed message, a reply or a community message with its attached images to the server
 * on its own thread, and reports each stage back through a Handler as status-bar notifications.
 * The caller builds it, calls setServiceHandler, setNotificationID and intializeData, and only
 * then start(). run() caches the message text, creates a ServerDataWriteWithInterface bound to the
 * callback field and starts the write that matches the type. The callback then builds the
 * notifications and sends WorkerEntity messages whose what value marks the stage: 0 start, 3 size
 * known, 4 progress step, 2 success, 1 failure. Each message uses mAction as the Message.what.
 */
package com.evladex.officetalk.feeds.worker;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BrandToResource;
import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataWriteWithInterface;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.feeds.to.WorkerEntity;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUploadServiceUtil;
import com.evladex.officetalk.util.FileUtil;

import java.util.List;

public class MessageWriteThread extends Thread {
	/**
	 * Type codes are held as long but are cast to int for the switch in run(); TYPE_WRITE and
	 * TYPE_COMMUNITY start the same server call.
	 */
	public static final long TYPE_WRITE = 0;
	public static final long TYPE_REPLY = 1;
	public static final long TYPE_COMMUNITY = 2;
	private Context mContext;
	private ServerDataWriteWithInterface _mServerDataWrite = null;
	private Handler _mServiceHandler;
	private long _mServiceType;
	private long _mMessageSeq;
	private String _mCommunitySeq;
	private String _mCommunityName;
	private String _mAlimYn;
	private String _mMessage;
	private List<String> _mUploadImagePath;
	private int _mNotificationID;
	private Notification _mNotificationWithProgress;
	private int mAction;
	/**
	 * Holds the cached message text: run() writes it when posting begins and a successful
	 * completion clears it.
	 */
	private DisposablePreference mDisposalbe = null;
	private int _mUploadImageCount;
	
	/**
	 * Keys looked up in the nested "data" bundle by intializeData.
	 */
	public static final String INTENT_TYPE = "type";
	public static final String INTENT_MESSAGE_SEQ = "message_id";
	public static final String INTENT_COMMUNITY_SEQ = "community_seq";
	public static final String INTENT_COMMUNITY_NAME = "community_name";
	public static final String INTENT_ALIMYN = "alim_yn";
	public static final String INTENT_MESSAGE = "message";
	public static final String INTENT_UPLOADIMAGE_PATH = "upload";
	public static final String INTENT_ACTION = "action";
	public static final String INTENT_UPLOADIMAGE_COUNT = "upload_count";
	
	/**
	 * Called back by the server writer; each WorkerEntity it builds goes to _mServiceHandler with
	 * mAction as Message.what, and the handler tells stages apart by the entity's what.
	 */
	private IServerDataCallBack _mCallBack = new IServerDataCallBack() {
		// Total size from callbackServerDataStartProgress; it is both the divisor for the percent
		// and the progress bar maximum.
		private int _hmAttechFileSize = 0;
		// One flag per 20% band (0-19, 20-39, 40-59, 60-79, 80-99), so at most one progress
		// notification is sent per band.
		private boolean[] _hmUploadRate = new boolean[5];
		/* (non-Javadoc)
		 * @see com.evladex.officetalk.datamanager.IServerDataCallBack#callbackServerDataStart(java.lang.Object, int, int)
		 */
		@Override
		public void callbackServerDataStart(Object arg0, int arg1, int arg2) {
			// Must run first, because the later callbacks update the contentView of the
			// notification created here.
			setUploadStartNotificationWithProgress();
			// 뷰 업로등 정보를 보내자
			WorkerEntity we = new WorkerEntity();
			// Stage 0 carries the image count in arg1 and the writer's start argument in obj2.
			we.setWhat(0);
			we.setArg1(_mUploadImageCount);
			we.setArg2(_mNotificationID);
			we.setObj1(_mNotificationWithProgress);
			we.setObj2(arg0);
			_mServiceHandler.sendMessage(Message.obtain(_mServiceHandler, mAction, we));
		}

		/* (non-Javadoc)
		 * @see com.evladex.officetalk.datamanager.IServerDataCallBack#callbackServerDataStartProgress(java.lang.Object, int, int)
		 */
		@Override
		public void callbackServerDataStartProgress(Object arg0, int arg1,
				int arg2) {
			if (arg0 != null) {
				// The argument's string form is parsed as an int; non-numeric text throws
				// NumberFormatException.
				_hmAttechFileSize = Integer.valueOf(arg0.toString());
				_mNotificationWithProgress.contentView.setProgressBar(R.id.status_progress, _hmAttechFileSize, 0, false );
				WorkerEntity we = new WorkerEntity();
				we.setWhat(3);
				we.setArg2(_mNotificationID);
				we.setObj1(_mNotificationWithProgress);
				_mServiceHandler.sendMessage(Message.obtain(_mServiceHandler, mAction, we));
				// Clears the band flags so each band reports again for the size that just arrived.
				for (int i = 0; i < _hmUploadRate.length; i++) {
					_hmUploadRate[i] = false;
				}
			}
			
		}

		/* (non-Javadoc)
		 * @see com.evladex.officetalk.datamanager.IServerDataCallBack#callbackServerDataProgress(java.lang.Object, int, int)
		 */
		@Override
		public void callbackServerDataProgress(Object arg0, int arg1, int arg2) {
			if (arg0 != null) {
				int curUploadPos = Integer.valueOf(arg0.toString());
				// Example: size 500 and position 130 give 130/500 = 0.26, times 100 = 26, which
				// falls in the 20-39 band.
				int percent = (int) (((float) curUploadPos/_hmAttechFileSize)*100);

				// A percent of 100 or more matches no band, so the final step is never shown here;
				// the completion callback replaces the notification instead.
				if ((_hmUploadRate[0] == false && percent < 20) || 
					(_hmUploadRate[1] == false && percent >= 20 && percent < 40) || 
					(_hmUploadRate[2] == false && percent >= 40 && percent < 60) ||
					(_hmUploadRate[3] == false && percent >= 60 && percent < 80) ||
					(_hmUploadRate[4] == false && percent >= 80 && percent < 100)) {
					_mNotificationWithProgress.contentView.setTextViewText(R.id.status_text, getNotificationTitle(Integer.toString(percent), _mMessage));
					_mNotificationWithProgress.contentView.setProgressBar(R.id.status_progress, _hmAttechFileSize, curUploadPos, false );
					WorkerEntity we = new WorkerEntity();
					we.setWhat(4);
					we.setArg2(_mNotificationID);
					we.setObj1(_mNotificationWithProgress);
					_mServiceHandler.sendMessage(Message.obtain(_mServiceHandler, mAction, we));
					// Marks the band just reported, so later positions in the same band send
					// nothing.
					if (percent >= 0 && percent < 20) {
						_hmUploadRate[0] = true;
					} else if (percent >= 20 && percent < 40) {
						_hmUploadRate[1] = true;
					} else if (percent >= 40 && percent < 60) {
						_hmUploadRate[2] = true;
					} else if (percent >= 60 && percent < 80) {
						_hmUploadRate[3] = true;
					} else if (percent >= 80 && percent < 100) {
						_hmUploadRate[4] = true;
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.evladex.officetalk.datamanager.IServerDataCallBack#callbackServerDataComplete(java.lang.Object, int, int)
		 */
		@Override
		public void callbackServerDataComplete(Object arg0, int arg1, int arg2) {
			// arg0 must be an Integer; 100 means success, and any other value is passed on as an
			// error code (99 selects the invalid-file text).
			int returnMessage = (Integer)arg0;
			WorkerEntity we = new WorkerEntity();
			if (returnMessage == 100) {
				we.setWhat(2);
				we.setObj1(setUploadCompleteNotification());
				// The message is posted, so its cached copy is cleared; on failure it stays
				// cached.
				mDisposalbe.setMessageWriteCash("");
			} else {
				we.setWhat(1);
				we.setObj1(setUploadErrorNotification(returnMessage));
			}
			we.setArg1(_mUploadImageCount);
			we.setArg2(_mNotificationID);
			we.setObj2(arg0);
			_mServiceHandler.sendMessage(Message.obtain(_mServiceHandler, mAction, we));
			// The attached image files are deleted after any completion, whether it succeeded or
			// not, but not on the error callback.
			if (_mUploadImagePath != null && _mUploadImagePath.size() > 0) {
				for (int i = 0; i < _mUploadImagePath.size(); i++) {
					FileUtil.deleteFile(_mUploadImagePath.get(i));
				}
			}
			destroyThread();
		}

		/* (non-Javadoc)
		 * @see com.evladex.officetalk.datamanager.IServerDataCallBack#callbackServerDataError(java.lang.Object, int, int)
		 */
		@Override
		public void callbackServerDataError(Object arg0, int arg1, int arg2) {
			// The error callback always uses code 0, which gives the generic failure text, and
			// leaves arg1 unset.
			WorkerEntity we = new WorkerEntity();
			we.setWhat(1);
			we.setArg2(_mNotificationID);
			we.setObj1(setUploadErrorNotification(0));
			we.setObj2(arg0);
			_mServiceHandler.sendMessage(Message.obtain(_mServiceHandler, mAction, we));
			destroyThread();
		}
		
	};

	/**
	 * Only stores the context and action; the handler, notification ID and data must be set before
	 * start().
	 */
	public MessageWriteThread(Context context, int action) {
		mContext = context;
		mAction = action;
		mDisposalbe = new DisposablePreference(mContext, null);
	}

	/**
	 * _mServerDataWrite is null until run() creates it, so calling this earlier does nothing.
	 */
	private void destroyThread() {
		if (_mServerDataWrite != null) {
			_mServerDataWrite.destroy();
		}
	}

	public void setServiceHandler(Handler serviceHandler) {
		_mServiceHandler = serviceHandler;
	}

	public void setNotificationID(int notificationID) {
		_mNotificationID = notificationID;
	}
	
	/**
	 * Builds "[app]label(pos%/100%)\nmessage-label:text" with the app title and the message text
	 * in blue. A pos of "100" selects the complete label. A 14-character message is cut to its
	 * first 10 characters plus "...". A null message throws.
	 */
	private SpannableStringBuilder getNotificationTitle(String pos, String Message) {
		
		SpannableStringBuilder sps = new SpannableStringBuilder();
		
		SpannableString ss;
		if (pos.equals("100")) {
			ss = new SpannableString("[" + BrandToResource.getAppName(mContext) + "]" + mContext.getString(R.string.label_image_upload_complete));
		} else {
			ss = new SpannableString("[" + BrandToResource.getAppName(mContext) + "]" + mContext.getString(R.string.label_image_upload));
		}
		ss.setSpan(new ForegroundColorSpan(0xFF3366CC), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.append(ss);
		
		SpannableString ss1 = new SpannableString("(" + pos + "%/100%)\n");
		sps.append(ss1);

		SpannableString ss2 = new SpannableString(mContext.getString(R.string.label_message) + ":");
		sps.append(ss2);
	
		if (Message.length() > 10) {
			Message = Message.substring(0, 10) + "...";
		}
		SpannableString ss3 = new SpannableString(Message);
		ss3.setSpan(new ForegroundColorSpan(0xFF3366CC), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sps.append(ss3);
		
		return sps;
	}
	
	/**
	 * 이미지 업로드 시작시 노티바 프로그래스바 노출
	 */
	private void setUploadStartNotificationWithProgress() {
		// Tap target for the ongoing notification, with request code 0.
		Intent intent = new Intent(mContext, FileUploadServiceUtil.class);

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		_mNotificationWithProgress = new Notification(R.drawable.icon, "[" + BrandToResource.getAppName(mContext) + "]"
				+ mContext.getString(R.string.alert_image_upload_start), System.currentTimeMillis());
		// Ongoing, so the user cannot dismiss it while the upload runs.
		_mNotificationWithProgress.flags |= Notification.FLAG_ONGOING_EVENT;
		_mNotificationWithProgress.contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_progress);
		_mNotificationWithProgress.contentIntent = contentIntent;
		_mNotificationWithProgress.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
		_mNotificationWithProgress.contentView.setTextViewText(R.id.status_text, getNotificationTitle("0", _mMessage));
	}
	
	/**
	 * 업로드 성공시 특정 피드를 열기 위해서 개인 타임라인인지
	 * 커뮤니티 타임라인인지 확인 해야 한다.
	 * 
	 */
	private Notification setUploadCompleteNotification() {
		Intent intent = null;
		// The personal timeline (feedtype 1) is chosen only for TYPE_WRITE with community seq "0";
		// every other case opens the community feed with its seq and name. Because of the
		// short-circuit, _mCommunitySeq must be non-null only for TYPE_WRITE.
		if(_mServiceType == TYPE_WRITE && _mCommunitySeq.equals("0")) {
			intent = new Intent(mContext, FeedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("feedtype", 1);
		} else {
			intent = new Intent(mContext, FeedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("feedtype", 2);
			intent.putExtra("communityseq", _mCommunitySeq);
			intent.putExtra("communityname", _mCommunityName);
		}
		
		// The notification ID is used as the request code, so with FLAG_UPDATE_CURRENT the success
		// intents of separate uploads stay distinct instead of overwriting each other's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, _mNotificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification noti = new Notification(R.drawable.icon, "[" + BrandToResource.getAppName(mContext) + "]"
				+ mContext.getString(R.string.alert_image_upload_complete), System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_end_notification);
		noti.contentIntent = contentIntent;
		noti.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
		noti.contentView.setTextViewText(R.id.status_text, getNotificationTitle("100", _mMessage));
		
		return noti;
	}
	
	/**
	 * 업로드 실패시 특정 피드를 열기 위해서 개인 타임라인인지
	 * 커뮤니티 타임라인인지 확인 해야 한다.
	 * 
	 */
	private Notification setUploadErrorNotification(int errorCode) {
		Intent intent = null;
		if(_mServiceType == TYPE_WRITE && _mCommunitySeq.equals("0")) {
			intent = new Intent(mContext, FeedActivity.class);
			// SINGLE_TOP here, unlike CLEAR_TOP on success, reuses a FeedActivity already on top
			// instead of clearing the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("feedtype", 1);
		} else {
			intent = new Intent(mContext, FeedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("feedtype", 2);
			intent.putExtra("communityseq", _mCommunitySeq);
			intent.putExtra("communityname", _mCommunityName);
		}
		String appName = BrandToResource.getAppName(mContext);
		
		String title = "[" + appName + "]" + mContext.getString(R.string.alert_image_upload_fail);
		String extText = null; 
		// Code 99 gets the invalid-file text; every other code, including 0 from the error
		// callback, gets the generic failure text.
		if (errorCode == 99) {
			extText =  mContext.getString(R.string.alert_image_upload_fail_invalid) + "\n"
					+ mContext.getString(R.string.label_message) + ":" + _mMessage;
		} else {
			extText = mContext.getString(R.string.alert_image_upload_fail) + "\n"
				+ mContext.getString(R.string.label_message) + ":" + _mMessage;
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means a later failure rewrites the extras of an
		// earlier failure's pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification noti = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_end_notification);
		noti.contentIntent = contentIntent;
		noti.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
		noti.contentView.setTextViewText(R.id.status_text, extText);

		return noti;
	}	
	
	/**
	 * The intent must carry a "data" bundle, or this throws. Missing keys default to TYPE_WRITE,
	 * seq 0 and count 0, and to null for the strings.
	 */
	public void intializeData(Intent intent) {
		Bundle bundle = intent.getExtras();
		Bundle valueBundle = bundle.getBundle("data");
		_mServiceType = valueBundle.getLong(INTENT_TYPE, TYPE_WRITE);
		_mMessage = valueBundle.getString(INTENT_MESSAGE);
		// Unchecked cast: the stored value must be a List of path strings, or null when there are
		// no images.
		_mUploadImagePath = (List<String>)valueBundle.get(INTENT_UPLOADIMAGE_PATH);
		_mMessageSeq = valueBundle.getLong(INTENT_MESSAGE_SEQ);
		_mCommunitySeq = valueBundle.getString(INTENT_COMMUNITY_SEQ);
		_mCommunityName = valueBundle.getString(INTENT_COMMUNITY_NAME);
		_mUploadImageCount = valueBundle.getInt(INTENT_UPLOADIMAGE_COUNT);
		_mAlimYn = valueBundle.getString(INTENT_ALIMYN);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// 피드 쓰기 처리 시작 상태가 되었을때 입력한 메시지를 임시 저장하자.
		mDisposalbe.setMessageWriteCash(_mMessage);
		
		// Stored in a field so destroyThread can release it; the callback reports every later
		// stage.
		_mServerDataWrite = new ServerDataWriteWithInterface(mContext, _mCallBack);
		// The long type is cast because a switch cannot take a long; an unknown type starts no
		// server call, so no callback or notification follows.
		switch ((int) _mServiceType) {
		case (int) TYPE_WRITE:
			_mServerDataWrite.communityWrite(
					LocalDataReader.getMemberLocal(mContext).getKey(), _mMessage, _mUploadImagePath, _mCommunitySeq, _mAlimYn);
			break;
		case (int) TYPE_REPLY:
			// Replies pass the parent message seq as a string and send no alim flag.
			_mServerDataWrite.replyWrite(LocalDataReader.getMemberLocal(mContext).getKey(), String.valueOf(_mMessageSeq),
					_mMessage, _mUploadImagePath, _mCommunitySeq);
			break;
		case (int) TYPE_COMMUNITY:
			_mServerDataWrite.communityWrite(
					LocalDataReader.getMemberLocal(mContext).getKey(), _mMessage, _mUploadImagePath, _mCommunitySeq, _mAlimYn);
			break;
		}
		// No Runnable was passed to the Thread constructor, so this returns without doing anything
		// further.
		super.run();
		
	} // end of run
	
} // end of class
