/*
 * Plain holder for one alarm history record. Every field is a String that starts as null and is
 * set and read through accessors that do no validation, so any parsing or checking is left to the
 * code that fills or reads it.
 */
package com.evladex.officetalk.alarm.to;

public class AlarmHistoryEntity {
    /**
     * Two fixed time display values; nothing in this class checks setTimeDisplayType against them,
     * so it accepts any string.
     */
    public static final String TIME_TYPE_NORMAL = "normal";
    public static final String TIME_TYPE_SOCIAL = "social";
    
    private String mTimeDisplayType;
    /**
     * Confirm flag stored as text; this class does not interpret it.
     */
    private String mAlarmConfirm;
    private String mAlarmCreateTime;
    private String mAlarmHistorySeq;
    private String mAuthorSeq;
    private String mCommunitySeq;
    /**
     * Can be null; AlarmHelper replaces a null name with an empty string before it shows the name
     * or passes it to the feed screen.
     */
    private String mCommunityName;
    /**
     * Sender's seq; AlarmHelper sends it as userseq when a buddy request or response alarm opens a
     * profile.
     */
    private String mFromUserSeq;
    private String mFromUserFullPath;
    private String mMsgText;
    /**
     * AlarmHelper.onAlarmItemSelected matches this value exactly, for example msg_reply or
     * group_invite, to choose what a tap does.
     */
    private String mMsgType;
    private String mToUserSeq;
    private String mToUserName;
    private String mFromUserName;
    private String mAuthorUserName;
    /**
     * Its meaning depends on the message type: AlarmHelper uses it as the message id for msg types
     * and as the community seq for invite and accept types.
     */
    private String mTypeValue;
    private String mFromUserJobTitle;

    public String getAlarmConfirm() {
        return mAlarmConfirm;
    }
    public void setAlarmConfirm(String alarmConfirm) {
        this.mAlarmConfirm = alarmConfirm;
    }
    public String getAlarmCreateTime() {
        return mAlarmCreateTime;
    }
    public void setAlarmCreateTime(String alarmCreateTime) {
        this.mAlarmCreateTime = alarmCreateTime;
    }
    public String getAlarmHistorySeq() {
        return mAlarmHistorySeq;
    }
    public void setAlarmHistorySeq(String alarmHistorySeq) {
        this.mAlarmHistorySeq = alarmHistorySeq;
    }
    public String getAuthorSeq() {
        return mAuthorSeq;
    }
    public void setAuthorSeq(String authorSeq) {
        this.mAuthorSeq = authorSeq;
    }
    public String getCommunitySeq() {
        return mCommunitySeq;
    }
    public void setCommunitySeq(String communitySeq) {
        this.mCommunitySeq = communitySeq;
    }
    public String getCommunityName() {
        return mCommunityName;
    }
    public void setCommunityName(String communityName) {
        this.mCommunityName = communityName;
    }
    public String getFromUserSeq() {
        return mFromUserSeq;
    }
    public void setFromUserSeq(String fromUserSeq) {
        this.mFromUserSeq = fromUserSeq;
    }
    public String getFromUserFullPath() {
        return mFromUserFullPath;
    }
    public void setFromUserFullPath(String fromUserFullPath) {
        this.mFromUserFullPath = fromUserFullPath;
    }
    public String getMsgText() {
        return mMsgText;
    }
    public void setMsgText(String msgText) {
        this.mMsgText = msgText;
    }
    public String getMsgType() {
        return mMsgType;
    }
    public void setMsgType(String msgType) {
        this.mMsgType = msgType;
    }
    public String getToUserSeq() {
        return mToUserSeq;
    }
    public void setToUserSeq(String toUserSeq) {
        this.mToUserSeq = toUserSeq;
    }
    public String getTypeValue() {
        return mTypeValue;
    }
    public void setTypeValue(String typeValue) {
        this.mTypeValue = typeValue;
    }
    public String getToUserName() {
        return mToUserName;
    }
    /**
     * The parameter names shadow the fields, so the this. prefix is what makes this setter and the
     * three that follow store the value in the field.
     */
    public void setToUserName(String mToUserName) {
        this.mToUserName = mToUserName;
    }
    public String getFromUserName() {
        return mFromUserName;
    }
    public void setFromUserName(String mFromUserName) {
        this.mFromUserName = mFromUserName;
    }
    public String getAuthorUserName() {
        return mAuthorUserName;
    }
    public void setAuthorUserName(String mAuthorUserName) {
        this.mAuthorUserName = mAuthorUserName;
    }
    public String getFromUserJobTitle() {
        return mFromUserJobTitle;
    }
    public void setFromUserJobTitle(String mFromUserJobTitle) {
        this.mFromUserJobTitle = mFromUserJobTitle;
    }
    public String getTimeDisplayType() {
        return mTimeDisplayType;
    }
    public void setTimeDisplayType(String timeDisplayType) {
        this.mTimeDisplayType = timeDisplayType;
    }

}
