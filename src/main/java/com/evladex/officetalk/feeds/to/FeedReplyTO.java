package com.evladex.officetalk.feeds.to;

import java.util.ArrayList;

/**
 * Result plus the replies of one message. items stays null until set.
 */
public class FeedReplyTO {
	private String result;
	private ArrayList<FeedItemEntity> items;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ArrayList<FeedItemEntity> getItems() {
		return items;
	}

	public void setItems(ArrayList<FeedItemEntity> items) {
		this.items = items;
	}
}
