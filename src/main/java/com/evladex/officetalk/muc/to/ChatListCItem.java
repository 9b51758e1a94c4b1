/*
 * Describes one entry in a chat list: chat id and type, the buddy's names and image, the last
 * message and its time, a join flag, a message id, and member and new-message counts. Every value,
 * counts included, is a string that is null until set, so callers must parse numbers themselves.
 */
package com.evladex.officetalk.muc.to;

public class ChatListCItem {
    /**
     * Kept as a string here, while ChatHistoryItem keeps its CID as an int.
     */
    private String mCID;
    private String mChatType;
    private String mChatSeq;
    private String mBuddyName;
    private String mBuddyCombineName;
    private String mBuddyImage;
    private String mLastChatMessage;
    private String mLastChatTime;
    /**
     * The join flag is a free-form string, and no values are enforced here.
     */
    private String mJoinOk;
    private String mMessageId;
    /**
     * Both counts are stored as text. Parsing them with Integer.parseInt throws
     * NumberFormatException on null, empty or non-numeric values.
     */
    private String mMemberCount;
    private String mNewMessageCount;

    public String getCID() {
        return mCID;
    }

    public void setCID(String mCID) {
        this.mCID = mCID;
    }

    public String getChatType() {
        return mChatType;
    }

    public void setChatType(String mChatType) {
        this.mChatType = mChatType;
    }

    public String getChatSeq() {
        return mChatSeq;
    }

    public void setChatSeq(String mChatSeq) {
        this.mChatSeq = mChatSeq;
    }

    public String getBuddyName() {
        return mBuddyName;
    }

    public void setBuddyName(String mBuddyName) {
        this.mBuddyName = mBuddyName;
    }

    public String getBuddyCombineName() {
        return mBuddyCombineName;
    }

    /**
     * The parameter is spelled differently from the field, but the value goes into
     * mBuddyCombineName.
     */
    public void setBuddyCombineName(String mBuddyCompineName) {
        this.mBuddyCombineName = mBuddyCompineName;
    }

    public String getBuddyImage() {
        return mBuddyImage;
    }

    public void setBuddyImage(String mBuddyImage) {
        this.mBuddyImage = mBuddyImage;
    }

    public String getLastChatMessage() {
        return mLastChatMessage;
    }

    public void setLastChatMessage(String mLastChatMessage) {
        this.mLastChatMessage = mLastChatMessage;
    }

    public String getLastChatTime() {
        return mLastChatTime;
    }

    public void setLastChatTime(String mLastChatTime) {
        this.mLastChatTime = mLastChatTime;
    }

    public String getJoinOk() {
        return mJoinOk;
    }

    public void setJoinOk(String mJoinOk) {
        this.mJoinOk = mJoinOk;
    }

    public String getMessageId() {
        return mMessageId;
    }

    /**
     * Despite the parameter's spelling, the value is stored in mMessageId and returned by
     * getMessageId.
     */
    public void setMessageId(String mMassageId) {
        this.mMessageId = mMassageId;
    }

    public String getMemberCount() {
        return mMemberCount;
    }

    public void setMemberCount(String mMemberCount) {
        this.mMemberCount = mMemberCount;
    }

    public String getNewMessageCount() {
        return mNewMessageCount;
    }

    public void setNewMessageCount(String mNewMessageCount) {
        this.mNewMessageCount = mNewMessageCount;
    }
}
