/*
 * Holds one choice in a poll: its text, its sequence key, its result count kept as a string, and
 * whether it is checked.
 */
package com.evladex.officetalk.feeds.to;

public class PollItemEntity {
	
	private String pollItemContent;
	private String pollItemSeq;
	private String pollResultItemCount;
	/**
	 * Defaults to false, so a new choice starts unchecked until setChecked is called.
	 */
	private boolean isChecked;
	
	public String getPollItemContent() {
		return pollItemContent;
	}
	public void setPollItemContent(String pollItemContent) {
		this.pollItemContent = pollItemContent;
	}
	public String getPollItemSeq() {
		return pollItemSeq;
	}
	public void setPollItemSeq(String pollItemSeq) {
		this.pollItemSeq = pollItemSeq;
	}
	public String getPollResultItemCount() {
		return pollResultItemCount;
	}
	public void setPollResultItemCount(String pollResultItemCount) {
		this.pollResultItemCount = pollResultItemCount;
	}
	/**
	 * @return isChecked
	 */
	public boolean isChecked() {
		return isChecked;
	}
	/**
	 * @param isChecked セットする isChecked
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	

}
