package com.evladex.officetalk.server.base;

import android.content.Context;

import com.evladex.officetalk.R;
import com.evladex.officetalk.util.DisposablePreference;

/**
 * Base of the models that call the WAS server; subclasses set mContext.
 */
public class ServerModel {

	protected Context mContext;

	/**
	 * "http://" + stored WAS host [+ ":" + port], or R.string.was_url_default when no host is stored.
	 */
	protected String getDefaultServerURL() {
		DisposablePreference dp = new DisposablePreference(mContext, null);
		String strResultURL = "";

		if (dp.getCurrentWasHost() != null && dp.getCurrentWasHost().length() > 0) {
			String strHttp = "http://";
			if (dp.getCurrentWasHost().indexOf("://") > -1) {
				strHttp = "";
			}

			if (dp.getCurrentWasPort() != null && dp.getCurrentWasPort().length() > 0) {
				strResultURL = strHttp + dp.getCurrentWasHost() + ":" + dp.getCurrentWasPort();
			} else {
				strResultURL = strHttp + dp.getCurrentWasHost();
			}
		} else {
			strResultURL = mContext.getString(R.string.was_url_default);
		}

		return strResultURL;
	}
}
