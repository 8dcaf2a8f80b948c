package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.SystemClock;

import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Stands in for libGDX's AndroidGraphics: the size is the activity's display, delta time and
 * frames per second come from the Android clock (SystemClock.uptimeMillis), so a test's fake time
 * drives them. The rest is libGDX's headless mock graphics.
 */
public class GraphicsStandIn extends MockGraphics {

	final Activity activity;
	final GL20 gl;
	long lastFrameMillis = SystemClock.uptimeMillis();
	long fpsStartMillis = lastFrameMillis;
	float delta;
	int frames;
	int fps;

	public GraphicsStandIn(Activity activity, GL20 gl) {
		this.activity = activity;
		this.gl = gl;
	}

	@Override
	public GL20 getGL20() {
		return gl;
	}

	@Override
	public int getWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public int getBackBufferWidth() {
		return getWidth();
	}

	@Override
	public int getBackBufferHeight() {
		return getHeight();
	}

	@Override
	public GraphicsType getType() {
		return GraphicsType.AndroidGL;
	}

	/** Called at the start of each frame. */
	@Override
	public void updateTime() {
		long now = SystemClock.uptimeMillis();
		delta = (now - lastFrameMillis) / 1000f;
		lastFrameMillis = now;
		frames++;
		if (now - fpsStartMillis >= 1000) {
			fps = frames;
			frames = 0;
			fpsStartMillis = now;
		}
	}

	@Override
	public float getDeltaTime() {
		return delta;
	}

	@Override
	public int getFramesPerSecond() {
		return fps;
	}
}
