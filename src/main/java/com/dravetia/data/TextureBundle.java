package com.dravetia.data;

import com.badlogic.gdx.g.a.b.e;
import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.graphics.g2d.n;
import com.badlogic.gdx.graphics.glutils.c;

public class TextureBundle {

	e stage = null;
	c sceneBuffer = null;
	c blurBuffer = null;
	n sceneTexture = null;
	c glowBuffer = null;
	n glowTexture = null;
	c maskBuffer = null;
	n maskTexture = null;
	l regionAtlas = null;
	l font = null;

	/**
	 * Only sceneBuffer, blurBuffer and glowBuffer are released; nulling them makes a second call
	 * do nothing.
	 */
	public void dispose() {
		if ( this.sceneBuffer!=null ) {
			this.sceneBuffer.d();
			this.sceneBuffer = null;
		}
		if ( this.blurBuffer!=null ) {
			this.blurBuffer.d();
			this.blurBuffer = null;
		}
		if ( this.glowBuffer!=null ) {
			this.glowBuffer.d();
			this.glowBuffer = null;
		}
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public l getFont() {
		if ( font==null ) {
			font = new l();
		}
		return font;
	}
}
