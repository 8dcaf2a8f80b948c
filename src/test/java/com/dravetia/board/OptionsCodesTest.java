package com.dravetia.board;

import static com.dravetia.board.TutorialPauseTest.keyOverChest;
import static com.dravetia.board.TutorialPauseTest.play;
import static com.dravetia.board.TutorialPauseTest.toLevelPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.GameRun;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelResultScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.WorldSelectScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The options panel's hidden tap codes (1 = music button, 2 = sounds button). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OptionsCodesTest {

	static void enter(GameRun run, String code) {
		Group options = (Group) run.find(a -> a instanceof OptionsPanel);
		for (char c : code.toCharArray()) run.tap(options.getChildren().get(c - '1'));
	}

	@Test
	public void debugCodeOpensEveryWorldAndLevelAndShowsTheDebugButtons() {
		GameRun run = GameRun.start();
		run.game().getGameData().getSettings().lockable_worlds = true;
		assertNull(run.button("LEVEL EDITOR"));
		enter(run, "121211221122");
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		run.back();
		run.waitFor(com.dravetia.screen.MainMenuScreen.class);
		for (String debug : new String[] {"LEVEL EDITOR", "LEVEL-SHOTS", "L. INT.", "SHOW INTERST."}) {
			assertNotNull(debug, run.button(debug));
		}
		// World 2 is locked until world 1 is played, and level 182 until level 181 is beaten. The level
		// page opens on the page of the highest open level: now world 2's last page, levels 181 to 200.
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		run.drag(400, 400, 80, 400);
		run.frames(30);
		run.tap(240, 400);
		run.waitFor(LevelPageScreen.class);
		play(run, 82);
		assertEquals(182, run.game().getLevelLoader().getLevelNumber());
		run.back();
		assertNotNull(run.button("Level Editor"));
	}

	@Test
	public void autoplayCodePlaysTheLevelsByItself() {
		GameRun run = GameRun.start();
		run.game().getLevelLoader().setLevelOverride(1, keyOverChest(1));
		enter(run, "212122112211");
		toLevelPage(run);
		play(run, 1);
		run.tap(run.button("OK"));
		run.until(() -> run.screen() instanceof LevelResultScreen, 6000);
		// Untouched, the result moves on to level 2, whose board then plays its own swaps.
		run.until(() -> run.screen() instanceof LevelScreen, 1000);
		assertEquals(2, run.game().getLevelLoader().getLevelNumber());
		LevelScreen level = (LevelScreen) run.screen();
		run.until(() -> level.getScoreHud().getScore() > 0, 1500);
	}
}
