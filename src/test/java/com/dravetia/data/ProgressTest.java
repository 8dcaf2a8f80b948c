package com.dravetia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.dravetia.GameRun;
import com.dravetia.board.Board;
import com.dravetia.screen.BaseScreen;
import com.dravetia.screen.LevelResultScreen;
import com.dravetia.screen.LevelScreen;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Progress kept on the device: the rolling settings files and the autosaved board that Load brings back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ProgressTest {

	/** Stops the running game and starts it again from AndroidLauncher on the same working folder. */
	static GameRun restart(GameRun old) {
		old.controller.pause();
		GameRun run = new GameRun();
		run.toMainMenu();
		return run;
	}

	static TreeSet<Integer> settingsFiles() {
		TreeSet<Integer> numbers = new TreeSet<>();
		for (String name : new File(".").list()) {
			if (name.matches("settings\\.\\d+\\.json")) numbers.add(Integer.parseInt(name.split("\\.")[1]));
		}
		return numbers;
	}

	@Test
	public void settingsRollOverThreeFilesAreReadBackAndABrokenNewestFallsBack() throws Exception {
		GameRun run = GameRun.start();
		// The debug tap code is twelve option taps, each saving the settings.
		run.debugMenu();
		int seq = run.game().getGameData().getSettings().settings_seq_number;
		assertTrue(seq >= 12);
		assertEquals(new TreeSet<>(Arrays.asList(seq - 2, seq - 1, seq)), settingsFiles());

		// A result stores the statistics.
		run.tap(run.button("SHOW INTERST."));
		run.waitFor(LevelResultScreen.class);
		GameSettings played = run.game().getGameData().getSettings();
		int best = run.game().getGameData().getBestScore(55);
		assertTrue(best > 0);
		assertEquals(3, settingsFiles().size());

		run = restart(run);
		GameSettings read = run.game().getGameData().getSettings();
		assertEquals(played.secret_string, read.secret_string);
		assertEquals(best, run.game().getGameData().getBestScore(55));
		assertEquals(1, read.games_played);
		assertEquals(played.total_play_time, read.total_play_time);

		// One more save (sounds off), then the newest file is cut off mid-write: the one before is read.
		// A board save cut off so counts as none.
		run.tap(ServerJobsTest.image(run, "button_sounds1"));
		assertFalse(run.game().getGameData().getSettings().sounds_enabled);
		int newest = settingsFiles().last();
		GameRun.local("settings." + newest + ".json").writeString("{\"settings_seq_number\":" + newest + ",\"secret_str", false);
		GameRun.local("gamesave.json").writeString("{\"level\":3,\"sco", false);
		run = restart(run);
		assertNull(run.button("Load 3"));
		read = run.game().getGameData().getSettings();
		assertEquals(played.secret_string, read.secret_string);
		assertEquals(best, run.game().getGameData().getBestScore(55));
		assertTrue(read.sounds_enabled);
	}

	/** Screen pixel of a board cell's centre. */
	public static Vector2 cell(Board board, int col, int row) {
		MapItem item = board.getMapItem(col, row);
		Vector2 p = board.localToStageCoordinates(new Vector2(item.getX(), item.getY()));
		return board.getStage().stageToScreenCoordinates(p);
	}

	@Test
	public void theBoardAutosavesAndLoadBringsBackCellsScoreTimeAndMultiplier() throws Exception {
		// Level 2 as a fixed board: colour (c + 2r) % 6 + 1 has no match; row 0 reads 1 1 3 1, the
		// first jewel coated with a x2 multiplier, so swapping columns 2 and 3 matches three.
		StringBuilder jewels = new StringBuilder();
		StringBuilder coatings = new StringBuilder();
		for (int c = 0; c < 7; c++) {
			for (int r = 0; r < 9; r++) {
				int colour = r == 0 && c < 4 ? new int[] {1, 1, 3, 1}[c] : (c + 2 * r) % 6 + 1;
				jewels.append('J').append(colour);
				coatings.append(c == 0 && r == 0 ? "M2" : "  ");
			}
		}
		// A save of level 0 counts as none: no Load button.
		GameRun.clearLocalFiles();
		Files.writeString(Path.of("gamesave.json"), "{\"level\":0}");
		GameRun run = new GameRun();
		run.toMainMenu();
		assertNull(run.button("Load 0"));
		run.game().getLevelLoader().setLevelOverride(2, "L:2,U:" + "..".repeat(63) + ",J:" + jewels + ",C0:" + coatings + ",");
		run.game().getLevelLoader().loadLevel(2);
		((BaseScreen) run.screen()).transitionTo(new LevelScreen(false));
		LevelScreen level = run.waitFor(LevelScreen.class);
		// "LEVEL 2" slides out, then the level starts.
		run.seconds(1.5f);
		Vector2 from = cell(level.getGrid(), 2, 0);
		Vector2 to = cell(level.getGrid(), 3, 0);
		run.drag(from.x, from.y, to.x, to.y);
		run.until(() -> level.getScoreHud().getMultiplier() == 2, 300);
		run.until(() -> level.getGrid().isLevelComplete(), 300);
		run.seconds(1.2f);
		SaveData save = new Json().fromJson(SaveData.class, GameRun.local("gamesave.json"));
		assertEquals(2, save.level);
		assertTrue(save.score > 0);
		assertEquals(2, save.multiplierValue);
		assertTrue(save.multiplierAngle > 0);

		run = restart(run);
		run.tap(run.button("Load 2"));
		LevelScreen loaded = run.waitFor(LevelScreen.class);
		assertEquals(2, run.game().getLevelLoader().getLevelNumber());
		for (int c = 0; c < 7; c++) {
			for (int r = 0; r < 9; r++) {
				MapItemDefinition saved = save.map[c][r], shown = loaded.getGrid().getMapItem(c, r).toDefinition();
				assertEquals(c + "," + r, new Json().toJson(saved), new Json().toJson(shown));
			}
		}
		assertEquals(save.score, loaded.getScoreHud().getScore());
		assertEquals(save.timeLeft, loaded.getTimeBar().getTimeLeft(), 0.5f);
		assertEquals(2, loaded.getScoreHud().getMultiplier());
		assertNotNull(ServerJobsTest.image(run, "multiplier3"));
	}
}
