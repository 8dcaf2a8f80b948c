package com.dravetia.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dravetia.GameRun;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.MainMenuScreen;
import com.dravetia.screen.WorldSelectScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tutorial overlay on levels 1, 4, 6 and 8, and the pause menu (pause button and BACK). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TutorialPauseTest {

	/** From the main menu: New game, then the centred world card. */
	public static LevelPageScreen toLevelPage(GameRun run) {
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		run.tap(240, 400);
		return run.waitFor(LevelPageScreen.class);
	}

	/** Taps the n-th level button of the level page's world (on the page it shows). */
	public static LevelScreen play(GameRun run, int n) {
		List<Actor> buttons = new ArrayList<>();
		GameRun.find(run.stage().getRoot(), a -> a.getClass().getSimpleName().equals("LevelButton") && !buttons.add(a));
		run.tap(buttons.get(n - 1));
		return run.waitFor(LevelScreen.class);
	}

	/** A level line (levels.md) of three cells in column 3: chest in row 0, key in row 1, one jewel in row 2. */
	public static String keyOverChest(int level) {
		StringBuilder cells = new StringBuilder(), jewels = new StringBuilder();
		for (int i = 0; i < 63; i++) {
			cells.append(i >= 27 && i <= 29 ? ".." : "  ");
			jewels.append("J0");
		}
		return "L:" + level + ",U:" + cells + ",J:" + jewels + ",KC:3,KR:1,TC:3,TR:0,";
	}

	/** The settings file the game saved last (settings.N.json with the highest N). */
	public static JsonValue saved() {
		File latest = null;
		int max = -1;
		for (File f : new File(".").listFiles()) {
			String[] parts = f.getName().split("\\.");
			if (parts.length == 3 && parts[0].equals("settings") && parts[2].equals("json") && Integer.parseInt(parts[1]) > max) {
				max = Integer.parseInt(parts[1]);
				latest = f;
			}
		}
		return new JsonReader().parse(new FileHandle(latest));
	}

	/** The music track playing (SoundBank.currentTrackIndex), -1 when music is stopped; the stand-in audio can't tell. */
	public static int track(GameRun run) {
		try {
			Field f = run.game().getSounds().getClass().getDeclaredField("currentTrackIndex");
			f.setAccessible(true);
			return f.getInt(run.game().getSounds());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The atlas region a TextureActor shows, or null for any other actor or region. */
	public static String region(Actor a) {
		return a instanceof TextureActor && ((TextureActor) a).getTexture() instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) ((TextureActor) a).getTexture()).name : null;
	}

	static Actor image(GameRun run, String region) {
		return run.find(a -> region.equals(region(a)));
	}

	@Test
	public void tutorialShowsOnEnteringLevels1468AndOkStartsTheLevel() {
		GameRun run = GameRun.start();
		for (int beaten : new int[] {1, 3, 5, 7}) run.game().getGameData().updateBestScore(beaten, 1);
		toLevelPage(run);
		for (int level : new int[] {2, 4, 6, 8, 1}) {
			LevelScreen screen = play(run, level);
			float time = screen.getTimeBar().getTimeLeft();
			if (level != 2) {
				assertNotNull("tutorial on level " + level, run.find(a -> a instanceof TutorialScreen));
				run.frames(30);
				assertEquals("the level waits for OK", time, screen.getTimeBar().getTimeLeft(), 0);
				run.tap(run.button("OK"));
			}
			run.frames(90);
			assertNull(run.find(a -> a instanceof TutorialScreen));
			assertTrue("time runs on level " + level, screen.getTimeBar().getTimeLeft() < time);
			run.tap(image(run, "button_pause"));
			run.tap(run.button("Quit level"));
			run.waitFor(LevelPageScreen.class);
		}
		// Level 1's board was saved while it ran: resuming it (Load 1 on the main menu) shows no tutorial.
		run.back();
		run.waitFor(WorldSelectScreen.class);
		run.back();
		run.waitFor(MainMenuScreen.class);
		run.tap(run.button("Load 1"));
		run.waitFor(LevelScreen.class);
		assertNull(run.find(a -> a instanceof TutorialScreen));
	}

	@Test
	public void pauseMenuResumesRestartsAndQuits() {
		GameRun run = GameRun.start();
		toLevelPage(run);
		LevelScreen screen = play(run, 1);
		run.tap(run.button("OK"));
		run.tap(image(run, "button_pause"));
		assertTrue(screen.isPaused());
		assertNotNull(run.find(a -> a instanceof PauseMenu));
		float time = screen.getTimeBar().getTimeLeft();
		run.frames(30);
		assertEquals("time stands while paused", time, screen.getTimeBar().getTimeLeft(), 0);
		run.tap(run.button("RESUME"));
		assertFalse(screen.isPaused());
		assertNull(run.find(a -> a instanceof PauseMenu));
		run.frames(30);
		assertTrue(screen.getTimeBar().getTimeLeft() < time);

		run.back();
		assertTrue("BACK pauses", screen.isPaused());
		run.back();
		assertFalse("BACK again resumes", screen.isPaused());

		run.back();
		run.tap(run.button("Restart"));
		LevelScreen restarted = run.waitFor(LevelScreen.class);
		assertNotSame(screen, restarted);
		assertEquals(1, run.game().getLevelLoader().getLevelNumber());
		assertFalse(restarted.isPaused());

		run.tap(run.button("OK"));
		run.back();
		assertTrue(track(run) >= 0);
		run.tap(run.button("Quit level"));
		run.waitFor(LevelPageScreen.class);
		assertEquals("music stopped", -1, track(run));
	}
}
