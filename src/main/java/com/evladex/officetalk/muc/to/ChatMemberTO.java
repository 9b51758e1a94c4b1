/*
 * Collects the members of a chat together with a result string. The member list is built in the
 * constructor, so getCount is 0, not an error, before any add.
 */
package com.evladex.officetalk.muc.to;

import java.util.ArrayList;

public class ChatMemberTO {
    private String mResult;
    private ArrayList<ChatMemberItem> mMemberList;

    public ChatMemberTO() {
        mMemberList = new ArrayList<ChatMemberItem>();
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public int getCount() {
        return mMemberList.size();
    }

    public void addMemberItem(ChatMemberItem item) {
        mMemberList.add(item);
    }

    /**
     * Returns the live list, so edits by callers change this object's members.
     */
    public ArrayList<ChatMemberItem> getMemberItemList() {
        return mMemberList;
    }
}
