package com.dravetia.data;

/**
 * Moves to a point, is activated and deactivated by the board, and reports whether it is busy.
 */
public interface InputListener {
	public boolean isBusy();
	public void onMove(float x, float y);
	public void onActivate();
	public void onDeactivate();
}
