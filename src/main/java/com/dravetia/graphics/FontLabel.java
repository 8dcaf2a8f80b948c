package com.dravetia.graphics;

import com.badlogic.gdx.g.a.b_2;
import com.dravetia.data.Counter;
import com.dravetia.data.FontAsset;

public class FontLabel extends b_2 implements Counter {

	String text;
	com.badlogic.gdx.graphics.g2d.c font;
	float typingOffset = 0;
	int alignment = 1;
	int zIndex;

	public FontLabel(FontAsset font) {
		this.font = font.getFont();
		e(1);
	}

	public void setText (String text) {
		this.text = text;
	}

	public float measureTextWidth(){
		// Sets through font.l() the same pair that the draw method compares with y() and z(), so
		// the next draw resets it when they differ.
		font.l().a(1f, 1f);
		com.badlogic.gdx.graphics.g2d.e layout = new com.badlogic.gdx.graphics.g2d.e();
		layout.a(font, text);
		return layout.b_3;
	}

	@Override
	public void a (com.badlogic.gdx.graphics.g2d.b batch, float parentAlpha) {
		// A null text throws here. Empty text or a parentAlpha of zero or less draws nothing.
		if (this.text.length() == 0 || parentAlpha <= 0) {
			return;
		}
	
		com.badlogic.gdx.graphics.b color = B();

		font.a(color.J, color.K, color.L, color.M * parentAlpha);

		if (font.b() != y() || font.c() != z()) {
			font.l().a(y(), z());
		}

		com.badlogic.gdx.graphics.g2d.d cache = font.k();
		cache.b();

		com.badlogic.gdx.graphics.g2d.e layout;
		// Each pass feeds the previous layout's c_3 back in as typingOffset, which shifts y by
		// half of it. The loop ends once a pass returns the value it was given.
		do {
			layout = cache.a(text, m(), n() + (typingOffset * .5f), 0f, alignment, false);

			if (typingOffset == layout.c_3) {
				break;
			}
			typingOffset = layout.c_3;
			cache.b();
		} while (true);
		cache.a(batch);
	}

	/**
	 * Returns the zIndex specified for this actor
	 * @return the zIndex as int
	 */
	@Override
	public int getCount () {
		return zIndex;
	}

	@Override
	public void setCount (int count) {
		zIndex = count;
	}

	@Override
	public void a (float x, float y, int alignment) {
		// Keeps the alignment so the draw method lays out text with the same alignment used for
		// positioning.
		this.alignment = alignment;
		super.a(x, y, alignment);
	}
}
