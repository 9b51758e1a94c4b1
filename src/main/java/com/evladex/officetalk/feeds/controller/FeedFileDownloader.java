/*
 * Downloads an attached document into the FileUtil.DIR_ATEECH directory with a POST request, after
 * checking that the target path cannot leave that directory. Two listeners translate the request's
 * callbacks into this class's MSG_ATTACH_DOWN_* codes: event callbacks report start, progress and
 * finish, while the response callback reports completion or error. Every message goes through
 * sendMessageToHandler, so once stopDownload is called, later callbacks are dropped, though this
 * class does nothing to the request itself. viewDocFile then opens a downloaded path in an
 * external viewer.
 */
package com.evladex.officetalk.feeds.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.server.base.ServerModel;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class FeedFileDownloader extends ServerModel {

	/**
	 * START, DOING and FINISH come from the event listener; COMPLETE, which carries the file path,
	 * and ERROR come from the response listener.
	 */
	public final static int MSG_ATTACH_DOWN_START = 0;
	public final static int MSG_ATTACH_DOWN_DOING = 1;
	public final static int MSG_ATTACH_DOWN_FINISH = 2;
	public final static int MSG_ATTACH_DOWN_COMPLETE = 3;
	public final static int MSG_ATTACH_DOWN_ERROR = 4;
	
	private Handler mHandler = null;
	/**
	 * Only ever set to true, so once stopped this instance reports nothing further.
	 */
	private boolean isStopProcess = false;

	public FeedFileDownloader(Context ctx, Handler handler) {

		mContext = ctx;
		mHandler = handler;
	}

	public void stopDownload() {
		
		isStopProcess = true;
	}
	
	/***
	 * 첨부 문서를 FileUtil.DIR_ATEECH 아래로 내려받고 진행 상태와 결과를 핸들러로 전달한다.
	 */
	public void downloadDocFile(String docId, String filename, final long contentLength) {

		BPHttpRequest request = new BPHttpRequest();
		HeaderInfo header = new HeaderInfo();
		header.setContentType("application/xml; charset=utf-8");
		header.setCharSet("utf-8");
		header.setAccept(mContext.getString(R.string.header_json));

		final String filePath = FileUtil.DIR_ATEECH + "/" + filename;

		// Rejects a null name or one that resolves outside the directory, such as "../x.pdf",
		// reporting ERROR without sending any request.
		if (filename == null || !isInsideDir(new File(FileUtil.DIR_ATEECH), new File(filePath))) {
			LogWrite.e("FeedFileDownloader", "downloadDocFile invalid file name");
			sendMessageToHandler(MSG_ATTACH_DOWN_ERROR, 0, 0, null);
			return;
		}

		IBPHandler _bpHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				// Response 0 is success, responses 1 and 2 both become ERROR, and any other code
				// is only logged, so the handler hears nothing.
				switch (msg.what) {
					case 0:
						sendMessageToHandler(MSG_ATTACH_DOWN_COMPLETE, 0, 0, filePath);
						break;
					case 1:
						// Error Response.
						sendMessageToHandler(MSG_ATTACH_DOWN_ERROR, 0, 0, null);
						break;
					case 2:
						sendMessageToHandler(MSG_ATTACH_DOWN_ERROR, 0, 0, null);
						break;
					default:
						LogWrite.e("FeedFileDownloader", "downloadDocFile response unknow Type-" + msg.what);
						break;
				}
			}
		};

		IBPHandler _bpeHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				// Only event codes 1, 2 and 4 are forwarded, with their obj passed through
				// unchanged; every other code, including 3, is ignored.
				switch (msg.what) {
					case 1:
						sendMessageToHandler(MSG_ATTACH_DOWN_START, 0, 0, msg.obj);
						break;
					case 2:
						sendMessageToHandler(MSG_ATTACH_DOWN_DOING, 0, 0, msg.obj);
						break;
					case 4:
						sendMessageToHandler(MSG_ATTACH_DOWN_FINISH, 0, 0, msg.obj);
						break;
					default:
						break;
				}
			}
		};

		request.setOnEventLinstener(_bpeHandler);
		request.setOnResponseListener(_bpHandler);

		HashMap<String, String> args = new HashMap<String, String>();
		args.put("key", LocalDataReader.getMemberLocal(mContext).getKey());
		args.put("docId", docId);

		request.excute_post_fileDownload(getDefaultServerURL() + mContext.getString(R.string.url_message_docfile), args, filePath, header);
	}

	/**
	 * Canonical paths resolve ".." segments before comparing. The trailing separator stops a
	 * sibling such as "/d/attach2/x" from matching base "/d/attach", and it also rejects the
	 * directory itself, which an empty file name would produce. Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File target) {

		try {
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void sendMessageToHandler(int what, int arg1, int arg2, Object obj) {
		
		if(!isStopProcess){
			
			mHandler.sendMessage(Message.obtain(mHandler, what, arg1, arg2, obj));
		}
	}
	
	/**
	 * Always asks for the application/pdf type whatever the file's extension. Any exception, such
	 * as having no matching viewer, shows a toast with the failure text followed by the path.
	 */
	public static void viewDocFile(Context ctx, String filepath) {

		try {

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/pdf");
			ctx.startActivity(intent);
		} catch (Exception e) {

			Toast.makeText(ctx, ctx.getString(R.string.alert_filedownload_fail) + filepath, Toast.LENGTH_LONG).show();
		}
	}
}
