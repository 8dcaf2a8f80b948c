package com.badlogic.gdx.c.a;

import com.badlogic.gdx.Audio;

/**
 * Stands in for libGDX's AndroidAudio (backends.android), the type createAudio returns.
 */
public interface e extends Audio {
}
