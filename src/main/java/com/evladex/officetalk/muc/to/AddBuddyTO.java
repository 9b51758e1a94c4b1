/*
 * Holds the outcome of adding members to a chat: a result string and a list of member items. Both
 * are stored and returned as given, with no checks or copies.
 */
package com.evladex.officetalk.muc.to;

import java.util.ArrayList;

public class AddBuddyTO {
    private String mResult;
    private ArrayList<ChatMemberItem> mChatMembers;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public ArrayList<ChatMemberItem> getChatMembers() {
        return mChatMembers;
    }

    public void setChatMembers(ArrayList<ChatMemberItem> chatMembers) {
        this.mChatMembers = chatMembers;
    }
}
