package com.dravetia.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dravetia.GameRun;
import com.dravetia.board.OptionsPanel;
import com.dravetia.graphics.TextureActor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu's buttons and options panel, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainMenuTest {

	static TextureActor image(Group group, String region) {
		return (TextureActor) GameRun.find(group, a -> a instanceof TextureActor && region.equals(region((TextureActor) a)));
	}

	static String region(TextureActor actor) {
		return actor.getTexture() instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) actor.getTexture()).name : null;
	}

	/** The settings file the game wrote last (settings.<seq>.json in the working folder). */
	static JsonValue savedSettings(GameRun run) {
		return new JsonReader().parse(GameRun.local("settings." + run.game().getGameData().getSettings().settings_seq_number + ".json"));
	}

	/** The track the game's SoundBank plays, -1 when the music is stopped. */
	static int currentTrack(GameRun run) throws Exception {
		Field track = run.game().getSounds().getClass().getDeclaredField("currentTrackIndex");
		track.setAccessible(true);
		return track.getInt(run.game().getSounds());
	}

	/** Closes the activity and starts the game again from AndroidLauncher on the files it left. */
	static GameRun restart(GameRun old) {
		old.controller.pause().stop().destroy();
		GameRun run = new GameRun();
		run.toMainMenu();
		return run;
	}

	@Test
	public void newGameOpensWorldSelectAndBackKeyStays() {
		GameRun run = GameRun.start();
		Object menu = run.screen();
		// MainMenuScreen keeps BaseScreen's onBack, which only logs.
		run.back();
		run.frames(20);
		assertSame(menu, run.screen());
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
	}

	@Test
	public void rateSwitchesRatingOffAndOpensTheMarket() {
		GameRun run = GameRun.start();
		run.tap(run.button("Rate"));
		assertFalse(run.game().getGameData().getSettings().rating_enabled);
		assertFalse(savedSettings(run).getBoolean("rating_enabled"));
		Intent intent = shadowOf(run.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("market://details?id="));
	}

	@Test
	public void musicAndSoundTogglesFlipSaveAndApply() throws Exception {
		GameRun run = GameRun.start();
		OptionsPanel options = (OptionsPanel) run.find(a -> a instanceof OptionsPanel);
		TextureActor music = image(options, "button_music1");
		TextureActor sounds = image(options, "button_sounds1");
		assertTrue(currentTrack(run) >= 0);

		run.tap(music);
		assertEquals("button_music2", region(music));
		assertFalse(savedSettings(run).getBoolean("music_enabled"));
		assertEquals(-1, currentTrack(run));
		run.tap(sounds);
		assertEquals("button_sounds2", region(sounds));
		assertFalse(savedSettings(run).getBoolean("sounds_enabled"));

		// A new start reads both from the settings file: the music stays off until it is tapped on.
		run = restart(run);
		options = (OptionsPanel) run.find(a -> a instanceof OptionsPanel);
		assertEquals(-1, currentTrack(run));
		run.tap(image(options, "button_music2"));
		assertTrue(savedSettings(run).getBoolean("music_enabled"));
		assertTrue(currentTrack(run) >= 0);
		run.tap(image(options, "button_sounds2"));
		assertTrue(savedSettings(run).getBoolean("sounds_enabled"));
	}
}
