/*
 * Describes one member of a chat room: room and member sequences, name, image, job title and join
 * time, all strings. It implements Serializable, and since every field is a String, the whole item
 * can be serialized.
 */
package com.evladex.officetalk.muc.to;

import java.io.Serializable;

public class ChatMemberItem implements Serializable {
    /**
     * Links the member to a room by sequence. AddBuddyTO and ChatMemberTO both carry lists of
     * these items.
     */
    private String mRoomSeq;
    private String mMemberSeq;
    private String mMemberName;
    private String mMemberImage;
    private String mJobTitle;
    private String mJoinTime;

    public String getRoomSeq() {
        return mRoomSeq;
    }

    public void setRoomSeq(String roomSeq) {
        this.mRoomSeq = roomSeq;
    }

    public String getMemberSeq() {
        return mMemberSeq;
    }

    public void setMemberSeq(String memberSeq) {
        this.mMemberSeq = memberSeq;
    }

    public String getMemberName() {
        return mMemberName;
    }

    public void setMemberName(String memberName) {
        this.mMemberName = memberName;
    }

    public String getMemberImage() {
        return mMemberImage;
    }

    public void setMemberImage(String memberImage) {
        this.mMemberImage = memberImage;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.mJobTitle = jobTitle;
    }

    public String getJoinTime() {
        return mJoinTime;
    }

    public void setJoinTime(String joinTime) {
        this.mJoinTime = joinTime;
    }
}
