/*
 * Pairs an int data type code with a member profile and a feed post, each set and read
 * independently through its own accessor.
 */
package com.evladex.officetalk.members.to;

import com.evladex.officetalk.feeds.to.FeedItemEntity;

public class UserProfileEntity {

    /**
     * The four type codes run from 0 to 3. Nothing in this class ties the code to which of the
     * profile or post fields is set.
     */
    public static final int DATATYPE_INFO = 0;
    public static final int DATATYPE_POST = 1;
    public static final int DATATYPE_MORE = 2;
    public static final int DATATYPE_POST_EMPTY = 3;

    public static final String MORE_STATUS_READY = "MORE";
    public static final String MORE_STATUS_ING = "MORING";

    /**
     * Starts at 0, which equals DATATYPE_INFO, until setDataType is called.
     */
    private int m_nDataType;
    private IndividualEntity m_objUserProfile;
    private FeedItemEntity m_objUserPost;

    public String mMoreStatus = "more";

    public void setDataType(int type) {
        m_nDataType = type;
    }

    public void setUserProfile(IndividualEntity profile) {
        m_objUserProfile = profile;
    }

    public void setUserPost(FeedItemEntity post) {
        m_objUserPost = post;
    }

    public int getDataType() {
        return m_nDataType;
    }

    public IndividualEntity getUserProfile() {
        return m_objUserProfile;
    }

    public FeedItemEntity getUserPost() {
        return m_objUserPost;
    }

}
