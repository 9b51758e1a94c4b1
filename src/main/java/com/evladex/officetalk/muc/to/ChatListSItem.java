/*
 * Describes one chat list entry: the buddy's name and sequence, the last message with its id and
 * creation time, the room sequence, a combined name, an image, member names and count, a join
 * flag, and an attachment id and name. Every value is a string stored as given with no checks, and
 * each is null until its setter runs.
 */
package com.evladex.officetalk.muc.to;

public class ChatListSItem {
    private String mBuddyName;
    private String mBuddySeq;
    private String mCreateTime;
    private String mMessageId;
    private String mMessage;
    private String mRoomSeq;
    private String mCombineName;
    private String mUserImage;
    /**
     * Member names are held as a single string, not a list. Any splitting into individual names is
     * left to callers.
     */
    private String mMemberNames;
    /**
     * The member count is text, not a number. Parsing null, empty or non-numeric values with
     * Integer.parseInt throws NumberFormatException.
     */
    private String mMemberCount;
    /**
     * Uses the JoinOK spelling, as ChatListItem does, unlike ChatListCItem's JoinOk.
     */
    private String mJoinOK;
    /**
     * Attachment id and name are independent of the message fields, and nothing here requires them
     * to be set together.
     */
    private String mAttId;
    private String mAttName;

    public String getBuddyName() {
        return mBuddyName;
    }

    public void setBuddyName(String buddyName) {
        this.mBuddyName = buddyName;
    }

    public String getBuddySeq() {
        return mBuddySeq;
    }

    public void setBuddySeq(String buddySeq) {
        mBuddySeq = buddySeq;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getRoomSeq() {
        return mRoomSeq;
    }

    public void setRoomSeq(String roomSeq) {
        this.mRoomSeq = roomSeq;
    }

    public String getCombineName() {
        return mCombineName;
    }

    public void setCombineName(String combineName) {
        this.mCombineName = combineName;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public void setUserImage(String userImage) {
        this.mUserImage = userImage;
    }

    public String getMemberNames() {
        return mMemberNames;
    }

    public void setMemberNames(String memberNames) {
        mMemberNames = memberNames;
    }

    public String getMemberCount() {
        return mMemberCount;
    }

    public void setMemberCount(String memberCount) {
        mMemberCount = memberCount;
    }

    public String getJoinOK() {
        return mJoinOK;
    }

    public void setJoinOK(String joinOK) {
        mJoinOK = joinOK;
    }

    public String getAttId() {
        return mAttId;
    }

    public void setAttId(String attId) {
        mAttId = attId;
    }

    public String getAttName() {
        return mAttName;
    }

    public void setAttName(String attName) {
        mAttName = attName;
    }
}
