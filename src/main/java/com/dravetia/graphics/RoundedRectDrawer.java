package com.dravetia.graphics;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws a texture region as a vertex array. Each vertex holds x, y, packed color, u and v, so
 * vertex k starts at float k * 5.
 */
public class RoundedRectDrawer implements Drawable {
	private float originX, originY, angle, offsetX, offsetY;

	private final float[] vertices = new float[60]; //12 vertices * 5 floats
	private Texture texture;

	private boolean dirty = true;
	private int quadCount = 0;
	/**
	 * The base angle in degrees; the angle argument is added to it.
	 */
	private float startAngle = 270;
	private float regionLeft, regionRight, regionBottom, regionTop, regionWidth, regionHeight;
	private float textureWidth, textureHeight;
	private float scaleX = 1, scaleY = 1;

	private float leftWidth = 0;
	private float rightWidth = 0;
	private float topHeight = 0;
	private float bottomHeight = 0;
	private float minWidth = 0;
	private float minHeight = 0;

	public RoundedRectDrawer (TextureRegion region) {
		texture = region.getTexture();
		regionLeft = region.getU();
		regionBottom = region.getV();
		regionRight = region.getU2();
		regionTop = region.getV2();
		regionWidth = regionRight - regionLeft;
		regionHeight = regionTop - regionBottom;

		textureWidth = region.getRegionWidth();
		textureHeight = region.getRegionHeight();

		setColor(com.badlogic.gdx.graphics.Color.WHITE);
	}

	/**
	 * Sets the packed color written into every vertex of this rounded shape.
	 */
	public void setVertexColorBits (float color) {
		// Only the color slot of each vertex is written, so changing color needs no rebuild.
		for (int i = 0; i < 12; i++) {
			vertices[i * 5 + 2] = color;
		}
	}

	/**
	 * Sets the color used to tint this rounded shape.
	 */
	public void setColor (com.badlogic.gdx.graphics.Color color) {
		setVertexColorBits(color.toFloatBits());
	}

	private final void computeVertex (float[] vertices, int idx, float x, float y) {
		putVertex(vertices, idx, //
			x, y, regionLeft + regionWidth * ((x - originX) / (textureWidth)), regionBottom + regionHeight * (1 - (y - originY) / textureHeight));
	}

	private final void putVertex (float[] vertices, int idx, //
								  float x, float y, float u, float v) {
		// Scaling is about origin plus offset; a scale of -1 mirrors the point around it.
		vertices[idx] = originX + offsetX + (x - originX - offsetX) * scaleX;
		vertices[idx + 1] = originY + offsetY + (y - originY - offsetY) * scaleY;
		vertices[idx + 3] = u;
		vertices[idx + 4] = v;

		//vertices[idx + 2] holds the color, set in setVertexColorBits
	}

	protected void updateCorners (float x, float y, float width, float height, float angle, float u, float v, float u2, float v2) {
		// Vertices are recomputed only when the shape is marked dirty or a compared input differs
		// from the stored one.
		if (dirty || originX != x || originY != y || this.angle != angle || textureWidth != width
			|| textureHeight != height || regionLeft != u || regionTop != v2 || regionRight != u2 || regionTop != v2) {

			//mark clean
			dirty = false;

			//update uv coords
			originX = x;
			originY = y;
			textureWidth = width;
			textureHeight = height;
			this.angle = angle;
			regionLeft = u;
			regionBottom = v;
			regionRight = u2;
			regionTop = v2;

			float halfWidth = width * .5f;
			float halfHeight = height * .5f;

			float maxX = x + width;
			float maxY = y + height;
			float centerX = x + halfWidth;
			float centerY = y + halfHeight;
			// cornerScale below is the smaller of halfWidth / |vecX| and halfHeight / |vecY|, so
			// (cornerW, cornerH) stops at whichever limit comes first. Example: a 200x80 box with
			// vecX 0.5 and vecY 1 gives min(200, 40) = 40, so (20, 40).
			float vecX = MathUtils.cosDeg(startAngle + angle);
			float vecY = MathUtils.sinDeg(angle + startAngle);
			float cornerScale;
			if (vecX != 0) {
				cornerScale = Math.abs(halfWidth / vecX);
			} else {
				// Stands in for no limit when a component is zero, so the other axis decides.
				cornerScale = 100000000;  //infinity
			}
			float topBottomScale;
			if (vecY != 0) {
				topBottomScale = Math.abs(halfHeight / vecY);
			} else {
				topBottomScale = 100000000;  //infinity
			}
			cornerScale = Math.min(cornerScale, topBottomScale);

			float cornerW = cornerScale * vecX;
			float cornerH = cornerScale * vecY;

			//center bottom
			computeVertex(vertices, 5, centerX, y);

			if (vecX >= 0) {
				//top left
				computeVertex(vertices, 15, x, maxY);

				//top center
				computeVertex(vertices, 0, centerX, maxY);

				//bot left
				computeVertex(vertices, 10, x, y);

				//center
				computeVertex(vertices, 30, centerX, centerY);

				//center top
				computeVertex(vertices, 35, centerX, maxY);

				// The side limit was reached first, so the last point lies on the right edge.
				if (cornerScale < topBottomScale) {//right corner
					computeVertex(vertices, 20, maxX, maxY);
					computeVertex(vertices, 25, maxX, centerY + cornerH);
					quadCount = 2;
				} else {
					if (vecY > 0) {
						computeVertex(vertices, 25, centerX + cornerW, maxY);
						computeVertex(vertices, 20, centerX + .5f * cornerW, maxY);
						quadCount = 2;
					} else {
						computeVertex(vertices, 20, maxX, maxY);
						computeVertex(vertices, 25, maxX, y);
						//center
						computeVertex(vertices, vertices.length - 5, centerX, centerY);
						//bot right
						computeVertex(vertices, 40, maxX, y);

						computeVertex(vertices, vertices.length - 10, centerX + cornerW, y);

						computeVertex(vertices, vertices.length - 15, centerX + .5f * cornerW, y);
						quadCount = 3;
					}
				}
			} else {
				//center
				computeVertex(vertices, 0, centerX, centerY);
				if (cornerScale < topBottomScale) {//left corner
					//bot left
					computeVertex(vertices, 10, x, y);
					//left edge
					computeVertex(vertices, 15, x, centerY + cornerH);
					quadCount = 1;
				} else {
					if (vecY < 0) {
						computeVertex(vertices, 15, centerX + cornerW, y);
						computeVertex(vertices, 10, centerX + .5f * cornerW, y);
						quadCount = 1;
					} else {
						//top left
						computeVertex(vertices, 15, x, maxY);
						//bot left
						computeVertex(vertices, 10, x, y);
						//center
						computeVertex(vertices, 25, centerX, centerY);
						//top left
						computeVertex(vertices, 30, x, maxY);
						computeVertex(vertices, 35, centerX + .5f * cornerW, maxY);
						computeVertex(vertices, 20, centerX + cornerW, maxY);
						quadCount = 2;
					}
				}
			}
		}
	}

	public void draw (com.badlogic.gdx.graphics.g2d.Batch batch, float x, float y, float width, float height, float angle) {
		//flipping is handled manually
		if (width < 0) {
			// scaleX stays -1 until setScale changes it.
			scaleX = -1;
			width = -width;
			dirty = true;
		}
		if (height < 0) {
			scaleY = -1;
			height = -height;
			dirty = true;
		}

		// The stored region bounds are passed back in, so only position, size, angle or dirty
		// can trigger a rebuild.
		updateCorners(x, y, width, height, angle, regionLeft, regionBottom, regionRight, regionTop);

		// quadCount * 20 floats means 4 vertices per step. At 3, all 60 floats are sent; at 1,
		// only the vertices at 0, 5, 10 and 15. Vertices written past that count are not drawn.
		batch.draw(texture, vertices, 0, quadCount * 20);

	}

	/**
	 * Sets the point, relative to the drawn position, about which the scale is applied.
	 */
	public void setOffset (float x, float y) {
		// TextureActor calls this on every draw; returning early on equal values keeps vertices
		// from being rebuilt each frame.
		if (offsetX == x && offsetY == y) {
			return;
		}
		offsetX = x;
		offsetY = y;
		dirty = true;
	}

	/**
	 * Sets the scale applied to the vertices; negative values flip the shape.
	 */
	public void setScale (float x, float y) {
		if (scaleX == x && scaleY == y) {
			return;
		}
		scaleX = x;
		scaleY = y;
		dirty = true;
	}

	@Override
	public void draw (com.badlogic.gdx.graphics.g2d.Batch batch, float x, float y, float width, float height) {
		draw(batch, x, y, width, height, angle);
	}

	@Override
	public float getLeftWidth () {
		// The six size values below are only stored and returned; drawing never reads
		// them.
		return leftWidth;
	}

	@Override
	public void setLeftWidth (float leftWidth) {
		this.leftWidth = leftWidth;
	}

	@Override
	public float getRightWidth () {
		return rightWidth;
	}

	@Override
	public void setRightWidth (float rightWidth) {
		this.rightWidth = rightWidth;
	}

	@Override
	public float getTopHeight () {
		return topHeight;
	}

	@Override
	public void setTopHeight (float topHeight) {
		this.topHeight = topHeight;
	}

	@Override
	public float getBottomHeight () {
		return bottomHeight;
	}

	@Override
	public void setBottomHeight (float bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	@Override
	public float getMinWidth () {
		return minWidth;
	}

	@Override
	public void setMinWidth (float minWidth) {
		this.minWidth = minWidth;
	}

	@Override
	public float getMinHeight () {
		return minHeight;
	}

	@Override
	public void setMinHeight (float minHeight) {
		this.minHeight = minHeight;
	}
}
