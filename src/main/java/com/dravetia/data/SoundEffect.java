/*
 * Wraps a sound effect in the sounds folder. It is queued on the asset manager at construction and
 * fetched on each call, and a failed fetch is treated as no sound. play follows the sounds setting
 * and drops a second play at the same elapsed time of a locked level screen.
 */
package com.dravetia.data;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dravetia.app.PixelGame;
import com.dravetia.screen.LevelScreen;

public class SoundEffect {

	private String path;

	/**
	 * Elapsed time of the last actual play, compared in play to drop repeats.
	 */
	float lastPlayTime = 0;

	public SoundEffect(String name) {
		super();
		this.path = "sounds/" + name;
		PixelGame.getInstance().getAssetManager().load(path, Sound.class);
	}

	private Sound loadSound() {
		try {
			return PixelGame.getInstance().getAssetManager().get(path, Sound.class);
		} catch (GdxRuntimeException ex) {
			return null;
		}
	}

	public void play() {
		if (!PixelGame.getInstance().getGameData().getSettings().sounds_enabled) return;

		LevelScreen levelScreen = PixelGame.getInstance().getCurrentScreen();
		// When there is no locked level screen, playTime is 0, which never counts as a repeat. On
		// a locked screen, two calls at elapsed time 12.5 play only the first.
		float playTime = levelScreen == null || !levelScreen.isLocked() ? 0.0f : levelScreen.getElapsedTime();
		if (lastPlayTime == playTime && playTime != 0) {
			return;
		}

		Sound sound = loadSound();

		if (sound != null) {
			sound.play();
			// Recorded only when a sound was fetched and played.
			lastPlayTime = playTime;
		}
	}

	public void stop() {
		// Any IndexOutOfBoundsException raised here is ignored, as in pause and resume.
		try {
			Sound sound = loadSound();
			if (sound != null) sound.stop();
		} catch (IndexOutOfBoundsException ex) {
		}
	}

	public void pause() {
		try {
			Sound sound = loadSound();
			if (sound != null) sound.pause();
		} catch (IndexOutOfBoundsException ex) {
		}
	}

	public void resume() {
		try {
			Sound sound = loadSound();
			// The sounds setting is checked again, so disabled sounds are not resumed.
			if (sound != null && PixelGame.getInstance().getGameData().getSettings().sounds_enabled) sound.resume();
		} catch (IndexOutOfBoundsException ex) {
		}
	}
}
