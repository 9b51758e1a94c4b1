package com.evladex.officetalk.feeds.to;

public class FeedDetailTO {
	private String result;
	private FeedItemEntity item ;
	
	/**
	 * The constructor creates an empty item, so getItem is non-null until setItem is given null.
	 */
	public FeedDetailTO(){
		item = new FeedItemEntity();
	}

	/**
	 * @return result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result セットする result
	 */
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * @return item
	 */
	public FeedItemEntity getItem() {
		return item;
	}

	/**
	 * @param item セットする item
	 */
	public void setItem(FeedItemEntity item) {
		this.item = item;
	}

}
