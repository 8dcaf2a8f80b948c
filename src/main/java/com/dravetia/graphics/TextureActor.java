package com.dravetia.graphics;

import com.badlogic.gdx.g.a.b_2;
import com.badlogic.gdx.g.a.c.k;
import com.badlogic.gdx.g_2;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.n;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;

public class TextureActor extends b_2 implements Counter {
	com.badlogic.gdx.graphics.g2d.n texture = null;
	com.badlogic.gdx.graphics.g2d.a<com.badlogic.gdx.graphics.g2d.n> animation = null;
	boolean animating = false;
	float stateTime = 0;
	private boolean skipDraw = true;
	boolean shadowEnabled = false;
	n offset; //clip area for the shadow
	n renderOffset; //portion of texture to render
	float offsetX;
	float offsetY;
	boolean flipX = false;
	boolean flipY = false;
	private int zIndex;

	public void setAnimating (boolean animate) {
		animating = animate;
	}

	private float cornerRadius;
	private RoundedRectDrawer shape;
	private int frameIndex;

	public void setCornerRadius (float radius) {
		if (shape == null) {
			// The shape is built from the texture current at this call and is never rebuilt, so a
			// later setTexture does not reach it. Once a shape exists, drawing always takes the
			// rounded path.
			shape = new RoundedRectDrawer(texture);
		}
		cornerRadius = radius;
	}

	public float getCornerRadius () {
		return cornerRadius;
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

	public void setTexture (com.badlogic.gdx.graphics.g2d.n texture) {
		this.texture = texture;
		// Called from the constructor, so a null region fails here.
		a(m(), n(), texture.r(), texture.s());
		e(1);
	}

	public void setTextureName (String textureName) {
		setTexture(PixelGame.getInstance().getAtlas().a(textureName));
	}

	public void setAnimation (com.badlogic.gdx.graphics.g2d.a animation) {
		this.animation = animation;
		stateTime = 0;
	}

	public TextureActor (String textureName) {
		this(PixelGame.getInstance().getAtlas().a(textureName));
	}

	public TextureActor (com.badlogic.gdx.graphics.g2d.n region) {
		setTexture(region);
		region.k().a(m.a.Linear, m.a.Linear);
	}

	public com.badlogic.gdx.graphics.g2d.n getTexture () {
		return texture;
	}

	public void setShadowEnabled (boolean enabled) {
		shadowEnabled = enabled;
	}

	public void setOffsetX (float offsetX) {
		this.offsetX = offsetX;

	}

	public void setOffsetY (float offsetY) {
		this.offsetY = offsetY;

	}

	public void setRenderOffset (n renderOffset) {
		this.renderOffset = renderOffset;

	}

	public void setShadowOffset (n shadowOffset) {
		offset = shadowOffset;

	}

	@Override
	public void a (com.badlogic.gdx.graphics.g2d.b batch, float parentAlpha) {

		com.badlogic.gdx.graphics.b tint = B();
		// Multiplying by parentAlpha lets a parent's fade reach this actor.
		batch.a(tint.J, tint.K, tint.L, tint.M * parentAlpha);

		boolean removeClip = false;

		if (renderOffset != null) {
			// The batch call comes before every clip push and pop. The clip is popped only when
			// the push returned true, which keeps pushes and pops paired.
			batch.f();
			removeClip = k.a(renderOffset);
		}
		if (animation != null) {
			// While an animation is set, it replaces texture on every draw, overriding setTexture.
			// stateTime advances by g_2.b.f() per draw, not by the delta given to a(float).
			texture = animation.a(stateTime, animating);
			stateTime += g_2.b.f();
		}
		// The rounded path ignores flipX and flipY; it flips through negative scale instead.
		// cornerRadius goes into draw's rotation argument, where it is added to startAngle.
		if (shape == null) {
			batch.a(texture.k(), m(), n(), w(), x(), o(), p(), y(), z(), A(), texture.p(), texture.q(), texture.r(), texture.s(), flipX, flipY);
		} else {
			shape.setOffset(w(), x());
			shape.setScale(y(), z());
			shape.setVertexColorBits(com.badlogic.gdx.graphics.b.b(tint.J, tint.K, tint.L, tint.M * parentAlpha));
			shape.draw(batch, m(), n(), o(), p(), cornerRadius);
		}

		if (renderOffset != null) {
			if (removeClip) {
				batch.f();
				k.a();
			}
		}

		// The shadow is drawn after the main image and always from texture, even when the rounded
		// shape is used.
		if (shadowEnabled) {
			boolean removeShadowClip = false;
			if (offset != null) {
				batch.f();
				removeShadowClip = k.a(offset);
			}
			batch.a(texture.k(), m() + offsetX, n() + offsetY, w(), x(), o(), p(), y(), z(), A(), texture.p(), texture.q(), texture.r(), texture.s(), flipX, flipY);
			if (offset != null) {
				if (removeShadowClip) {
					batch.f();
					k.a();
				}
			}
		}
	}

	public int getFrameIndex () {
		return frameIndex;
	}

	public void setFrameIndex (int frameIndex) {
		this.frameIndex = frameIndex;
	}

	@Override
	public void a (float delta) {
		// skipDraw never changes from true, so super.a(delta) runs only while PixelGame.isLoaded()
		// is false.
		if (!PixelGame.isLoaded() || !skipDraw) {
			super.a(delta);
		}
	}
}
