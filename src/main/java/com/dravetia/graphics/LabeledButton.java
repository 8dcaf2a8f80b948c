/*
 * Builds a clickable group from the "button1" background region, an atlas icon and a centered
 * FontLabel, and plays the click sound on each click. The group takes the background's unscaled
 * region size, and the icon and label positions are fractions of that size. createPulseAction
 * returns an endless scale loop for any actor, such as this group, whose origin is centered.
 */
package com.dravetia.graphics;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;

public class LabeledButton extends Group {


	public LabeledButton(String labelText, String iconRegion, boolean isPrimary) {
		TextureActor background = new TextureActor("button1");
		// The group size comes from the background region before it is scaled, so later positions
		// use the unscaled width.
		setWidth(background.getTexture().getRegionWidth());
		setHeight(background.getTexture().getRegionHeight());
		addActor(background);
		background.setPosition(0f, 0f, Align.bottomLeft);

		// TextureActor centers its origin, so primary buttons widen by 10.5% about the middle and
		// others narrow by the same amount, while the group bounds stay unchanged.
		background.setScale(isPrimary ? 1.105f : (1 - .105f), 1f);

		TextureActor icon = new TextureActor(PixelGame.getInstance().getAtlas().findRegion(iconRegion));
		addActor(icon);
		float position = 0.1f;

		// Icon x is 10% of width for primary buttons and 20% otherwise, or 18% for labels of six
		// or more characters: for a width of 200 and "Settings", x = 36.
		if (!isPrimary) {
			position = 0.2f;
			if (labelText.length() >= 6) {
				position = 0.18f;
			}
		}
		icon.setPosition(getWidth()*position, getHeight()*.55f, Align.center);

		FontLabel label = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		label.setText(labelText);
		position  = .5f;

		// FontLabel.setPosition also stores Align.center as the alignment its text layout uses.
		label.setPosition(getWidth()*position, getHeight()*.55f, Align.center);
		addActor(label);

		// A centered origin makes scale actions such as the pulse grow the button about its
		// middle.
		setOrigin(Align.center);
		addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PixelGame.getInstance().getSounds().clickSound.play();
			}
		});
	}

	public static Action createPulseAction(float baseScale) {
		float expandedScale = 1.25f * baseScale;
		// Alternates between 1.25x and 1x of baseScale, 1.3 per step; for baseScale 1.0 the
		// steps use 1.25 and 1.0.
		return com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(-1, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(expandedScale, expandedScale, 1.3f, Interpolation.pow2), com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(baseScale, baseScale, 1.3f, Interpolation.pow2)));
	}
}
