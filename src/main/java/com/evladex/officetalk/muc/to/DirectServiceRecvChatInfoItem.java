/*
 * Holds the details of a received chat message. These are the sender's sequence, name, image,
 * department and title, a resource, the message id and type, the room sequence, and for
 * attachments an id, name and thumbnail path. Each value is a string stored as given and null
 * until set.
 */
package com.evladex.officetalk.muc.to;

public class DirectServiceRecvChatInfoItem {
    private String mFromSeq;
    private String mFromName;
    private String mFromImg;
    private String mFromDept;
    private String mFromTitle;
    private String mResource;
    private String mMessageId;
    private String mMsgType;
    private String mRoomSeq;

    /**
     * Attachment fields are independent of mMsgType, and nothing here checks that they are set
     * only for particular message types.
     */
    private String mAttId;
    private String mAttName;

    /**
     * Spelled Thumnail here, as in ChatHistoryItem, while UploadFileTO uses Thumbnail. Accessor
     * names follow each class's own spelling.
     */
    private String mThumnailPath;

    public String getFromSeq() {
        return mFromSeq;
    }

    public void setFromSeq(String fromSeq) {
        this.mFromSeq = fromSeq;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String fromName) {
        this.mFromName = fromName;
    }

    public String getFromImg() {
        return mFromImg;
    }

    public void setFromImg(String fromImg) {
        this.mFromImg = fromImg;
    }

    public String getFromDept() {
        return mFromDept;
    }

    public void setFromDept(String fromDept) {
        this.mFromDept = fromDept;
    }

    public String getFromTitle() {
        return mFromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.mFromTitle = fromTitle;
    }

    public String getResource() {
        return mResource;
    }

    /**
     * The setter is spelled setResouce while the getter is getResource, and both work on the same
     * field, mResource.
     */
    public void setResouce(String resouce) {
        this.mResource = resouce;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public String getMsgType() {
        return mMsgType;
    }

    public void setMsgType(String msgType) {
        this.mMsgType = msgType;
    }

    public String getRoomSeq() {
        return mRoomSeq;
    }

    public void setRoomSeq(String roomSeq) {
        this.mRoomSeq = roomSeq;
    }

    public String getAttId() {
        return mAttId;
    }

    public void setAttId(String attachId) {
        this.mAttId = attachId;
    }

    public String getAttName() {
        return mAttName;
    }

    public void setAttName(String attName) {
        this.mAttName = attName;
    }

    public String getThumnailPath() {
        return mThumnailPath;
    }

    public void setThumnailPath(String path) {
        mThumnailPath = path;
    }
}
