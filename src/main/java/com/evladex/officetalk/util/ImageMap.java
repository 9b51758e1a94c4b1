package com.evladex.officetalk.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Images of one cache directory: bitmaps held in memory and URLs whose download is running. The
 * cache file of a URL is basePath + its file name + ".dat". A finished download is loaded into
 * memory when its request mark is removed.
 */
public class ImageMap
{
    private static final int STATUS_NOT_REQUESTED = 0;
    private static final int STATUS_REQUESTED = 1;
    private static final int STATUS_IN_MEMORY = 2;
    private static final int STATUS_CACHE_FILE = 3;

    private final String mBasePath;
    private final HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();
    private final HashSet<String> mRequested = new HashSet<String>();

    public ImageMap(String basePath, Context context)
    {
        mBasePath = basePath;
    }

    public String getBasePath()
    {
        return mBasePath;
    }

    /**
     * 2 if the bitmap is in memory, 1 while its download runs, 3 if only the cache file exists,
     * else 0 (the caller downloads it). flag (1 link or user image, 0 attached thumbnail) does not
     * change the result.
     */
    public synchronized int getImageStatus(String url, int flag)
    {
        if (mImages.containsKey(url))
            return STATUS_IN_MEMORY;
        if (mRequested.contains(url))
            return STATUS_REQUESTED;
        if (FileUtil.isExistCacheFile(getCacheName(url)))
            return STATUS_CACHE_FILE;
        return STATUS_NOT_REQUESTED;
    }

    public synchronized Bitmap getImage(String url)
    {
        return mImages.get(url);
    }

    public synchronized void markRequestImage(String url)
    {
        mRequested.add(url);
    }

    /**
     * Ends the request of url, whatever the download's result, and keeps its cache file in memory
     * if it can be decoded; otherwise the next status check finds no image and asks again.
     */
    public void removeMartRequestImage(String url)
    {
        Bitmap bm = BitmapUtil.getImageChachFileToBitmap(getCacheName(url));
        synchronized (this)
        {
            mRequested.remove(url);
            if (bm != null)
                mImages.put(url, bm);
        }
    }

    private String getCacheName(String url)
    {
        return mBasePath + StringUtil.getFileNameExtractFromURL(url);
    }
}
