/*
 * Describes one message in a chat history: who sent it, its text and type, and its times. For
 * attachments it also holds the ids, names, local and thumbnail paths, and upload progress. Every
 * field is a plain value behind an accessor pair, and nothing validates the values or links one
 * field to another. The upload counters start at zero, so a new item shows no progress until they
 * are set.
 */
package com.evladex.officetalk.muc.to;

public class ChatHistoryItem {
    /**
     * Read-flag values for setReaded. They are strings, so compare them with equals, not ==.
     */
    public static final String MESSAGE_UNREAD = "0";
    public static final String MESSAGE_READ = "1";

    /**
     * Kept as an int here, while ChatListCItem keeps its CID as a string. It is 0 until setCID is
     * called.
     */
    private int mCID;
    private String mMessageId;
    private String mSendUserName;
    private String mSendUserSeq;
    private String mMessage;
    private String mMessageType;
    private String mDisplayTime;
    private String mCreatedTime;
    private String mUserImage;
    private String mClientAttPath;
    private String mThumnailPath;

    // file 전송 경래
    private String mAttId;
    private String mAttName;
    private String mCmid;
    /**
     * Send state and read flag are free-form strings, and neither setter checks them against any
     * set of allowed values.
     */
    private String mSendState;
    private String mReaded;
    /**
     * Upload total and current progress both default to 0. Nothing keeps progress at or below the
     * total, and neither value is checked for being negative.
     */
    private int mUploadMax = 0;
    private int mUploadProgress = 0;

    public int getCID() {
        return mCID;
    }

    public void setCID(int mCID) {
        this.mCID = mCID;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String mMessageId) {
        this.mMessageId = mMessageId;
    }

    public String getSendUserName() {
        return mSendUserName;
    }

    public void setSendUserName(String mSendUserName) {
        this.mSendUserName = mSendUserName;
    }

    public String getSendUserSeq() {
        return mSendUserSeq;
    }

    public void setSendUserSeq(String mSendUserSeq) {
        this.mSendUserSeq = mSendUserSeq;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(String mMessageType) {
        this.mMessageType = mMessageType;
    }

    public String getDisplayTime() {
        return mDisplayTime;
    }

    public void setDisplayTime(String mDisplayTime) {
        this.mDisplayTime = mDisplayTime;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(String mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public void setUserImage(String mUserImage) {
        this.mUserImage = mUserImage;
    }

    public String getAttId() {
        return mAttId;
    }

    public void setAttId(String mAttId) {
        this.mAttId = mAttId;
    }

    public String getAttName() {
        return mAttName;
    }

    public void setAttName(String mAttName) {
        this.mAttName = mAttName;
    }

    /**
     * Stores the value exactly as passed. A later setUploadProgress call is not limited by this
     * value.
     */
    public void setUploadMax(int max) {
        mUploadMax = max;
    }

    public int getUploadMax() {
        return mUploadMax;
    }

    public void setUploadProgress(int progress) {
        mUploadProgress = progress;
    }

    public int getUploadProgress() {
        return mUploadProgress;
    }

    public String getCmid() {
        return mCmid;
    }

    public void setCmid(String cmid) {
        this.mCmid = cmid;
    }

    public void setSendState(String sendState) {
        mSendState = sendState;
    }

    public String getSendState() {
        return mSendState;
    }

    public String getClientAttPath() {
        return mClientAttPath;
    }

    public void setClientAttPath(String path) {
        mClientAttPath = path;
    }

    public String getThumnailPath() {
        return mThumnailPath;
    }

    public void setThumnailPath(String path) {
        mThumnailPath = path;
    }

    /**
     * Returns null until setReaded runs. Calling MESSAGE_READ.equals(getReaded()) avoids a
     * NullPointerException in that case.
     */
    public String getReaded() {
        return mReaded;
    }

    public void setReaded(String readed) {
        mReaded = readed;
    }
}
