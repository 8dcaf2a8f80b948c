package com.dravetia.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;

public abstract class BoardBase extends OrderedGroup {

	float screenWidth = Gdx.graphics.getWidth();
	float screenHeight = Gdx.graphics.getHeight();
	float areaWidth;
	protected float zoom = PixelGame.getInstance().getScale();
	float areaHeight;

	public void setAreaWidth(float width) {
		areaWidth = width;
	}
	
	public float getAreaWidth() {
		return areaWidth;
	}

	
	
	public void setAreaHeight(float height) {
		areaHeight = height;
	}

	public float getAreaHeight() {
		return areaHeight;
	}

	/**
	 * Swaps the counter with the last Counter child whose z-order equals the counter's own.
	 * Non-Counter children are skipped, and nothing moves unless both are found.
	 */
	public void swapOrder(Counter counter) {
		int zOrder = counter.getZOrder();
		int otherIndex = -1;
		int counterIndex = -1;
		for (int i = 0; i < getChildren().size; i++) {
			Actor a = getChildren().get(i);
			if (a instanceof Counter) {
				if (a == counter)
					counterIndex = i;
				Counter t = (Counter) a;
				if (t.getZOrder() == zOrder)
					otherIndex = i;
			}
		}
		if (counterIndex > -1 && otherIndex > -1) {
			getChildren().swap(counterIndex, otherIndex);
		}
	}

}
