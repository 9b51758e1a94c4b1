/*
 * Receives the list position of a tapped BuddyList item.
 */
package com.evladex.officetalk.muc.component;

public interface IBuddyListClickListener {
    public void onItemClick(int pPosition);
}
