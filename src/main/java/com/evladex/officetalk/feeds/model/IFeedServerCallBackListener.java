/*
 * Receiver for FeedServerModel replies, given either the parsed entity or an error-coded one.
 */
package com.evladex.officetalk.feeds.model;

public interface IFeedServerCallBackListener {
    public void onResponseComplete(int requestType, Object entity, int arg1, int arg2);

    public Object getResponseObject();
}
