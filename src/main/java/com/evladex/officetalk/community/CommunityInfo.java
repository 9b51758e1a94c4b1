/*
 * Shows a community's info page in a WebView loaded from the configured server, titled with the
 * community name. The URL joins the stored server host and port (or a default resource), the
 * member key, the community seq and a device string. The WebView client keeps server-host links in
 * the view, hands tel: links to the dialer when telephony exists, and sends other links to an
 * outside viewer. A JavaScript bridge named OfficetalkApp lets the page open a member profile.
 */
package com.evladex.officetalk.community;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.ViewUtil;

public class CommunityInfo extends BaseActivity {
	/**
	 * Extra keys CommunityActivity sets when opening this screen.
	 */
	public static final String INTENT_COMMUNITY_SEQ = "community_seq";
	public static final String INTENT_COMMUNITY_NAME = "community_name";
	private NaviWidget mNaviWidget;
	private String mCommunityName;
	private String mCommunitySeq;
	private LinearLayout mLoadingLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initialize(){
		mCommunitySeq = getIntent().getStringExtra(INTENT_COMMUNITY_SEQ);
		mCommunityName= getIntent().getStringExtra(INTENT_COMMUNITY_NAME);

		initializeNaviWidget();
		initializeBody();
	}
	
	private void initializeNaviWidget(){
		mNaviWidget = (NaviWidget) findViewById(R.id.navigationbar);
		mNaviWidget.setText(mCommunityName);
	}
	
	private void initializeBody(){
		LinearLayout llBody = (LinearLayout)this.findViewById(R.id.layout_body);
		LayoutInflater.from(this).inflate(R.layout.community_info, llBody);
		final WebView wv = (WebView) findViewById(R.id.communityinfo_content);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		
		initWebView(wv);
		loadCommunityInfoUrl(wv);
	}
	
	private void initWebView(WebView wv) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new JavaScriptBridge(), "OfficetalkApp");
		wv.setWebChromeClient(new InfoWebChromClient());
		wv.setWebViewClient(new InfoWebViewClient());
	}
	
	private String getDefaultServerURL() {
		
		String strURL = "";

		DisposablePreference dspLogin = new DisposablePreference(this, null);
		if(dspLogin.getCurrentWasHost() != null && dspLogin.getCurrentWasHost().length() > 0) {
			String strHttp = "http://";
			if(dspLogin.getCurrentWasHost().indexOf("://") > -1) {
				strHttp = "";
			}
			// 현재 설정된 WAS 서버 주소가 있으면 재사용
			if(dspLogin.getCurrentWasPort() != null && dspLogin.getCurrentWasPort().length() > 0) {
				strURL = strHttp+dspLogin.getCurrentWasHost() + ":" + dspLogin.getCurrentWasPort();
			} else {
				strURL = strHttp+dspLogin.getCurrentWasHost();
			}
		} else {		
			strURL = getString(R.string.was_url_default);
		}
		
		return strURL;
	}
	
	private void loadCommunityInfoUrl(WebView wv) {

		// The query carries key, communitySeq and device, giving base + path +
		// "?key=K&communitySeq=7&device=D"; the loading layout is shown right after loading starts
		// and hidden by the chrome client at 100 percent.
		String key = LocalDataReader.getMemberLocal(this).getKey();
		
		String url = getDefaultServerURL()
						+ getString(R.string.url_community_info) + "?"
						+ "key" + "=" + key + "&" + "communitySeq" + "=" + mCommunitySeq
						+"&"+"device"+"="+getString(R.string.hybrid_device);
		wv.loadUrl(url);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * Compares hosts only, ignoring case, scheme and port; a URL with no host, such as a mailto
	 * link, counts as external.
	 */
	private boolean isServerUrl(String url) {
		String serverHost = Uri.parse(getDefaultServerURL()).getHost();
		String host = Uri.parse(url).getHost();
		return serverHost != null && host != null && serverHost.equalsIgnoreCase(host);
	}
	
	private class InfoWebChromClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 로딩 완료 시 로딩 레이아웃 숨김
			if(newProgress == 100) {
				mLoadingLayout.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	private class InfoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView never navigates by itself, so each branch handles
			// the link. A tel: link does nothing on devices without telephony, and an external
			// link with no app to open it just shows the URL in a toast.
			if (url.startsWith("tel:")) {
				if(ViewUtil.checkTelephonyFeature(CommunityInfo.this)) {
					Intent i = new Intent(Intent.ACTION_CALL);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			} else if (isServerUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CommunityInfo.this, url, Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error description to the user, then leaves the default handling in place.
			Toast.makeText(CommunityInfo.this, description, Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);			
		}
	}
	
	private class JavaScriptBridge {
		
		public void native_Profile(String memberSeq) {
			// Takes the text after the last "=", so "memberSeq=42" yields 42, and opens
			// ProfileActivity for it in a new task.
			String userSeq = StringUtil.getLastDelimiterTailString(memberSeq, "=");
			Intent intent = new Intent(CommunityInfo.this, ProfileActivity.class);
			intent.putExtra("userseq", userSeq);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
