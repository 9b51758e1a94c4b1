/*
 * Carries a result code, hasNext text and a list of members filled by mLikeMemberParser.
 */
package com.evladex.officetalk.members.to;

import java.util.ArrayList;

public class MessageLikeMemberTO {

    private String result;
    private String hasNext;
    /**
     * Starts as an empty list. setMemberItems replaces the reference rather than copying it, so
     * the getter returns whatever list was last set.
     */
    private ArrayList<MemberListItemEntity> memberItems = new ArrayList<MemberListItemEntity>();

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getHasNext() {
        return hasNext;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public ArrayList<MemberListItemEntity> getMemberItems() {
        return memberItems;
    }

    public void setMemberItems(ArrayList<MemberListItemEntity> memberItems) {
        this.memberItems = memberItems;
    }
}
