package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;

/**
 * Asks for a rating, then continues to the screen chosen by target.
 */
public class RateScreen extends BaseScreen {
	float fontScale;
	private Target2 target;

	public RateScreen(Target2 target) {
		this.fontScale = PixelGame.getInstance().getScale();
		this.target = target;
	}

	@Override
	public void a() {
		super.loadAtlas(PixelGame.getInstance().getTextures().background.getRegion());
		FontLabel title = new FontLabel(PixelGame.getInstance().getFonts().title);
		title.h(this.fontScale * 1.5f);
		title.setText("RATE THE GAME");
		title.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.75f, 1);
		this.stage.b(title);
		FontLabel message = new FontLabel(PixelGame.getInstance().getFonts().regular);
		message.h(this.fontScale);
		message.setText("Do you like this game?\nPlease, give us 5 stars! :-)");
		message.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.63f, 1);
		this.stage.b(message);
		LabeledButton rateButton = new LabeledButton("RATE", "glyph_rate", false);
		rateButton.h(this.fontScale);
		this.stage.b(rateButton);
		rateButton.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.45f, 1);
		rateButton.a(new ClickListener() {
			@Override
			public void b(InputEvent event, float x, float y) {
				// The flag is cleared and saved before leaving for the rate page, the same as with
				// Never.
				PixelGame.getInstance().getSettings().getData().rating_enabled = false;
				PixelGame.getInstance().getSettings().save(false);
				PixelGame.getInstance().openRatePage();
				RateScreen.this.proceed();
			}
		});
		rateButton.a(LabeledButton.createPulseAction(this.fontScale));
		LabeledButton laterButton = new LabeledButton("Later", "glyph_later", false);
		laterButton.h(this.fontScale);
		this.stage.b(laterButton);
		laterButton.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.3f, 1);
		laterButton.a(new ClickListener() {
			@Override
			public void b(InputEvent event, float x, float y) {
				// Later leaves rating_enabled unchanged, so the prompt can appear again.
				RateScreen.this.onLater();
			}
		});
		LabeledButton neverButton = new LabeledButton("Never", "glyph_end", false);
		neverButton.h(this.fontScale);
		this.stage.b(neverButton);
		neverButton.a(Gdx.b.b() * 0.5f, this.bottomInset + this.topInset + this.contentHeight * 0.15f, 1);
		neverButton.a(new ClickListener() {
			@Override
			public void b(InputEvent event, float x, float y) {
				// Never clears the flag without opening the rate page.
				PixelGame.getInstance().getSettings().getData().rating_enabled = false;
				PixelGame.getInstance().getSettings().save(false);
				RateScreen.this.proceed();
			}
		});
	}

	public void proceed() {
		// Any target other than GAME_SCREEN, null included, goes to the level page.
		if(this.target == Target2.GAME_SCREEN) {
			PixelGame.getInstance().getGameState().reset();
			// Game state is reset and the current level moves on by one before LevelScreen is
			// created; for example, 4 becomes 5.
			PixelGame.getInstance().getLevels().setCurrent(PixelGame.getInstance().getLevels().getCurrent() + 1);
			this.transitionTo(new LevelScreen(false));
		} else {
			this.transitionTo(new LevelPageScreen());
		}
	}

	public void onLater() {
		this.proceed();
	}

	@Override
	public void onBack() {
		// Back counts as Later and keeps the rating prompt enabled.
		this.onLater();
	}

	public enum Target2 {
		GAME_SCREEN,
		LEVEL_SELECT;
	}
}
