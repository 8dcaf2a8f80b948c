/*
 * Wraps a music file in the sounds folder. The constructor queues the file on the game's asset
 * manager, and every later call fetches it from there. Each operation does nothing when the fetch
 * yields null, and getVolume then returns 0.
 */
package com.dravetia.data;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dravetia.app.PixelGame;

public class MusicPlayer {

	private String path;

	public MusicPlayer(String name) {
		super();

		path = "sounds/" + name;
		PixelGame.getInstance().getAssetManager().load(path, Music.class);
	}

	/**
	 * A null asset or an asset-manager exception, such as an asset that is not loaded yet, is
	 * reported through the game's error reporting and returned as null.
	 */
	private Music loadMusic() {
		try {
			return PixelGame.getInstance().getAssetManager().get(path, Music.class);
		} catch (NullPointerException ex) {
			PixelGame.getInstance().reportError("Music asset is null: " + path);
			return null;
		} catch (GdxRuntimeException ex) {
			PixelGame.getInstance().reportError("Music loading exception: " + ex.getMessage());
			return null;
		}
	}

	public void setOnCompletion(Music.OnCompletionListener listener) {

		Music music = loadMusic();
		if (music != null) music.setOnCompletionListener(listener);
	}

	public void play() {
		Music music = loadMusic();
		if (music != null) music.play();
	}

	public void pause() {
		Music music = loadMusic();
		if (music != null) music.pause();
	}

	public float getVolume() {
		Music music = loadMusic();
		return music == null ? 0 : music.getVolume();
	}

	public void setVolume(float volume) {
		Music music = loadMusic();
		if (music != null) music.setVolume(volume);
	}
}
