/*
 * Lists the kinds of feed and maps each one to a fixed string key, a numeric index and a localized
 * title. The instance toString and the static toString(int) give the same key for a constant and
 * its index.
 */
package com.evladex.officetalk.feeds.to;

import android.content.Context;

import com.evladex.officetalk.R;

public enum FeedType {
	INTERESTFEED,  		// 관심피드(myhome)
	PUBLICFEED, 		// 전사피드(company)
	COMMUNITYFEED,   	// 그룹피드
	USERFEED, 		// 사용자피드
	NOTICE,

	;// end of enum constants

	public static final int INDEX_INTERESTFEED = 0;
	public static final int INDEX_PUBLICFEED = 1;
	public static final int INDEX_COMMUNITYFEED = 2;
	public static final int INDEX_USERFEED = 3;
	public static final int INDEX_NOTICE = 4;

	@Override
	public String toString() {
		switch (this) {
			case INTERESTFEED:
				return "myhome";
			case PUBLICFEED:
				return "company";
			case COMMUNITYFEED:
				return "community";
			case USERFEED:
				return "user";
			case NOTICE:
				return "notice";
			default:
				return "unspecified";
		}
	}

	/**
	 * Reverse of getIndex: 0 to 4 give the same key as that constant's toString, e.g. 2 gives
	 * "community"; any other number gives null, not the "unspecified" of the instance method.
	 */
	public static String toString(int eIndex) {
		switch (eIndex) {
		case INDEX_INTERESTFEED:
			return "myhome";
		case INDEX_PUBLICFEED:
			return "company";
		case INDEX_COMMUNITYFEED:
			return "community";
		case INDEX_USERFEED:
			return "user";
		case INDEX_NOTICE:
			return "notice";
		default:
			return null;
		}
	}

	/**
	 * COMMUNITYFEED has no case here and falls to the default, so it gets an empty string instead
	 * of a resource title.
	 */
	public String getKoreaNaming(Context c) {
		switch (this) {
			case INTERESTFEED:
				return c.getString(R.string.activity_title_interest);
			case PUBLICFEED:
				return c.getString(R.string.activity_title_all_feed);
			case USERFEED:
				return c.getString(R.string.activity_title_profile);
			case NOTICE:
				return c.getString(R.string.activity_title_noty);
			default:
				return "";
		}
	}

	/**
	 * Every constant has a case, so -1 is not returned for the five current constants; a new
	 * constant needs a case here and in both toString methods.
	 */
	public int getIndex() {
		switch (this) {
			case INTERESTFEED:
				return INDEX_INTERESTFEED;
			case PUBLICFEED:
				return INDEX_PUBLICFEED;
			case COMMUNITYFEED:
				return INDEX_COMMUNITYFEED;
			case USERFEED:
				return INDEX_USERFEED;
			case NOTICE:
				return INDEX_NOTICE;
			default:
				return -1;
		}
	}
}
