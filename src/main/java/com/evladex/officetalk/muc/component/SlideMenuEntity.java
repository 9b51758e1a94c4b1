/*
 * Holds together the pieces of a single slide-menu entry: its icon and title views, the containing
 * layout, three drawables for the normal, touched and disabled looks, title paint-flag values for
 * the normal and touched states, and a click listener; it stores only what its setters are given
 * and has no behaviour of its own.
 */
package com.evladex.officetalk.muc.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideMenuEntity {
	private ImageView icon;
	private TextView title;
	
	/**
	 * The three drawables are kept side by side so a caller can swap the icon between normal,
	 * touched and disabled looks without reloading resources.
	 */
	private Drawable normal;
	private Drawable touch;
	private Drawable disable;
	
	private LinearLayout menu;
	
	/**
	 * Paint-flag bit masks for the title text in each state, kept as plain ints; a field left
	 * unset is 0, which clears every flag.
	 */
	private int titlePaintFlagsNormal;
	private int titlePaintFlagsTouch;
	
	private View.OnClickListener listener;
	
	public ImageView getIcon() {
		return icon;
	}
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public Drawable getNormal() {
		return normal;
	}
	public void setNormal(Drawable normal) {
		this.normal = normal;
	}
	public Drawable getTouch() {
		return touch;
	}
	public void setTouch(Drawable touch) {
		this.touch = touch;
	}
	public Drawable getDisable() {
		return disable;
	}
	public void setDisable(Drawable disable) {
		this.disable = disable;
	}
	public LinearLayout getMenu() {
		return menu;
	}
	public void setMenu(LinearLayout menu) {
		this.menu = menu;
	}
	public int getTitlePaintFlagsNormal() {
		return titlePaintFlagsNormal;
	}
	public void setTitlePaintFlagsNormal(int titlePaintFlagsNormal) {
		this.titlePaintFlagsNormal = titlePaintFlagsNormal;
	}
	public int getTitlePaintFlagsTouch() {
		return titlePaintFlagsTouch;
	}
	public void setTitlePaintFlagsTouch(int titlePaintFlagsTouch) {
		this.titlePaintFlagsTouch = titlePaintFlagsTouch;
	}
	public View.OnClickListener getListener() {
		return listener;
	}
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
