/*
 * Walks ImageMap through the statuses getImageStatus reports for a thumbnail URL: 0 when unknown,
 * 1 while marked as requested, 2 once the image is held in memory, and 3 when only the cache file
 * exists. A download is imitated in two steps. A bitmap is written under the map's base path with
 * the URL's file name, then the request is ended with removeMartRequestImage.
 */
package com.evladex.officetalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageMapTest
{
    private static final String URL = "http://host/thumb/t1.jpg";

    @Test
    public void downloadMovesImageFromRequestedIntoMemory()
    {
        // Called before anything is written under DIR_THUMNAIL.
        FileUtil.checkDirectory();
        ImageMap map = new ImageMap(FileUtil.DIR_THUMNAIL, RuntimeEnvironment.getApplication());
        assertEquals(0, map.getImageStatus(URL, 1));

        map.markRequestImage(URL);
        assertEquals(1, map.getImageStatus(URL, 1));

        // the download writes the cache file, then its callback ends the request
        BitmapUtil.saveBitmaptoCacheFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), map.getBasePath() + "t1.jpg");
        map.removeMartRequestImage(URL);
        // The request ends after the cache file exists, and the test expects the map to load it
        // into memory, so the status is 2 and getImage returns a bitmap.
        assertEquals(2, map.getImageStatus(URL, 1));
        assertNotNull(map.getImage(URL));

        // another map of the same directory finds only the cache file
        assertEquals(3, new ImageMap(FileUtil.DIR_THUMNAIL, RuntimeEnvironment.getApplication()).getImageStatus(URL, 0));
    }

    @Test
    public void failedDownloadIsRequestedAgain()
    {
        ImageMap map = new ImageMap(FileUtil.DIR_THUMNAIL, RuntimeEnvironment.getApplication());
        map.markRequestImage("http://host/thumb/missing.jpg");
        map.removeMartRequestImage("http://host/thumb/missing.jpg");
        // No cache file was written for missing.jpg. Ending its request therefore takes the status
        // back to 0, not 2, and the URL counts as unrequested again.
        assertEquals(0, map.getImageStatus("http://host/thumb/missing.jpg", 1));
    }
}
