package com.dravetia.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetia.GameRun;
import com.dravetia.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's start: AndroidLauncher builds PixelGame, the assets load and the main menu shows, with
 * nothing reported on the way (PixelGame prints "Exception: " before each report: REX:, asset errors). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartTest {

	@Test
	public void startReachesTheMainMenu() {
		GameRun run = GameRun.start();
		run.frames(60);
		assertTrue(run.screen() instanceof MainMenuScreen);
		assertEquals("480", com.dravetia.app.PixelGame.getAtlasFolder());
		assertFalse(GameRun.printed(), GameRun.printed().contains("Exception: "));
		System.out.println("Main menu reached");
	}
}
