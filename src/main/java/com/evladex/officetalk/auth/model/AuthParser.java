/*
 * Three shared Parser objects that turn an HTTP response stream into a result for AuthServerModel.
 * Each reads the whole body into a string one character at a time and logs it. The login parser
 * builds a LoginTO from JSON, the domain-check parser keeps only the JSON "result" value, and the
 * client-path parser returns the raw body. On a read or JSON failure, the first two substitute the
 * code "0008" and the third returns null. All working state is local to each call, so one instance
 * can serve any number of requests.
 */
package com.evladex.officetalk.auth.model;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.officetalk.auth.to.LoginTO;
import com.evladex.officetalk.util.LogWrite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthParser{
	
	/**
	 * Returns a LoginTO on every path. getString throws JSONException for a missing key, so a body
	 * like {"result":"100","syncKey":"a"} sets syncKey first, then fails on buddyReqCount, and the
	 * catch overwrites result with "0008".
	 */
	public static final Parser mLoginParser = new Parser(){
		public  Object dataParser(InputStream is) {
			InputStreamReader inputStreamReader = null;
			int ch;
			StringBuilder  builder = new StringBuilder();
			LoginTO lto = new LoginTO();
			
			try {
				inputStreamReader = new InputStreamReader(is);
				BufferedReader in = new BufferedReader(inputStreamReader);
				
				// Each read() returns one UTF-16 char or -1 at end of stream; the BufferedReader
				// keeps these single-char reads from hitting the stream directly.
				while ((ch = in.read()) != -1){
					builder.append((char) ch);
				}
				
				LogWrite.d("AuthServerModel","mLoginParser " + builder.toString());

				try
				{
					JSONObject jsonObj = new JSONObject(new JSONTokener(builder.toString()));
					lto.setResult(jsonObj.getString("result"));
					// Fields other than result are read only when result equals "100"; for any
					// other code, the LoginTO carries just that code.
					if(lto.getResult().equals("100"))
					{
						lto.setSyncKey(jsonObj.getString("syncKey"));
						lto.setBuddyReqCount(jsonObj.getString("buddyReqCount"));
						lto.setServiceUserSeq(jsonObj.getString("serviceUserSeq"));
						lto.setProtocalVersion(jsonObj.getString("protocolVersion"));

                        // authType and appVersion are optional and checked with has(), while
                        // appUpgrade is required and throws if it is absent.
                        if(jsonObj.has("authType"))
                            lto.setAuthType(jsonObj.getString("authType"));

                        lto.setAppUpgrade(jsonObj.getString("appUpgrade"));

                        if(jsonObj.has("appVersion"))
                            lto.setAppVersion(jsonObj.getString("appVersion"));
						
						// appUpgradeMsg becomes required only when appUpgrade is anything other
						// than "0".
						if(!lto.getAppUpgrade().equals("0"))
                            lto.setAppUpgradeMsg(jsonObj.getString("appUpgradeMsg"));
					}
				} 
				catch (JSONException e)
				{
					lto.setResult("0008");
					LogWrite.e("AuthServerModel","mLoginParser JSONException " + e.getMessage());
				}
				
			}
			catch (MalformedURLException e) {
				lto.setResult("0008");
				LogWrite.e("AuthServerModel","mLoginParser MalformedURLException " + e.getMessage());
			}
			catch (IOException e) {
				lto.setResult("0008");
				LogWrite.e("AuthServerModel","mLoginParser IOException " + e.getMessage());
			} 

			return lto;
		}
	};
	
	/**
	 * Every path assigns strResult, so the result is the JSON "result" string or "0008". A body of
	 * {"result":"x"} yields "x".
	 */
	public static final Parser mDomainCheckParser = new Parser(){
		public  Object dataParser(InputStream is) {
			InputStreamReader inputStreamReader = null;
			int ch;
			StringBuilder  builder = new StringBuilder();
			String strResult = "";
			
			try {
				inputStreamReader = new InputStreamReader(is);
				BufferedReader in = new BufferedReader(inputStreamReader);
				
				while ((ch = in.read()) != -1){
					builder.append((char) ch);
				}
				
				LogWrite.d("AuthServerModel","mDomainCheckParser " + builder.toString());

				try
				{
					JSONObject jsonObj = new JSONObject(new JSONTokener(builder.toString()));
					strResult = jsonObj.getString("result");
				} 
				catch (JSONException e)
				{
					strResult = "0008";
					LogWrite.e("AuthServerModel","mDomainCheckParser JSONException " + e.getMessage());
				}
				
			}
			catch (MalformedURLException e) {
				strResult = "0008";
				LogWrite.e("AuthServerModel","mDomainCheckParser MalformedURLException " + e.getMessage());
			}
			catch (IOException e) {
				strResult = "0008";
				LogWrite.e("AuthServerModel","mDomainCheckParser IOException " + e.getMessage());
			} 

			return strResult;
		}
	};
	
	/**
	 * update client path parser
	 */
	public static final Parser mUpdateClientPathParser = new Parser(){
		// The body is not parsed; an empty body returns "" and a read failure returns null.
		public  Object dataParser(InputStream is) {
			InputStreamReader inputStreamReader = null;
			int ch;
			StringBuilder  builder = new StringBuilder();
			String _clientPath = null;
			
			try {
				inputStreamReader = new InputStreamReader(is);
				BufferedReader in = new BufferedReader(inputStreamReader);
				
				while ((ch = in.read()) != -1){
					builder.append((char) ch);
				}
				
				LogWrite.d("AuthServerModel","mUpdateClientPathParser " + builder.toString());
                _clientPath = builder.toString();
			}
			catch (MalformedURLException e) {
                _clientPath = null;
				LogWrite.e("AuthServerModel","mUpdateClientPathParser MalformedURLException " + e.getMessage());
			}
			catch (IOException e) {
                _clientPath = null;
				LogWrite.e("AuthServerModel","mUpdateClientPathParser IOException " + e.getMessage());
			} 

			return _clientPath;
		}
	};

}
