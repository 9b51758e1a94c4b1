/*
 * Manual login screen. onCreate applies the brand logo, background and join link, and prefills the
 * email and password from the locally stored member. The login button rejects empty fields, shows
 * the spinner and calls AuthController.loginFromLogin with mHandler. mHandler reads the result on
 * what 0. Result "100" goes through the same appUpgrade check as the intro screen, and other codes
 * or a String from a failed HTTP call become toasts. onDestroy dismisses and clears the dialog,
 * which is why every later use checks it for null.
 */
package com.evladex.officetalk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.auth.controller.AuthController;
import com.evladex.officetalk.auth.to.LoginTO;
import com.evladex.officetalk.common.BrandToResource;
import com.evladex.officetalk.common.UpdateChecker;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class LoginActivity extends Activity {
	protected ServerDataReader sdr_loginConnection;
	protected CurrentMemberEntity m_clsCurrentMemberEntity;
	
	private EditText m_etEmail;
	private EditText m_etPassword;
	
	private ProgressDialog mProgDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		biImageView();
		m_etEmail = (EditText) findViewById(R.id.accountadd_email);
		m_etPassword = (EditText) findViewById(R.id.accountadd_password);
		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		
		// 로그인 배경 이미지 적용
		setJoinLink();
		loginLayout.setBackgroundResource(BrandToResource.getLoginBackgroundResouce(LoginActivity.this));
		
		Button btLogin = (Button) findViewById(R.id.bt_login);
		btLogin.setOnClickListener(mLoginClickListener);
		
		// getMemberLocal is called up to three times; the first call only guards against a missing
		// stored member.
		if (LocalDataReader.getMemberLocal(LoginActivity.this) != null) {
			m_etEmail.setText(LocalDataReader.getMemberLocal(LoginActivity.this).getEmail());
			m_etPassword.setText(LocalDataReader.getMemberLocal(LoginActivity.this).getPassword());
		}
		
		mProgDialog = new ProgressDialog(LoginActivity.this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/** 가입 링크 셋팅 **/
	private void setJoinLink(){
		LinearLayout loginJoinBody = (LinearLayout)findViewById(R.id.login_join_body);
		// When the brand app name matches the app_name_cutalk string, the join section is hidden
		// and none of its views are set up.
		if(BrandToResource.getAppName(this).equals(getString(R.string.app_name_cutalk))){
			loginJoinBody.setVisibility(View.GONE);
		}else{
			loginJoinBody.setVisibility(View.VISIBLE);
			TextView loginJoinTop = (TextView)findViewById(R.id.login_join_top);
			TextView loginJoinBottom = (TextView)findViewById(R.id.login_join_bottom);
			
			// ORing the flag keeps the view's existing paint flags and adds fake bold.
			loginJoinTop.setPaintFlags(loginJoinTop.getPaintFlags() |Paint.FAKE_BOLD_TEXT_FLAG);
			loginJoinBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));

					startActivity(intent);
				}
			});
			
			loginJoinTop.setText(getString(R.string.login_join_title));
			loginJoinBottom.setText(getString(R.string.login_join_url));
		}
	}

	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String email = m_etEmail.getText().toString();
			String password = m_etPassword.getText().toString();
			// EditText text is never null here, so in practice only the empty checks reject input;
			// either field empty shows the toast and sends no request.
			if (email == null || email.equals("") || password == null || password.equals("")) {
				// 로그인 사용자 정보값 체크.
				Toast.makeText(LoginActivity.this, getString(R.string.alert_request_idpass), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The show is guarded because onDestroy may already have set the dialog to null.
				if(mProgDialog != null){
					mProgDialog.setMessage(getString(R.string.alert_loging));
					mProgDialog.show();
				}
				
				AuthController ac = new AuthController(LoginActivity.this, mHandler);
				// The password is read from the field again rather than from the local variable,
				// so both hold the same value at click time.
				ac.loginFromLogin(email, m_etPassword.getText().toString());
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog from outliving its window; nulling it
		// makes the handler's checks skip it afterward.
		if(mProgDialog != null)mProgDialog.dismiss();
		mProgDialog = null;
		super.onDestroy();
	}

	/** 서버 인증 결과 핸들러 **/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled here; any other code leaves the dialog as it is.
			switch (msg.what) {
			case 0:
				if (msg.obj instanceof LoginTO) {
					LoginTO lto = (LoginTO) msg.obj;
					// Only "100" proceeds; any other code is shown as "[code]" plus the text from
					// errorCodeToMessage, and the user stays on this screen.
					if (lto.getResult().equals("100")) {
						// 로그인 성공
						
						// 버전 체크
						checkAppVersion(lto);
					} else {
						// 실패
						Toast.makeText(
							LoginActivity.this,
							"[" + lto.getResult() + "]" + AuthController.errorCodeToMessage(lto.getResult(),LoginActivity.this),
							Toast.LENGTH_SHORT).show();		
					}
				} else if (msg.obj instanceof String) {
					// Http통신 실패
					Toast.makeText(
						LoginActivity.this,
						"[" + (String) msg.obj + "]" + getString(R.string.alert_domain_error),
						Toast.LENGTH_SHORT).show();
				}
				
				if(mProgDialog != null)mProgDialog.dismiss();
				return;
			}
		}
	};
	
	/**
	 * Only an appUpgrade of exactly "0" opens MainActivity and finishes this screen; a null or any
	 * other value hands control to UpdateChecker.
	 */
	private void checkAppVersion(LoginTO lto){
		// 버전 체크 
		if(lto.getAppUpgrade() != null && lto.getAppUpgrade().equals("0")){
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			LoginActivity.this.finish();
		}else{
			UpdateChecker uc = UpdateChecker.getInstance(this);
			uc.updateAppToMarketFromLogin(this);
		}
	}
	
	
	/**
	 * A negative resource id means no bundled logo for this brand, so the logo is downloaded from
	 * the configured WAS host instead.
	 */
	private void biImageView(){
		final ImageView imBILogo = (ImageView) findViewById(R.id.bi_imageview);
		int resource = BrandToResource.getBILogoResouce(LoginActivity.this);
		
		// 브랜드 이미지가 없는 경우 서버로 부터 다운 로딩 받아 사용
		if(resource < 0){
			SettingEntity se = LocalDataReader.getConfigure(getApplicationContext());
			String strHost      = se.getWASHost();
			final String strURL = "http://" + strHost + getString(R.string.url_bilogoimage);
			if((se.getWASHost() != null) && !(se.getWASHost().equals(""))) {
				// The download runs off the UI thread, and the logo is set back on it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URL url = new URL(strURL);
							URLConnection conn = url.openConnection();
							conn.connect();
							BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
							
							// decodeStream returns null for data it cannot decode, in which case
							// the view is later given a null bitmap.
							final Bitmap bm = BitmapFactory.decodeStream(bis);
							bis.close();
							// post queues the update on the view's UI thread, since views must not
							// be touched from this worker thread.
							imBILogo.post(new Runnable() {
								@Override
								public void run() {
									imBILogo.setImageBitmap(bm);
								}
							});
						} catch (IOException e) {
							// Only IOException is caught; on a failure the trace is printed and
							// the logo is left unset.
							e.printStackTrace();
						}
					}
				}).start();
			}
		}else{
			imBILogo.setImageResource(resource);
		}
	}
}
