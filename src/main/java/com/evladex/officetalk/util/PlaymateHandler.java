package com.evladex.officetalk.util;

/**
 * A callback that receives PlaymateMessages synchronously, on the caller's thread; unlike
 * android.os.Handler nothing is queued.
 */
public abstract class PlaymateHandler
{
    public abstract void handleMessage(PlaymateMessage msg);
}
