/*
 * Posts and cancels status bar notifications through the system NotificationManager. Each posted
 * notification records its string key, such as chat type plus seq, with its numeric id, and
 * cancelNotification cancels the id only when the key was posted under that same id.
 */
package com.evladex.officetalk.muc.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.evladex.officetalk.R;

import java.util.HashMap;

public class NotiManager {
    public static final int NOTI_BUDDY = 1;
    public static final int NOTI_REPLY = 2;
    public static final int NOTI_CHAT = 3;        // 채팅 노티
    public static final int NOTI_MSG = 4;
    public static final int NOTI_NOTICE = 5;     // 공지 알림
    public static final int NOTI_GROUP_MSG = 6;  // 그룹 메세지

    private NotificationManager mNM;
    /**
     * Maps a string key to the numeric id it was posted under; keys are only ever added, never
     * removed.
     */
    private HashMap<String, Integer> mNotificationQueue = new HashMap<String, Integer>();
    private Context mContext = null;

    public NotiManager(Context context) {
        mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
    }

    /**
     * 기능: 객체의 자원을 해제한다.
     * 특이사항: 객체를 더 이상 사용하지 않을때 호출해야 한다.
     */
    public void destroy( )
    {
        for( int i=0; i<mNotificationQueue.size(); i++)
        {
            if( mNotificationQueue.get(i) == null) {

            } else {
                if( mNM != null)
                    mNM.cancel(mNotificationQueue.get(i));
            }
        }
        // cancelAll clears every notification the app has posted.
        mNM.cancelAll();
    }

    public void showNotification( String title, String extTitle,  String extMsg, Intent i,  int notiId, String strId) {
        // Cancels any notification with the same id first, so the new one replaces it and alerts
        // again with vibration and the default sound.
        mNM.cancel(notiId);
        String msg = title;
        Notification notification = new Notification(R.drawable.icon, msg, System.currentTimeMillis() );
        notification.vibrate = new long[]{1000,1000};
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

        // Using notiId as the request code with FLAG_UPDATE_CURRENT replaces the pending intent's
        // extras, so tapping opens the chat of the latest notification.
        PendingIntent contentIntent = PendingIntent.getActivity( mContext, notiId,
                i, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(mContext, extTitle, extMsg, contentIntent);

        // The first id recorded for a key is kept.
        if( existNotificationID(strId) == false) {
            mNotificationQueue.put(strId, notiId);
        }

        mNM.notify(notiId, notification);
    }

    /**
     * Keys never posted are ignored.
     */
    public void cancelNotification(int notiId,  String strId )
    {
        if( mNotificationQueue.get(strId) != null)
        {
            // The Integer is unboxed, so the ids compare by value.
            if( mNotificationQueue.get(strId) == notiId ) {
                mNM.cancel(notiId);
            }
        }
    }

    /**
     * 기능: 맵에 노티피케이션ID 존재 여부
     */
    private boolean existNotificationID( String strId)
    {
        boolean exist = false;
        if( mNotificationQueue.get(strId) != null) {
            exist = true;
        }

        return exist;
    }
}
