package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;

/**
 * Stands in for libGDX's AsynchronousAndroidAudio: libGDX's headless mock audio, which loads and
 * plays nothing.
 */
public class AsynchronousAndroidAudio extends MockAudio implements AndroidAudio {
	public AsynchronousAndroidAudio(Context context, AndroidApplicationConfiguration config) {
	}
}
