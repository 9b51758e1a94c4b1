/*
 * Splash screen that prepares configuration and then attempts automatic login. onCreate loads the
 * log settings, applies the brand background and port configuration, and copies the server
 * configuration into the disposable preference when no current host is stored. It then hands
 * mHandler to AuthController.loginFromIntro. The controller reports back through mHandler: what 1
 * shows the spinner. What 0 carries the LoginTO, which leads either to the version check or to a
 * toast and the login screen.
 */
package com.evladex.officetalk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.evladex.officetalk.auth.controller.AuthController;
import com.evladex.officetalk.auth.to.LoginTO;
import com.evladex.officetalk.common.BrandToResource;
import com.evladex.officetalk.common.UpdateChecker;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;

public class IntroActivity extends Activity {
	
	private ProgressDialog mProgDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		
		// 로그 설정 할당
		LogWrite.loadConfig();
		
		ImageView background = (ImageView) findViewById(R.id.intro_bg);
		background.setImageResource(BrandToResource.getIntroBackgroundResouce(IntroActivity.this));
		
		LocalDataWriter.initializePortConfigure(this);
		
		// Disposable에 설정값 저장 
		DisposablePreference dp = new DisposablePreference(IntroActivity.this, null); 
		// Both a null and an empty stored host trigger the copy, so the configuration is written
		// only on a first run or after it was cleared.
		if(dp.getCurrentWasHost() == null || dp.getCurrentWasHost().equals("")){
			LocalDataWriter.setServerConfiguretoDisposable(this); 
		}

		// The dialog must exist before login starts, because case 1 of mHandler calls show on it
		// without a null check.
		mProgDialog = new ProgressDialog(IntroActivity.this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
        // 자동 로그인
		AuthController ac = new AuthController(IntroActivity.this, mHandler);
		ac.loginFromIntro();
	}
	/**
	 * Field initializers run during construction, so mHandler is already set when onCreate passes
	 * it to AuthController.
	 */
	private Handler mHandler = new Handler() {		
		@Override
	    public void handleMessage(Message msg) {
		    switch (msg.what) {
	        case 0:			
				// If obj is not a LoginTO, the activity neither moves on nor shows an error; the
				// code only dismisses the dialog.
				if(msg.obj instanceof LoginTO){
					LoginTO lto = (LoginTO)msg.obj; 
					// Only result "100" continues to the version check; any other code is shown in
					// brackets with its message and leads to LoginActivity.
					if(lto.getResult().equals("100")){
						// 버전 체크
						checkAppVersion(lto);
					} else {
						// 실패
						Toast.makeText(
							IntroActivity.this, 
							"[" + lto.getResult() + "]" + AuthController.errorCodeToMessage(lto.getResult(),IntroActivity.this), 
							Toast.LENGTH_SHORT).show();
						
						// 로그인창으로 이동 
						startActivity(new Intent(IntroActivity.this, LoginActivity.class));
						IntroActivity.this.finish();
					}
				}
				
				if(mProgDialog != null)mProgDialog.dismiss();
				return;
			
		    case 1:
		    	mProgDialog.setMessage(getString(R.string.alert_auto_loging));
				mProgDialog.show();
		    	return;
			}
	    }
	};
	
	/**
	 * Only an appUpgrade of exactly "0" opens MainActivity and closes this screen. A null or any
	 * other value goes to UpdateChecker, and the intro stays open.
	 */
	private void checkAppVersion(LoginTO lto){
		// 버전 체크 
		if(lto.getAppUpgrade() != null && lto.getAppUpgrade().equals("0")){
			startActivity(new Intent(IntroActivity.this, MainActivity.class));
			IntroActivity.this.finish();
		}else{
			UpdateChecker uc = UpdateChecker.getInstance(this);
			uc.updateAppToMarketFromLogin(this);
		}
	}
}
