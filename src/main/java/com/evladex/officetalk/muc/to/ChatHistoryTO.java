/*
 * Collects a page of chat history items together with a result string and a has-next flag. Items
 * are appended in arrival order to a list created in the constructor, so the count is 0, never an
 * error, before any add.
 */
package com.evladex.officetalk.muc.to;

import java.util.ArrayList;

public class ChatHistoryTO {
    private String mResult;
    private String mHasNext;
    private ArrayList<ChatHistoryItem> mHistory;

    public ChatHistoryTO() {
        mHistory = new ArrayList<ChatHistoryItem>();
    }

    public int getCount() {
        return mHistory.size();
    }

    public void addChatHistoryItem(ChatHistoryItem item) {
        mHistory.add(item);
    }

    /**
     * Returns the live list, so any change a caller makes alters this object's contents.
     */
    public ArrayList<ChatHistoryItem> getChatHistoryItem() {
        return mHistory;
    }

    /**
     * Builds a new list by walking the stored list from last to first, leaving the stored list
     * untouched. For example, stored A,B,C returns C,B,A, and an empty history returns an empty
     * list, never null.
     */
    public ArrayList<ChatHistoryItem> getChatHistoryItemSort() {
        ArrayList<ChatHistoryItem> result = new ArrayList<ChatHistoryItem>();

        if (mHistory != null && mHistory.size() > 0) {
            for (int i = (mHistory.size() - 1); i >= 0; i--) {
                result.add(mHistory.get(i));
            }
            return result;
        } else {
            return result;
        }
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getHasNext() {
        return mHasNext;
    }

    public void setHasNext(String hasNext) {
        this.mHasNext = hasNext;
    }

}
