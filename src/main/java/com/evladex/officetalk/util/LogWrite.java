package com.evladex.officetalk.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Static wrappers of android.util.Log. Every level is printed until loadConfig finds
 * log_config.cfg in FileUtil.DIR_OFFICETALK; its first letter names the lowest level printed
 * (V, D, I, W or E, as in android.util.Log), so "W" keeps only warnings and errors.
 */
public class LogWrite
{
    private static int mLevel = Log.VERBOSE;

    public static void loadConfig()
    {
        File config = new File(FileUtil.DIR_OFFICETALK, "log_config.cfg");
        if (!config.exists())
        {
            mLevel = Log.VERBOSE;
            return;
        }

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(config));
            String line = reader.readLine();
            String level = (line == null) ? "" : line.trim().toUpperCase();
            // The letters stand in the order of their android.util.Log values, VERBOSE first.
            int index = (level.length() == 0) ? -1 : "VDIWE".indexOf(level.charAt(0));
            mLevel = Log.VERBOSE + Math.max(index, 0);
        }
        catch (Exception e)
        {
            Log.e("LogWrite", "loadConfig Exception=" + e.getMessage());
        }
        finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void d(String tag, String msg)
    {
        if (mLevel <= Log.DEBUG)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        if (mLevel <= Log.INFO)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        if (mLevel <= Log.WARN)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        if (mLevel <= Log.ERROR)
            Log.e(tag, msg);
    }
}
