/*
 * Prompt screen asking for a rating, with Rate, Later and Never buttons. Rate and Never both
 * disable rating_enabled and save settings, and only Rate calls rateGame. Later and the back key
 * leave settings unchanged. Every choice ends in proceed, whose destination is fixed by the Target
 * passed to the constructor.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;

public class RateScreen extends BaseScreen {
	float fontScale;
	/**
	 * proceed compares only against GAME_SCREEN, so LEVEL_SELECT and also null lead to
	 * LevelPageScreen.
	 */
	private Target target;

	public RateScreen(Target target) {
		this.fontScale = PixelGame.getInstance().getScale();
		this.target = target;
	}

	@Override
	public void show() {
		super.setUpScreen(PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite());
		FontLabel title = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		title.setScale(this.fontScale * 1.5f);
		title.setText("RATE THE GAME");
		title.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.75f, Align.center);
		this.stage.addActor(title);
		FontLabel message = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		message.setScale(this.fontScale);
		message.setText("Do you like this game?\nPlease, give us 5 stars! :-)");
		message.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.63f, Align.center);
		this.stage.addActor(message);
		LabeledButton rateButton = new LabeledButton("RATE", "glyph_rate", false);
		rateButton.setScale(this.fontScale);
		this.stage.addActor(rateButton);
		rateButton.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.45f, Align.center);
		rateButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PixelGame.getInstance().getGameData().getSettings().rating_enabled = false;
				PixelGame.getInstance().getGameData().saveSettings(false);
				PixelGame.getInstance().rateGame();
				RateScreen.this.proceed();
			}
		});
		// Only the Rate button gets the pulse action.
		rateButton.addAction(LabeledButton.createPulseAction(this.fontScale));
		LabeledButton laterButton = new LabeledButton("Later", "glyph_later", false);
		laterButton.setScale(this.fontScale);
		this.stage.addActor(laterButton);
		laterButton.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.3f, Align.center);
		laterButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				RateScreen.this.onLater();
			}
		});
		LabeledButton neverButton = new LabeledButton("Never", "glyph_end", false);
		neverButton.setScale(this.fontScale);
		this.stage.addActor(neverButton);
		neverButton.setPosition(Gdx.graphics.getWidth() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.15f, Align.center);
		neverButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Never makes the same settings change as Rate but skips rateGame.
				PixelGame.getInstance().getGameData().getSettings().rating_enabled = false;
				PixelGame.getInstance().getGameData().saveSettings(false);
				RateScreen.this.proceed();
			}
		});
	}

	public void proceed() {
		if(this.target == Target.GAME_SCREEN) {
			PixelGame.getInstance().getSounds().stopScoreBarSounds();
			// Loads level number plus one, so finishing level 4 loads 5, after stopping the score
			// bar sounds and before the LevelScreen is built.
			PixelGame.getInstance().getLevelLoader().loadLevel(PixelGame.getInstance().getLevelLoader().getLevelNumber() + 1);
			this.transitionTo(new LevelScreen(false));
		} else {
			this.transitionTo(new LevelPageScreen());
		}
	}

	public void onLater() {
		// Later leaves rating_enabled as it was, so only this path and the back key keep the
		// prompt enabled.
		this.proceed();
	}

	@Override
	public void onBack() {
		this.onLater();
	}

	public enum Target {
		GAME_SCREEN,
		LEVEL_SELECT;
	}
}
