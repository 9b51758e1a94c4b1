/*
 * Describes one direct message to send: receiver sequence and id, text, time, image, a send
 * result, and for files a value and a name. The message type defaults to MESSAGE_TYPE_MSG, so a
 * new entity counts as a plain message until setMessageType changes it, for example to
 * MESSAGE_TYPE_FILESEND.
 */
package com.evladex.officetalk.muc.to;

public class DirectMsgEntity {

    /**
     * These are the only two type strings named here. setMessageType accepts any string, so other
     * values pass through unchecked.
     */
    public static final String MESSAGE_TYPE_MSG = "message";
    public static final String MESSAGE_TYPE_FILESEND = "sendFile";

    /**
     * All fields except the message type start null and stay null until their setters run. Getters
     * return them unchanged.
     */
    private String m_strImage = null;
    private String m_strReceiveUserSeq = null;
    private String m_strReceiveId = null;
    private String m_strMessage = null;
    private String m_strTime = null;
    private String m_strSendResult = null;
    private String mMessageType = MESSAGE_TYPE_MSG;
    /**
     * The file value and name are kept apart from the message text, and nothing ties them to the
     * message type.
     */
    private String m_strSendFileValue = null;
    private String m_strSendFileName = null;

    public void setImage(String image) {
        m_strImage = image;
    }

    public void setReceiveUserSeq(String userSeq) {
        m_strReceiveUserSeq = userSeq;
    }

    /**
     * The setter and getter both use upper-case ID and share the field m_strReceiveId.
     */
    public void setReceiveID(String ID) {
        m_strReceiveId = ID;
    }

    public void setMessage(String msg) {
        m_strMessage = msg;
    }

    public void setTime(String time) {
        m_strTime = time;
    }

    public void setSendResult(String sendRet) {
        m_strSendResult = sendRet;
    }

    public void setMessageType(String type) {
        mMessageType = type;
    }

    public void setSendFileValue(String filevalue) {
        m_strSendFileValue = filevalue;
    }

    public void setSendFileName(String fileName) {
        m_strSendFileName = fileName;
    }

    public String getImage() {
        return m_strImage;
    }

    public String getReceiveUserSeq() {
        return m_strReceiveUserSeq;
    }

    public String getReceiveID() {
        return m_strReceiveId;
    }

    public String getMessage() {
        return m_strMessage;
    }

    public String getTime() {
        return m_strTime;
    }

    public String getSendResult() {
        return m_strSendResult;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public String getSendFileValue() {
        return m_strSendFileValue;
    }

    public String getSendFileName() {
        return m_strSendFileName;
    }

}
