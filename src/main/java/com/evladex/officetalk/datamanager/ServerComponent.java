/*
 * Runs one HTTP exchange per instance and reports its outcome to an Android Handler as Message
 * codes. A send_* call records the request mode and URL and pushes the instance to
 * ServerComponentMgt. run() opens the connection and dispatches on the mode to a GET, form POST,
 * multipart upload, XML post, bitmap fetch or file download, then notifies the manager through
 * didComplete. run() reads the shared parameter maps when it executes, so parameters are put
 * before the send_* call hands the instance over, and reSend reuses them unchanged. Handlers see
 * CONNECT first, PROGRESS steps during uploads, and then COMPLETE or ERROR.
 */
package com.evladex.officetalk.datamanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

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
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpEntity;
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

public class ServerComponent implements Runnable {

    /**
     * Message.what codes sent to m_handler: CONNECT when run starts, COMPLETE with the result, and
     * PROGRESS with the running byte count during an upload.
     */
    public final static int CONNECT = 0;
    public final static int DISCONNECT = 1;
    public final static int COMPLETE = 2;
    public final static int PROGRESS = 4;

    // 에러메세지용
    public final static int ERROR = 1;
    /**
     * HTTP status that processFileDownload requires before it writes the response body to disk.
     */
    public final static int SVR_RESPONSE_OK = 200;

    // 발송타입
    public final static int GET = 1;
    /**
     * Request modes stored in m_iSendType and selected in run's switch; IMAGEDOWNLOAD, XML and
     * FILEDOWNLOAD belong to the same switch despite their separate heading.
     */
    public final static int POST = 2;
    public final static int FILEUPLOAD  = 3;
    // 전송데이터 타입
    public final static int IMAGEDOWNLOAD = 4;
    
    public final static int XML = 6;
    public final static int FILEDOWNLOAD = 7;
   
    // 프로그레쓰바용
    public final static int START_PROGRESS = 3;
    public final static int START = 0;
    
    /**
     * Created anew in each run(), so a resent instance does not reuse the client from its previous
     * execution.
     */
    private HttpClient httpClient;
    /**
     * Receives every status message; Android delivers them on the Looper thread this Handler
     * belongs to, not on the thread executing run().
     */
    private Handler m_handler;
    private int m_iSendType = GET;

    /**
     * Holds the form fields for POST and upload, the XML body for XML, the local target path for
     * FILEDOWNLOAD, and the arg1/arg2 values for IMAGEDOWNLOAD. LinkedHashMap keeps insertion
     * order, which processBitmapEntity depends on.
     */
    private HashMap<String, String> m_objParamMap = new LinkedHashMap<String, String>();
    /**
     * Maps a key to a local file path; each non-null entry becomes one multipart file part in
     * httpFileUploadEntity.
     */
    private HashMap<String, String> m_objFileParamMap = new HashMap<String, String>();
    private HashMap<String, Object> m_objObjectParamMap = new HashMap<String, Object>();
    
    private String m_strURL = null;

    /**
     * Key under which the caller stores the local destination path for FILEDOWNLOAD; run reads it
     * from m_objParamMap.
     */
    public final static String FILEDOWNLOAD_LOCALURL = "filedownloadurl";
    
    public ServerComponent(Handler _handler) {
        m_handler = _handler;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must be called on a
     * thread that has one, such as the main thread.
     */
    public ServerComponent() {
        this(new Handler());
    }

    /**
     * Shared by every send_* method: mode and URL are set before push, so the instance is complete
     * when the manager receives it.
     */
    private void create(final int iSendType, final String strURL) {
        m_iSendType = iSendType;
        m_strURL = strURL;
        ServerComponentMgt.getInstance().push(this);
    }

    /**
     * Pushes again without touching mode, URL or parameters, so a resend repeats the previous
     * request.
     */
    private void reCreate() {
        ServerComponentMgt.getInstance().push(this);
    }

    public void send_get(final String strURL) {
        create(GET, strURL);
    }

    public void send_post(final String strURL) {
        create(POST, strURL);
    }

    public void send_imagedownload(final String strURL) {
        create(IMAGEDOWNLOAD, strURL);
    }

    public void send_fileupload(final String strURL) {
        create(FILEUPLOAD, strURL);
    }

    public void send_filedownlaod(final String strURL) {
        create(FILEDOWNLOAD, strURL);
    }

    public void send_XML(final String strURL) {
        create(XML, strURL);
    }
    
    public String getURL() {
        return m_strURL;
    }

    public void reSend() {
        reCreate();
    }

    /**
     * Repeats the same request against a new URL; the mode and all parameter maps stay as they
     * were.
     */
    public void reSend(final String strURL) {
        m_strURL = strURL;
        reCreate();
    }

    protected void putSingleParams(final String strKey, final String strValue) {
        m_objParamMap.put(strKey, strValue);
    }

    @SuppressWarnings("unchecked")
    protected void putMultiParams(final HashMap<String, String> ParamMap) {
        // Replaces the whole map with a shallow copy, so later changes to the caller's map do not
        // reach this request; a LinkedHashMap argument keeps its order because clone preserves the
        // runtime class.
        m_objParamMap = (HashMap<String, String>) ParamMap.clone();
    }

    protected void putSingleFileParams(final String strKey, final String strValue) {
        m_objFileParamMap.put(strKey, strValue);
    }
    
    @SuppressWarnings("unchecked")
    protected void putMultiFileParams(final HashMap<String, String> ParamMap) {
        m_objFileParamMap = (HashMap<String, String>) ParamMap.clone();
    }
    protected void putSingleObjectParams(final String strKey, final Object objValue) {
        m_objObjectParamMap.put(strKey, objValue);
    }
    
    @SuppressWarnings("unchecked")
    protected void putMultiObjectParams(final HashMap<String, Object> ParamMap) {
        m_objObjectParamMap = (HashMap<String, Object>) ParamMap.clone();
    }

    /**
     * Every exception thrown out of a branch becomes an ERROR message whose obj is the exception
     * text, and didComplete is reached after both success and failure.
     */
    public void run() {
        m_handler.sendMessage(Message.obtain(m_handler, CONNECT));
        httpClient = new DefaultHttpClient(); 
        
        // 125000 ms read timeout; it covers only the GET, POST and IMAGEDOWNLOAD branches, because
        // the other modes open their own connections.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 125000);
        try {
            switch (m_iSendType) {
                case GET:
                    processEntity(httpClient.execute(new HttpGet(m_strURL)).getEntity());
                    break;
                case POST:
                    HttpPost httpPost = new HttpPost(m_strURL);
                    // Entries with null values are dropped and the rest are sent UTF-8
                    // form-encoded; for example {name=kim, memo=null} posts only name=kim.
                    List<NameValuePair> listParamValuePairs = new ArrayList<NameValuePair>(m_objParamMap.size());
                    for (Map.Entry<String, String> entry : m_objParamMap.entrySet()) {
                        if (entry.getValue() != null) {
                            listParamValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }
                    }
                    httpPost.setEntity(new UrlEncodedFormEntity(listParamValuePairs, "utf-8"));
                    processEntity(httpClient.execute(httpPost).getEntity());
                    break;
                case FILEUPLOAD:
                    httpFileUploadEntity(m_strURL);
                    break;
                case IMAGEDOWNLOAD:
                    processBitmapEntity(httpClient.execute(new HttpGet(m_strURL)).getEntity());
                    break;
                case XML:
                    // The XML branch goes through commons-httpclient's PostMethod instead of
                    // httpClient.
                    PostMethod post = new PostMethod(m_strURL);
                    processXMLEntity(post);
                    break;
                case FILEDOWNLOAD:
                    // The download target path comes from the parameter map, while m_strURL stays
                    // the remote address.
                    processFileDownload(m_objParamMap.get(FILEDOWNLOAD_LOCALURL));
                    break;
            }
            
        }
        catch (ClientProtocolException e) { 
            m_handler.sendMessage(Message.obtain(m_handler, ERROR, e.getMessage()));
            LogWrite.e("ServerComponent", "run/ClientProtocolException " + e.getMessage());
        }
        catch (IOException e) { 
            // Network failures get a Korean connection-failure prefix ahead of the exception text.
            m_handler.sendMessage(Message.obtain(m_handler, ERROR, "서버접속실패\n" + e.getMessage())); 
            LogWrite.e("ServerComponent", "run/IOException " + e.getMessage());
        }
        catch (Exception e) { 
            m_handler.sendMessage(Message.obtain(m_handler, ERROR, e.getMessage()));
            LogWrite.e("ServerComponent", "run/Exception " + e.getLocalizedMessage());
        }

        // The manager is notified after the result message, whichever branch ran or failed.
        if (ServerComponentMgt.getInstance() != null) { 
            ServerComponentMgt.getInstance().didComplete(this);
        }
    }

 // 파일전송
    private void httpFileUploadEntity(final String strURL) throws Exception {
        // Multipart delimiters: each part starts with --boundary and CRLF, and the body ends with
        // --boundary--.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        URL connectUrl = new URL(strURL);

        HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        conn.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");

        // Upper limit per read of an attachment; reads are smaller when available() reports fewer
        // bytes.
        int maxBufferSize = 1024;
        try {
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        if (m_objFileParamMap != null) {
        	for (Map.Entry<String, String> entry : m_objFileParamMap.entrySet()) {
        		if (entry.getValue() != null) {
        			File attachFile = new File(entry.getValue());
        			int attachFileSize = (int)attachFile.length();
        			int sendingDataSize = 0;
        			m_handler.sendMessage(Message.obtain(m_handler, START_PROGRESS, attachFileSize));
        			
        			FileInputStream objFileInputStream = new FileInputStream(entry.getValue());
        			try {
        			dos.writeBytes(twoHyphens + boundary + lineEnd);
        			// Every file part uses the field name attachFile whatever its map key; the
        			// file name is UTF-8 encoded so non-ASCII names keep their bytes, unlike
        			// writeBytes, which keeps only the low byte of each char.
        			dos.write(("Content-Disposition: form-data; name=\"attachFile\";filename=\""
        					+ attachFile.getName() + "\"" + "\r\n").getBytes("UTF-8"));
        			dos.writeBytes(lineEnd);

        			// Reads at most 1024 bytes per step: a 2500-byte file whose available()
        			// reports the remaining bytes goes out as 1024, 1024 and 452, with PROGRESS
        			// messages 1024, 2048 and 2500.
        			int bufferSize = Math.min(objFileInputStream.available(), maxBufferSize);
        			byte[] buffer = new byte[bufferSize];
        			int bytesRead = objFileInputStream.read(buffer, 0, bufferSize);
        			while (bytesRead > 0) {
        				sendingDataSize += bytesRead;
        				// PROGRESS is sent before the chunk is written, so the count covers bytes
        				// handed to the stream, not bytes confirmed by the server.
        				m_handler.sendMessage(Message.obtain(m_handler, PROGRESS, sendingDataSize));
        				dos.write(buffer, 0, bytesRead);
        				bufferSize = Math.min(objFileInputStream.available(), maxBufferSize);
        				bytesRead = objFileInputStream.read(buffer, 0, bufferSize);
        			}

        			dos.writeBytes(lineEnd);
        			} finally {
        				objFileInputStream.close();
        			}
        		}
        	}
        }

        if (m_objParamMap != null) {
            for (Map.Entry<String, String> entry : m_objParamMap.entrySet()) {
                if (entry.getValue() != null) {

                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
                    dos.writeBytes(lineEnd);

                    // Values are URL-encoded so writeBytes, which drops each char's high byte,
                    // sees only ASCII; for example "a b" is sent as a+b, and the server has to
                    // decode it.
                    String strValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                    dos.writeBytes(strValue);
                    dos.writeBytes(lineEnd);
                }
            }
        }

        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        dos.flush();
        } catch (IOException e) {
            // On a write failure the connection is dropped before the exception reaches run's
            // catch, which sends ERROR.
            conn.disconnect();
            throw e;
        }

        // COMPLETE carries a reader over the response body; the handler's receiver reads it, so
        // conn is left open for that.
        m_handler.sendMessage(Message.obtain(m_handler, COMPLETE, new InputStreamReader(conn.getInputStream())));


    }
    /**
     * Sends a parameter value as a raw XML body. Each non-null entry overwrites Content-Length and
     * the body, so with a single entry exactly that entry is sent.
     */
    private void processXMLEntity(final PostMethod post) throws Exception {
          
  
        post.setFollowRedirects(true);
        post.setStrictMode(false);
        post.setRequestHeader("Content-type", "application/xml; charset=utf-8");
        post.setRequestHeader("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg"
                + ",application/msword, */*");
        post.setRequestHeader("Referer", "http://" + m_strURL);
        post.setRequestHeader("Accept-Language", "en-us");
        post.setRequestHeader("Accept-Encoding", "gzip, deflate");
        post.setRequestHeader("Proxy-Connection", "Keep-Alive");
        post.setRequestHeader("Pragma", "no-cache");
        
        for (Map.Entry<String, String> entry : m_objParamMap.entrySet()) {
            if (entry.getValue() != null) {
                // Content-Length is the UTF-8 byte count, not the char count; for example one
                // Korean syllable counts as 3 bytes.
                post.setRequestHeader("Content-Length", Integer.toString(entry.getValue().getBytes("UTF-8").length));
                post.setRequestBody(entry.getValue());
            }
        }
        
        org.apache.commons.httpclient.HttpClient httpClient_OnlyXML = new org.apache.commons.httpclient.HttpClient();
        
        httpClient_OnlyXML.getHostConfiguration().setHost(m_strURL, 80);
        httpClient_OnlyXML.executeMethod(post);
        // The response body is handed over with COMPLETE whatever status executeMethod returned.
        m_handler.sendMessage(Message.obtain(m_handler, COMPLETE, new InputStreamReader(post.getResponseBodyAsStream())));
    }
    private void processEntity(final HttpEntity entity) throws IllegalStateException, IOException {
        // The reader is passed unread; an InputStreamReader built without a charset decodes with
        // the platform default.
        m_handler.sendMessage(Message.obtain(m_handler, COMPLETE, new InputStreamReader(entity.getContent())));
    }

    private void processBitmapEntity(final HttpEntity entity) throws IOException {
        // Buffering the entity lets BitmapFactory read the whole image from memory; decodeStream
        // returns null when the bytes are not a decodable image, and that null is still sent.
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        ArrayList<Object> arrObject = new ArrayList<Object>();
        Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());

        arrObject.add(bm);
        ArrayList<String> arrArg = new ArrayList<String>();

        // The first two values put become arg1 and arg2, in the order they were put.
        if (!m_objParamMap.isEmpty()) {
            for (Iterator<String> it = m_objParamMap.values().iterator(); it.hasNext();) { 
                arrArg.add(it.next()); 
            }

        }
        // Values 3 and 7 give arg1=3 and arg2=7, and missing values give 0; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException, which run turns into ERROR.
        m_handler.sendMessage(Message.obtain(m_handler, COMPLETE, arrArg.size() > 0 ? Integer.valueOf(arrArg.get(0)) : 0,
                                              arrArg.size() > 1 ? Integer.valueOf(arrArg.get(1)) : 0, bm));
    }

    //이미지 이외의 파일다운로드파일 처리
    private void processFileDownload(final String strFileDownloadURL) throws IOException {
        // Tracks success so that a partial or empty file is deleted at the end.
        boolean isResult = true;
        
        int iDownloadedSize = 0;
        try {
            URL url = new URL(m_strURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=************************");
            urlConnection.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
            urlConnection.connect();
            
            // The local file is created before the status is checked, so on a non-200 reply it
            // exists empty until the cleanup below removes it.
            File file = new File(strFileDownloadURL);
            FileOutputStream fileOutput = new FileOutputStream(file);
            try {
            if (urlConnection.getResponseCode() == SVR_RESPONSE_OK) {

                InputStream inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    iDownloadedSize += bufferLength;
                }
                fileOutput.close();
                // COMPLETE's obj is the total number of bytes written.
                m_handler.sendMessage(Message.obtain(m_handler, COMPLETE, iDownloadedSize));
            } else {
                LogWrite.e("ServerComponent", "processFileDownload/ResponseCodeError code=" + urlConnection.getResponseCode() + ",msg=" + urlConnection.getResponseMessage());
                isResult = false;
                // Failures report how many bytes had been written before stopping; every exception
                // is caught within this method, so run's own catches are not reached for this
                // mode.
                m_handler.sendMessage(Message.obtain(m_handler, ERROR, iDownloadedSize));
            }
            } finally {
                fileOutput.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            isResult = false;
            LogWrite.e("ServerComponent", "processFileDownload/MalformedURLException " + e.getMessage());
            m_handler.sendMessage(Message.obtain(m_handler, ERROR, iDownloadedSize));
        } catch (IOException e) {
            isResult = false;
            LogWrite.e("ServerComponent", "processFileDownload/IOException " + e.getMessage());
            m_handler.sendMessage(Message.obtain(m_handler, ERROR, iDownloadedSize));
        } catch (Exception e) {
            isResult = false;
            LogWrite.e("ServerComponent", "processFileDownload/Exception " + e.getMessage());
            m_handler.sendMessage(Message.obtain(m_handler, ERROR, iDownloadedSize));
        }
        
        // Cleanup of the partial file runs after every failure path, including a non-200 reply.
        if(!isResult) {
            File f = new File(strFileDownloadURL);
            if(f.exists())
                f.delete();
        }
    }
}
