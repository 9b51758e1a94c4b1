package com.evladex.officetalk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file; a null name uses DEFAULT_NAME. Values set are written by
 * commitSharedPreference. An absent string reads as "", an absent boolean as false.
 */
public class OTSharedPreference
{
    public static final String DEFAULT_NAME = "com.evladex.officetalk.preference";

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    public OTSharedPreference(Context context, String name)
    {
        mPreferences = context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    protected void setSharedPreference(String key, String value)
    {
        mEditor.putString(key, value);
    }

    protected void setSharedPreference(String key, boolean value)
    {
        mEditor.putBoolean(key, value);
    }

    protected String getSharedPreferenceString(String key)
    {
        return mPreferences.getString(key, "");
    }

    protected boolean getSharedPreferenceBoolean(String key)
    {
        return mPreferences.getBoolean(key, false);
    }

    protected void commitSharedPreference()
    {
        mEditor.commit();
    }
}
