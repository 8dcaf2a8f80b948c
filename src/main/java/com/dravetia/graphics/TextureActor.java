/*
 * Draws an atlas region, or the current frame of an animation, with the actor's position, scale,
 * tint and parent alpha. A clip rectangle can scissor the main image, and after setFillAngle the
 * image is drawn through a RoundedRectDrawer instead of as a plain quad. An optional shadow copy
 * follows, shifted by offsetX and offsetY and clipped separately. act runs actions only while the
 * game is not paused, and draw-time animation keeps advancing regardless.
 */
package com.dravetia.graphics;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;

public class TextureActor extends Actor implements Counter {
	/**
	 * The region being drawn. While an animation is set, every draw overwrites it with the current
	 * frame.
	 */
	com.badlogic.gdx.graphics.g2d.TextureRegion texture = null;
	com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion> animation = null;
	boolean animating = false;
	/**
	 * Seconds of animation elapsed. setAnimation resets it to zero.
	 */
	float stateTime = 0;
	private boolean pausable = true;
	boolean shadowEnabled = false;
	Rectangle shadowClipArea; //clip area for the shadow
	Rectangle clipArea; //portion of texture to render
	/**
	 * The shadow offset from the actor's position, in the same units as getX and getY.
	 */
	float offsetX;
	float offsetY;
	boolean flipX = false;
	boolean flipY = false;
	private int zIndex;

	public void setAnimating (boolean animate) {
		animating = animate;
	}

	private float fillAngle;
	private RoundedRectDrawer shape;
	private int frameIndex;

	/**
	 * The first call builds the drawer from the current texture, and every later draw takes the
	 * rounded path. The drawer keeps that region's texture and coordinates even if setTexture
	 * changes texture afterwards.
	 */
	public void setFillAngle (float angle) {
		if (shape == null) {
			shape = new RoundedRectDrawer(texture);
		}
		fillAngle = angle;
	}

	public float getFillAngle () {
		return fillAngle;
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

	public void setTexture (com.badlogic.gdx.graphics.g2d.TextureRegion texture) {
		this.texture = texture;
		// Bounds follow the region's pixel size while x and y stay put. A 64x32 region gives
		// origin (32, 16).
		setBounds(getX(), getY(), texture.getRegionWidth(), texture.getRegionHeight());
		setOrigin(Align.center);
	}

	public void setTextureName (String textureName) {
		// A name that is not in the atlas makes findRegion return null, and setTexture then throws
		// a NullPointerException.
		setTexture(PixelGame.getInstance().getAtlas().findRegion(textureName));
	}

	public void setAnimation (com.badlogic.gdx.graphics.g2d.Animation animation) {
		this.animation = animation;
		stateTime = 0;
	}

	public TextureActor (String textureName) {
		this(PixelGame.getInstance().getAtlas().findRegion(textureName));
	}

	public TextureActor (com.badlogic.gdx.graphics.g2d.TextureRegion region) {
		setTexture(region);
		// The filter is set on the whole backing texture, so it applies to every region drawn from
		// it.
		region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	public com.badlogic.gdx.graphics.g2d.TextureRegion getTexture () {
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

	public void setClipArea (Rectangle clipArea) {
		this.clipArea = clipArea;

	}

	public void setShadowClipArea (Rectangle shadowClipArea) {
		this.shadowClipArea = shadowClipArea;

	}

	@Override
	public void draw (com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {

		com.badlogic.gdx.graphics.Color tint = getColor();
		// The actor tint is multiplied by the parent's alpha, and the result is used for both the
		// main image and the shadow.
		batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);

		boolean removeClip = false;

		if (clipArea != null) {
			// Flushing first keeps sprites queued earlier from being clipped. pushScissors returns
			// false for an empty area, and in that case the matching pop is skipped.
			batch.flush();
			removeClip = ScissorStack.pushScissors(clipArea);
		}
		if (animation != null) {
			// While an animation is set, it replaces texture on every draw, overriding setTexture.
			// stateTime advances by Gdx.graphics.getDeltaTime() per draw, not by the delta given to act(float).
			texture = animation.getKeyFrame(stateTime, animating);
			stateTime += Gdx.graphics.getDeltaTime();
		}
		// The rounded path ignores flipX and flipY; it flips through negative scale instead.
		// fillAngle goes into draw's angle argument, where it is added to startAngle.
		if (shape == null) {
			// The plain path applies origin, scale, rotation and the flip flags to the region.
			batch.draw(texture.getTexture(), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), texture.getRegionX(), texture.getRegionY(), texture.getRegionWidth(), texture.getRegionHeight(), flipX, flipY);
		} else {
			// The rounded path uses origin, scale and the tint, but not getRotation.
			shape.setOffset(getOriginX(), getOriginY());
			shape.setScale(getScaleX(), getScaleY());
			shape.setVertexColorBits(com.badlogic.gdx.graphics.Color.toFloatBits(tint.r, tint.g, tint.b, tint.a * parentAlpha));
			shape.draw(batch, getX(), getY(), getWidth(), getHeight(), fillAngle);
		}

		if (clipArea != null) {
			if (removeClip) {
				// This flush renders the clipped sprites while the scissor is still active, before
				// it is popped.
				batch.flush();
				ScissorStack.popScissors();
			}
		}

		if (shadowEnabled) {
			boolean removeShadowClip = false;
			if (shadowClipArea != null) {
				batch.flush();
				removeShadowClip = ScissorStack.pushScissors(shadowClipArea);
			}
			// The shadow reuses the current frame, tint, scale, rotation and flips, shifted by
			// offsetX and offsetY. It always takes the plain path and is queued after the main
			// image, so it covers the image where the two overlap.
			batch.draw(texture.getTexture(), getX() + offsetX, getY() + offsetY, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), texture.getRegionX(), texture.getRegionY(), texture.getRegionWidth(), texture.getRegionHeight(), flipX, flipY);
			if (shadowClipArea != null) {
				if (removeShadowClip) {
					batch.flush();
					ScissorStack.popScissors();
				}
			}
		}
	}

	/**
	 * frameIndex is only stored and returned, and draw picks frames by stateTime.
	 */
	public int getFrameIndex () {
		return frameIndex;
	}

	public void setFrameIndex (int frameIndex) {
		this.frameIndex = frameIndex;
	}

	/**
	 * Pausing stops actions only, since the animation's stateTime advances in draw.
	 */
	@Override
	public void act (float delta) {
		// pausable never changes from true, so super.act(delta) runs only while PixelGame.isPaused()
		// is false.
		if (!PixelGame.isPaused() || !pausable) {
			super.act(delta);
		}
	}
}
