/*
 * Keeps string maps in a SharedPreferences file, one JSON text per key. put serialises the map and
 * commits it, get parses the text back into a new HashMap, and remove drops the key. Each put
 * replaces the whole map stored under its key.
 */
package com.evladex.officetalk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * String maps kept under keys of a named SharedPreferences file, each map stored as one JSON
 * object. Null values are not kept.
 */
public class SharedStorage
{
    private final SharedPreferences mPreferences;

    public SharedStorage(Context context, String storeName)
    {
        mPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    /**
     * The map stored under key, or null if there is none.
     */
    public Map<String, String> get(String key)
    {
        String json = mPreferences.getString(key, null);
        // No stored text means nothing was put under the key or it was removed. An empty map that
        // was stored comes back as an empty map, not null.
        if (json == null)
            return null;

        Map<String, String> map = new HashMap<String, String>();
        try
        {
            JSONObject object = new JSONObject(json);
            Iterator<String> names = object.keys();
            while (names.hasNext())
            {
                String name = names.next();
                map.put(name, object.getString(name));
            }
        }
        catch (JSONException e)
        {
            // A parse error is only logged, so damaged text yields the pairs read so far, possibly
            // none, rather than null.
            LogWrite.e("SharedStorage", "get key=" + key + ", JSONException=" + e.getMessage());
        }
        return map;
    }

    public void put(String key, Map<String, String> map)
    {
        JSONObject object = new JSONObject();
        try
        {
            for (Map.Entry<String, String> entry : map.entrySet())
                object.put(entry.getKey(), entry.getValue());
        }
        catch (JSONException e)
        {
            // Even after an error, the object built so far is written and replaces the old entry.
            LogWrite.e("SharedStorage", "put key=" + key + ", JSONException=" + e.getMessage());
        }
        // commit writes synchronously, so a following get on this file sees the new map.
        mPreferences.edit().putString(key, object.toString()).commit();
    }

    public void remove(String key)
    {
        mPreferences.edit().remove(key).commit();
    }
}
