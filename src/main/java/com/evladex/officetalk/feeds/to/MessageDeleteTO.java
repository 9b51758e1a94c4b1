package com.evladex.officetalk.feeds.to;

/**
 * Result code and deleted type of a message delete.
 */
public class MessageDeleteTO {
	private String resultCode;
	private String deleteType;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setDeleteType(String deleteType) {
		this.deleteType = deleteType;
	}
}
