package com.evladex.officetalk.muc.to;

/**
 * Two int counts that default to 0 until set. The setters take any int, including negatives.
 */
public class ChatListNewCountTO {
    private int mNewMessageCount;
    private int mNewMessageMemberCount;

    public int getNewMessageCount() {
        return mNewMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.mNewMessageCount = newMessageCount;
    }

    public int getNewMessageMemberCount() {
        return mNewMessageMemberCount;
    }

    public void setNewMessageMemberCount(int newMessageMemberCount) {
        this.mNewMessageMemberCount = newMessageMemberCount;
    }
}
