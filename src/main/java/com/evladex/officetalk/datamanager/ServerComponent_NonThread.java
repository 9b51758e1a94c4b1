/*
 * Sends a GET or POST on the calling thread and returns the whole response body as an in-memory
 * stream. The caller first chooses the mode with send_get or send_post, optionally adds form
 * params, then calls run(). Any exception is logged and turns into a null return.
 */
package com.evladex.officetalk.datamanager;

import com.evladex.officetalk.util.LogWrite;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ServerComponent_NonThread {
	public static final int GET = 1;
	public static final int POST = 2;
	
    private HashMap<String, String> m_objParamMap = new HashMap<String, String>();
    
    private int m_iSendType = GET;
    private String m_strURL = null;
    
    private void create(int iSendType, String strURL) {
		m_iSendType = iSendType;
	    m_strURL = strURL;
	}

    public void send_get(String strURL) {
		create(GET, strURL);
	}

    public void send_post(String strURL) {
    	create(POST, strURL);
	}

    protected void putSingleParams(String strKey, String strValue) {
    	m_objParamMap.put(strKey, strValue);
	}

    protected void putMultiParams(HashMap<String, String> ParamMap) {
		m_objParamMap = (HashMap<String, String>) ParamMap.clone();
	}
    
    /**
     * Blocks the caller for up to the 25-second socket timeout; it returns the body for any status
     * code, and null when the request or the body read throws.
     */
    public InputStream run() {
    	InputStream ismResult = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 25000);

        try {
        	HttpResponse response = null;
        	switch (m_iSendType) {
	          	case GET:        		
	        		HttpGet httpGet = new HttpGet(m_strURL);
	    			response = httpClient.execute(httpGet);
	    			break;
	    		case POST:
					HttpPost httpPost = new HttpPost(m_strURL);
					List<NameValuePair> listParamValuePairs = new ArrayList<NameValuePair>(m_objParamMap.size());
					// Null values are skipped, so they are not sent as empty form fields.
					for (Map.Entry<String, String> entity : m_objParamMap.entrySet()) {
						if (entity.getValue() != null) {
							listParamValuePairs.add(new BasicNameValuePair(entity.getKey(), entity.getValue()));
						}
					}
					httpPost.setEntity(new UrlEncodedFormEntity(listParamValuePairs, "utf-8"));
					response = httpClient.execute(httpPost);
					break;
        	}
        	// The body is copied to a byte array before the connections are shut down in finally,
        	// so the returned stream stays readable afterwards.
        	ismResult = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
    	}
    	catch(Exception e){
  			LogWrite.e("ServerComponent_NonThread", "run/Exception "+e.getMessage());
    	}
    	finally {
    		// Runs on both success and failure and releases every connection held by this one-shot
    		// client.
    		httpClient.getConnectionManager().shutdown();
    	}
		return ismResult;
    }
}
