/*
 * Describes one chat room in a list. It holds the buddy's name and sequence, the last message with
 * its id and two times, the room sequence, a combined name, an image, a participant name and
 * count, and a join flag. All of these are strings stored as given with no checks, and each stays
 * null until its setter runs.
 */
package com.evladex.officetalk.muc.to;

public class ChatListItem {
    private String mBuddyName;
    private String mBuddySeq;
    /**
     * Two time strings are kept: a creation time and a separate display time. Nothing here derives
     * one from the other, so each must be set on its own.
     */
    private String mCreateTime;
    private String mMessageId;
    private String mMessage;
    private String mRoomSeq;
    private String mCombineName;
    private String mUserImage;
    private String mParticipantName;
    /**
     * The participant count is text, not a number, and must be parsed before any arithmetic.
     */
    private String mParticipantCount;
    private String mDisplayTime;
    /**
     * Named JoinOK here, while ChatListCItem uses JoinOk, so accessor names differ between the two
     * classes.
     */
    private String mJoinOK;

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

    public String getDisplayTime() {
        return mDisplayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.mDisplayTime = displayTime;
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

    public String getParticipantName() {
        return mParticipantName;
    }

    public void setParticipantName(String participantName) {
        mParticipantName = participantName;
    }

    public String getParticipantCount() {
        return mParticipantCount;
    }

    public void setParticipantCount(String participantCount) {
        mParticipantCount = participantCount;
    }

    public String getJoinOK() {
        return mJoinOK;
    }

    public void setJoinOK(String joinOK) {
        mJoinOK = joinOK;
    }



}
