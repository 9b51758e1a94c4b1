/*
 * Drives sign-in from the intro and login screens and reports outcomes to the screen through its
 * Handler. From the intro, a stored auto-login flag of "Y" triggers a login with the saved email
 * and password; otherwise the login screen opens after a delay. From the login screen, the email's
 * domain is checked first. The server settings are then written according to the answer, and only
 * after that is the login request sent. A successful login saves the member's details locally, and
 * every login reply reaches the handler as MSG_LOGIN.
 */
package com.evladex.officetalk.auth.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.LoginActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.auth.model.AuthServerModel;
import com.evladex.officetalk.auth.model.IAuthServerCallBackListener;
import com.evladex.officetalk.auth.to.LoginTO;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AuthController {
	/**
	 * Message.what codes sent to the handler: MSG_LOGIN carries a server reply as obj, and
	 * MSG_LOGIN_START only signals that an automatic login has begun.
	 */
	public final static int MSG_LOGIN = 0;
	public final static int MSG_LOGIN_START = 1;	
	private Activity mActivity;
	private Handler mHandler;
	
	public AuthController(Activity _activity, Handler _handler) {
		mActivity = _activity;
		mHandler = _handler;
	}
	
	/**
	 * 1. 인트로가 시작하면 설정되어 있는 로컬데이터를 읽어 자동로그인 여부를 판단한다.
	 * 2. 자동로그인 저장 정보가 'Y' 값일 때 로그인을 시도하고 아닐시 로그인 화면을 보여준다.
	 */
	public void loginFromIntro() {
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(mActivity);
		if (cme != null && cme.getAutoLogin() != null && cme.getAutoLogin().equals("Y")) {
			// Tells the intro screen that a login is under way before the asynchronous request is
			// sent.
			mHandler.sendMessage(Message.obtain(mHandler, MSG_LOGIN_START, 0, 0, null));
			loginToServer(cme.getEmail(), cme.getPassword(), "android", ViewUtil.getVersionName4Byte(mActivity));
		} else {
			// The task runs once, after 4000 ms, on the timer's own thread; it opens
			// LoginActivity, finishes the intro, and cancels the timer so that thread ends.
			final Timer timer = new Timer();
			TimerTask ttLoginView = new TimerTask() {
				@Override
				public void run() {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
					timer.cancel();
				}
			};
			timer.schedule(ttLoginView, 4000);
		}
	}
	
	public void loginFromLogin(String _email, String _password) {
		domainChecked(_email, _password);
	}

	private void domainChecked(final String _email, final String _password) {
		String domain = _email.substring(_email.indexOf("@")+1);
		
		IAuthServerCallBackListener callback = new IAuthServerCallBackListener() {
			@Override
			public Object getResponseObject() {
				return null;
			}
			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
				// Only String replies are handled; any other object ends the flow without a
				// message to the handler.
				if(_object instanceof String) {
					String result = (String)_object;
					// "100" selects the app's default server domain and "82" a host built from the
					// email domain, such as "sns.example.com"; any other code goes to the handler
					// as MSG_LOGIN for the screen to report.
					if(result.equals("100")) {
						String appServerDomain = mActivity.getString(R.string.url_domainchecked_default);
						setLocalSettingInfo(appServerDomain);
						loginToServer(_email, _password, "android", ViewUtil.getVersionName4Byte(mActivity));
					} else if(result.equals("82")) {
						String otherDomain = "sns." + _email.substring(_email.indexOf("@")+1);
						setLocalSettingInfo(otherDomain);
						loginToServer(_email, _password, "android", ViewUtil.getVersionName4Byte(mActivity));
					} else {
						mHandler.sendMessage(Message.obtain(mHandler, MSG_LOGIN, 0, 0, _object));
					}
				}
			}
		};
		
		AuthServerModel asm = new AuthServerModel(mActivity, callback);
		asm.domainChecked(domain, "officetalk");
	}

	/**
	 * Points the chat host, chat service and web server host at the same domain with fixed ports
	 * 80 and 5222, then saves the configuration and its disposable copy; both domain-check
	 * branches call it before loginToServer.
	 */
	private void setLocalSettingInfo(String domain) {
		SettingEntity se = LocalDataReader.getConfigure(mActivity);
		se.setChatHost(domain);
		se.setChatService(domain);
		se.setWASHost(domain);
		se.setWASPort("80");
		se.setChatPort("5222");
		
		LocalDataWriter.setConfigure(mActivity, se);
		LocalDataWriter.setServerConfiguretoDisposable(mActivity);
	}
	
	/**
	 * 1. 인자로 받은 사용자 정보를 서버로 동기화 후 처리결과가 Entity 또는 Code형태로 리턴하면 핸들러를 이용해 메인액티비티로 전달한다.
	 * @param _email
	 * @param _password
	 * @param _device
	 * @param _appVersion
	 */
	private void loginToServer(final String _email, final String _password, String _device, String _appVersion) {
		IAuthServerCallBackListener callback = new IAuthServerCallBackListener() {
			@Override
			public Object getResponseObject() {
				return null;
			}
			@Override
			public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
				// Only a LoginTO whose result is "100" is saved locally, and a result of "08"
				// stops DirectMsgService.
				if (_object instanceof LoginTO) {
					LoginTO lto = (LoginTO) _object;
					if (lto.getResult().equals("100")) {
						setLocalMemberInfo(lto, _email, _password);
					} else if (lto.getResult().equals("08")) {
						//서비스 중지
						mActivity.stopService(new Intent(mActivity, DirectMsgService.class));
					}
				}
				// Sent for every reply, including objects that are not a LoginTO, so the screen
				// decides what to show.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_LOGIN, 0, 0, _object));
			}
		};
		AuthServerModel asm = new AuthServerModel(mActivity, callback);
		asm.login(_email, _password, _device, _appVersion);
	}
	
	/**
	 * 1. 서버에서 인증받은 사용자의 정보를 로컬 파일에 저장한다.
	 * @param lto
	 * @param _email
	 * @param _password
	 */
	private void setLocalMemberInfo(LoginTO lto, String _email, String _password) {
		// Starts from the stored member entity, so any field not set here keeps the value
		// getMemberLocal returned.
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(mActivity);
		// Setting "Y" makes the next loginFromIntro log in automatically with the email and
		// password saved below.
		cme.setAutoLogin("Y");
		cme.setBuddyCount(lto.getBuddyReqCount());
		cme.setAppUpgrade(lto.getAppUpgrade());
		cme.setAppUpgradeMessage(lto.getAppUpgradeMsg());
		cme.setAppVersion(lto.getAppVersion());
		cme.setKey(lto.getSyncKey());
		cme.setUserSeq(lto.getServiceUserSeq());
		cme.setAuthType(lto.getAuthType());
		cme.setEmail(_email);
		cme.setPassword(_password);
		
		LocalDataWriter.setMember(mActivity, cme);
		
		// 사용자 정보를 서버로 동기화 하기위해 셋팅
		DisposablePreference pref = new DisposablePreference(mActivity, null);
		pref.setMemberSync(false);
	}

	/**
	 * Maps a login result code to a localized message; any code not listed, "100" included, yields
	 * the network error text.
	 */
	public static String errorCodeToMessage(String result,Context context) {
		String resultMsg = "" ;
		if (result.equals("01")) {resultMsg = context.getString(R.string.alert_error_notexistuser);}
		else if (result.equals("02")) {resultMsg = context.getString(R.string.alert_error_wrongpass);}
		else if (result.equals("03")) {resultMsg = context.getString(R.string.alert_error_parser);}
		else if (result.equals("04")) {resultMsg = context.getString(R.string.alert_error_lockuser);}
		else if (result.equals("08")) {resultMsg = context.getString(R.string.alert_error_wronguser);}
		else {resultMsg = context.getString(R.string.alert_error_network);}
		return resultMsg;
	}
}
