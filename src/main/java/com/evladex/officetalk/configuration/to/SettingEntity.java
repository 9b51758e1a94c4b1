/*
 * A mutable holder for feature switches and server endpoints: five boolean flags are set from
 * string codes and five host, port and service values are kept as plain strings. Callers fill it
 * through the setters and read it through the getters, and nothing is checked or converted beyond
 * the "1" test on the flags.
 */
package com.evladex.officetalk.configuration.to;

public class SettingEntity {
    /**
     * Each flag stays false until its setter is called with "1".
     */
    private boolean mUseSyncPc;
    private boolean mUseReply;
    private boolean mUseLike;
    private boolean mUseBuddy;
    private boolean mUseTalk;
    /**
     * These stay null until set, and ports are kept as text with no numeric parsing or range
     * check.
     */
    private String mWASHost;
    private String mWASPort;
    private String mChatHost;
    private String mChatPort;
    private String mChatService;

    /**
     * Only the exact string "1" enables the flag; "0", "true", " 1" or "" all give false, and a
     * null argument throws NullPointerException because equals is called on it.
     */
    public void setSyncPc(String strSyncPc) {
        if (strSyncPc.equals("1")) {
            mUseSyncPc = true;
        } else {
            mUseSyncPc = false;
        }
    }

    /**
     * Same rule as setSyncPc: "1" means true, anything else false, and null throws.
     */
    public void setReply(String strReply) {
        if (strReply.equals("1")) {
            mUseReply = true;
        } else {
            mUseReply = false;
        }
    }

    public void setLike(String strLike) {
        if (strLike.equals("1")) {
            mUseLike = true;
        } else {
            mUseLike = false;
        }
    }

    public void setBuddy(String strBuddy) {
        if (strBuddy.equals("1")) {
            mUseBuddy = true;
        } else {
            mUseBuddy = false;
        }
    }

    public void setTalk(String strTalk) {
        if (strTalk.equals("1")) {
            mUseTalk = true;
        } else {
            mUseTalk = false;
        }
    }

    /**
     * Stored as given, with no trimming or validation, so an empty or null host is kept as is.
     */
    public void setWASHost(String strWASHost){
        mWASHost = strWASHost;
    }

    public void setWASPort(String strWASPort){
        mWASPort = strWASPort;
    }

    public void setChatHost(String strChatHost){
        mChatHost = strChatHost;
    }

    public void setChatPort(String strChatPort){
        mChatPort = strChatPort;
    }

    public void setChatService(String strChatService){
        mChatService = strChatService;
    }

    /**
     * Returns false if setSyncPc was never called, since the field keeps the boolean default.
     */
    public boolean getSyncPc(){
        return mUseSyncPc;
    }

    public boolean getReply(){
        return mUseReply;
    }

    public boolean getLike(){
        return mUseLike;
    }

    public boolean getBuddy(){
        return mUseBuddy;
    }

    public boolean getTalk(){
        return mUseTalk;
    }

    public String getWASHost(){
        return mWASHost;
    }

    public String getWASPort(){
        return mWASPort;
    }

    public String getChatHost(){
        return mChatHost;
    }

    public String getChatPort(){
        return mChatPort;
    }

    public String getChatService(){
        return mChatService;
    }
}
