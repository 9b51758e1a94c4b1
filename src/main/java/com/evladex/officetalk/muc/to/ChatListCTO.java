/*
 * Gathers chat list entries together with a result string. The list exists from construction, so
 * getCount returns 0 rather than failing before any add.
 */
package com.evladex.officetalk.muc.to;

import java.util.ArrayList;

public class ChatListCTO {
    private String mResult;
    private ArrayList<ChatListCItem> mChatList;

    public ChatListCTO() {
        mChatList = new ArrayList<ChatListCItem>();
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public int getCount() {
        return mChatList.size();
    }

    public void addChatItem(ChatListCItem item) {
        mChatList.add(item);
    }

    /**
     * Returns the live list, so a caller that changes it changes this object.
     */
    public ArrayList<ChatListCItem> getChatItemList() {
        return mChatList;
    }

}
