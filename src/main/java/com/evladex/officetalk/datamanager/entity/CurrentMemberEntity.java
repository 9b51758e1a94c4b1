/*
 * Holds the values that describe the current member's login and session: credentials, an
 * auto-login flag, a user sequence, a buddy count, protocol and app version details, an upgrade
 * notice and an auth type. Each field is written and read through its own plain accessor. Nothing
 * validates the values or links one field to another, so callers choose which fields to fill and
 * in what order. Values that look numeric, such as the sequence and the buddy count, are kept as
 * strings.
 */
package com.evladex.officetalk.datamanager.entity;

public class CurrentMemberEntity  {

    /**
     * Intended values for the auto-login field; setAutoLogin accepts any string, so nothing limits
     * the field to these two.
     */
    public static final String FLAG_AUTO_LOGIN_YES = "Y";
    public static final String FLAG_AUTO_LOGIN_NO = "N";

    private String m_strKey;
    private String m_strEmail;
    private String m_strPassword;
    /**
     * Starts at 100 and keeps that value until setErrorCode replaces it, so an entity from either
     * constructor reports 100 at first.
     */
    private int m_iErrorCode = 100;
    private String m_strAutoLogin;
    private String m_strUserSeq;
    private String m_strBuddyCount;
    private String m_strProtocalVersion;
    private String m_strResource;
    private String m_strAppVersion;
    private String m_strAppUpgrade;
    private String m_strAppUpgradeMessage;
    private String m_strAuthType;

    public CurrentMemberEntity() {

    }

    /**
     * Fills only key and email, through their setters; every other string field stays null.
     */
    public  CurrentMemberEntity(String key, String email) {
        this.setKey(key);
        this.setEmail(email);
    }

    public void setKey(String _key) {
        this.m_strKey = _key;
    }

    public void setEmail(String _email) {
        this.m_strEmail = _email;
    }

    /**
     * Stored as passed and returned unchanged by getPassword.
     */
    public void setPassword(String _password) {
        this.m_strPassword = _password;
    }

    public void setErrorCode(int _errorCode) {
        this.m_iErrorCode = _errorCode;
    }

    public void setAutoLogin(String _autologin) {
        this.m_strAutoLogin = _autologin;
    }

    public void setUserSeq(String _userseq) {
        this.m_strUserSeq = _userseq;
    }

    public void setBuddyCount(String _count) {
        this.m_strBuddyCount = _count;
    }

    public void setProtocalVersion(String _version) {
        this.m_strProtocalVersion = _version;
    }

    public void setResource(String _resource) {
        this.m_strResource = _resource;
    }

    public void setAppVersion(String appVersion) {
        this.m_strAppVersion = appVersion;
    }

    public void setAppUpgrade(String appUpgrade) {
        this.m_strAppUpgrade = appUpgrade;
    }

    public void setAppUpgradeMessage(String appUpgradeMessage) {
        this.m_strAppUpgradeMessage = appUpgradeMessage;
    }

    public void setAuthType(String authType){
    	this.m_strAuthType = authType;
    }
    
    public String getKey() {
        return m_strKey;
    }

    public String getEmail() {
        return m_strEmail;
    }

    public String getPassword() {
        return m_strPassword;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }

    public String getAutoLogin() {
        return m_strAutoLogin;
    }

    public String getUserSeq() {
        return m_strUserSeq;
    }

    public String getBuddyCount() {
        return m_strBuddyCount;
    }

    public String getProtocalVersion() {
        return m_strProtocalVersion;
    }

    public String getResource() {
        return m_strResource;
    }

    public String getAppVersion() {
        return m_strAppVersion;
    }

    public String getAppUpgrade() {
        return m_strAppUpgrade;
    }
    public String getAppUpgradeMessage() {
        return m_strAppUpgradeMessage;
    }

    public String getAuthType(){
    	return m_strAuthType;
    }
}
