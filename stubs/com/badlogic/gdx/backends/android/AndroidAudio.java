package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Audio;

/**
 * Stands in for libGDX's AndroidAudio, the type createAudio returns.
 */
public interface AndroidAudio extends Audio {
}
