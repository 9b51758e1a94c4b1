/*
 * Callback reporting an image download's position, result string and saved path.
 */
package com.evladex.officetalk.feeds.model;

public interface IImageDownloadCallBack {
	void onDownloadComplete(int imagePosition,String result,String absoluteFilePath);
}
