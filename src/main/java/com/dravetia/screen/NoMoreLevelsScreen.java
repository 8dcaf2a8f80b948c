/*
 * End screen with a title, a message and two buttons stacked at fixed fractions of the content
 * height. Rate, Menu and the back key all lead to a fresh main menu through transitionTo. Rate
 * also turns off the rating prompt and saves settings before calling rateGame.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;

public class NoMoreLevelsScreen extends BaseScreen {
	float fontScale;

	public NoMoreLevelsScreen() {
		this.fontScale = PixelGame.getInstance().getScale();
	}

	@Override
	public void show() {
		// setUpScreen runs first so input is installed and the background actor is added before
		// the labels, which puts the background underneath them in draw order.
		super.setUpScreen(PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite());
		FontLabel title = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		title.setScale(this.fontScale * 1.5f);
		title.setText("NO MORE LEVELS");
		// Heights are offset by both insets, then scaled by content height: with no bottom cutout,
		// an 80 px top cutout and 1690 px of content, y = 0 + 80 + 0.75 * 1690 = 1347.5.
		title.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.75f, Align.center);
		this.stage.addActor(title);
		FontLabel message = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		message.setScale(this.fontScale);
		message.setText("Last level completed.\nThank you for playing!");
		message.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.55f, Align.center);
		this.stage.addActor(message);
		LabeledButton rateButton = new LabeledButton("Rate", "glyph_rate", false);
		rateButton.setScale(this.fontScale);
		this.stage.addActor(rateButton);
		rateButton.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.35f, Align.center);
		rateButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Rating also disables rating_enabled and persists it before rateGame runs, then
				// leaves for the menu just as the Menu button does.
				PixelGame.getInstance().getGameData().getSettings().rating_enabled = false;
				PixelGame.getInstance().getGameData().saveSettings(false);
				PixelGame.getInstance().rateGame();
				NoMoreLevelsScreen.this.openNextScreen();
			}
		});
		LabeledButton menuButton = new LabeledButton("Menu", "glyph_menu", false);
		menuButton.setScale(this.fontScale);
		this.stage.addActor(menuButton);
		menuButton.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.2f, Align.center);
		menuButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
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

	@Override
	public void onBack() {
		// Routing back through onMenuClicked keeps the back key and the Menu button identical.
		this.onMenuClicked();
	}
}
