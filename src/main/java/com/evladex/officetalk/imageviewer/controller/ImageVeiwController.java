/*
 * Fetches attachment images for the image viewer and reports each outcome to the screen Handler
 * given at construction. Chat attachments are posted to a server URL built from the stored host
 * and port. Feed attachments go through ServerDataReader. Both are saved to a .dat path under
 * FileUtil.DIR_ATEECH, built by the two path helpers. Local files are decoded to Bitmaps either on
 * a worker thread that sends a message or synchronously with a return value, and a file that fails
 * to decode is deleted.
 */
package com.evladex.officetalk.imageviewer.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;

import java.util.HashMap;

public class ImageVeiwController {
	/**
	 * Message.what for finished downloads: arg1 is 1 when no object is passed and -1 when obj
	 * carries a string, and the feed path also puts the item position in arg2.
	 */
	public static final int MSG_DOWNLOAD_IMAGE = 1;

	private Context mContext = null;
	/**
	 * All result and progress messages go to this handler, so they are handled on the thread that
	 * owns its Looper.
	 */
	private Handler mHandler = null;

	public ImageVeiwController(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * WAS서버 정보를 담은 현재 URL 가져오기
	 *
	 * @return
	 */
	private String getDefaultServerURL() {

		DisposablePreference dp = new DisposablePreference(mContext, null);
		String strResultURL = "";

		if (dp.getCurrentWasHost() != null && dp.getCurrentWasHost().length() > 0) {
			String strHttp = "http://";
			if (dp.getCurrentWasHost().indexOf("://") > -1) {
				strHttp = "";
			}

			if (dp.getCurrentWasPort() != null && dp.getCurrentWasPort().length() > 0) {
				strResultURL = strHttp + dp.getCurrentWasHost() + ":" + dp.getCurrentWasPort();
			} else {
				strResultURL = strHttp + dp.getCurrentWasHost();
			}

		} else {
			strResultURL = mContext.getString(R.string.was_url_default);
		}

		return strResultURL;
	}

	/**
	 * 첨부 파일 다운로드 처리.
	 * 
	 * @param attId
	 */
	public void attachChatFileDownload(final String attId) {
		BPHttpRequest request = new BPHttpRequest();

		HeaderInfo header = new HeaderInfo();
		header.setContentType("application/xml; charset=utf-8");
		header.setCharSet("utf-8");
		header.setAccept(mContext.getString(R.string.header_json));

		final IBPHandler _bpHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				// Response codes 0, 1 and 2 all end in MSG_DOWNLOAD_IMAGE; only a success whose
				// object is not a String yields arg1 1, and the others pass a string with arg1 -1.
				switch (msg.what) {
				case 0: // HTTP 성공
					if (msg.obj instanceof String == true) {
						mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_IMAGE, -1, 0, msg.obj));
					} else {
						mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_IMAGE, 1, 0, null));
					}

					break;
				case 1: // HTTP 오류
					LogWrite.e("ImageVeiwController", "attachChatFileDownload HTTP_ERROR " + msg.errorMsg);
					mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_IMAGE, -1, 0, msg.errorMsg));
					break;
				case 2: // 시스템 오류
					LogWrite.e("ImageVeiwController", "attachChatFileDownload SYSTEM_ERROR " + msg.errorMsg);
					mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_IMAGE, -1, 0, msg.errorMsg));
					break;
				}
			}
		};

		final IBPHandler _bpeHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				// 다운로드 이벤트를 화면 Handler로 전달
				switch (msg.what) {
				// Event codes 1, 2 and 4 are forwarded as what 2, 3 and 4 with arg1 1, but only
				// when they carry an object; other codes are dropped.
				case 1:
					if (msg.obj != null) {
						mHandler.sendMessage(Message.obtain(mHandler, 2, 1, 0, msg.obj));
					}
					break;
				case 2:
					if (msg.obj != null) {
						mHandler.sendMessage(Message.obtain(mHandler, 3, 1, 0, msg.obj));	
					}
					break;
				case 4:
					if (msg.obj != null) {
						mHandler.sendMessage(Message.obtain(mHandler, 4, 1, 0, msg.obj));
					}
					break;
				}
			}
		};

		request.setOnEventLinstener(_bpeHandler);
		request.setOnResponseListener(_bpHandler);

		// Falls back to "0" when no local member or key is stored, so the request always sends a
		// key parameter.
		String key = "0";
		if (LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getKey() != null) {
			key = LocalDataReader.getMemberLocal(mContext).getKey();
		}
		String url = new StringBuilder().append(getDefaultServerURL()).append(mContext.getString(R.string.url_chat_down_attach)).toString();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("key", key);
		param.put("attId", attId);

		// The download is written to the same path getChatAttIdFromAttachPath returns for this
		// attId, which is where callers read it back.
		request.excute_post_fileDownload(url, param, getChatAttIdFromAttachPath(attId), header);

	}
	
	
	public void attachFeedFileDownload(final String messageSeq, final String fileId, final int itemPosition) {
		
		// The no-argument Handler binds to the calling thread's Looper, so this method has to run
		// on a thread that has one, such as the main thread, where the Toast is also shown.
		Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1: // 실패
					Toast.makeText(mContext, mContext.getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
					break;
				case 2: // 성공
					// Success puts the item position in arg2 so the screen knows which page's file
					// is now on disk.
					mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_IMAGE, 1, itemPosition, null));
					break;
				}
			}
		};
		
		ServerDataReader clsServerDataReader = new ServerDataReader(mContext, _handler); 
		clsServerDataReader.FileDownloadBigImage(LocalDataReader.getMemberLocal(mContext).getKey(), messageSeq, fileId, getFeedFileIdFromAttachPath(messageSeq, fileId));
		
	}

	/**
	 * 첨부 파일을 sdcard에서 가져옴.
	 * 
	 * @param filePath
	 */
	public void getAttachImageFromSdcard(final String filePath) {
		// Decoding runs off the caller's thread. The result arrives as what 5, with arg1 1 and the
		// Bitmap, or arg1 -1 and the exception message once the file has been deleted.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 이미지 불러오기
					Bitmap figure = BitmapUtil.getImageFileToBitmap(filePath);
					mHandler.sendMessage(Message.obtain(mHandler, 5, 1, 0, figure));
				} catch (Exception e) {
					FileUtil.deleteFile(filePath);
					LogWrite.e("ImageViewActivity", "showImage Exception=" + e.getMessage() + ",filePath=" + filePath);
					mHandler.sendMessage(Message.obtain(mHandler, 5, -1, 0, e.getMessage()));
				}
			}
		});
		thread.start();
	}

	/**
	 * 첨부 파일을 sdcard에서 가져옴.
	 * 
	 * @param filePath
	 *            파일 경로
	 * @return Bitmap 객체
	 */
	public Bitmap getAttachBitmapFromSdcard(String filePath) {
		// Synchronous form of the method above: on any exception the file is deleted and null is
		// returned.
		Bitmap resultBitmap = null;
		try {
			// 이미지 불러오기
			Bitmap figure = BitmapUtil.getImageFileToBitmap(filePath);
			resultBitmap = figure;
		} catch (Exception e) {
			FileUtil.deleteFile(filePath);
			LogWrite.e("ImageViewActivity", "showImage Exception=" + e.getMessage() + ",filePath=" + filePath);
		}

		return resultBitmap;
	}

	/**
	 * 첨부 파일 아이디로 디스크상 파일명 생성.
	 * 
	 * @param attId
	 *            파일아이디
	 * @return 생성된 디스크상 파일명
	 */
	public String getChatAttIdFromAttachPath(final String attId) {
		// For attId "42" this gives DIR_ATEECH + "/chat_42.dat".
		return new StringBuilder().append(FileUtil.DIR_ATEECH).append("/chat_").append(attId).append(".dat").toString();
	}
	
	public String getFeedFileIdFromAttachPath(final String messageSeq, final String fileId) {
		// For messageSeq "7" and fileId "3" this gives DIR_ATEECH + "/7_3.dat".
		return new StringBuilder().append(FileUtil.DIR_ATEECH).append("/").append(messageSeq).append("_").append(fileId).append(".dat").toString();
	}

}
