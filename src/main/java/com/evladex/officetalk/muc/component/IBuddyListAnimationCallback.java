/*
 * Receives the start and end stages of BuddyList show and hide slides.
 */
package com.evladex.officetalk.muc.component;

public interface IBuddyListAnimationCallback {
	public void expandAnimation(int pAnimationStage);
	public void destroyAnimation(int pAnimationStage);
}
