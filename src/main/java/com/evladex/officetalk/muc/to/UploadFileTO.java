/*
 * Carries the result of a file upload: a result string, the attachment id, an invalid sequence and
 * a thumbnail path. All are strings stored as given and null until set.
 */
package com.evladex.officetalk.muc.to;

public class UploadFileTO {
	private String mResult;
	private String mAttId;
	private String mInvalidSeq;
	private String mThumbnailPath;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getAttId() {
        return mAttId;
    }

    public void setAttId(String attId) {
        this.mAttId = attId;
    }

    public String getInvalidSeq() {
        return mInvalidSeq;
    }

    public void setInvalidSeq(String invalidSeq) {
        this.mInvalidSeq = invalidSeq;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    /**
     * The parameter is named url but is stored unchanged as the thumbnail path. Here it is spelled
     * Thumbnail, unlike getThumnailPath in the item classes.
     */
    public void setThumbnailPath(String url) {
        mThumbnailPath = url;
    }
}
