package com.dravetia.board;

import com.badlogic.gdx.f_2;
import com.badlogic.gdx.g.a.c.e;
import com.badlogic.gdx.g.a.f;
import com.badlogic.gdx.g_2;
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
		d(x);
		e(y);
		TextureActor b = new TextureActor("gray_bg");
		c(b);
		float imageWidth = b.S().s();
		b.h(g_2.b.c() * 1.2f / imageWidth);
		b.a(o() * 0.5f, p() * 0.5f, 1);

		FontLabel title = new FontLabel(PixelGame.getInstance().getAnalytics().titleFont);
		title.h(scale * 1.5f);
		if (worldScreen != null)
			title.a("WORLD LOCKED");
		else
			title.a("LEVEL " + level + " LOCKED");
		title.a(g_2.b.b() * 0.5f, g_2.b.c() * 0.75f, 1);
		c(title);

		FontLabel text = new FontLabel(PixelGame.getInstance().getAnalytics().regularFont);
		text.a("Unlocked levels:");
		text.a(g_2.b.b() * 0.5f, g_2.b.c() * 0.66f, 1);
		c(text);
		int centeredLevels = 3;
		boolean sortNext = false;
		// With one open level, a single button is shown, placed higher. If unlock_level_lower_than
		// also exceeds 100, three are listed instead, searching upward from level 0.
		if (PixelGame.getInstance().getGameData().getConfig().count_open_levels == 1) {
			centeredLevels = 1;
		}
		if (PixelGame.getInstance().getGameData().getConfig().count_open_levels == 1
				&& PixelGame.getInstance().getGameData().getConfig().unlock_level_lower_than > 100) {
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
			bb.h(scale);
			c(bb);
			float buttonY;
			// Buttons step up by 0.15 of the height from yOffset: 0.25, 0.40, 0.55. Upward
			// searches fill from the top, so the lowest level appears highest.
			if (!sortNext)
				buttonY = g_2.b.c() * yOffset + g_2.b.c() * i
						* .15f;
			else
				buttonY = g_2.b.c() * yOffset + (centeredLevels - i - 1)
						* g_2.b.c() * .15f;
			bb.a(g_2.b.b() * 0.5f, buttonY,
					1);
			final int levelId = level;
			bb.a(new e() {
				@Override
				public void b(f event, float x, float y) {
					openLevel(levelId);
				}
			});

		}
		LabeledButton bb = new LabeledButton("Back", "glyph_end", true);
		bb.h(scale);
		c(bb);
		bb.a(g_2.b.b() * 0.5f, g_2.b.c() * 0.1f, 1);
		bb.a(new e() {
			@Override
			public void b(f event, float x, float y) {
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
			if (!PixelGame.getInstance().getGameData().isLevelLocked(l)
					&& PixelGame.getInstance().getGameData().getLevelScore(l) == 0) {
				return l;
			}
		}
		return 0;
	}
	private int nextUnlocked(int level) {
		int maxLevel = PixelGame.getInstance().getStats().getLevelCount();
		for (int l = level + 1; l <= maxLevel; l++) {
			if (!PixelGame.getInstance().getGameData().isLevelLocked(l)
					&& PixelGame.getInstance().getGameData().getLevelScore(l) == 0) {
				return l;
			}
		}
		return 0;
	}
	public void openLevel(int level) {
		// Resets the player before setting the level and changing screens.
		PixelGame.getInstance().getPlayer().reset();
		PixelGame.getInstance().getStats().setLevel(level);
		((BaseScreen)((f_2)g_2.a.a()).f()).transitionTo(new LevelScreen(false));
	}

}
