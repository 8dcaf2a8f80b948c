/*
 * Loads a bitmap font from the atlas folder, either right away when preload is set or by queueing
 * it on the game's asset manager, and hands it out through getFont. A queued font can only be
 * fetched once the asset manager has finished loading its path.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.dravetia.app.PixelGame;

public class FontAsset {

	private boolean preloaded;

	private String path;

	private BitmapFont font;

	boolean filterApplied = false;

	public FontAsset(String name, boolean preload) {
		super();

		this.preloaded = preload;
		this.path = PixelGame.getAtlasFolder() + "/" + name + ".fnt";
		if (preload) {
			font = new BitmapFont(Gdx.files.internal(path));
		} else {
			PixelGame.getInstance().getAssetManager().load(path, BitmapFont.class);
		}
	}

	public BitmapFont getFont() {

		BitmapFont result = preloaded ? font
			: PixelGame.getInstance().getAssetManager().get(
				path,
				BitmapFont.class);

		// The linear filter is set on the font's texture only on the first call; the flag then
		// stays true, so later calls skip it.
		if (!filterApplied) {
			result.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			filterApplied = true;
		}

		return result;
	}
}
