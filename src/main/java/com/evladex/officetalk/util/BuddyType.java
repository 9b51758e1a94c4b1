/*
 * Names four buddy relationship states and maps each one to a fixed index, a command word and a
 * localized label. The INDEX_ constants hold the same numbers that getIndex returns, and those
 * also match the declaration order.
 */
package com.evladex.officetalk.util;

import android.content.Context;

import com.evladex.officetalk.R;

public enum BuddyType
{
    REQUEST, AGREE, ACCEPT, BUDDY;

    public static final int INDEX_REQUEST = 0;
    public static final int INDEX_AGREE = 1;
    public static final int INDEX_ACCEPT = 2;
    public static final int INDEX_BUDDY = 3;

    public static final String STR_REQUEST = "none";
    public static final String STR_AGREE = "req";
    public static final String STR_ACCEPT = "res";
    public static final String STR_BUDDY = "buddy";

    /**
     * Only index 0 ("request") and index 2 ("accept") have command words. Indexes 1 and 3 and any
     * other value return an empty string.
     */
    public static String getCommandString(int index)
    {
        String result = "";

        switch (index)
        {
        case INDEX_REQUEST:
            result = "request";
            break;

        case INDEX_ACCEPT:
            result = "accept";
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Returns the matching INDEX_ value, from 0 to 3, for each constant; -1 is only the initial
     * value.
     */
    public int getIndex()
    {
        int result = -1;

        switch (this)
        {
        case REQUEST:
            result = 0;
            break;

        case AGREE:
            result = 1;
            break;

        case ACCEPT:
            result = 2;
            break;

        case BUDDY:
            result = 3;
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Reads the label for each state from string resources, so context must not be null.
     */
    public String getKoreaNaming(Context context)
    {
        String strRet = "";

        switch (this)
        {
        case REQUEST:
            strRet = context.getString(R.string.label_pre_request);
            break;

        case AGREE:
            strRet = context.getString(R.string.label_agree_ready);
            break;

        case ACCEPT:
            strRet = context.getString(R.string.label_accept_ready);
            break;

        case BUDDY:
            strRet = context.getString(R.string.label_buddy);
            break;
        default:
            break;
        }

        return strRet;
    }
}
