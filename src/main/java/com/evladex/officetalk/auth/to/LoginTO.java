/*
 * Holds the login response fields as strings. AuthParser.mLoginParser fills it from JSON, while
 * AuthServerModel creates one carrying only a result code when input is invalid or the request
 * fails.
 */
package com.evladex.officetalk.auth.to;

public class LoginTO {
	/**
	 * Result code; the other fields stay null unless the parser saw "100" here.
	 */
	private String mResult;
	private String mSyncKey;
	private String mBuddyReqCount;
	private String mServiceUserSeq;
	/**
	 * Filled from the JSON key "protocolVersion".
	 */
	private String mProtocalVersion;
	/**
	 * Null when the response omits appVersion; mAuthType behaves the same.
	 */
	private String mAppVersion;
	private String mAppUpgrade;
	/**
	 * Set only when mAppUpgrade is not "0".
	 */
	private String mAppUpgradeMsg;
	private String mAuthType;
	
	public String getResult() {
		return mResult;
	}
	public void setResult(String Result) {
		this.mResult = Result;
	}
	public String getSyncKey() {
		return mSyncKey;
	}
	public void setSyncKey(String syncKey) {
		this.mSyncKey = syncKey;
	}
	public String getBuddyReqCount() {
		return mBuddyReqCount;
	}
	public void setBuddyReqCount(String buddyReqCount) {
		this.mBuddyReqCount = buddyReqCount;
	}
	public String getServiceUserSeq() {
		return mServiceUserSeq;
	}
	public void setServiceUserSeq(String serviceUserSeq) {
		this.mServiceUserSeq = serviceUserSeq;
	}
	public String getProtocalVersion() {
		return mProtocalVersion;
	}
	public void setProtocalVersion(String protocalVersion) {
		this.mProtocalVersion = protocalVersion;
	}
	public String getAppVersion() {
		return mAppVersion;
	}
	public void setAppVersion(String appVersion) {
		this.mAppVersion = appVersion;
	}
	public String getAppUpgrade() {
		return mAppUpgrade;
	}
	public void setAppUpgrade(String appUpgrade) {
		this.mAppUpgrade = appUpgrade;
	}
	public String getAppUpgradeMsg() {
		return mAppUpgradeMsg;
	}
	public void setAppUpgradeMsg(String appUpgradeMsg) {
		this.mAppUpgradeMsg = appUpgradeMsg;
	}
	public String getAuthType() {
		return mAuthType;
	}
	public void setAuthType(String authType) {
		this.mAuthType = authType;
	}
	
}
