/*
 * Gathers chat list entries together with a result string. The list is created in the constructor,
 * so getCount returns 0 rather than failing before any add.
 */
package com.evladex.officetalk.muc.to;

import java.util.ArrayList;

public class ChatListSTO {
    private String mResult;
    private ArrayList<ChatListSItem> mChatList;

    public ChatListSTO() {
        mChatList = new ArrayList<ChatListSItem>();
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

    public void addChatItem(ChatListSItem item) {
        mChatList.add(item);
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show up in this object.
     */
    public ArrayList<ChatListSItem> getChatItemList() {
        return mChatList;
    }
}
