/*
 * Holds one poll as received; setters fill the fields one at a time and getters return the same
 * references unchanged.
 */
package com.evladex.officetalk.feeds.to;

import java.util.ArrayList;

/**
 * Result, title, total vote count and items of one poll. items stays null until set.
 */
public class PollViewTo {
	private String result;
	private String pollTitle;
	/**
	 * The count is kept as a String like every other field, so a caller parses it before doing
	 * arithmetic.
	 */
	private String pollResultTotalCount;
	private ArrayList<PollItemEntity> items;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPollTitle() {
		return pollTitle;
	}

	public void setPollTitle(String pollTitle) {
		this.pollTitle = pollTitle;
	}

	public String getPollResultTotalCount() {
		return pollResultTotalCount;
	}

	public void setPollResultTotalCount(String pollResultTotalCount) {
		this.pollResultTotalCount = pollResultTotalCount;
	}

	public ArrayList<PollItemEntity> getItems() {
		return items;
	}

	public void setItems(ArrayList<PollItemEntity> items) {
		this.items = items;
	}
}
