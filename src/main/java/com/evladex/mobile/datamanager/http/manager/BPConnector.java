/*
 * Runs one HTTP request on the thread that calls run(), which picks a method by TYPE. GET, form
 * POST, PUT, DELETE, raw-body POST and single-file multipart requests use Apache HttpClient; file
 * downloads (GET or POST to a local path) and multi-file multipart uploads built by BPHttpContent
 * use HttpURLConnection. Results reach mBPConnectorHandler as a BPMessage: what 0 carries the
 * response stream, what 1 a nonzero code from HttpException.isSuccess, and what 2 the message of
 * an exception caught in run. Progress goes to the optional mEventHandler with what codes from 0
 * (start) to 4 (response ready). The result handler must be set before run, since it is used
 * without a null check.
 */
package com.evladex.mobile.datamanager.http.manager;

import android.util.Log;

import com.evladex.mobile.datamanager.http.common.HttpException;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * REST BridgePort Connector
 *
 * 1. HttpClient를 이용하여 HTTP 요청
 * 2. Multipart 요청을 위한 FILE_UPLOAD type 제공
 */
public class BPConnector implements Runnable  {

	public static final String BPCONNECTOR_TYPE_GET  = "GET";
	public static final String BPCONNECTOR_TYPE_POST = "POST";
	/**
	 * Key under which data holds the StringBuilder that html_send posts as the raw body.
	 */
	public static final String BPCONNECTOR_TYPE_BODY = "body";
	
	/**
	 * Keys read by file_upload: the local path of the file to send and the multipart part name it
	 * is sent under.
	 */
	public static final String BPCONNECTOR_TYPE_FILE_PATH = "file_path";
	public static final String BPCONNECTOR_TYPE_FILE_KEY  = "key";
	/**
	 * Key for the local path that file_download and file_download_post write to;
	 * file_download_post also leaves this entry out of its POST body.
	 */
	public static final String BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH = "save_file_path";
	
	/**
	 * Chooses which method run() calls; each constant maps to one case of the switch in run.
	 */
	public static enum TYPE
	{
		GET,	//일반적으로 HTTP GET 요청
		POST,	//일반적으로 HTTP POST 요청
		FILE_UPLOAD, //MULTIPART UPLOAD
		CUSTOM_BODY,
		MULTI_UPLOAD,
		FILE_DOWNLOAD,
		
		PUT,
		DELETE,
		FILE_DOWNLOAD_POST,
	}
	
	protected String url;
	protected TYPE type;
	
	/**
	 * id is copied into every message, progress events included; position goes only into arg1 of
	 * result and error messages.
	 */
	protected int id;
	protected int position;
	
	/**
	 * What data holds depends on type: form fields for POST and PUT, the body for CUSTOM_BODY, the
	 * path and key for FILE_UPLOAD, the save path plus POST fields for FILE_DOWNLOAD_POST, and the
	 * content passed to BPHttpContent for MULTI_UPLOAD; GET and DELETE never read it.
	 */
	protected HashMap<String, ?> data; //http 전송 시에 사용될 data의 map
	
	/**
	 * Receives results and failures and is dereferenced without a check; mEventHandler below may
	 * stay null, in which case progress events are dropped.
	 */
	private IBPHandler mBPConnectorHandler;
	private IBPHandler mEventHandler;	//예를 들어 진행상항 등과 관한 이벤트를 emit하기 위해 사용한다.
	
	/**
	 * May be null, in which case no custom headers are set; html_send still reads its "charset"
	 * entry unconditionally.
	 */
	protected HeaderInfo header;
	
	/**
	 * Set only by the second constructor and read only by multiUpload; filePaths index i is passed
	 * to BPHttpContent.getPreFileFormData(i).
	 */
	protected ArrayList<String> formDataName;
	protected ArrayList<String> filePaths;
	
	/**
	 * Constructor
	 * @param _url
	 * @param _type
	 * @param _data
	 * @param _id
	 * @param _header
	 */
	BPConnector(String _url, TYPE _type, HashMap<String, ?> _data, int _id, HeaderInfo _header)
	{
		// Leaves formDataName and filePaths null, so a MULTI_UPLOAD built this way sends no file
		// parts.
		url      = _url;
		type     = _type;
		data     = _data;		
		id       = _id;
		header   = _header;
	}
	
	/**
	 * Constructor for MULTI_UPLOAD, which also needs the form field names and the file paths.
	 */
	BPConnector(String _url, TYPE _type, HashMap<String, ?> _data, int _id, HeaderInfo _header, 
				ArrayList<String> _formDataName, ArrayList<String> _filePaths)
	{
		url          = _url;
		type         = _type;
		data         = _data;		
		id           = _id;
		header       = _header;
		formDataName = _formDataName;
		filePaths    = _filePaths;
	}
	
	/**
	 * Echoed back in arg1 of result and error messages, so the receiver can match a reply to the
	 * caller's slot.
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public void setHandler(IBPHandler handler)
	{
	  mBPConnectorHandler = handler;
	}
	public void setEventHandler(IBPHandler handler)
	{
	  mEventHandler = handler;
}

	/**
	 * Catch clauses for UnsupportedEncodingException and ClientProtocolException must stay above
	 * IOException because both are its subclasses. All four clauses send the same what 2 message,
	 * and exceptions thrown by the handler during a result call land here too.
	 */
	public void run()
	{
		//type에 따라 요청 방식을 선택한다.
		try {
			
			// A null type makes the switch throw NullPointerException, which the generic catch
			// reports as what 2.
			switch(type) {
				
				case GET: this.http_get(); break;
				case POST: this.http_post(); break;
				case FILE_UPLOAD: this.file_upload(); break;
				case CUSTOM_BODY: this.html_send(); break;
				case MULTI_UPLOAD: this.multiUpload(); break;
				
				case FILE_DOWNLOAD: this.file_download(); break;
				case PUT: this.http_put(); break;
				case DELETE: this.http_delete(); break;
				
				case FILE_DOWNLOAD_POST: this.file_download_post(); break;
				
				default:
					break;
			}
			
		}
		catch (UnsupportedEncodingException e) {
			// what 2 marks an exception; obj is null and errorMsg is the exception message, which
			// may itself be null.
			System.out.println("UnsupportedEncodingException ");
			BPMessage msg = new BPMessage();
		      msg.arg1 = this.position;
		      msg.id   = this.id;
		      msg.obj  = null;
		      msg.what = 2;
		      msg.errorMsg = e.getMessage();
		      this.mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {			
			System.out.println("ClientProtocolException ");
			BPMessage msg = new BPMessage();
		      msg.arg1 = this.position;
		      msg.id   = this.id;
		      msg.obj  = null;
		      msg.what = 2;
		      msg.errorMsg = e.getMessage();
		      this.mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		}
		catch (IOException e) {			
			System.out.println("IOException ");
			BPMessage msg = new BPMessage();
		      msg.arg1 = this.position;
		      msg.id   = this.id;
		      msg.obj  = null;
		      msg.what = 2;
		      msg.errorMsg = e.getMessage();
		      this.mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		}
		catch(Exception e) {
			System.out.println("Exception ");
			BPMessage msg = new BPMessage();
		      msg.arg1 = this.position;
		      msg.id   = this.id;
		      msg.obj  = null;
		      msg.what = 2;
		      msg.errorMsg = e.getMessage();
		      this.mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Does nothing without an event handler and leaves arg1 unset. The what codes used are 0
	 * request start, 1 transfer start, 2 progress, 3 transfer end and 4 response ready.
	 */
	private void eventMessageHandling(int id, Object obj, int what) {
		
		if (this.mEventHandler != null) {
			BPMessage msg = new BPMessage();
		      msg.id   = id;
		      msg.obj  = obj;
		      msg.what = what;
		      this.mEventHandler.handleMessage(msg);
		}
		
	}
	
	/**
	 * Passes the unread response stream as the success result (what 0).
	 */
	public void messageHandling(InputStream is)
	{
		System.out.println("messageHandling start is=" + is);
	    BPMessage msg = new BPMessage();
	      msg.arg1 = this.position;
	      msg.id   = this.id;
	      msg.obj  = is;
	      msg.what = 0;
	      this.mBPConnectorHandler.handleMessage(msg);
	      System.out.println("messageHandling end ");
	}
	
	/**
	 * Same as the single-argument form but also passes the response headers in obj2; only
	 * http_post uses it.
	 */
	public void messageHandling(InputStream is, Header[] headers) {
		BPMessage msg = new BPMessage();
		msg.arg1 = this.position;
	    msg.id   = this.id;
	    msg.obj  = is;
	    msg.obj2 = headers;
	    msg.what = 0;
	    this.mBPConnectorHandler.handleMessage(msg);
	}
	
	/**
	 * Forwards a caller-built message unchanged.
	 */
	public void messageHandling(BPMessage msg)
	{
	      this.mBPConnectorHandler.handleMessage(msg);
	}

	/**
	 * The setClientHeader overloads copy header.size() entries by index from getKeys(), so getKeys
	 * must return at least that many keys; setHeader replaces any earlier header with the same
	 * name.
	 */
	private HttpGet setClientHeader(HttpGet httpget) {
		String[] keys = header.getKeys();
		int header_size = header.size();
		for (int i=0; i < header_size; i++) {
			httpget.setHeader(keys[i], header.get(keys[i]));
		}
		return httpget;
	}
	
	private HttpPost setClientHeader(HttpPost httpPost) {
		String[] keys = header.getKeys();
		int header_size = header.size();
				for (int i=0; i < header_size; i++) {
					httpPost.setHeader(keys[i], header.get(keys[i]));
				}
		return httpPost;
	}
	
	private HttpPut setClientHeader(HttpPut httpPut) {
		String[] keys = header.getKeys();
		int header_size = header.size();
				for (int i=0; i < header_size; i++) {
					httpPut.setHeader(keys[i], header.get(keys[i]));
				}
		return httpPut;
	}
	
	private HttpDelete setClientHeader(HttpDelete httpDelete) {
		String[] keys = header.getKeys();
		int header_size = header.size();
				for (int i=0; i < header_size; i++) {
					httpDelete.setHeader(keys[i], header.get(keys[i]));
				}
		return httpDelete;
	}	
	
	/**
	 * GET with optional headers. A nonzero check code gives what 1 and, on this path only, shuts
	 * down the client's connection manager; otherwise event 4 is sent and the entity stream
	 * becomes the result.
	 */
	public void http_get() throws Exception {
		eventMessageHandling(id, null, 0);
		
		HttpGet httpget              = new HttpGet(this.url);
		
		HttpClient httpClient        = new DefaultHttpClient();
		if (header != null)
			httpget = this.setClientHeader(httpget);

		HttpResponse httpResponse    = httpClient.execute(httpget);
		
		
		// The error branch sends neither event 4 nor a what 0 message.
		int errorCode = HttpException.isSuccess(httpResponse);
        if (errorCode != 0) {
        	  BPMessage msg    = new BPMessage();
  	      msg.arg1 = this.position;
  	      msg.id   = this.id;
  	      msg.obj  = null;
  	      msg.what = 1;
  	      msg.errorMsg = Integer.toString(errorCode);
  	      this.mBPConnectorHandler.handleMessage(msg);
  	      httpClient.getConnectionManager().shutdown();
        } else {
        		HttpEntity httpEntity = httpResponse.getEntity();
		
		// Event 4 is sent even when the entity is null, and in that case no result message
		// follows.
		eventMessageHandling(id, null, 4);
		
		if(httpEntity != null)
		{
			InputStream input_stream = httpEntity.getContent();
		    this.messageHandling(input_stream);
		}

		        }
	}
	
	/**
	 * Form-encoded POST. Each value is turned into text with toString(), so a null value throws
	 * NullPointerException and is reported as what 2.
	 */
	public void http_post() throws UnsupportedEncodingException, ClientProtocolException, IOException {
		eventMessageHandling(id, null, 0);
		
		HttpPost httpPost              = new HttpPost(this.url);
		HttpClient httpClient        = new DefaultHttpClient();
		
		if (header != null)
			httpPost = this.setClientHeader(httpPost);

		List<NameValuePair> value_list = new ArrayList<NameValuePair>();
		// Keys are copied to an array and read in HashMap iteration order, so the order of the
		// form fields is unspecified.
		int map_size = this.data.size();
		String[] keys = new String[map_size];
		
		this.data.keySet().toArray(keys);
		
		for(int i=0; i<map_size; i++)
		{
			value_list.add(new BasicNameValuePair(keys[i], (this.data.get(keys[i])).toString()));
		}
		
		// The charset from header is used only when a header object exists; otherwise the
		// no-charset UrlEncodedFormEntity constructor is used.
		if (header != null) 
			httpPost.setEntity(new UrlEncodedFormEntity(value_list, header.get("charset")));
		else
			httpPost.setEntity(new UrlEncodedFormEntity(value_list));
		
		HttpResponse httpResponse    = httpClient.execute(httpPost);
		
		int errorCode = HttpException.isSuccess(httpResponse);
        if (errorCode != 0) {
      	  BPMessage msg    = new BPMessage();
	      msg.arg1 = this.position;
	      msg.id   = this.id;
	      msg.obj  = null;
	      msg.what = 1;
	      msg.errorMsg = Integer.toString(errorCode);
	      this.mBPConnectorHandler.handleMessage(msg);
      } else {
  		HttpEntity httpEntity = httpResponse.getEntity();
        
		
		eventMessageHandling(id, null, 4);
		
		if(httpEntity != null)
		{	InputStream input_stream = httpEntity.getContent();
		  // Unlike the other request types, POST also hands back all response headers.
		  this.messageHandling(input_stream, httpResponse.getAllHeaders());
		  
		}
    }
	}	
	
	/**
	 * Form-encoded PUT. Values are cast to String, so a non-String value throws
	 * ClassCastException, reported as what 2; header never supplies a charset here.
	 */
	public void http_put() throws UnsupportedEncodingException, ClientProtocolException, IOException {
		eventMessageHandling(id, null, 0);
		
		HttpPut httpPut              = new HttpPut(this.url);
		HttpClient httpClient        = new DefaultHttpClient();
		if (header != null)
			httpPut = this.setClientHeader(httpPut);

		List<NameValuePair> value_list = new ArrayList<NameValuePair>();
		int map_size = this.data.size();
		String[] keys = new String[map_size];
		
		this.data.keySet().toArray(keys);
		
		for(int i=0; i<map_size; i++)
		{
			value_list.add(new BasicNameValuePair(keys[i], (String)this.data.get(keys[i])));
		}
		
		UrlEncodedFormEntity post_data = new UrlEncodedFormEntity(value_list);
		
		httpPut.setEntity(post_data);
		HttpResponse httpResponse    = httpClient.execute(httpPut);
		
		int errorCode = HttpException.isSuccess(httpResponse);
        if (errorCode != 0) {
        	BPMessage msg    = new BPMessage();
	      msg.arg1 = this.position;
	      msg.id   = this.id;
	      msg.obj  = null;
	      msg.what = 1;
	      msg.errorMsg = Integer.toString(errorCode);
	      this.mBPConnectorHandler.handleMessage(msg);
        } else {
      		HttpEntity httpEntity = httpResponse.getEntity();
              
      		
      		eventMessageHandling(id, null, 4);
      		
      		if(httpEntity != null)
      		{
      			InputStream input_stream = httpEntity.getContent();
			  this.messageHandling(input_stream);
      		}
		}
	}	

	/**
	 * DELETE sends no body; apart from that it follows the same result flow as GET.
	 */
	public void http_delete() throws UnsupportedEncodingException, ClientProtocolException, IOException {
		eventMessageHandling(id, null, 0);
		
		HttpDelete httpDelete              = new HttpDelete(this.url);
		HttpClient httpClient        = new DefaultHttpClient();
		
		if (header != null)
			httpDelete = this.setClientHeader(httpDelete);
		
		HttpResponse httpResponse    = httpClient.execute(httpDelete);
		
		int errorCode = HttpException.isSuccess(httpResponse);
        if (errorCode != 0) {
    	
	      	  BPMessage msg    = new BPMessage();
		      msg.arg1 = this.position;
		      msg.id   = this.id;
		      msg.obj  = null;
		      msg.what = 1;
		      msg.errorMsg = Integer.toString(errorCode);
		      this.mBPConnectorHandler.handleMessage(msg);
	        } else {
        		HttpEntity httpEntity = httpResponse.getEntity();
        
      		eventMessageHandling(id, null, 4);
      		
      		if(httpEntity != null)
      		{
      			InputStream input_stream = httpEntity.getContent();
			  this.messageHandling(input_stream);
      		}}
	}	

	/**
	 * POSTs the text of data's body entry. A missing entry or a non-StringBuilder value fails at
	 * the cast or at toString, and a null header fails at header.get; run reports all of these as
	 * what 2.
	 */
	public void html_send() throws UnsupportedEncodingException, ClientProtocolException, IOException {
		eventMessageHandling(id, null, 0);
		
		HttpPost httpPost              = new HttpPost(this.url);
		HttpClient httpClient        = new DefaultHttpClient();
		
		if (header != null)
			httpPost = this.setClientHeader(httpPost);

		StringBuilder sb = (StringBuilder)this.data.get(BPConnector.BPCONNECTOR_TYPE_BODY);
		
		StringEntity se = new StringEntity(sb.toString(),header.get("charset"));
		httpPost.setEntity(se);
		HttpResponse httpResponse    = httpClient.execute(httpPost);
		
		int errorCode = HttpException.isSuccess(httpResponse);
        if (errorCode != 0) {
        	BPMessage msg    = new BPMessage();
	      msg.arg1 = this.position;
	      msg.id   = this.id;
	      msg.obj  = null;
	      msg.what = 1;
	      msg.errorMsg = Integer.toString(errorCode);
	      this.mBPConnectorHandler.handleMessage(msg);
        } else {
      		HttpEntity httpEntity = httpResponse.getEntity();
      		
      		eventMessageHandling(id, null, 4);
      		
      		if(httpEntity != null)
      		{
      			InputStream input_stream = httpEntity.getContent();
			  this.messageHandling(input_stream);
      		}
		
        }
	}	
	
	
	/**
	 * Single-file multipart POST. No status check is made, so any response that has an entity is
	 * delivered as what 0; with no entity, neither event 4 nor a result is sent.
	 */
	public void file_upload() throws Exception {
		
		eventMessageHandling(id, null, 0);
		  
		  // A missing path entry gives new File(null), which throws NullPointerException.
		  String path = (String)data.get(BPConnector.BPCONNECTOR_TYPE_FILE_PATH);
		  String key  = (String)data.get(BPConnector.BPCONNECTOR_TYPE_FILE_KEY);
		  File file_upload = new File(path);

		  
		  HttpClient client =  new DefaultHttpClient();
		  
		  HttpPost post = new HttpPost(this.url);
		  
		  if (header != null)
			  post = this.setClientHeader(post);
		  
		  FileBody bin = new FileBody(file_upload);
		  
		  MultipartEntity reqEntity = new MultipartEntity(
		             HttpMultipartMode.BROWSER_COMPATIBLE);
		  
		  reqEntity.addPart(key, bin);
		  
		  post.setEntity(reqEntity);

		  HttpResponse response = client.execute(post);
		  HttpEntity resEntity = response.getEntity();

		  if (resEntity != null) {  
			  InputStream input_stream = resEntity.getContent();
			  
			  eventMessageHandling(id, null, 4); // file_upload
			  this.messageHandling(input_stream);

		  }
		  post.abort();
		  
		  if (resEntity != null)
		  {
			  Log.i("RESPONSE",EntityUtils.toString(resEntity));
		  }

	}
	
	/**
	 * Plain GET via HttpURLConnection; HeaderInfo is not applied, and the request headers are
	 * fixed literals. The body is streamed into the save path, then getInputStream() is passed as
	 * the result.
	 */
	private void file_download() throws Exception {
		
	  eventMessageHandling(id, null, 0);
       
	   int iDownloadedSize = 0;
       int bufferLength = 0;
        
       URL urlObj = new URL(this.url);
         
       HttpURLConnection mConnection = (HttpURLConnection) urlObj.openConnection();
           
       mConnection.setDoInput(true);
       mConnection.setDoOutput(false);
       mConnection.setUseCaches(false);
           
       mConnection.setRequestMethod("GET");

       mConnection.setRequestProperty("Connection", "Keep-Alive");
       mConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=***");

       mConnection.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
          
       mConnection.connect();
       
       // A missing save path gives new File(null), which throws NullPointerException before any
       // bytes are read.
       String strPath = (String) this.data.get(BPConnector.BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH);
       
       File file = new File(strPath);
       // Creating the FileOutputStream creates or truncates the target file. On an IOException
       // while reading, the connection is dropped, the file is closed with whatever was written so
       // far, and the exception goes on to run.
       FileOutputStream fileOutput = new FileOutputStream(file);
       try {
        
       InputStream inputStream = mConnection.getInputStream();
        
       byte[] buffer = new byte[1024];
       
       // Event 1 carries no size on this path; event 2 carries the running byte total.
       eventMessageHandling(id, null, 1); // file download
       
       // read returns -1 at the end of the stream. If reads return 1024, 1024 and 452 bytes,
       // events 2 carry 1024, 2048 and 2500, and events 3 and 4 then carry 2500.
       while( (bufferLength = inputStream.read(buffer)) > 0 ) {
           
    	   fileOutput.write(buffer, 0, bufferLength);
    	   iDownloadedSize += bufferLength;
              
    	   eventMessageHandling(id, iDownloadedSize, 2);
       }
       } catch (IOException e) {
           mConnection.disconnect();
           fileOutput.close();
           throw e;
       }
        
       fileOutput.close();
         
       eventMessageHandling(id, iDownloadedSize, 3);
       
       eventMessageHandling(id, iDownloadedSize, 4);
       
    	 this.messageHandling(mConnection.getInputStream());
	}

	/**
	 * POST 방식으로 파일을 다운로드한다.
	 */
	private void file_download_post() throws Exception {
		
		  // POSTs URL-encoded data fields, then decides by response content type whether to save
		  // the body as a file or read it as text.
		  eventMessageHandling(id, null, 0);
	       
		   int iDownloadedSize = 0;
	       int bufferLength = 0;
	        
	       URL urlObj = new URL(this.url);
	         
	       HttpURLConnection mConnection = (HttpURLConnection) urlObj.openConnection();
	           
	       mConnection.setDoInput(true);
	       mConnection.setDoOutput(true);
	       mConnection.setUseCaches(false);
	           
	       mConnection.setRequestMethod("POST");

	       mConnection.setRequestProperty("Connection", "Keep-Alive");
	       mConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=***");

	       mConnection.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
	          
	       mConnection.connect();
	       
	       String strPath = (String) this.data.get(BPConnector.BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH);
	       
	       StringBuffer sb = new StringBuffer();
	       
	       //post message 만들기
	       int map_size = this.data.size();
			String[] keys = new String[map_size];
			
			this.data.keySet().toArray(keys);
			for (int i=0; i<map_size; i++) {
				if (sb.length() > 0 && !keys[i].equals(BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH)) sb.append("&");
				// save_file_path는 post의 body parameter가 아니므로 제외함.
				if (!keys[i].equals(BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH))
					sb.append(keys[i]+"="+URLEncoder.encode(String.valueOf(this.data.get(keys[i])), "UTF-8"));
			}
			
			// Write
			OutputStream os1 = mConnection.getOutputStream();
			// Values are URL encoded as UTF-8, so the body is plain ASCII.
			os1.write(sb.toString().getBytes());
			// The request body must be written before getInputStream() below, because reading the
			// response sends the request; os1 itself is closed only at the end.
			os1.flush();
	       
	       File file = new File(strPath);
	       FileOutputStream fileOutput = new FileOutputStream(file);
	        
	       InputStream inputStream = mConnection.getInputStream();
	       
	       //응답이 파일(application/download)일 때
	       if (mConnection.getContentType().contains("application/download")) {
		        // Event 1 carries getContentLength(), which is -1 when the length is unknown.
		        eventMessageHandling(id, mConnection.getContentLength(), 1); // file download
		        byte[] buffer = new byte[1024];
		        while( (bufferLength = inputStream.read(buffer)) > 0 ) {
		               
		           fileOutput.write(buffer, 0, bufferLength);
		           iDownloadedSize += bufferLength;
		              
		           eventMessageHandling(id, iDownloadedSize, 2);
		        }
		        
		        fileOutput.close();
		         
		        eventMessageHandling(id, iDownloadedSize, 3);
		       
		        eventMessageHandling(id, iDownloadedSize, 4);
		        
	       } else {
	    	   
	    	   
	    	   // The save file was already created, so on the text path it is left empty.
	    	   fileOutput.close();
	    	   eventMessageHandling(id, null, 1);
	    	   StringBuffer sb1 = new StringBuffer();
	    	   // Uses the platform default charset, and readLine drops line breaks, so events 3
	    	   // and 4 carry the body as one joined line.
	    	   BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
   			   String temp = "";
   			   
   			   while ((temp = br.readLine()) != null) {
   					sb1.append(temp);
   			   } 
   			   
   			   eventMessageHandling(id, sb1.toString(), 3);
   			   eventMessageHandling(id, sb1.toString(), 4);
	       }
	       
	       os1.close();
	       
	    	 // As in file_download, the result is a fresh getInputStream() call made after the
	    	 // body has been consumed.
	    	 this.messageHandling(mConnection.getInputStream());
		}

	//멀티 업로드 부분....
private void multiUpload() throws Exception
{
	// Multipart POST of several files plus form fields. BPHttpContent supplies the boundary, the
	// advertised length and the text around each part; the part order is file header, file bytes,
	// line end for each file, then the common form data.
	System.out.println("multiUpload start");
	eventMessageHandling(id, null, 0);
    
	URL connectUrl = new URL(this.url);
	BPHttpContent content = new BPHttpContent();
	content.setData(this.data);
	content.setFilePaths(this.filePaths);
	content.setFormDataNames(this.formDataName);
	
    // open connection
    HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();
    conn.setDoOutput(true);
    conn.setUseCaches(false);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Connection", "Keep-Alive");
    conn.setRequestProperty("Accept", "application/json;");
    conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + content.getBoundary());
    conn.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
    conn.setRequestProperty("Content-Length", Integer.toString(content.getContentLength()));
    System.out.println("multiUpload Content-Length="+Integer.toString(content.getContentLength()));
    // Caps each file chunk at 1024 bytes.
    int maxBufferSize = 1024;
    
    // write data
    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
    try {

    //업로드 진행률을 10% 단위로 한 번씩만 알리기 위한 플래그
    boolean[] _hmUploadRate = new boolean[10];
    
    //file 부분
    if(this.filePaths != null && !filePaths.isEmpty())
    {
    	 // _hmUploadRate is not reset between files, so a later file only reports decile buckets
    	 // the earlier files never reached.
    	 for(int i=0; i < filePaths.size(); i++)
    	 {
    		 String entity = filePaths.get(i);
    		 
    		 if(entity != null)
    		 {
	    		 File attachFile = new File(entity);
	    		 // The size is cast to int. An empty file gives a read length of 0, so the loop is
	    		 // skipped and only the part framing is written; event 1 carries the size as a
	    		 // String.
	    		 int attachFileSize = (int)attachFile.length();
	    		 int sendingDataSize = 0;
	    		 eventMessageHandling(id, String.valueOf(attachFileSize), 1);
	    		 FileInputStream objFileInputStream = new FileInputStream(entity);
	    		 try {
	    		 
	    		 //attach data write
	    		 dos.writeBytes(content.getPreFileFormData(i));
				 
				 // Read lengths follow available(). When it reports 0, the read length becomes 0,
				 // read returns 0 and the loop ends.
				 int bytesAvailable = objFileInputStream.available();
				 int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				 byte[] buffer = new byte[bufferSize];

				 int bytesRead = objFileInputStream.read(buffer, 0, bufferSize);
			 	int percent;
				while (bytesRead > 0) {
			
					sendingDataSize += bytesRead;
					// Progress is computed before the chunk is written. For a 5000-byte file in
					// 1024-byte reads, the percents are 20, 40, 61, 81 and 100; the first four
					// report, and 100 matches no bucket, so the last chunk gives no event 2.
					percent=(int)(((float)sendingDataSize / attachFileSize) * 100);
					
					// && binds tighter than ||, so each line tests "bucket not yet reported and
					// percent inside it". Buckets that a large chunk jumps over are never
					// reported.
					if (!_hmUploadRate[0] && percent < 10 || 
						!_hmUploadRate[1] && (percent >=10 && percent < 20) ||
						!_hmUploadRate[2] && (percent >=20 && percent < 30) ||
						!_hmUploadRate[3] && (percent >=30 && percent < 40) ||
						!_hmUploadRate[4] && (percent >=40 && percent < 50) ||
						!_hmUploadRate[5] && (percent >=50 && percent < 60) ||
						!_hmUploadRate[6] && (percent >=60 && percent < 70) ||
						!_hmUploadRate[7] && (percent >=70 && percent < 80) ||
						!_hmUploadRate[8] && (percent >=80 && percent < 90) ||
						!_hmUploadRate[9] && (percent >=90 && percent < 100))
					{
						eventMessageHandling(id, String.valueOf(sendingDataSize), 2);
						if (percent >=0 && percent < 10) _hmUploadRate[0] = true;
						else if (percent >=10 && percent < 20) _hmUploadRate[1] = true;
						else if (percent >=20 && percent < 30) _hmUploadRate[2] = true;
						else if (percent >=30 && percent < 40) _hmUploadRate[3] = true;
						else if (percent >=40 && percent < 50) _hmUploadRate[4] = true;
						else if (percent >=50 && percent < 60) _hmUploadRate[5] = true;
						else if (percent >=60 && percent < 70) _hmUploadRate[6] = true;
						else if (percent >=70 && percent < 80) _hmUploadRate[7] = true;
						else if (percent >=80 && percent < 90) _hmUploadRate[8] = true;
						else if (percent >=90 && percent < 100) _hmUploadRate[9] = true;	
					}
					
					dos.write(buffer, 0, bytesRead);

					bytesAvailable = objFileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = objFileInputStream.read(buffer, 0, bufferSize);
			     
				}// while end
			 
				//attach data write
		        dos.writeBytes(content.getLineEndData());
		        } finally {
		        objFileInputStream.close();
		        }
		        
		        // Event 3 is sent once per file, after its stream is closed.
		        eventMessageHandling(id, null, 3);
    		 }
    	 }
     }

System.out.println("multiUpload fileupload 11");

    //공통 데이터 부분
    dos.writeBytes(content.getFormData());

    dos.flush();
    } catch (IOException e) {
    	try { dos.close(); } catch (IOException ignored) { }
    	conn.disconnect();
    	throw e;
    }
System.out.println("multiUpload content write");
    // Event 4 is sent before the response is read, and no status check is made.
    // HttpURLConnection.getInputStream throws for error statuses, which run reports as what 2.
    eventMessageHandling(id, null, 4);
System.out.println("multiUpload finish");
  
    //응답 스트림을 넘겨줌
    this.messageHandling(conn.getInputStream());
System.out.println("multiUpload InputStream End");
}


}
