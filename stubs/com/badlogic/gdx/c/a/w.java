package com.badlogic.gdx.c.a;

import android.content.Context;

import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;

/**
 * Stands in for libGDX's AsynchronousAndroidAudio (backends.android): libGDX's headless mock
 * audio, which loads and plays nothing.
 */
public class w extends MockAudio implements e {
	public w(Context context, c config) {
	}
}
