/*
 * Lets swipe paging be switched off: while disabled, onInterceptTouchEvent never intercepts, so
 * child views keep every touch.
 */
package com.evladex.officetalk.imageviewer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OTViewPager extends ViewPager {
	
	/**
	 * Starts enabled, so the pager acts like a plain ViewPager until setPageMoveEnable(false) is
	 * called.
	 */
	private boolean isPageMoveEnable = true;

	public OTViewPager(Context context) {
		super(context);
	}

	public OTViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * ViewPager 좌우스크롤 Disable
	 * 
	 * @param enable
	 */
	public void setPageMoveEnable(boolean enable) {
		isPageMoveEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isPageMoveEnable == true) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}
}
