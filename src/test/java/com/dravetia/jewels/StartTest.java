package com.dravetia.jewels;

import static org.junit.Assert.assertTrue;

import com.dravetia.GameRun;
import com.dravetia.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's start: AndroidLauncher builds PixelGame, the assets load and the main menu shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartTest {

	@Test
	public void startReachesTheMainMenu() {
		GameRun run = GameRun.start();
		run.frames(60);
		assertTrue(run.screen() instanceof MainMenuScreen);
		System.out.println("Main menu reached");
	}
}
