package com.dravetia.graphics;

import com.badlogic.gdx.g.a.b_2;

public interface PageListener {

	public void onPageTouched (b_2 actor);

	/**
	 * pageIndex is 1-based and already clamped to the page count.
	 */
	public void onPageChanged (int pageIndex);
}
