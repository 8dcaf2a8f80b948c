package com.dravetia.data;

import com.badlogic.gdx.math.Rectangle;

/**
 * Touch, pan, zoom and long-press callbacks; zoom gets the starting and current distance.
 */
public interface GestureListener {
	public void onTouchDown(Rectangle point);
	public void onTouchUp(Rectangle point);
	public void onRelease();
	public void onPan(float screenX, float screenY);
	public void onZoom(float initialDistance, float distance);
	public void onLongPress();
}
