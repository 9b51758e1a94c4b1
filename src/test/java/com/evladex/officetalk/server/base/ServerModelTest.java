package com.evladex.officetalk.server.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evladex.officetalk.R;
import com.evladex.officetalk.util.DisposablePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerModelTest {

	@Test
	public void urlIsTheStoredHostAndPortElseTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		ServerModel model = new ServerModel();
		// The model is built with the no-argument constructor, so the test hands it the Context
		// through this field before asking for the URL.
		model.mContext = context;
		assertEquals(context.getString(R.string.was_url_default), model.getDefaultServerURL());

		DisposablePreference dp = new DisposablePreference(context, null);
		dp.setCurrentWasHost("was.example");
		dp.setCurrentWasPort("8080");
		assertEquals("http://was.example:8080", model.getDefaultServerURL());
	}
}
