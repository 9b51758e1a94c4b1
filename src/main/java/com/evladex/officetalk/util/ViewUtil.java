package com.evladex.officetalk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evladex.officetalk.muc.DirectMsgService;

import java.util.List;

/**
 * Static queries of the package manager and the activity manager about this application.
 */
public class ViewUtil
{
    public static boolean checkTelephonyFeature(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static String getApplicationLabel(Context context)
    {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The top activity of the newest running task as a short class name, such as
     * ".MainActivity"; "" if no task is reported.
     */
    public static String getApplicationTopActivity(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
            return "";
        return tasks.get(0).topActivity.getShortClassName();
    }

    /**
     * The manifest's versionName, "" if the package cannot be read.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogWrite.e("ViewUtil", "getVersionName NameNotFoundException=" + e.getMessage());
            return "";
        }
    }

    /**
     * The versionName as four dot-separated parts, missing parts as 0: "1.0.0" gives "1.0.0.0".
     * This is the appVersion sent at login.
     */
    public static String getVersionName4Byte(Context context)
    {
        String[] parts = getVersionName(context).split("\\.");
        StringBuilder version = new StringBuilder();
        for (int i = 0; i < 4; i++)
        {
            if (i > 0)
                version.append('.');
            version.append(i < parts.length && parts[i].length() > 0 ? parts[i] : "0");
        }
        return version.toString();
    }

    public static boolean hasDirectMsgServiceRunning(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE))
        {
            if (DirectMsgService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * True if this application's process is in the foreground.
     */
    public static boolean isApplicationForeground(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            if (process.processName.equals(context.getPackageName()))
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }
}
