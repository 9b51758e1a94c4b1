/*
 * Carries one member change response: the result code, the revision and hasNext text, and lists of
 * members to insert and delete. mMemberParser fills at most one of the two lists per response.
 */
package com.evladex.officetalk.members.to;

import java.util.ArrayList;

public class MemberTO {

    private String mResult;
    private String mHasNext;

    private String mRevision;

    /**
     * Both lists are created with the object and returned directly by their getters. They are
     * never null, and changes made by callers show up here.
     */
    private ArrayList<MemberListItemEntity> mInsertMemberAL = new ArrayList<MemberListItemEntity>();

    private ArrayList<MemberListItemEntity> mDeleteMemberAL = new ArrayList<MemberListItemEntity>();

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getHasNext() {
        return mHasNext;
    }

    public void setHasNext(String hasNext) {
        mHasNext = hasNext;
    }

    public String getRevision() {
        return mRevision;
    }

    public void setRevision(String revision) {
        mRevision = revision;
    }

    public void addInsertMember(MemberListItemEntity item) {
        mInsertMemberAL.add(item);
    }

    public ArrayList<MemberListItemEntity> getInsertMemberAL() {
        return mInsertMemberAL;
    }

    public void addDeleteMember(MemberListItemEntity item) {
        mDeleteMemberAL.add(item);
    }

    public ArrayList<MemberListItemEntity> getDeleteMemberAL() {
        return mDeleteMemberAL;
    }

}
