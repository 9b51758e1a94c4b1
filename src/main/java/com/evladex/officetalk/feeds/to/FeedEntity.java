/*
 * Carries one batch of feed items, split into lists of items to insert, update and delete, along
 * with a result string and a flag saying whether more items remain. Callers fill it either by
 * adding items one at a time or by replacing a whole list, and read items back by list and index.
 */
package com.evladex.officetalk.feeds.to;

import java.util.ArrayList;

public class FeedEntity {
	private String result;
	private ArrayList<FeedItemEntity> arrInsert;
	private ArrayList<FeedItemEntity> arrUpdate;
	private ArrayList<FeedItemEntity> arrDelete;
	private boolean m_bMore = false;

	/**
	 * Starting with empty lists lets the add methods work at once; without them the first
	 * addInsertItem would throw a NullPointerException.
	 */
	public FeedEntity(){
		arrInsert = new ArrayList<FeedItemEntity>();
		arrUpdate = new ArrayList<FeedItemEntity>();
		arrDelete = new ArrayList<FeedItemEntity>();
	}

	/**
	 * Keeps the given list itself rather than a copy, so later addInsertItem calls append to the
	 * caller's list; passing null makes later add and get calls on this list throw.
	 */
	public void setInsert(ArrayList<FeedItemEntity> arrObject) {
		this.arrInsert = arrObject;
	}

	public void setUpdate(ArrayList<FeedItemEntity> arrObject) {
		this.arrUpdate = arrObject;
	}

	public void setDelete(ArrayList<FeedItemEntity> arrObject) {
		this.arrDelete = arrObject;
	}

	public ArrayList<FeedItemEntity> getInsert() {
		return arrInsert;
	}

	public ArrayList<FeedItemEntity> getUpdate() {
		return arrUpdate;
	}

	public ArrayList<FeedItemEntity> getDelete() {
		return arrDelete;
	}

	public void addInsertItem(FeedItemEntity value) {
		arrInsert.add(value);
	}

	public void addUpdateItem(FeedItemEntity value) {
		arrUpdate.add(value);
	}

	public void addDeleteItem(FeedItemEntity value) {
		arrDelete.add(value);
	}

	/**
	 * An out-of-range index throws IndexOutOfBoundsException from ArrayList.get; unlike
	 * FeedItemEntity.getAttachFiles(int), there is no null fallback.
	 */
	public FeedItemEntity getInsertItem(int iIndex) {
		return arrInsert.get(iIndex);
	}

	public FeedItemEntity getUpdateItem(int iIndex) {
		return arrUpdate.get(iIndex);
	}

	public FeedItemEntity getDeleteItem(int iIndex) {
		return arrDelete.get(iIndex);
	}

	public void setMore(boolean bCheck) {
		m_bMore = bCheck;
	}

	public boolean getMore() {
		return m_bMore;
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

}
