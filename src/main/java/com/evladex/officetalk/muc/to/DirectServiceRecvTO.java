/*
 * Holds one pushed message; setters fill the fields one at a time and getters return them with no
 * conversion or checks.
 */
package com.evladex.officetalk.muc.to;

/**
 * One pushed message: type, subtype, value, text, receive time and, for chat, presence and
 * confirm, its chat info. All stay null until set.
 */
public class DirectServiceRecvTO {
    /**
     * Type and subtype are plain strings, and nothing here checks them against a fixed set of
     * values.
     */
    private String mType;
    private String mSubType;
    private String mValue;
    private String mMessage;
    private String mRecvTime;
    /**
     * Readers check this for null before using it, because pushes of other types leave it unset.
     */
    private DirectServiceRecvChatInfoItem mChatInfo;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getRecvTime() {
        return mRecvTime;
    }

    public void setRecvTime(String recvTime) {
        mRecvTime = recvTime;
    }

    public DirectServiceRecvChatInfoItem getChatInfo() {
        return mChatInfo;
    }

    public void setChatInfo(DirectServiceRecvChatInfoItem chatInfo) {
        mChatInfo = chatInfo;
    }
}
