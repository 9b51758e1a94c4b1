/*
 * Loads image files or resources into bitmaps, shrinking large files by a power-of-two sample
 * size, and writes bitmaps back out as JPEG files. getImageFileToBitmap first reads the width and
 * height through the bounds-only decoders, then picks the sample size from them. The ".dat" cache
 * helpers wrap that load and the save path. Other helpers crop a bitmap to a scaled guide
 * rectangle, mask it to rounded corners, rotate it, and convert dp to pixels. Every method is
 * static and no state is shared between calls.
 */
package com.evladex.officetalk.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil
{
    public static int getImageFileOfWidth(String filepath) throws Exception
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmap Disable Option
        options.inJustDecodeBounds = true;

        Bitmap bm = BitmapFactory.decodeFile(filepath, options);
        int width = options.outWidth;

        if (null != bm)
        {
            try
            {
                bm.recycle();
            }
            catch (Exception e)
            {
                LogWrite.e("BitmapUtil", "getImageFileOfWidth Bitmap Recycle Exception - " + e.getMessage());
            }
        }

        return width;
    }

    public static int getImageFileOfHeight(String filepath) throws Exception
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmap Disable Option
        options.inJustDecodeBounds = true;

        // Same bounds-only pass as getImageFileOfWidth, reading outHeight instead.
        Bitmap bm = BitmapFactory.decodeFile(filepath, options);
        int height = options.outHeight;

        if (null != bm)
        {
            try
            {
                bm.recycle();
            }
            catch (Exception e)
            {
                LogWrite.e("BitmapUtil", "getImageFileOfHeight Bitmap Recycle Exception - " + e.getMessage());
            }
        }

        return height;
    }

    /**
     * Appends ".dat" to the name, matching saveBitmaptoCacheFile. Any exception is logged and
     * turned into a null result.
     */
    public static Bitmap getImageChachFileToBitmap(String filename)
    {
        Bitmap retbm = null;

        try
        {
            retbm = getImageFileToBitmap(filename + ".dat");
        }
        catch (Exception e)
        {
            LogWrite.e("BitmapUtil", "getImageChachFileToBitmap filename=" + filename + ", Exception=" + e.getMessage());
        }

        return retbm;
    }

    public static Bitmap getImageFileToBitmap(String filepath) throws Exception
    {
        Bitmap retbm = null;

        if (true == FileUtil.isExistFile(filepath))
        {
            FileUtil.touchFile(filepath);

            // Each dimension costs its own bounds-only decode of the file.
            int width = BitmapUtil.getImageFileOfWidth(filepath);
            int height = BitmapUtil.getImageFileOfHeight(filepath);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The target size is divided to match the sample size, using integer division. For
            // example, 3000x2000 decodes with sample 4 to 750x500, and 1500x800 decodes with
            // sample 2 to 750x400. Anything under 1024 on both sides is decoded at full size.
            if (2048 <= width || 2048 <= height)
            {
                width /= 4;
                height /= 4;
                options.inSampleSize = 4;
            }
            else if (1024 <= width || 1024 <= height)
            {
                width /= 2;
                height /= 2;
                options.inSampleSize = 2;
            }
            else
            {
                options.inSampleSize = 1;
            }

            options.inPurgeable = true;
            options.inDither = true;

            try
            {
                Bitmap bm = BitmapFactory.decodeFile(filepath, options);
                // createScaledBitmap forces the exact computed size, whatever size the sampled
                // decode produced. A failure here is logged and leaves the result null, and a
                // missing file also returns null but without a log entry.
                retbm = Bitmap.createScaledBitmap(bm, width, height, true);
            }
            catch (Exception e)
            {
                LogWrite.e("BitmapUtil", "getImageFileToBitmap filename=" + filepath + ", Exception=" + e.getMessage());
            }
        }

        return retbm;
    }

    /**
     * Always samples by 4, whatever the source size, and then stretches the result to the
     * requested width and height, so the aspect ratio is not kept. Exceptions reach the caller.
     */
    public static Bitmap getImageFileToSmallScaledBitmap(String filepath, int width, int height) throws Exception
    {
        FileUtil.touchFile(filepath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

        Bitmap bm = BitmapFactory.decodeFile(filepath, options);
        Bitmap retbm = Bitmap.createScaledBitmap(bm, width, height, true);

        return retbm;
    }

    public static Bitmap getResourceRoundCornerBitmap(Resources res, int id, int pixels, int iWidth, int iHeight)
    {
        // The decoded original is only needed as input to getRoundedCornerBitmap, which draws into
        // a new bitmap, so it is recycled afterwards.
        Bitmap orgImage = BitmapFactory.decodeResource(res, id);

        Bitmap bmr = BitmapUtil.getRoundedCornerBitmap(orgImage, pixels, iWidth, iHeight);

        try
        {
            orgImage.recycle();
        }
        catch (Exception e)
        {
            LogWrite.e("BitmapUtil", "getResourceRoundCornerBitmap Bitmap Recycle Exception - " + e.getMessage());
        }

        return bmr;
    }

    public static Bitmap getResourceBitmap(Resources res, int id)
    {
        Bitmap bmr = BitmapFactory.decodeResource(res, id);
        return bmr;
    }

    /**
     * Scales to iWidth by iHeight first. It then paints an opaque rounded rectangle of radius
     * pixels onto a transparent ARGB_8888 canvas. SRC_IN draws the source only where that
     * rectangle already has alpha, so the corners stay transparent. The grey colour matters only
     * for its full alpha.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int iWidth, int iHeight)
    {
        bitmap = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);

        Bitmap roundImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundImage);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        // Clears the canvas to fully transparent, so the pixels outside the rounded shape stay
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundImage;
    }

    public static void saveBitmaptoCacheFile(Bitmap bitmap, String filename)
    {
        BitmapUtil.saveBitmaptoFile(bitmap, filename + ".dat");
    }

    public static void saveBitmaptoFile(Bitmap bitmap, String filepath)
    {
        BitmapUtil.saveBitmaptoFile(bitmap, filepath, false);
    }

    /**
     * When overwrited is false and the file already exists, nothing is written. Errors are logged,
     * not thrown, and the stream is closed in finally.
     */
    public static void saveBitmaptoFile(Bitmap bitmap, String filepath, boolean overwrited)
    {
        FileUtil.checkDirectory();
        File dir = new File(StringUtil.getDirExtractFromPath(filepath));
        if (!dir.exists())
        {
            // mkdir creates only the last directory level. If a higher level is missing, it fails
            // quietly and the later write fails and is logged.
            dir.mkdir();
        }

        File copyFile = new File(filepath);

        if (overwrited || !copyFile.exists())
        {
            OutputStream out = null;
            try
            {
                copyFile.createNewFile();
                out = new FileOutputStream(copyFile);
                // JPEG at quality 70; JPEG stores no alpha channel, so transparent areas are not
                // kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            catch (Exception e)
            {
                LogWrite.e("BitmapUtil", "saveBitmaptoFile Exception=" + e.getMessage());
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        LogWrite.e("BitmapUtil", "saveBitmaptoFile IOException=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Each row of guideLinePoint is an x,y pair scaled by pointRatio. The top-left corner is the
     * minimum x and minimum y over all points. Width is taken from points 0 and 1 and height from
     * points 0 and 2, so at least three points are needed. For example, (10,20),(110,20),(10,70)
     * at ratio 2 gives x=20, y=40, width 200, height 100.
     */
    public static Bitmap getCropImage(Bitmap originBitmap, int[][] guideLinePoint, float pointRatio)
    {
        // 자르고자하는 이미지 좌측 상단 좌표
        int[] minPoint =
        { Integer.MAX_VALUE, Integer.MAX_VALUE };

        // clone on a 2D array copies only the outer array, so each row is cloned again below to
        // keep the caller's points unchanged.
        int[][] realPoint = guideLinePoint.clone();

        // 선택영역 좌측상단 좌표를 구한다.
        for (int i = 0; i < realPoint.length; i++)
        {
            realPoint[i] = guideLinePoint[i].clone();
            // The compound multiply truncates back to int: 15 at ratio 1.5 becomes 22.
            realPoint[i][0] *= pointRatio;
            realPoint[i][1] *= pointRatio;
            if (realPoint[i][0] < minPoint[0])
            {
                minPoint[0] = realPoint[i][0];
            }
            if (realPoint[i][1] < minPoint[1])
            {
                minPoint[1] = realPoint[i][1];
            }
        }

        int x = minPoint[0];
        int y = minPoint[1];
        int width = Math.abs(realPoint[0][0] - realPoint[1][0]);
        int height = Math.abs(realPoint[0][1] - realPoint[2][1]);

        Bitmap cropBitmap = Bitmap.createBitmap(originBitmap, x, y, width, height);

        return cropBitmap;
    }

    /**
     * 
     * 이미지 회전
     * 
     * @param bm
     *            : 비트맵
     */
    public static Bitmap rotateBitmap(Bitmap bm)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();
        // A positive angle turns the image clockwise in Android's y-down coordinates, so the
        // result has width and height swapped.
        matrix.postRotate(90);

        Bitmap rotateBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return rotateBitmap;
    }

    /**
     * 
     * 이미지 사이즈를 구한다.
     * 
     * @param a
     *            : 액티비티
     * 
     * @param dp
     *            : dp 값
     * 
     * @return 픽셀 값
     */
    public static int getImageSizeDPtoPx(Activity a, int dp)
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        float density = outMetrics.density;

        // Rounds up: 10 dp at density 1.5 gives 15 px, and at density 1.33 gives 13.3, which
        // becomes 14.
        return (int) Math.ceil(dp * density);
    }
}
