/*
 * Runs one HTTP exchange per request and reports the outcome through an IServerDataCallBack
 * instead of returning it. A send_* method stores the mode and URL and pushes this instance to
 * ServerComponentMgt; run() then switches on the mode, sends the request, and passes the response
 * (reader, bitmap or byte count) to the callback. Subclasses fill the parameter maps through the
 * protected put* methods before sending, and reSend reuses whatever they hold. Every exception
 * caught in run() becomes callbackServerDataError, and didComplete is called on the manager
 * afterwards. The long-poll reader is kept in a volatile field so another thread can close it
 * while the callback is still reading.
 */
package com.evladex.officetalk.datamanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evladex.officetalk.util.LogWrite;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class ServerComponentWithInterface implements Runnable {
	/**
	 * Send modes that the send_* methods store and run() switches on; only the distinct values
	 * matter, not their order.
	 */
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int IMAGEDOWNLOAD = 4;
	public static final int FILEUPLOAD = 3;
	public static final int LONGPOLLING = 5;
	public static final int XML = 6;
	public static final int FILEDOWNLOAD = 7;
	/**
	 * Key in m_objParamMap whose value is the local destination path for FILEDOWNLOAD, while
	 * m_strURL stays the remote source.
	 */
	public static final String FILEDOWNLOAD_LOCALURL = "filedownloadurl";

	/**
	 * Status codes reuse the same numbers across groups (START and CONNECT are 0, ERROR and
	 * DISCONNECT are 1), so a value only has meaning inside its own group; only START is passed in
	 * this file.
	 */
	public static final int CONNECT = 0;
	public static final int DISCONNECT = 1;
	public static final int PROGRESS = 4;
	public static final int START = 0;
	public static final int COMPLETE = 2;
	public static final int ERROR = 1;
	public static final int START_PROGRESS = 3;
	/**
	 * Only the GET and POST branches compare the status code against this value.
	 */
	public static final int SVR_RESPONSE_OK = 200;
	
	private int m_iSendType = GET;

    /**
     * Plain parameters, read by mode: POST form fields, extra multipart fields for upload, the
     * request body for XML, the local path for FILEDOWNLOAD, and integer arguments for
     * IMAGEDOWNLOAD.
     */
    private HashMap<String, String> m_objParamMap = new HashMap<String, String>();
    /**
     * Values are local file paths to upload; the keys are not sent, because every part is named
     * attachFile.
     */
    private HashMap<String, String> m_objFileParamMap = new HashMap<String, String>();
    private HashMap<String, Object> m_objObjectParamMap = new HashMap<String, Object>();
    
    private String m_strURL = null;
    private HttpClient httpClient;
    /**
     * Holds the long-poll reader only while callbackServerDataComplete runs; volatile so that
     * existLongPolling and closeLongPolling on another thread see the current value.
     */
    private volatile InputStreamReader m_isr = null;
    /**
     * run() calls this first, before its try block, so it must be set through the one-argument
     * constructor before the request runs.
     */
    private IServerDataCallBack m_callback;
    
    public ServerComponentWithInterface(){}

    public ServerComponentWithInterface(IServerDataCallBack _handler){
    	m_callback = _handler;
    }
    
    /**
     * Stores the mode and URL before pushing, so they are already in place when run() reads them.
     */
    private void create(int iSendType, String strURL) {
		m_iSendType = iSendType;
	    m_strURL = strURL;
	    ServerComponentMgt.getInstance().push(this);
	}

    /**
     * Pushes again with the stored mode, URL and maps, so a request can be repeated after only its
     * params are changed.
     */
    private void reCreate(){
    	ServerComponentMgt.getInstance().push(this);
    }
    
    public void send_get(String strURL) {
		create(GET, strURL);
	}

    public void send_post(String strURL) {
    	create(POST, strURL);
	}

    public void send_imagedownload(String strURL) {
    	create(IMAGEDOWNLOAD, strURL);
	}
    
    public void send_fileupload(String strURL) {
    	create(FILEUPLOAD, strURL);
    }

    public void send_filedownlaod(String strURL){
    	create(FILEDOWNLOAD, strURL);
    }
    
    public void send_longPolling(String strURL) {
    	create(LONGPOLLING, strURL);
    }

    public void send_XML(String strURL){
    	create(XML, strURL);
    }
    
    public String getURL(){
    	return m_strURL;
    }
    
    // url을 새로 셋팅하지 않고 param만 재 세팅하여 재전송 할 경우 
    public void reSend(){
    	reCreate();
    }
    
    // url과 param을 모두 재 세팅하여 재 전송할 경우
    public void reSend(String strURL){
    	m_strURL = strURL;
    	reCreate();
    }
    
    protected void putSingleParams(String strKey, String strValue) {
    	m_objParamMap.put(strKey, strValue);
	}

    /**
     * Keeps a shallow copy, so later puts into the caller's map do not change this request.
     */
    protected void putMultiParams(HashMap<String, String> ParamMap) {
		m_objParamMap = (HashMap<String, String>) ParamMap.clone();
	}
    
    protected void putSingleFileParams(String strKey, String strValue) {
        m_objFileParamMap.put(strKey, strValue);
    }

    protected void putMultiFileParams(HashMap<String, String> ParamMap) {
        m_objFileParamMap = (HashMap<String, String>) ParamMap.clone();
    }
    
	protected void putSingleObjectParams(String strKey, Object objValue) {
		m_objObjectParamMap.put(strKey, objValue);
	}

	protected void putMultiObjectParams(HashMap<String, Object> ParamMap) {
		m_objObjectParamMap = (HashMap<String, Object>) ParamMap.clone();
	}
    
	@Override
	public void run() {		
		m_callback.callbackServerDataStart(null, START, 0);
		
        // A new client is built on every run, so no connection state carries over between sends or
        // resends.
        httpClient = new DefaultHttpClient();
        // A socket read that blocks longer than 125 seconds fails with a timeout and reaches the
        // error callback.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 125000);

        try {

    		switch (m_iSendType){
    		case GET:        		
	    		HttpGet httpGet = new HttpGet(m_strURL);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// A non-200 reply becomes an IOException carrying the status line, so it takes the
				// same error path as a failed connection.
				if (httpResponse.getStatusLine().getStatusCode() != SVR_RESPONSE_OK) {
					throw new IOException(httpResponse.getStatusLine().toString());
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				processEntity(httpEntity);
				break;

			case POST:
				HttpPost httpPost = new HttpPost(m_strURL);
				List<NameValuePair> listParamValuePairs = new ArrayList<NameValuePair>(m_objParamMap.size());

				// Entries with null values are left out of the form instead of being sent as empty
				// fields.
				for (Map.Entry<String, String> entity : m_objParamMap.entrySet()) {
					if (entity.getValue() != null) {
						listParamValuePairs.add(new BasicNameValuePair(entity.getKey(), entity.getValue()));
					}
				}
				httpPost.setEntity(new UrlEncodedFormEntity(listParamValuePairs, "utf-8"));
				httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() != SVR_RESPONSE_OK) {
					throw new IOException(httpResponse.getStatusLine().toString());
				}
				httpEntity = httpResponse.getEntity();
				processEntity(httpEntity);
				break;
			case IMAGEDOWNLOAD:
				httpResponse = httpClient.execute(new HttpGet(m_strURL));
				httpEntity = httpResponse.getEntity();
				// The response body is decoded as a bitmap in processBitmapEntity.
				processBitmapEntity(httpEntity);
				break;
			case FILEUPLOAD:
                httpFileUploadEntity(m_strURL);
			    break;
            case FILEDOWNLOAD:
                String strFileDownloadURL = m_objParamMap.get(FILEDOWNLOAD_LOCALURL);
                processFileDownload(strFileDownloadURL);
                break;
			case LONGPOLLING:
				httpResponse = httpClient.execute(new HttpGet(m_strURL));
				httpEntity = httpResponse.getEntity();
				longPollingEntity(httpEntity);
				break;
			case XML:
	            // XML goes through the Commons HttpClient 3 PostMethod rather than the 4.x client
	            // built above, which this mode leaves unused.
	            PostMethod post = new PostMethod(m_strURL);
	            processXMLEntity(post);
				break;
    		}
    	}
		catch(SocketException sex){
			m_callback.callbackServerDataError(sex.getMessage(), 0, 0);
			
		}
		catch(NullPointerException nex){
			m_callback.callbackServerDataError(nex.getMessage(), 0, 0);
		}
		catch(SocketTimeoutException stex){
			m_callback.callbackServerDataError(stex.getMessage(), 0, 0);
			
		}
		catch(ClientProtocolException cpex){
			m_callback.callbackServerDataError(cpex.getMessage(), 0, 0);
		}
		catch(IOException ioex){
			m_callback.callbackServerDataError("서버접속실패"+"\n"+ioex.getMessage(), 0, 0);
		}
		catch(Exception ex){			
			m_callback.callbackServerDataError(ex.getMessage(), 0, 0);
		}

        // This runs after success and after any caught exception, so the manager is told the
        // request finished either way; an Error thrown from the try block skips it.
        if(ServerComponentMgt.getInstance() != null) {
        	ServerComponentMgt.getInstance().didComplete(this);
        }

	}
	
	/**
	 * Builds a multipart/form-data body by hand: all file parts first, then one part per plain
	 * parameter, then the closing delimiter, while reporting upload progress per file.
	 */
	private void httpFileUploadEntity(String strURL) throws Exception, SocketTimeoutException, SocketException, ClientProtocolException, IOException, NullPointerException {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary is fixed, so content that contains the line --***** would be read by the
        // server as a part break.
        String boundary = "*****";

        URL connectUrl = new URL(strURL);
        HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(125000);
        conn.setReadTimeout(125000);
        conn.setRequestMethod("POST"); // Post방식으로 전환
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        conn.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
        
        int maxBufferSize = 1024;
        
        // Getting the output stream opens the connection, so all request properties must be set
        // before this line.
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        try {

        //------------------------------------------- 파일처리
        if(m_objFileParamMap != null) {
            for (Map.Entry<String, String> entity : m_objFileParamMap.entrySet()) {
            if (entity.getValue() != null) {
                	File attachFile = new File((String)entity.getValue());
                    // The length is cast to int, so the size passed to
                    // callbackServerDataStartProgress is correct only for files smaller than 2
                    // GiB.
                    int attachFileSize = (int)attachFile.length();
                    int sendingDataSize = 0;
                    
                    // 파일 시작데이터 전송
                	m_callback.callbackServerDataStartProgress(attachFileSize, 0, 0);
                    
                	FileInputStream objFileInputStream = new FileInputStream((String)entity.getValue());
                	try {
                	dos.writeBytes(twoHyphens + boundary + lineEnd);
                	dos.write(("Content-Disposition: form-data; name=\"" + "attachFile" + "\";filename=\""
               	            + attachFile.getName() + "\"" + "\r\n").getBytes());
                	dos.writeBytes(lineEnd);

                    // Chunk size is the smaller of available() and 1024. For a 3000-byte file, the
                    // reads return 1024, 1024 and 952; then available() gives 0, a zero-length
                    // read returns 0, and the loop ends. An empty file writes an empty part.
                    int bytesAvailable = objFileInputStream.available();
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    int bytesRead = objFileInputStream.read(buffer, 0, bufferSize);

                    // Read file
                    while (bytesRead > 0) {
                    	sendingDataSize += bytesRead;
                    	
                    	// Reports the running total of bytes read for this file, not the size of
                    	// the last chunk.
                    	m_callback.callbackServerDataProgress(sendingDataSize, 0, 0);
                    	
                        dos.write(buffer, 0, bufferSize);
                        bytesAvailable = objFileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = objFileInputStream.read(buffer, 0, bufferSize);
                        dos.flush();
                    }

                    // The trailing CRLF ends the part so the next boundary starts on its own line.
                    dos.writeBytes(lineEnd);
                	} finally {
                        objFileInputStream.close();
                	}
                }
            }
        }
        dos.flush();
        //------------------------------------------- 파일처리

        if(m_objParamMap != null) {
            for (Map.Entry<String, String> entity : m_objParamMap.entrySet()) {
	            if (entity.getValue() != null) {
	            	dos.writeBytes(twoHyphens + boundary + lineEnd);
	        		dos.writeBytes("Content-Disposition: form-data; name=\""+ entity.getKey() + "\""+"\r\n");
	        		dos.writeBytes(lineEnd);
	        		// Values are URL-encoded inside the multipart body, so for example "a b" is
	        		// sent as "a+b" and the server has to decode it.
	        		String strValue = URLEncoder.encode(entity.getValue(), "UTF-8");
	        		dos.writeBytes(strValue);
	        		dos.writeBytes(lineEnd);
	                dos.flush();
	            }
		    }	
        }

        
        // Writes the closing delimiter --*****-- that ends the multipart body.
        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        dos.flush();
        } finally {
            dos.close();
        }

        // The response is read only after the request stream is closed; the reader goes to the
        // callback and is not closed here.
        InputStream result = conn.getInputStream();
        m_callback.callbackServerDataComplete(new InputStreamReader(result), 0, 0);
        
	}
	
    /**
     * Sends m_objParamMap values as a raw XML body through Commons HttpClient, then passes the
     * response stream to the callback.
     */
    private void processXMLEntity(PostMethod post) throws Exception{
        post.setFollowRedirects(true);
        post.setStrictMode(false);
        post.setRequestHeader("Content-type", "application/xml; charset=utf-8");
        post.setRequestHeader("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg,application/msword, */*");
        post.setRequestHeader("Referer", "http://"+m_strURL);
        post.setRequestHeader("Accept-Language", "en-us");
        post.setRequestHeader("Accept-Encoding", "gzip, deflate");
        post.setRequestHeader("Proxy-Connection", "Keep-Alive");
        post.setRequestHeader("Pragma", "no-cache");
        
        // Each non-null value replaces both the body and Content-Length, so with several entries
        // the one iterated last, in HashMap order, is what gets sent.
        for (Map.Entry<String, String> entity : m_objParamMap.entrySet()) {
            if(entity.getValue() != null){
            	post.setRequestHeader("Content-Length", Integer.toString(entity.getValue().getBytes("UTF-8").length));
            	post.setRequestBody(entity.getValue());
    		}
		}
        
        org.apache.commons.httpclient.HttpClient httpClient_OnlyXML = new org.apache.commons.httpclient.HttpClient();
        // The host is m_strURL on port 80, and the PostMethod was built from the same string as
        // its path.
        httpClient_OnlyXML.getHostConfiguration().setHost(m_strURL, 80);
        httpClient_OnlyXML.executeMethod(post);
        
        InputStreamReader isr = new InputStreamReader(post.getResponseBodyAsStream());
        m_callback.callbackServerDataComplete(isr, 0, 0);
        
    }
	
    /**
     * The reader uses the platform default charset; the callback receives the open entity stream
     * and is responsible for consuming it.
     */
    private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {
        InputStreamReader isr = new InputStreamReader(entity.getContent());
        m_callback.callbackServerDataComplete(isr, 0, 0);
    }

    private void processBitmapEntity(HttpEntity entity) throws IOException {
    	// Buffering loads the whole body into memory before decoding, so the stream given to the
    	// decoder is repeatable.
    	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
    	
    	ArrayList<Object> arrObject = new ArrayList<Object>();
		
    	// BitmapFactory returns null for data it cannot decode, and that null is passed on to the
    	// callback unchanged.
    	Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
    	arrObject.add(bm);
    	
    	ArrayList<String> arrArg = new ArrayList<String>();
    	// Param values are collected in HashMap iteration order, and the first two are parsed as
    	// the callback's integer arguments. Values "3" and "7" give (bm, 3, 7) or (bm, 7, 3)
    	// depending on that order; a non-numeric value throws NumberFormatException, which run()
    	// reports as an error.
    	if( !m_objParamMap.isEmpty() ) {
    		Collection<String> a = m_objParamMap.values();
    		Iterator<String> it = a.iterator();
    		while(it.hasNext()) {
    			arrArg.add(it.next());
    		}
    	}
    	
    	m_callback.callbackServerDataComplete(bm,
    			arrArg.size() > 0 ? Integer.valueOf(arrArg.get(0)) : 0,
    			arrArg.size() > 1 ? Integer.valueOf(arrArg.get(1)) : 0);
    }

    /**
     * Streams the GET response at m_strURL into the local file at strFileDownloadURL, 1024 bytes
     * at a time, and reports the byte count on success or failure.
     */
    private void processFileDownload(String strFileDownloadURL) throws IOException{
        int iDownloadedSize = 0;
        
    	// Malformed-URL and IO failures are caught here and reported with the partial byte count,
    	// so run()'s own handlers only see other exceptions.
    	try {
	        URL url = new URL(m_strURL);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setDoInput(true);
	        urlConnection.setDoOutput(false);
	        urlConnection.setUseCaches(false);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setRequestProperty("Connection", "Keep-Alive");
	        urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "***");
	        urlConnection.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
    	
	        urlConnection.connect();
	        File file = new File(strFileDownloadURL);
	        // The output file is created before the response is opened, so a failed connect still
	        // leaves an empty or truncated file at the path.
	        FileOutputStream fileOutput = new FileOutputStream(file);
	        
	        InputStream inputStream = null;
	        try {
	        inputStream = urlConnection.getInputStream();
	        
	        urlConnection.getContentLength();
	        int downloadedSize = 0;
	        byte[] buffer = new byte[1024];
	        int bufferLength = 0;
	        
	        while ((bufferLength = inputStream.read(buffer)) > 0 ) {
	            fileOutput.write(buffer, 0, bufferLength);
	            downloadedSize += bufferLength;
	            // Copied to the outer variable so the catch blocks can report how many bytes had
	            // been written before a failure.
	            iDownloadedSize = downloadedSize;
	        }
	        } finally {
	            // The nested finally still disconnects when closing one of the streams throws.
	            try {
	                fileOutput.close();
	                if (inputStream != null) {
	                    inputStream.close();
	                }
	            } finally {
	                urlConnection.disconnect();
	            }
	        }
	        m_callback.callbackServerDataComplete(iDownloadedSize, 0, 0);
	    } catch (MalformedURLException e) {
	        LogWrite.e("ServerComponentWithInterface", "processFileDownload MalformedURLException=" + e.getMessage());
	        m_callback.callbackServerDataError(iDownloadedSize, 0, 0);
	    } catch (IOException e) {
            LogWrite.e("ServerComponentWithInterface", "processFileDownload IOException=" + e.getMessage());
            m_callback.callbackServerDataError(iDownloadedSize, 0, 0);
	    }
    }
    
    /**
     * m_isr is set only while the callback reads, so existLongPolling is true only during that
     * read, and closeLongPolling from another thread can close the reader to end a blocked read.
     */
    private void longPollingEntity(HttpEntity entity) throws IllegalStateException, IOException {
    	m_isr = new InputStreamReader(entity.getContent());
        m_callback.callbackServerDataComplete(m_isr, 0, 0);
        m_isr = null;
    }
    
    public boolean existLongPolling(){
    	return ( m_isr != null );
    }
    
    public void closeLongPolling() {
    	// Taking a local copy means the field being cleared to null between the check and close()
    	// cannot cause a NullPointerException.
    	InputStreamReader isr = m_isr;
    	if( isr != null ) {
    		try {
    			isr.close();
    		} catch (IOException e) {
    		}
    	}
    }
    
}
