/*
 * Loads a texture from the atlas folder, right away when preloaded or by queueing it on the asset
 * manager. On the first getSprite call it wraps the whole texture in a single region and reuses
 * that region afterwards. For a queued texture, that first call needs loading to have finished.
 */
package com.dravetia.data;

import com.badlogic.gdx.graphics.Texture;
import com.dravetia.app.PixelGame;

public class SpriteAsset {

	private boolean preloaded;
	private String path;

	private Texture texture;
	private com.badlogic.gdx.graphics.g2d.TextureRegion sprite = null;

	public SpriteAsset(String name, boolean preloaded) {
		super();

		this.preloaded = preloaded;
		this.path = PixelGame.getAtlasFolder() + "/" + name;
		if (preloaded) {
			texture = new Texture(path);
		} else {
			PixelGame.getInstance().getAssetManager().load(path, Texture.class);
		}
	}

	public com.badlogic.gdx.graphics.g2d.TextureRegion getSprite() {
		if (sprite == null) {
			Texture loaded = preloaded ? texture
				: PixelGame.getInstance().getAssetManager().get(path, Texture.class);
			sprite = new com.badlogic.gdx.graphics.g2d.TextureRegion(loaded);
		}

		return sprite;
	}
}
