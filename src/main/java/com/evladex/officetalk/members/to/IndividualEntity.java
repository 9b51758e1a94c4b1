/*
 * Holds one member's profile as filled by mMemberInfoParser: identity, contact and organisation
 * text, counts kept as the server's strings, a follow flag and an error code. Each field is set
 * and read through a plain setter and getter pair with no checks.
 */
package com.evladex.officetalk.members.to;

public class IndividualEntity {

    private String m_strBuddyType;
    /**
     * The buddy, post, follower and following counts are kept as text, so callers must parse them
     * before doing arithmetic. A key missing from the response leaves an empty string.
     */
    private String m_strBuddyCnt;
    private String m_strPostCnt;
    private String m_strName;
    private String m_strEmail;
    private String m_strDepartment;
    private String m_strJobTitle;
    private String m_strMobileNo;
    private String m_strUserImage;
    private String m_strUserID;
    private String m_strFollowers;
    private String m_strFollowing;
    /**
     * Stays false until setFollowCheck runs; the parser sets it to true only for a followFlag of
     * "1".
     */
    private boolean m_bFollowed = false;
    private String m_strUserSeq;
    /**
     * Starts at 100 and changes only through setErrorCode.
     */
    private int m_iErrorCode = 100;
    private String m_strSelfIntro;

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setEmail(String strEmail) {
        m_strEmail = strEmail;
    }

    public void setUserID(String strUserID) {
        m_strUserID = strUserID;
    }

    /**
     * setFollower and getFollower use the field m_strFollowers, and setPhoto and getPhoto use
     * m_strUserImage, so the accessor names differ from the field names.
     */
    public void setFollower(String strFollower) {
        m_strFollowers = strFollower;
    }

    public void setFollowing(String strFollowing) {
        m_strFollowing = strFollowing;
    }

    /**
     * Receives the userImage value from the response.
     */
    public void setPhoto(String strUserImage) {
        m_strUserImage = strUserImage;
    }

    public void setFollowCheck(boolean bFollowed) {
        m_bFollowed = bFollowed;
    }

    public void setUserSeq(String strUserSeq) {
        m_strUserSeq = strUserSeq;
    }

    public void setDepartment(String strDepartment) {
        m_strDepartment = strDepartment;
    }

    public void setJobTitle(String strJobTitle) {
        m_strJobTitle = strJobTitle;
    }

    public void setMobileNo(String strMobileNo) {
        m_strMobileNo = strMobileNo;
    }

    public void setBuddyType(String strBuddyType) {
        m_strBuddyType = strBuddyType;
    }

    public void setBuddyCnt(String strBuddyCnt) {
        m_strBuddyCnt = strBuddyCnt;
    }

    public void setPostCnt(String strPostCnt) {
        m_strPostCnt = strPostCnt;
    }

    public void setErrorCode(int iErrorCode) {
        m_iErrorCode = iErrorCode;
    }

    public void setSelfIntro(String intro) {
        m_strSelfIntro = intro;
    }

    public String getName() {
        return m_strName;
    }

    public String getEmail() {
        return m_strEmail;
    }

    public String getUserID() {
        return m_strUserID;
    }

    public String getPhoto() {
        return m_strUserImage;
    }

    public String getFollower() {
        return m_strFollowers;
    }

    public String getFollowing() {
        return m_strFollowing;
    }

    public boolean getFollowCheck() {
        return m_bFollowed;
    }

    public String getUserSeq() {
        return m_strUserSeq;
    }

    public String getDepartment() {
        return m_strDepartment;
    }

    public String getJobTitle() {
        return m_strJobTitle;
    }

    public String getMobileNo() {
        return m_strMobileNo;
    }

    public String getBuddyType() {
        return m_strBuddyType;
    }

    public String getBuddyCnt() {
        return m_strBuddyCnt;
    }

    public String getPostCnt() {
        return m_strPostCnt;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }

    public String getSelfIntro() {
        return m_strSelfIntro;
    }

}
