/*
 * Callback for chat server requests: supplies the response object and receives completion with
 * command, result code and option.
 */
package com.evladex.officetalk.muc.model;

public interface IChatServerCallBackListener {
    public Object getResponseObject();
    public void onResponseComplete(int command, Object resultObject, int result, int option);
}
