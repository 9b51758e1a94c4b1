/*
 * Sends authentication requests over HTTP and reports each outcome to the single
 * IAuthServerCallBackListener given at construction. Each public method checks its input, then
 * builds form properties. It then injects the matching AuthParser parser and a response handler
 * into the shared request object, and finally posts or gets. A handler maps msg.what: 0 passes the
 * parser's output through, 1 becomes "0001", 2 becomes "0002", and anything else becomes "0003";
 * for the client path, the failure cases yield null instead of a code. Login reports a LoginTO,
 * and the other two report a String or null, always with request id 0.
 */
package com.evladex.officetalk.auth.model;

import android.content.Context;

import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.officetalk.R;
import com.evladex.officetalk.auth.to.LoginTO;
import com.evladex.officetalk.server.base.ServerModel;
import com.evladex.officetalk.util.LogWrite;

import java.util.HashMap;
import java.util.Locale;

public class AuthServerModel extends ServerModel {

	/**
	 * Built once in the constructor and sent unchanged with every request.
	 */
	private HeaderInfo mBPHeaders;
	/**
	 * Shared by all three methods; each call replaces the parser and listener set by the previous
	 * call before it executes.
	 */
	private BPHttpRequest mBPRequest;
	private IAuthServerCallBackListener mAuthServerCallBackListener;
	
	public AuthServerModel(Context context, IAuthServerCallBackListener callBackListener)
	{
		super.mContext = context;
		mAuthServerCallBackListener = callBackListener;

		mBPHeaders = new HeaderInfo();
		mBPRequest = new BPHttpRequest();
		
		mBPHeaders.setContentType("application/xml; charset=utf-8");
		mBPHeaders.setCharSet("utf-8");
		mBPHeaders.setAccept(mContext.getString(R.string.header_json));
	}

	public void login(String id, String pass, String type, String version)
	{
		// An empty id or password reports "0009" straight through the callback, with no request
		// sent. type and version are not checked.
		if (id == null || id.equals("") || pass == null || pass.equals(""))
		{
			LoginTO lto = new LoginTO();
			lto.setResult("0009");
			mAuthServerCallBackListener.onResponseComplete(0, (Object) lto, 0, 0);
			return ;
		}

		HashMap<String, String> props = new HashMap<String, String>();
		props.put("email", id);
		props.put("password", pass);
		props.put("device", type);
		props.put("appVersion", version);
		// Only the language code of the current configuration locale is sent, for example "ko" for
		// ko_KR.
		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		props.put("userLocale", systemLocale.getLanguage());

		// The password is left out of the log line.
		LogWrite.i("AuthServerModel","login email=" + id
										+ ",device=" + type
										+ ",appVersion=" + version
										+ ",userLocale=" + systemLocale.getLanguage());

		// This must precede excute_post so that the body arrives in case 0 as a LoginTO in
		// msg.obj.
		mBPRequest.setInjectParser(AuthParser.mLoginParser);
		
		IBPHandler _bpHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				LoginTO lto;
				switch (msg.what) {
				case 0:
					lto = (LoginTO) msg.obj;
					break;
				case 1:
					lto = new LoginTO();
					lto.setResult("0001");
					LogWrite.e("AuthServerModel", "login HTTP_ERROR=" + msg.errorMsg);
					break;
				case 2:
					lto = new LoginTO();
					lto.setResult("0002");
					LogWrite.e("AuthServerModel", "login SYSTEM_ERROR=" + msg.errorMsg);
					break;
				default:
					lto = new LoginTO();
					lto.setResult("0003");
					LogWrite.e("AuthServerModel", "login ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
				}
				// Every branch hands over a LoginTO, so the listener can always call getResult on
				// it.
				mAuthServerCallBackListener.onResponseComplete(0, lto, 0, 0);
			}
		};
		
		mBPRequest.setOnResponseListener(_bpHandler);
		mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_login), props, mBPHeaders);
	}

	public void domainChecked(String domain, String serviceType)
	{
		// Both values are required; otherwise the callback gets the String "0009" and nothing is
		// sent.
		if (domain == null || domain.equals("") || serviceType == null || serviceType.equals(""))
		{
			String strResult = "0009";
			mAuthServerCallBackListener.onResponseComplete(0, strResult, 0, 0);
			return ;
		}

		HashMap<String, String> props = new HashMap<String, String>();
		props.put("domain", domain);
		// serviceType is sent under the form field "key".
		props.put("key", serviceType);

		LogWrite.i("AuthServerModel","domainChecked domain=" + domain
				+ ",key=" + serviceType);

		mBPRequest.setInjectParser(AuthParser.mDomainCheckParser);
		
		IBPHandler _bpHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				String strResult;
				switch (msg.what) {
				case 0:
					strResult = (String) msg.obj;
					break;
				case 1:
					strResult = "0001";
					LogWrite.e("AuthServerModel", "domainChecked HTTP_ERROR=" + msg.errorMsg);
					break;
				case 2:
					strResult = "0002";
					LogWrite.e("AuthServerModel", "domainChecked SYSTEM_ERROR=" + msg.errorMsg);
					break;
				default:
					strResult = "0003";
					LogWrite.e("AuthServerModel", "domainChecked ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
				}
				mAuthServerCallBackListener.onResponseComplete(0, strResult, 0, 0);
			}
		};
		
		mBPRequest.setOnResponseListener(_bpHandler);
		// Unlike the other two calls, this one targets a host taken from a string resource over
		// http instead of getDefaultServerURL().
		mBPRequest.excute_post("http://" + mContext.getString(R.string.url_domainchecked_default) + mContext.getString(R.string.url_domainchecked), props, mBPHeaders);
	}
	
	/**
	 * 메신저 서버에 등록된 클라이언트 패스 정보를 얻음.
	 */
	public void getUpdateClientPath()
	{
		mBPRequest.setInjectParser(AuthParser.mUpdateClientPathParser);
		
		IBPHandler _bpHandler = new IBPHandler() {

			@Override
			public void handleMessage(BPMessage msg) {
				// Stays null in every failure branch, so the listener receives null both for HTTP
				// errors and for a read failure inside the parser.
				String _clientPath = null;
				switch (msg.what) {
				case 0:
					_clientPath = (String) msg.obj;
					break;
				case 1:
					LogWrite.e("AuthServerModel", "getUpdateClientPath HTTP_ERROR=" + msg.errorMsg);
					break;
				case 2:
					LogWrite.e("AuthServerModel", "getUpdateClientPath SYSTEM_ERROR=" + msg.errorMsg);
					break;
				default:
					LogWrite.e("AuthServerModel", "getUpdateClientPath ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
				}
				mAuthServerCallBackListener.onResponseComplete(0, _clientPath, 0, 0);
			}
		};
		
		mBPRequest.setOnResponseListener(_bpHandler);
		
		final String url = getDefaultServerURL() + mContext.getString(R.string.url_android_clientpath);
		LogWrite.i("AuthServerModel","getUpdateClientPath url=" + url);
		// A GET with no form properties, reusing the same headers as the POST calls.
		mBPRequest.excute_get(url, mBPHeaders);
	}
}
