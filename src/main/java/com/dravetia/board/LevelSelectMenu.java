/*
 * Builds the dialog shown when a world or level is locked: a scaled background, a title, up to
 * three buttons for playable levels, and a Back button. The settings choose how many level buttons
 * appear and whether the search runs down from the given level or up from the first. A level is
 * offered only when it is unlocked and its best score is 0. Clicking one stops the music, loads
 * that level and moves to a LevelScreen, while Back dismisses the dialog on whichever screen was
 * passed.
 */
package com.dravetia.board;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.BaseScreen;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.WorldSelectScreen;

public class LevelSelectMenu extends OrderedGroup {
	
	float scale = PixelGame.getInstance().getScale();
	
	public LevelSelectMenu(float width, float height, int level,
			final WorldSelectScreen worldScreen,
			final LevelPageScreen pageScreen) {
		setWidth(width);
		setHeight(height);
		TextureActor background = new TextureActor("gray_bg");
		addActor(background);
		// Scales the background so its height is 1.2 times the screen height; a 256-pixel region
		// on a 1080-pixel screen gets a scale of about 5.06.
		background.setScale(Gdx.graphics.getHeight() * 1.2f / background.getTexture().getRegionHeight());
		background.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);

		FontLabel title = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		title.setScale(scale * 1.5f);
		if (worldScreen != null)
			title.setText("WORLD LOCKED");
		else
			title.setText("LEVEL " + level + " LOCKED");
		title.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.75f, Align.center);
		addActor(title);

		FontLabel text = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		text.setText("Unlocked levels:");
		text.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.66f, Align.center);
		addActor(text);
		int buttonCount = 3;
		boolean searchUpward = false;
		// One open level at a time means one button searching downward. If
		// `unlock_level_lower_than` is also above 100, the menu shows three buttons and searches
		// upward from 0, starting at level 1.
		if (PixelGame.getInstance().getGameData().getSettings().count_open_levels == 1) {
			buttonCount = 1;
		}
		if (PixelGame.getInstance().getGameData().getSettings().count_open_levels == 1
				&& PixelGame.getInstance().getGameData().getSettings().unlock_level_lower_than > 100) {
			searchUpward = true;
			buttonCount = 3;
			level = 0;
		}
		
		float yOffset = .25f;
		if (buttonCount == 1)
			yOffset = 0.43f;
		
		// Each search starts from the level found before, so the buttons show distinct levels, and
		// a 0 result stops the loop early.
		for (int i = 0; i < buttonCount; i++) {
			if (!searchUpward)
				level = previousUnlocked(level);
			else
				level = nextUnlocked(level);
			if (level == 0)
				break;
			LabeledButton levelButton = new LabeledButton("LEVEL " + level, "glyph_play",
					true);
			levelButton.setScale(scale);
			addActor(levelButton);
			float buttonY;
			// Searching downward stacks buttons upward from 0.25 of the height, putting the
			// nearest lower level at the bottom. Searching upward places the first find highest,
			// at 0.55, so levels read in ascending order from the top.
			if (!searchUpward)
				buttonY = Gdx.graphics.getHeight() * yOffset + Gdx.graphics.getHeight() * i
						* .15f;
			else
				buttonY = Gdx.graphics.getHeight() * yOffset + (buttonCount - i - 1)
						* Gdx.graphics.getHeight() * .15f;
			levelButton.setPosition(Gdx.graphics.getWidth() * 0.5f, buttonY,
					Align.center);
			// Copies the loop value into a final local so each listener opens its own level.
			final int levelId = level;
			levelButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					openLevel(levelId);
				}
			});

		}
		LabeledButton backButton = new LabeledButton("Back", "glyph_end", true);
		backButton.setScale(scale);
		addActor(backButton);
		backButton.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.1f, Align.center);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Both screens are checked separately, so whichever one was passed non-null gets
				// its dialog dismissed.
				if (pageScreen != null) {
					pageScreen.dismissDialog();
				}
				if (worldScreen != null) {
					worldScreen.dismissDialog();
				}
			}
		});
	}

	/**
	 * Returns 0 when nothing below `level` qualifies, and 0 doubles as the stop signal for the
	 * button loop.
	 */
	private int previousUnlocked(int level) {
		for (int l = level - 1; l >= 1; l--) {
			if (!PixelGame.getInstance().getGameData().isLevelLocked(l)
					&& PixelGame.getInstance().getGameData().getBestScore(l) == 0) {
				return l;
			}
		}
		return 0;
	}
	private int nextUnlocked(int level) {
		// Scans up to and including the loader's level count.
		int maxLevel = PixelGame.getInstance().getLevelLoader().getLevelCount();
		for (int l = level + 1; l <= maxLevel; l++) {
			if (!PixelGame.getInstance().getGameData().isLevelLocked(l)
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
