/*
 * Plays levels to their result through helpers imported from TutorialPauseTest. keyOverChest
 * supplies the level lines for the levels that end in a win, toLevelPage and play open a level,
 * and saved reads the settings file the game wrote. result taps a tutorial's OK and runs frames
 * until LevelResultScreen shows, after which the tests read labels and images through text and
 * count. They cover the win totals and stars, leaving the result by Restart, Menu and back,
 * time-out and no-space losses, the rate prompt's three buttons and the screen after the last
 * level.
 */
package com.dravetia.screen;

import static com.dravetia.board.TutorialPauseTest.keyOverChest;
import static com.dravetia.board.TutorialPauseTest.play;
import static com.dravetia.board.TutorialPauseTest.region;
import static com.dravetia.board.TutorialPauseTest.saved;
import static com.dravetia.board.TutorialPauseTest.toLevelPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.GameRun;
import com.dravetia.data.GameSettings;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level result as the game reaches it (key in the chest, or time out), the rate prompt and the no-more-levels screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ResultScreensTest {

	static FontLabel text(GameRun run, String text) {
		// Matches the label's text exactly as GameRun.label reads it, and returns null if no label
		// has it.
		return (FontLabel) run.find(a -> a instanceof FontLabel && text.equals(GameRun.label((FontLabel) a)));
	}

	static int count(GameRun run, String region) {
		// find serves only to visit every actor. The predicate counts matches and always returns
		// false, so the search never stops early. The one-element array lets the lambda change the
		// count.
		int[] n = {0};
		run.find(a -> {
			if (region.equals(region(a))) n[0]++;
			return false;
		});
		return n[0];
	}

	/** Taps OK on a tutorial if one shows, then runs the level until its result screen shows. */
	static LevelResultScreen result(GameRun run) {
		// Level 1 opens with a tutorial whose OK must be tapped before play starts. Where no OK
		// button shows, nothing is tapped.
		if (run.button("OK") != null) run.tap(run.button("OK"));
		// run.until is given a limit of 6000, and waitFor then returns the result screen.
		run.until(() -> run.screen() instanceof LevelResultScreen, 6000);
		return run.waitFor(LevelResultScreen.class);
	}

	@Test
	public void winCountsScoreAndTimeBonusUpToStarsAndStoresTheBest() {
		GameRun run = GameRun.start();
		// The override replaces level 1's line before the level page is opened.
		run.game().getLevelLoader().setLevelOverride(1, keyOverChest(1));
		toLevelPage(run);
		LevelScreen level = play(run, 1);
		result(run);
		GameSettings settings = run.game().getGameData().getSettings();
		int score = level.getScoreHud().getScore();
		int timeLeft = Math.round(level.getTimeBar().getTimeLeft());
		// total = score + timeLeft × time_bonus_per_second. For example, a score of 1200 with 20 s
		// left and a bonus of 10 per second gives 1400.
		int total = score + timeLeft * settings.time_bonus_per_second;
		assertNotNull(text(run, "LEVEL 1 COMPLETE!"));
		assertNotNull(text(run, run.game().formatNumber(score)));
		assertNotNull(text(run, timeLeft + "s"));
		assertNotNull(text(run, run.game().formatNumber(timeLeft * settings.time_bonus_per_second)));
		// After four more seconds, the counting-up total label must show the sum.
		run.seconds(4);
		assertNotNull("total counted up", text(run, run.game().formatNumber(total)));
		int stars = 0;
		// The star count is the number of thresholds at or below the total, so a total between
		// score_stars_2 and score_stars_3 gives 2.
		for (int threshold : new int[] {settings.score_stars_1, settings.score_stars_2, settings.score_stars_3}) {
			if (threshold <= total) stars++;
		}
		assertTrue(stars > 0);
		assertEquals(stars, count(run, "star_big2"));
		// Level 1's best score and play time go to index 0 of the saved arrays. Its play time
		// equals total_play_time because this is the only game played.
		assertEquals(total, saved().get("array_best_scores").asIntArray()[0]);
		assertEquals(1, saved().getInt("games_played"));
		assertEquals(saved().getInt("total_play_time"), saved().get("array_level_play_time").asIntArray()[0]);
		assertNotNull(run.button("Restart"));
		assertNotNull(run.button("Menu"));

		run.tap(run.button("Next"));
		run.waitFor(LevelScreen.class);
		assertEquals(2, run.game().getLevelLoader().getLevelNumber());
	}

	@Test
	public void restartMenuAndBackLeaveTheResult() {
		GameRun run = GameRun.start();
		run.game().getLevelLoader().setLevelOverride(1, keyOverChest(1));
		toLevelPage(run);
		play(run, 1);
		result(run);
		// Restart reloads the same level, and Menu and the back key both return to the level page.
		run.tap(run.button("Restart"));
		run.waitFor(LevelScreen.class);
		assertEquals(1, run.game().getLevelLoader().getLevelNumber());
		result(run);
		run.tap(run.button("Menu"));
		run.waitFor(LevelPageScreen.class);
		play(run, 1);
		result(run);
		run.back();
		run.waitFor(LevelPageScreen.class);
	}

	@Test
	public void timeOutShowsTheLossWithTheMissingItems() {
		GameRun run = GameRun.start();
		// A config for one world: each time array holds one entry.
		run.game().getGameData().getSettings().level_times_base = new float[] {6};
		run.game().getGameData().getSettings().level_times_sub = new float[] {0.6f};
		toLevelPage(run);
		LevelScreen level = play(run, 1);
		run.tap(run.button("OK"));
		// With the short times set for the single world, the level runs out, and until waits up to
		// 400 for the TIME OUT label.
		run.until(() -> text(run, "TIME OUT") != null, 400);
		// Level 1's pebbles stand in the way; its key only flies in once they are gone.
		int pebbles = level.getGrid().getMarkers().get(0).getCount();
		assertTrue(pebbles > 0);
		result(run);
		assertNotNull(text(run, "LEVEL 1 FAILED"));
		assertNotNull(text(run, "MISSING:"));
		// The MISSING list shows the first marker's count as "Nx" next to a single cell1 image.
		assertNotNull(text(run, pebbles + "x"));
		assertEquals(1, count(run, "cell1"));
		assertNull(run.button("Next"));
		assertNotNull(run.button("Menu"));
		// A loss is stored as a lost life at index 0 and still counts as a game played.
		assertEquals(1, saved().get("array_lost_lives").asIntArray()[0]);
		assertEquals(1, saved().getInt("games_played"));
		run.tap(run.button("Restart"));
		run.waitFor(LevelScreen.class);
	}

	@Test
	public void boardWithoutMovesEndsInNoSpace() {
		GameRun run = GameRun.start();
		// Of the 63 cells, only index 28 is a P1 cell, index 27 holds ".." and every other cell
		// holds two spaces, while each jewel entry is J0. This board ends in NO SPACE, with one
		// missing item shown as 1x.
		String cells = "", jewels = "";
		for (int i = 0; i < 63; i++) {
			cells += i == 27 ? ".." : i == 28 ? "P1" : "  ";
			jewels += "J0";
		}
		run.game().getLevelLoader().setLevelOverride(1, "L:1,U:" + cells + ",J:" + jewels + ",KC:-1,KR:-1,TC:3,TR:0,");
		toLevelPage(run);
		play(run, 1);
		run.tap(run.button("OK"));
		run.until(() -> text(run, "NO SPACE") != null, 600);
		result(run);
		assertNotNull(text(run, "LEVEL 1 FAILED"));
		assertNotNull(text(run, "1x"));
		assertEquals(1, count(run, "cell1"));
	}

	@Test
	public void ratePromptAfterAWinAndItsThreeAnswers() {
		GameRun run = GameRun.start();
		GameSettings settings = run.game().getGameData().getSettings();
		// These two settings let the rate prompt follow the first won level.
		settings.thresh_level_for_rating = 1;
		settings.min_rating_period_games = 0;
		// Levels 1 to 3 get winning lines so each can be finished straight away.
		for (int line = 1; line <= 3; line++) run.game().getLevelLoader().setLevelOverride(line, keyOverChest(line));
		toLevelPage(run);
		play(run, 1);
		result(run);
		run.tap(run.button("Next"));
		run.waitFor(RateScreen.class);
		// Showing the prompt leaves show_rating_codes ending in R. Later keeps rating on and
		// continues to the next level.
		assertTrue(saved().getString("show_rating_codes").endsWith("R"));
		run.tap(run.button("Later"));
		run.waitFor(LevelScreen.class);
		assertEquals(2, run.game().getLevelLoader().getLevelNumber());
		assertTrue(saved().getBoolean("rating_enabled"));

		result(run);
		// last_rating_request_date is reset to 0, and the prompt then shows again on Menu.
		settings.last_rating_request_date = 0;
		run.tap(run.button("Menu"));
		run.waitFor(RateScreen.class);
		// Never turns rating off, returns to the level page and starts no activity.
		run.tap(run.button("Never"));
		run.waitFor(LevelPageScreen.class);
		assertFalse(saved().getBoolean("rating_enabled"));
		assertNull(shadowOf(run.launcher).getNextStartedActivity());

		settings.rating_enabled = true;
		settings.last_rating_request_date = 0;
		play(run, 3);
		result(run);
		run.tap(run.button("Next"));
		run.waitFor(RateScreen.class);
		run.tap(run.button("RATE"));
		run.waitFor(LevelScreen.class);
		assertEquals(4, run.game().getLevelLoader().getLevelNumber());
		assertFalse(saved().getBoolean("rating_enabled"));
		Intent market = shadowOf(run.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://"));
	}

	@Test
	public void nextAfterTheLastLevelShowsNoMoreLevels() {
		GameRun run = GameRun.start();
		// last is the level count, and the level before it is given a best score of 1 before the
		// pages are built.
		int last = run.game().getLevelLoader().getLevelCount();
		run.game().getGameData().updateBestScore(last - 1, 1);
		// The override is keyed by mapLevelNumber(last) rather than by last itself.
		run.game().getLevelLoader().setLevelOverride(run.game().getLevelLoader().mapLevelNumber(last), keyOverChest(last));
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		// One drag from x 400 to 80 for each world after the first moves the pager to the last
		// world.
		for (int world = 1; world < run.game().getLevelLoader().getWorldCount(); world++) run.drag(400, 400, 80, 400);
		run.frames(30);
		run.tap(240, 400);
		run.waitFor(LevelPageScreen.class);
		// Taps the page dot whose frame index is 5 among the images showing page_indicator1.
		run.tap(run.find(a -> a instanceof TextureActor && ((TextureActor) a).getFrameIndex() == 5 && "page_indicator1".equals(region(a))));
		run.frames(60);
		// play(run, 100) must open level last, as the next line checks.
		play(run, 100);
		assertEquals(last, run.game().getLevelLoader().getLevelNumber());
		result(run);
		// Next after the last level opens NoMoreLevelsScreen, whose Menu button returns to the
		// main menu.
		run.tap(run.button("Next"));
		run.waitFor(NoMoreLevelsScreen.class);
		assertNotNull(text(run, "NO MORE LEVELS"));
		run.tap(run.button("Menu"));
		run.waitFor(MainMenuScreen.class);
	}
}
