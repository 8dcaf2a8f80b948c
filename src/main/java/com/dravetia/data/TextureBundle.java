/*
 * Holds render resources: frame buffers, texture regions and sprite batches; getBatch creates its
 * batch on first use.
 */
package com.dravetia.data;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

public class TextureBundle {

	Widget stage = null;
	FrameBuffer sceneBuffer = null;
	FrameBuffer blurBuffer = null;
	TextureRegion sceneTexture = null;
	FrameBuffer glowBuffer = null;
	TextureRegion glowTexture = null;
	FrameBuffer maskBuffer = null;
	TextureRegion maskTexture = null;
	SpriteBatch regionAtlas = null;
	SpriteBatch batch = null;

	/**
	 * Disposes the scene, blur and glow frame buffers and nulls each, so a repeated call does
	 * nothing further.
	 */
	public void dispose() {
		if ( this.sceneBuffer!=null ) {
			this.sceneBuffer.dispose();
			this.sceneBuffer = null;
		}
		if ( this.blurBuffer!=null ) {
			this.blurBuffer.dispose();
			this.blurBuffer = null;
		}
		if ( this.glowBuffer!=null ) {
			this.glowBuffer.dispose();
			this.glowBuffer = null;
		}
	}

	public SpriteBatch getBatch() {
		if ( batch==null ) {
			batch = new SpriteBatch();
		}
		return batch;
	}
}
