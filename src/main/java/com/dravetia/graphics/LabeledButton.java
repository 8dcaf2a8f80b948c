package com.dravetia.graphics;

import com.badlogic.gdx.g.a.a_2;
import com.badlogic.gdx.g.a.e;
import com.badlogic.gdx.g.a.f;
import com.badlogic.gdx.math.g;
import com.dravetia.app.PixelGame;

public class LabeledButton extends e {


	public LabeledButton(String labelText, String iconRegion, boolean isPrimary) {
		TextureActor background = new TextureActor("button1");
		d((float) background.getTexture().r());
		e((float) background.getTexture().s());
		c(background);
		background.a(0f, 0f, 12);

		// A primary button is stretched by 10.5% and a secondary one is shrunk by the same amount.
		background.f(isPrimary ? 1.105f : (1 - .105f), 1f);

		TextureActor icon = new TextureActor(PixelGame.getInstance().getAtlas().a(iconRegion));
		c(icon);
		float position = 0.1f;

		// On secondary buttons the icon sits further in: 0.2 of the width, or 0.18 when the label
		// has 6 or more characters.
		if (!isPrimary) {
			position = 0.2f;
			if (labelText.length() >= 6) {
				position = 0.18f;
			}
		}
		icon.a(o()*position, p()*.55f, 1);

		FontLabel label = new FontLabel(PixelGame.getInstance().getAnalytics().defaultFont);
		label.setText(labelText);
		position  = .5f;

		label.a(o()*position, p()*.55f, 1);
		c(label);

		e(1);
		a(new com.badlogic.gdx.g.a.c.e() {
			@Override
			public void b(f event, float x, float y) {
				PixelGame.getInstance().getPlayer().clickSound.play();
			}
		});
	}

	public static a_2 createPulseAction(float pulseRange) {
		float expandedRange = 1.25f * pulseRange;
		// Alternates between 1.25x and 1x of pulseRange, 1.3 per step; for pulseRange 1.0 the
		// steps use 1.25 and 1.0.
		return com.badlogic.gdx.g.a.a.a.a(-1, com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.c(expandedRange, expandedRange, 1.3f, g.f), com.badlogic.gdx.g.a.a.a.c(pulseRange, pulseRange, 1.3f, g.f)));
	}
}
