/*
 * Issues HTTP requests through the shared BPManager and routes each response back to
 * caller-supplied handlers. Construction registers the request as an observer of the manager. Each
 * execute method passes the URL, a BPConnector type and any data to the manager, then calls
 * checkArray. When the manager calls update with a BPMessage, the request unregisters itself. It
 * then either hands the message straight to the response handler or, if a parser was injected,
 * parses the stream on a new thread and delivers a rebuilt message. Handlers and the parser must
 * be set before a request runs, because update and the transfer methods read them at that time.
 */
package com.evladex.mobile.datamanager.http.request;

import com.evladex.mobile.datamanager.http.manager.BPConnector;
import com.evladex.mobile.datamanager.http.manager.BPManager;
import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.manager.Subject;
import com.evladex.mobile.datamanager.http.parser.Parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BPHttpRequest implements Observer {

	/**
	 * Stays -1 until setId is called; it reaches the handler only on the parser path, as arg1 of
	 * the rebuilt message.
	 */
	private int id = -1;
	private Subject subject;
	
	private IBPHandler mRequestHandler;
	private IBPHandler mEventConnectorHandler;
	
	private Parser mParser;
	
	public static class STATUS {
		public static final int READY  = 0;
		public static final int START  = 1;
		public static final int DOING  = 2;
		public static final int END    = 3;
		public static final int FINISH = 4;
	}
	
	public static class RESULT {
		public static final int SUCCESS = 0;
		public static final int HTTP_ERROR = 1;
		public static final int SYSTEM_ERROR = 2;
	}
	
	/**
	 * Registration happens here rather than in the execute methods, so the request is listening
	 * from the moment it is built.
	 */
	public BPHttpRequest() {
		subject = BPManager.getManager();
		subject.registerObserver(this);
	}
	
	// Message를 처리해 주고 받을  Handler 등록
	public void setOnResponseListener(IBPHandler responseHandler) {
		mRequestHandler = responseHandler;
	}
	
	// FileDownload, FileUpload 처리 상태따른 Handler 등록
	public void setOnEventLinstener(IBPHandler eventHandler) {
		mEventConnectorHandler = eventHandler;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Unregisters on the first update, before anything else, so one instance handles one response.
	 * With no parser, setOnResponseListener must have been called or the handler call below fails.
	 */
	public void update(Object data) {
		subject.removeObserver(this);
		
		if (subject instanceof BPManager) {
			BPMessage msg = (BPMessage)data;
			
			if (mParser != null) {
				// 내부 처리
				ParseRunnable parsing = new ParseRunnable(msg);	
				Thread thread = new Thread(parsing);
		    	thread.start();  
			} else {
				// 외부 처리
				mRequestHandler.handleMessage(msg);
			}
		}
	}
	
	// Observer 제거
	public void removeObserver() {
		subject.removeObserver(this);
	}
	
	/**
	 * Each execute method queues the request through request and then calls checkArray, in that
	 * order; the casts rely on the subject being the BPManager singleton.
	 */
	public void excute_get(String url, HeaderInfo header) {
		// GET 메서드로 HTTP요청
		((BPManager)subject).request(url, BPConnector.TYPE.GET, null, header);
		((BPManager)subject).checkArray();
	}
	
	public void excute_post(String url, HashMap<String, ?> data, HeaderInfo header) {
		((BPManager)subject).request(url, BPConnector.TYPE.POST, data, header);
		((BPManager)subject).checkArray();
	}
	
	public void excute_put(String url, HashMap<String, String> data, HeaderInfo header) {
		((BPManager)subject).request(url, BPConnector.TYPE.PUT, data, header);
		((BPManager)subject).checkArray();
	}
	
	public void excute_delete(String url, HeaderInfo header) {
		((BPManager)subject).request(url, BPConnector.TYPE.DELETE, null, header);
		((BPManager)subject).checkArray();
	}
	
	/**
	 * The custom body travels in the data map under the key "body". This overload also passes the
	 * event handler, so setOnEventLinstener should be called first; the two file-list arguments
	 * are null because only multi-upload uses them.
	 */
	public void excute_postCustomBody(String url, StringBuilder customString, HeaderInfo header) {
		HashMap<String, StringBuilder> data = new HashMap<String, StringBuilder>();
		data.put("body", customString);
		
		((BPManager)subject).request(
				url, 
				BPConnector.TYPE.CUSTOM_BODY, 
				data, 
				header,
				mEventConnectorHandler,
				null,
				null);
		((BPManager)subject).checkArray();
	}
	
	/**
	 * The local path goes in under "file_path" for the manager to read.
	 */
	public void excute_fileUpload(String url, String uploadFilePath, HeaderInfo header) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("file_path", uploadFilePath);
		
		((BPManager)subject).request(
				url, 
				BPConnector.TYPE.FILE_UPLOAD, 
				data,
				header,
				mEventConnectorHandler,
				null,
				null);
		((BPManager)subject).checkArray();
	}
	
	public void excute_fileDownload(String url, String downloadFilePath, HeaderInfo header) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("save_file_path", downloadFilePath);
		
		((BPManager)subject).request(
				url, 
				BPConnector.TYPE.FILE_DOWNLOAD, 
				data,
				header,
				mEventConnectorHandler,
				null,
				null);
		((BPManager)subject).checkArray();
	}
	
	/**
	 * Writes "save_file_path" into the caller's own map, so that map is changed after the call.
	 */
	public void excute_post_fileDownload(String url, HashMap<String, String> data, String downloadFilePath, HeaderInfo header) {
		data.put("save_file_path", downloadFilePath);
		
		((BPManager)subject).request(
				url, 
				BPConnector.TYPE.FILE_DOWNLOAD_POST, 
				data,
				header,
				mEventConnectorHandler,
				null,
				null);
		((BPManager)subject).checkArray();
	}
	
	/**
	 * fileDataNames and filePaths are passed through unchanged; they are read as parallel lists,
	 * one name per path.
	 */
	public void excute_mutiUpload(String url, HashMap<String, String> data,HeaderInfo header,
			ArrayList<String> fileDataNames, ArrayList<String> filePaths) {
		((BPManager)subject).request(
				url, 
				BPConnector.TYPE.MULTI_UPLOAD, 
				data,
				header,
				mEventConnectorHandler,
				fileDataNames,
				filePaths);
		((BPManager)subject).checkArray();
	}
	
	/**
	 * A non-null parser switches update to the background-parsing path.
	 */
	public void setInjectParser(Parser parser) {
		mParser = parser;
	}
	
	/**
	 * Runs on its own thread, so the response handler is called off the thread that delivered the
	 * update. A null obj skips parsing and sends obj as null. arg1 is replaced with this request's
	 * id, and arg2, obj2, errorMsg and what are copied over.
	 */
	private class ParseRunnable implements Runnable {
    	private BPMessage m_msg;
    	
    	public ParseRunnable(BPMessage _msg) {
    		m_msg = _msg;
    	}
    	
    	public void run() {
    		Object obj = null;
    		if(m_msg.obj != null){
    			obj = mParser.dataParser((InputStream)m_msg.obj);
    		}
    		
    		BPMessage outMsg = new BPMessage();
			outMsg.arg1 = id;
			outMsg.arg2 = m_msg.arg2;
			outMsg.obj = obj;
			outMsg.obj2 = m_msg.obj2;
			outMsg.errorMsg = m_msg.errorMsg;
			outMsg.what =  m_msg.what;
			mRequestHandler.handleMessage(outMsg);
    	}
    }
}
