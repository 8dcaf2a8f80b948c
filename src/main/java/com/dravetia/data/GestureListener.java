package com.dravetia.data;

import com.badlogic.gdx.math.Rectangle;

/**
 * Ghost and scissor steps that a tile's queued moves replay on it; centerAt places it by its centre.
 */
public interface GestureListener {
	public void setScissors(Rectangle scissor);
	public void setGhostScissors(Rectangle scissor);
	public void hideGhost();
	public void showGhost(float x, float y);
	public void centerAt(float x, float y);
	public void removeAllScissors();
}
