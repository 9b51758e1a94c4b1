/*
 * An Android service that runs one MessageWriteThread per start request and relays each worker's
 * events to the notification area, a bound activity, or both. Workers report through
 * mServiceHandler with a WorkerEntity: getWhat picks the event, arg1 and mEventLocation decide the
 * target, and arg2 is the notification ID. obj1 is the Notification and obj2 the activity payload.
 * A bound activity sets the location and its own Handler through the binder. Finished threads are
 * pruned from the list when a THEAD_DESTROY event arrives.
 */
package com.evladex.officetalk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evladex.officetalk.feeds.to.WorkerEntity;
import com.evladex.officetalk.feeds.worker.MessageWriteThread;

import java.util.ArrayList;

public class FileUploadServiceUtil extends Service
{
    public static final int ACTION_WRITE = 0;
    public static final int ACTION_MEMBER_LIST = 1;

    public static final int THEAD_DESTROY = 100;

    public static final int EVENT_LOCATION_NOTIFICATION = 0;
    public static final int EVENT_LOCATION_ACTIVITY = 1;
    /**
     * Defaults to EVENT_LOCATION_NOTIFICATION, so until an activity changes it, events 0 to 4 all
     * end up as notifications.
     */
    private int mEventLocation = 0;

    /**
     * Static, so it is shared by every instance in the process and keeps counting across service
     * restarts in that process; each worker takes the current value as its notification ID.
     */
    private static int mNotificationIDIndex = 0;

    private NotificationManager mNotificationManager;
    private ArrayList<MessageWriteThread> mWorkThreadQueue;
    private boolean mActivityLive;
    private Handler mActivityHandler;
    private final IBinder mBinder = new MyBinder();

    /**
     * Returned from onBind so the activity can reach this instance and call setEventLocation and
     * setActivityHandle.
     */
    public class MyBinder extends Binder
    {
        public FileUploadServiceUtil getService()
        {
            return FileUploadServiceUtil.this;
        }
    }

    @Override
    public void onCreate()
    {
        mWorkThreadQueue = new ArrayList<MessageWriteThread>();
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void setEventLocation(int location)
    {
        mEventLocation = location;
    }

    public void setActivityHandle(Handler h)
    {
        mActivityHandler = h;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Any bind marks the activity as live, and onUnbind clears the flag.
        mActivityLive = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        mActivityLive = false;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every start command, including repeats while the service already runs, launches a new
        // worker.
        runSendWriter(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handler, ID and data are set before start() so the new thread sees them, and the counter
     * advances only after this worker has taken its value.
     */
    public void runSendWriter(Intent intent)
    {
        MessageWriteThread uwt = new MessageWriteThread(this, ACTION_WRITE);
        uwt.setServiceHandler(mServiceHandler);
        uwt.setNotificationID(mNotificationIDIndex);
        uwt.intializeData(intent);
        mWorkThreadQueue.add(uwt);
        uwt.start();
        mNotificationIDIndex++;
    }

    /**
     * Built by the no-argument constructor during service construction on the main thread. Worker
     * messages are therefore handled there, and the list and notification calls run on one thread.
     */
    private Handler mServiceHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    WorkerEntity we = (WorkerEntity) msg.obj;
                    switch (we.getWhat())
                    {
                        case 0:
                        {
                            // With arg1 above 0 the notification is always shown. The activity
                            // also gets the payload when one is bound and the location is the
                            // activity.
                            if (we.getArg1() > 0 || mEventLocation == EVENT_LOCATION_NOTIFICATION)
                            {
                                mNotificationManager.cancel(we.getArg2());
                                mNotificationManager.notify(we.getArg2(), (Notification) we.getObj1());
                            }
                            if (mActivityLive && we.getArg1() > 0 && mEventLocation == EVENT_LOCATION_ACTIVITY)
                            {
                                // Forwarding needs setActivityHandle to have been called first;
                                // mActivityLive only says a client is bound.
                                mActivityHandler.sendMessage(Message.obtain(mActivityHandler, 0, we.getObj2()));
                            }
                            break;
                        }
                        case 1:
                        {
                            // The event goes to the activity instead of a notification only when
                            // arg1 is 0 and the location isn't the notification. If no activity is
                            // bound at that point, nothing is shown.
                            if (we.getArg1() == 0 && mEventLocation != EVENT_LOCATION_NOTIFICATION)
                            {
                                if (mActivityLive)
                                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, 1, we.getObj2()));
                                break;
                            }
                            // Cancelling and then notifying with the same ID replaces that
                            // worker's earlier notification.
                            mNotificationManager.cancel(we.getArg2());
                            mNotificationManager.notify(we.getArg2(), (Notification) we.getObj1());
                            break;
                        }
                        case 2:
                        {
                            if (we.getArg1() == 0 && mEventLocation != EVENT_LOCATION_NOTIFICATION)
                            {
                                if (mActivityLive)
                                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, 2, we.getObj2()));
                                break;
                            }
                            mNotificationManager.cancel(we.getArg2());
                            mNotificationManager.notify(we.getArg2(), (Notification) we.getObj1());
                            break;
                        }
                        case 3:
                        {
                            // Events 3 and 4 always notify, whatever the location or binding.
                            mNotificationManager.cancel(we.getArg2());
                            mNotificationManager.notify(we.getArg2(), (Notification) we.getObj1());
                            break;
                        }
                        case 4:
                        {
                            mNotificationManager.cancel(we.getArg2());
                            mNotificationManager.notify(we.getArg2(), (Notification) we.getObj1());
                            break;
                        }
                        case THEAD_DESTROY:
                        {
                            // Walking backwards means a removal never shifts entries still to be
                            // checked.
                            for (int i = mWorkThreadQueue.size() - 1; i >= 0; i--)
                            {
                                if (!mWorkThreadQueue.get(i).isAlive())
                                    mWorkThreadQueue.remove(i);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


}
