package com.dravetia.board;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.BaseScreen;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.WorldSelectScreen;

/**
 * Dialog shown for a locked level or world. It offers up to three unlocked levels with no score,
 * plus a Back button.
 */
public class LevelSelectMenu extends OrderedGroup {
	
	float scale = PixelGame.getInstance().getScale();
	
	public LevelSelectMenu(float x, float y, int level,
			final WorldSelectScreen worldScreen,
			final LevelPageScreen pageScreen) {
		setWidth(x);
		setHeight(y);
		TextureActor b = new TextureActor("gray_bg");
		addActor(b);
		float imageWidth = b.getTexture().getRegionHeight();
		b.setScale(Gdx.graphics.getHeight() * 1.2f / imageWidth);
		b.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, 1);

		FontLabel title = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		title.setScale(scale * 1.5f);
		if (worldScreen != null)
			title.setText("WORLD LOCKED");
		else
			title.setText("LEVEL " + level + " LOCKED");
		title.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.75f, 1);
		addActor(title);

		FontLabel text = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		text.setText("Unlocked levels:");
		text.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.66f, 1);
		addActor(text);
		int centeredLevels = 3;
		boolean sortNext = false;
		// With one open level, a single button is shown, placed higher. If unlock_level_lower_than
		// also exceeds 100, three are listed instead, searching upward from level 0.
		if (PixelGame.getInstance().getGameData().getSettings().count_open_levels == 1) {
			centeredLevels = 1;
		}
		if (PixelGame.getInstance().getGameData().getSettings().count_open_levels == 1
				&& PixelGame.getInstance().getGameData().getSettings().unlock_level_lower_than > 100) {
			sortNext = true;
			centeredLevels = 3;
			level = 0;
		}
		
		float yOffset = .25f;
		if (centeredLevels == 1)
			yOffset = 0.43f;
		
		// Each search starts from the last level found. A result of 0 means none is left and ends
		// the list early.
		for (int i = 0; i < centeredLevels; i++) {
			if (!sortNext)
				level = previousUnlocked(level);
			else
				level = nextUnlocked(level);
			if (level == 0)
				break;
			LabeledButton bb = new LabeledButton("LEVEL " + level, "glyph_play",
					true);
			bb.setScale(scale);
			addActor(bb);
			float buttonY;
			// Buttons step up by 0.15 of the height from yOffset: 0.25, 0.40, 0.55. Upward
			// searches fill from the top, so the lowest level appears highest.
			if (!sortNext)
				buttonY = Gdx.graphics.getHeight() * yOffset + Gdx.graphics.getHeight() * i
						* .15f;
			else
				buttonY = Gdx.graphics.getHeight() * yOffset + (centeredLevels - i - 1)
						* Gdx.graphics.getHeight() * .15f;
			bb.setPosition(Gdx.graphics.getWidth() * 0.5f, buttonY,
					1);
			final int levelId = level;
			bb.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					openLevel(levelId);
				}
			});

		}
		LabeledButton bb = new LabeledButton("Back", "glyph_end", true);
		bb.setScale(scale);
		addActor(bb);
		bb.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.1f, 1);
		bb.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (pageScreen != null) {
					pageScreen.dismissDialog();
				}
				if (worldScreen != null) {
					worldScreen.clearLevelGrid();
				}
			}
		});
	}

	/**
	 * Returns the nearest lower level that is unlocked and has score 0, or 0 if there is none.
	 */
	private int previousUnlocked(int level) {
		for (int l = level - 1; l >= 1; l--) {
			if (!PixelGame.getInstance().getGameData().isLevelUnlocked(l)
					&& PixelGame.getInstance().getGameData().getBestScore(l) == 0) {
				return l;
			}
		}
		return 0;
	}
	private int nextUnlocked(int level) {
		int maxLevel = PixelGame.getInstance().getLevelLoader().getLevelCount();
		for (int l = level + 1; l <= maxLevel; l++) {
			if (!PixelGame.getInstance().getGameData().isLevelUnlocked(l)
					&& PixelGame.getInstance().getGameData().getBestScore(l) == 0) {
				return l;
			}
		}
		return 0;
	}
	public void openLevel(int level) {
		// Resets the sounds before setting the level and changing screens.
		PixelGame.getInstance().getSounds().stopMusic(true);
		PixelGame.getInstance().getLevelLoader().loadLevel(level);
		((BaseScreen)((Game)Gdx.app.getApplicationListener()).getScreen()).transitionTo(new LevelScreen(false));
	}

}
