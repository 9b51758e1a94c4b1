/*
 * Holds the strings that describe one image-viewer page and carries them between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the eight strings in one fixed
 * order, and CREATOR calls that constructor. The page's view holder is kept only in memory and
 * never written to the Parcel, so it is null on any copy rebuilt from a Parcel.
 */
package com.evladex.officetalk.imageviewer.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.evladex.officetalk.imageviewer.ImageViewActivity;

/**
 * 타임라인 이미지 데이터 아이템 Class.
 */
public class ImageItemEntity implements Parcelable {

	private String viewType;
	private String thumbnailPath;
	private String attachID;
	private String fileID;
	private String attachName;
	private String messageSeq;
	private String message;
	private String userName;

	/**
	 * Kept only in memory; an item rebuilt by CREATOR has no holder until setViewHolder is called.
	 */
	private ImageViewActivity.PagerViewHolder viewHolder;

    /** ImageItemEntity Parcel처리를 위한 CREATOR **/
    public static final Parcelable.Creator<ImageItemEntity> CREATOR = new Parcelable.Creator<ImageItemEntity>() {
        public ImageItemEntity createFromParcel(Parcel in) {
            return new ImageItemEntity(in);
        }
        public ImageItemEntity[] newArray(int size) {
            return new ImageItemEntity[size];
        }
    };

	/** CREATOR에서 ImageItemEntity객체 생성하기 위해 필요 **/
	/** 생성자에서 순서중요! 정의된 순서대로 푼다. **/
	public ImageItemEntity(Parcel src) {
		// Reads must mirror writeToParcel field for field. Inserting or reordering a field on one
		// side only would shift every later string into the wrong field.
		viewType = src.readString();
		thumbnailPath = src.readString();
		attachID = src.readString();
		fileID = src.readString();
		attachName = src.readString();
		messageSeq = src.readString();
		message = src.readString();
		userName = src.readString();
	}

    /** 기본형 생성자는 Bean에서 생성자없을시 기본생성자가 자동으로 생성되지 않기 때문에 삽입한다. **/
	public ImageItemEntity() {
		// Empty
	}

	public ImageItemEntity(String viewType, String thumbnailPath, String attachID, String fileID, String attachName, String messageSeq, String message,
						   String userName) {
		this.viewType = viewType;
		this.thumbnailPath = thumbnailPath;
		this.attachID = attachID;
		this.fileID = fileID;
		this.attachName = attachName;
		this.messageSeq = messageSeq;
		this.message = message;
		this.userName = userName;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

    // ThumbnailPath
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

    // AttachID
	public String getAttachID() {
		return attachID;
	}

	public void setAttachID(String attachID) {
		this.attachID = attachID;
	}

    // FileID
	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

    // AttachName
	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String fileName) {
		this.attachName = fileName;
	}

    // MessageSeq
	public String getMessageSeq() {
		return messageSeq;
	}

	public void setMessageSeq(String messageSeq) {
		this.messageSeq = messageSeq;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ImageViewActivity.PagerViewHolder getViewHolder() {
		return viewHolder;
	}

	public void setViewHolder(ImageViewActivity.PagerViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

    /** ImageItemEntity Parcel처리를 위한 override Method **/
	@Override
	public int describeContents() {
		// 0 because the parcel holds only strings and no file descriptors.
		return 0;
	}

    /** ImageItemEntity Parcel처리를 위한 override Method 순서중요! 정의된 순서대로 푼다. **/
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the strings in the order the Parcel constructor reads them. writeString and
		// readString accept null, so unset fields come back as null after the round trip.
		dest.writeString(viewType);
		dest.writeString(thumbnailPath);
		dest.writeString(attachID);
		dest.writeString(fileID);
		dest.writeString(attachName);
		dest.writeString(messageSeq);
		dest.writeString(message);
		dest.writeString(userName);
	}
}
