package com.evladex.officetalk.common;

import android.app.Activity;
import android.os.Bundle;

import com.evladex.officetalk.R;

/**
 * Base of the app's screens. It sets the shared layout: the NaviWidget navigationbar over the
 * LinearLayout layout_body, into which each screen inflates its own body.
 */
public class BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base);
	}

	/**
	 * Closes the screen. Subclasses may override it.
	 */
	public void destroy() {
		finish();
	}
}
