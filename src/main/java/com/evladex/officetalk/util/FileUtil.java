package com.evladex.officetalk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's directories on external storage and plain file checks. DIR_USER_IMAGE and
 * DIR_THUMNAIL end with a separator because callers append file names to them directly; the
 * others are joined with "/". A cache file is the given name plus ".dat".
 */
public class FileUtil
{
    public static final String DIR_OFFICETALK = new File(Environment.getExternalStorageDirectory(), "officetalk").getAbsolutePath();
    public static final String DIR_USER_IMAGE = DIR_OFFICETALK + "/userimage/";
    public static final String DIR_THUMNAIL = DIR_OFFICETALK + "/thumnail/";
    public static final String DIR_ATEECH = DIR_OFFICETALK + "/attach";
    public static final String DIR_SENDFILE = DIR_OFFICETALK + "/sendfile";
    public static final String DIR_ERR_LOG = DIR_OFFICETALK + "/errlog";

    /**
     * Creates every app directory that is missing, parents included.
     */
    public static void checkDirectory()
    {
        String[] dirs = { DIR_OFFICETALK, DIR_USER_IMAGE, DIR_THUMNAIL, DIR_ATEECH, DIR_SENDFILE, DIR_ERR_LOG };
        for (String dir : dirs)
        {
            File file = new File(dir);
            if (!file.exists())
                file.mkdirs();
        }
    }

    public static boolean isExistFile(String filepath)
    {
        return new File(filepath).exists();
    }

    public static boolean isExistCacheFile(String filename)
    {
        return isExistFile(filename + ".dat");
    }

    public static boolean deleteFile(String filepath)
    {
        return new File(filepath).delete();
    }

    /**
     * Marks the file as used now by setting its modification time.
     */
    public static void touchFile(String filepath)
    {
        new File(filepath).setLastModified(System.currentTimeMillis());
    }

    /**
     * The folder, named after the application label, where camera shots and saved images go. It
     * lies outside DIR_OFFICETALK, so logging out does not delete it. Created when missing.
     */
    public static String getDrivePath(Context context)
    {
        File dir = new File(Environment.getExternalStorageDirectory(), ViewUtil.getApplicationLabel(context));
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
