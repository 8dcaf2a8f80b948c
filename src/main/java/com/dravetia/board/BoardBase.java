package com.dravetia.board;

import com.badlogic.gdx.g.a.b_2;
import com.badlogic.gdx.g_2;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;

public abstract class BoardBase extends OrderedGroup {

	float boardWidth = g_2.b.b();
	float boardHeight = g_2.b.c();
	float gapX;
	protected float zoom = PixelGame.getInstance().getScale();
	float gapY;

	public void setGapX(float x) {
		gapX = x;
	}
	
	public float getGapX() {
		return gapX;
	}

	
	
	public void setGapY(float y) {
		gapY = y;
	}

	public float getGapY() {
		return gapY;
	}

	/**
	 * Swaps the counter with the last Counter child whose count equals the counter's own.
	 * Non-Counter children are skipped, and nothing moves unless both are found.
	 */
	public void swapOrder(Counter counter) {
		int targetIndex = counter.getCount();
		int otherIndex = -1;
		int counterIndex = -1;
		for (int i = 0; i < K().b; i++) {
			b_2 a = K().a(i);
			if (a instanceof Counter) {
				if (a == counter)
					counterIndex = i;
				Counter t = (Counter) a;
				if (t.getCount() == targetIndex)
					otherIndex = i;
			}
		}
		if (counterIndex > -1 && otherIndex > -1) {
			K().a(counterIndex, otherIndex);
		}
	}

}
