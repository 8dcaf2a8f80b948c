package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;

/**
 * Shown after the last level; every way out leads to the main menu.
 */
public class NoMoreLevelsScreen extends BaseScreen {
	float fontScale;

	public NoMoreLevelsScreen() {
		this.fontScale = PixelGame.getInstance().getScale();
	}

	@Override
	public void a() {
		super.loadAtlas(PixelGame.getInstance().getTextures().background.getRegion());
		FontLabel title = new FontLabel(PixelGame.getInstance().getFonts().title);
		title.h(this.fontScale * 1.5f);
		title.setText("NO MORE LEVELS");
		// Items sit at fixed fractions of contentHeight above bottomInset + topInset: 0.75, 0.55,
		// 0.35 and 0.2 from top to bottom.
		title.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.75f, 1);
		this.stage.b(title);
		FontLabel message = new FontLabel(PixelGame.getInstance().getFonts().regular);
		message.h(this.fontScale);
		message.setText("Last level completed.\nThank you for playing!");
		message.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.55f, 1);
		this.stage.b(message);
		LabeledButton rateButton = new LabeledButton("Rate", "glyph_rate", false);
		rateButton.h(this.fontScale);
		this.stage.b(rateButton);
		rateButton.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.35f, 1);
		rateButton.a(new ClickListener() {
			@Override
			public void b(InputEvent event, float x, float y) {
				// The rating prompt is turned off and saved before the rate page opens, so it
				// stays off afterwards.
				PixelGame.getInstance().getSettings().getData().rating_enabled = false;
				PixelGame.getInstance().getSettings().save(false);
				PixelGame.getInstance().openRatePage();
				NoMoreLevelsScreen.this.openNextScreen();
			}
		});
		LabeledButton menuButton = new LabeledButton("Menu", "glyph_menu", false);
		menuButton.h(this.fontScale);
		this.stage.b(menuButton);
		menuButton.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.2f, 1);
		menuButton.a(new ClickListener() {
			@Override
			public void b(InputEvent event, float x, float y) {
				NoMoreLevelsScreen.this.onMenuClicked();
			}
		});
	}

	public void openNextScreen() {
		this.transitionTo(new MainMenuScreen());
	}

	public void onMenuClicked() {
		this.openNextScreen();
	}

	/**
	 * Back does the same as the Menu button.
	 */
	@Override
	public void onBack() {
		this.onMenuClicked();
	}
}
