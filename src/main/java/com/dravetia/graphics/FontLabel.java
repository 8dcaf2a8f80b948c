package com.dravetia.graphics;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dravetia.data.Counter;
import com.dravetia.data.FontAsset;

public class FontLabel extends Actor implements Counter {

	String text;
	com.badlogic.gdx.graphics.g2d.BitmapFont font;
	float textHeight = 0;
	int alignment = Align.center;
	int zIndex;

	public FontLabel(FontAsset font) {
		this.font = font.getFont();
		setOrigin(Align.center);
	}

	public void setText (String text) {
		this.text = text;
	}

	public float measureTextWidth(){
		// Sets through font.getData() the same pair that the draw method compares with getScaleX() and getScaleY(), so
		// the next draw resets it when they differ.
		font.getData().setScale(1f, 1f);
		com.badlogic.gdx.graphics.g2d.GlyphLayout layout = new com.badlogic.gdx.graphics.g2d.GlyphLayout();
		layout.setText(font, text);
		return layout.width;
	}

	@Override
	public void draw (com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		// A null text throws here. Empty text or a parentAlpha of zero or less draws nothing.
		if (this.text.length() == 0 || parentAlpha <= 0) {
			return;
		}
	
		com.badlogic.gdx.graphics.Color color = getColor();

		font.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		if (font.getScaleX() != getScaleX() || font.getScaleY() != getScaleY()) {
			font.getData().setScale(getScaleX(), getScaleY());
		}

		com.badlogic.gdx.graphics.g2d.BitmapFontCache cache = font.getCache();
		cache.clear();

		com.badlogic.gdx.graphics.g2d.GlyphLayout layout;
		// Each pass feeds the previous layout's height back in as textHeight, which shifts y by
		// half of it. The loop ends once a pass returns the value it was given.
		do {
			layout = cache.setText(text, getX(), getY() + (textHeight * .5f), 0f, alignment, false);

			if (textHeight == layout.height) {
				break;
			}
			textHeight = layout.height;
			cache.clear();
		} while (true);
		cache.draw(batch);
	}

	/**
	 * Returns the zIndex specified for this actor
	 * @return the zIndex as int
	 */
	@Override
	public int getZOrder () {
		return zIndex;
	}

	@Override
	public void setZOrder (int zOrder) {
		zIndex = zOrder;
	}

	@Override
	public void setPosition (float x, float y, int alignment) {
		// Keeps the alignment so the draw method lays out text with the same alignment used for
		// positioning.
		this.alignment = alignment;
		super.setPosition(x, y, alignment);
	}
}
