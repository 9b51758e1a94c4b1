/*
 * Typed getters and setters over a preference store handled by OTSharedPreference, covering host
 * and port strings, chat service, login state, member sync values and a message string. Each
 * setter writes its key and commits at once, so values persist one at a time and callers never
 * commit separately. The class keeps no fields of its own; every value lives under the key strings
 * declared below.
 */
package com.evladex.officetalk.util;

import android.content.Context;

public class DisposablePreference extends OTSharedPreference
{
    /**
     * The key strings, not the constant names, identify stored data. Changing a string leaves
     * values saved under the old one unreachable, and HAS_MEMBER_SYNC is stored as "MEMBER_SYNC".
     */
    private static final String CURRENT_WAS_HOST = "CURRENT_WAS_HOST";
    private static final String CURRENT_WAS_PORT = "CURRENT_WAS_PORT";
    private static final String CURRENT_CHAT_HOST = "CURRENT_CHAT_HOST";
    private static final String CURRENT_CHAT_PORT = "CURRENT_CHAT_PORT";
    private static final String CURRENT_CHAT_SERVICE = "CURRENT_CHAT_SERVICE";
    private static final String CURRENT_LOGIN_STATE = "CURRENT_LOGIN_STATE";

    private static final String HAS_MEMBER_SYNC = "MEMBER_SYNC";
    private static final String MEMBER_SYNC_TIME = "MEMBER_SYNC_TIME";
    private static final String MEMBER_REVISION = "MEMBER_REVISION";

    private static final String MESSAGE_WRITE_CASH = "MESSAGE_WRITE_CASH";

    public DisposablePreference(Context _context, String _name)
    {
        super(_context, _name);
    }

    /**
     * Resets only the three member sync values, each with its own commit. Hosts, ports, chat
     * service, login state and the message string are left as they are.
     */
    public void setAllClear()
    {
        setMemberSync(false);
        setMemberSyncTime("");
        setMemberRevision("");
    }

    public boolean getMemberSync()
    {
        return getSharedPreferenceBoolean(HAS_MEMBER_SYNC);
    }

    /**
     * Commits after every single write, so three setters in a row mean three commits.
     */
    public void setMemberSync(boolean sync)
    {
        setSharedPreference(HAS_MEMBER_SYNC, sync);
        commitSharedPreference();
    }

    public String getMemberSyncTime()
    {
        return getSharedPreferenceString(MEMBER_SYNC_TIME);
    }

    public void setMemberSyncTime(String time)
    {
        setSharedPreference(MEMBER_SYNC_TIME, time);
        commitSharedPreference();
    }

    public String getMemberRevision()
    {
        return getSharedPreferenceString(MEMBER_REVISION);
    }

    public void setMemberRevision(String revision)
    {
        setSharedPreference(MEMBER_REVISION, revision);
        commitSharedPreference();
    }

    public String getMessageWriteCash()
    {
        return getSharedPreferenceString(MESSAGE_WRITE_CASH);
    }

    public void setMessageWriteCash(String message)
    {
        setSharedPreference(MESSAGE_WRITE_CASH, message);
        commitSharedPreference();
    }

    public String getCurrentWasHost()
    {
        return getSharedPreferenceString(CURRENT_WAS_HOST);
    }

    public void setCurrentWasHost(String host)
    {
        setSharedPreference(CURRENT_WAS_HOST, host);
        commitSharedPreference();
    }

    public String getCurrentWasPort()
    {
        return getSharedPreferenceString(CURRENT_WAS_PORT);
    }

    public void setCurrentWasPort(String port)
    {
        setSharedPreference(CURRENT_WAS_PORT, port);
        commitSharedPreference();
    }

    public String getCurrentChatHost()
    {
        return getSharedPreferenceString(CURRENT_CHAT_HOST);
    }

    public void setCurrentChatHost(String host)
    {
        setSharedPreference(CURRENT_CHAT_HOST, host);
        commitSharedPreference();
    }

    public String getCurrentChatPort()
    {
        return getSharedPreferenceString(CURRENT_CHAT_PORT);
    }

    public void setCurrentChatPort(String port)
    {
        setSharedPreference(CURRENT_CHAT_PORT, port);
        commitSharedPreference();
    }

    public String getCurrentChatService()
    {
        return getSharedPreferenceString(CURRENT_CHAT_SERVICE);
    }

    public void setCurrentChatService(String port)
    {
        setSharedPreference(CURRENT_CHAT_SERVICE, port);
        commitSharedPreference();
    }

    public boolean getLoginState()
    {
        return getSharedPreferenceBoolean(CURRENT_LOGIN_STATE);
    }

    public void setLoginState(boolean state)
    {
        setSharedPreference(CURRENT_LOGIN_STATE, state);
        commitSharedPreference();
    }

}
