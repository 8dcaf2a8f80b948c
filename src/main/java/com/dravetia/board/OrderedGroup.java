package com.dravetia.board;

import com.badlogic.gdx.g.a.b_2;
import com.badlogic.gdx.g.a.e;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;

import java.util.Iterator;

public class OrderedGroup extends e implements Counter {
	private int zIndex;
	
	@Override
	public int getCount() {
		return zIndex;
	}
	@Override
	public void setCount(int i) {
		zIndex = i;
	}
	
	/**
	 * Inserts before the first child with a larger count, so equal counts keep insertion order.
	 * Every child must implement Counter.
	 */
	public void insertAtZIndex(Counter item, int c) {
		item.setCount(c);
		Iterator<b_2> i = K().f();
		int index = 0;
		while (i.hasNext()) {
			b_2 a = i.next();
			Counter co = (Counter)a;
			if (c < co.getCount())
				break;
			index++;
		}
		super.a(index, (b_2) item);
	}
	
	/**
	 * Children are not updated while PixelGame.isLoaded() returns true.
	 */
	@Override
	public void a(float delta) {
		if (PixelGame.isLoaded())
			return;
		super.a(delta);
	}

	

}
