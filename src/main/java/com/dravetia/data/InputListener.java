package com.dravetia.data;

/**
 * Receives pointer movement, enter and exit events, and reports pause state.
 */
public interface InputListener {
	public boolean isPaused();
	public void onMove(float x, float y);
	public void onEnter();
	public void onExit();
}
