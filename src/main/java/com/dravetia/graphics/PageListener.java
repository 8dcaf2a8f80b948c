/*
 * Callbacks for a tapped actor and each newly selected page.
 */
package com.dravetia.graphics;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface PageListener {

	public void onPageTouched (Actor actor);

	public void onPageChanged (int pageIndex);
}
