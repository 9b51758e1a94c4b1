/*
 * Carries the outcome of creating a room: a result string and the room sequence. Both are stored
 * as given and are null until set.
 */
package com.evladex.officetalk.muc.to;

public class AddRoomTO {
    private String mResult;
    private String mRoomSeq;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getRoomSeq() {
        return mRoomSeq;
    }

    public void setRoomSeq(String roomSeq) {
        this.mRoomSeq = roomSeq;
    }
}
