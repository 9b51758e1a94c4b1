package com.evladex.officetalk.muc.to;

/**
 * Send reply: result and the message id the server gave. Both stay null until set.
 */
public class SendMessageTO {
    private String mResult;
    private String mMessageId;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }
}
