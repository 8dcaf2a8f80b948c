package com.dravetia.data;

import com.badlogic.gdx.math.n;

/**
 * Touch, pan, zoom and long-press callbacks; zoom gets the starting and current distance.
 */
public interface GestureListener {
	public void onTouchDown(n point);
	public void onTouchUp(n point);
	public void onRelease();
	public void onPan(float screenX, float screenY);
	public void onZoom(float initialDistance, float distance);
	public void onLongPress();
}
