/*
 * Listener for file transfer stages, each reported with the same command, parameter, result and
 * option arguments: ready, start, in progress, finish and end.
 */
package com.evladex.officetalk.muc.model;

public interface IChatServerFileCallbackListener {

    public void onStatusReady(int command, Object param, int result, int option);
    public void onStatusStart(int command, Object param, int result, int option);
    public void onStatusDoing(int command, Object param, int result, int option);
    public void onStatusFinish(int command, Object param, int result, int option);
    public void onStatusEnd(int command, Object param, int result, int option);
}
