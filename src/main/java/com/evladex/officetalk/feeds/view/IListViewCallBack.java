package com.evladex.officetalk.feeds.view;

/**
 * Receives the change flags CustomListView computes between draws of the list.
 */
public interface IListViewCallBack {
    
    /**
     * listview 높이변경 감지 콜백함수
     * @param isItemChange
     * @param isHeightChange
     * @param isHeightPercentChange
     * @param isIncrease
     */
    public void callbackListViewHeightChange(boolean isItemChange, boolean isHeightChange, boolean isHeightPercentChange, boolean isIncrease);
}
