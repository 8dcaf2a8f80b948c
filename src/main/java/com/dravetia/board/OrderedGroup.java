package com.dravetia.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;

import java.util.Iterator;

public class OrderedGroup extends Group implements Counter {
	private int zIndex;
	
	@Override
	public int getZOrder() {
		return zIndex;
	}
	@Override
	public void setZOrder(int zOrder) {
		zIndex = zOrder;
	}
	
	/**
	 * Inserts before the first child with a larger z-order, so equal z-orders keep insertion order.
	 * Every child must implement Counter.
	 */
	public void insertAtZIndex(Counter item, int zOrder) {
		item.setZOrder(zOrder);
		Iterator<Actor> i = getChildren().iterator();
		int index = 0;
		while (i.hasNext()) {
			Counter child = (Counter)i.next();
			if (zOrder < child.getZOrder())
				break;
			index++;
		}
		super.addActorAt(index, (Actor) item);
	}
	
	/**
	 * Children are not updated while PixelGame.isPaused() returns true.
	 */
	@Override
	public void act(float delta) {
		if (PixelGame.isPaused())
			return;
		super.act(delta);
	}

	

}
