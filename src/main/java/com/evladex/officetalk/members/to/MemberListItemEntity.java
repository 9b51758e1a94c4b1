/*
 * Holds one member row as built by getMemberItem: the values copied from the response plus a
 * derived group label. Fields are plain strings with matching setters and getters, along with an
 * error code that starts at 100.
 */
package com.evladex.officetalk.members.to;

public class MemberListItemEntity {

    /**
     * getMemberItem sets this to "buddyaccept" for buddy type "res", and otherwise to the text of
     * HangulUtil's result for the name.
     */
    private String m_strGroup;
    private String m_strEmail;
    private String m_strUserID;
    private String m_strName;
    private String m_strUserPhotoURL;
    private String m_strDepartment;
    private String m_strJobTitle;
    private String m_strBuddyType;
    private String m_strUserSeq;
    private int m_iErrorCode = 100;
    private String m_strSelfIntro;

    /**
     * Leaves every string field null and the error code at 100 until setters fill them.
     */
    public MemberListItemEntity() {
    }

    /**
     * Sets only group, email, ID, name and photo; department, job title, buddy type, sequence and
     * self-introduction stay null.
     */
    public MemberListItemEntity(String group, String email, String userId, String name, String photo) {
        m_strGroup = group;
        m_strEmail = email;
        m_strUserID = userId;
        m_strName = name;
        m_strUserPhotoURL = photo;
    }

    public String getGroup() {
        return m_strGroup;
    }

    public String getEmail() {
        return m_strEmail;
    }

    public String getUserID() {
        return m_strUserID;
    }

    public String getUserSeq() {
        return m_strUserSeq;
    }

    public String getName() {
        return m_strName;
    }

    /**
     * The photo accessors read and write m_strUserPhotoURL, which getMemberItem fills from
     * userImage.
     */
    public String getPhoto() {
        return m_strUserPhotoURL;
    }

    public String getDepartment() {
        return m_strDepartment;
    }

    public String getJobTitle() {
        return m_strJobTitle;
    }

    public String getBuddyType() {
        return m_strBuddyType;
    }

    public String getSelfIntro() {
        return m_strSelfIntro;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }

    public void setGroup(String group) {
        m_strGroup = group;
    }

    public void setEmail(String email) {
        m_strEmail = email;
    }

    public void setUserID(String userid) {
        m_strUserID = userid;
    }

    public void setUserSeq(String userSeq) {
        m_strUserSeq = userSeq;
    }

    public void setName(String name) {
        m_strName = name;
    }

    public void setPhoto(String photo) {
        m_strUserPhotoURL = photo;
    }

    public void setDepartment(String department) {
        m_strDepartment = department;
    }

    public void setJobTitle(String jobtitle) {
        m_strJobTitle = jobtitle;
    }

    public void setBuddyType(String buddytype) {
        m_strBuddyType = buddytype;
    }

    public void setSelfIntro(String selfIntro) {
        m_strSelfIntro = selfIntro;
    }

    public void setErrorCode(int iErrorCode) {
        m_iErrorCode = iErrorCode;
    }
}
