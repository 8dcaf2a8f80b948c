package com.dravetia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dravetia.GameRun;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelResultScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.MainMenuScreen;
import com.dravetia.screen.WorldSelectScreen;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** What the game sends to its servers, with the stand-in server on port 8080: settings sync, error reports, level shots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ServerJobsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	StandInServer server;

	@After
	public void stopServer() {
		Timer.instance().clear();
		if (server != null) server.stop();
	}

	/** Starts the stand-in on port 8080 (waiting while another run holds the port). */
	public static StandInServer startServer(Path folder) throws Exception {
		for (int i = 0;; i++) {
			try {
				StandInServer server = new StandInServer(8080, folder);
				server.start();
				return server;
			} catch (BindException e) {
				if (i > 600) throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Runs frames, letting real time pass for the network and timer threads, until the condition holds. */
	public static void await(GameRun run, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("not reached in 20 s; screen: " + run.screen());
			run.frames(1);
			Thread.sleep(5);
		}
	}

	/** Starts the game on a clean folder with the debug overlay on, so the main menu shows its debug buttons. */
	public static GameRun debugStart() {
		GameRun.clearLocalFiles();
		GameRun run = new GameRun();
		run.game().setDebugOverlay(true);
		run.toMainMenu();
		return run;
	}

	/** The first image on the screen showing the given atlas region, or null. */
	public static TextureActor image(GameRun run, String region) {
		return (TextureActor) run.find(a -> region.equals(region(a)));
	}

	/** The atlas region an image shows, or null for other actors. */
	public static String region(Actor actor) {
		if (!(actor instanceof TextureActor) || !(((TextureActor) actor).getTexture() instanceof TextureAtlas.AtlasRegion)) return null;
		return ((TextureAtlas.AtlasRegion) ((TextureActor) actor).getTexture()).name;
	}

	static String read(Path file) {
		try {
			return Files.exists(file) ? Files.readString(file) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** new_levels_caption in the newest settings file, or null while that file is missing or half written. */
	static Boolean savedCaption(GameRun run) {
		try {
			return new JsonReader().parse(GameRun.local("settings." + run.game().getGameData().getSettings().settings_seq_number + ".json")).getBoolean("new_levels_caption");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void syncSendsTheSettingsAndAppliesWhatTheServerChanges() throws Exception {
		Path folder = temp.getRoot().toPath();
		server = startServer(folder);
		GameRun run = debugStart();
		String secret = run.game().getGameData().getSettings().secret_string;
		Path received = folder.resolve("settings/" + secret + ".received.json");
		await(run, () -> Files.exists(received));
		JsonValue sent = new JsonReader().parse(read(received));
		assertEquals(secret, sent.getString("secret_string"));
		assertEquals(run.game().getPlatform().getDeviceName(), sent.getString("device_name"));

		// The server-side file turns off the main menu's "new levels" bubble; a result syncs again.
		Files.writeString(folder.resolve("settings/" + secret + ".json"), "{\"new_levels_caption\":false}");
		Files.delete(received);
		assertNotNull(image(run, "new_levels_caption"));
		run.tap(run.button("SHOW INTERST."));
		run.waitFor(LevelResultScreen.class);
		// The sync's answer is applied and saved off the game thread: wait until the newest settings file holds it.
		await(run, () -> Files.exists(received) && !run.game().getGameData().getSettings().new_levels_caption
				&& savedCaption(run) == Boolean.FALSE);
		// The result's statistics went out, arrays flattened to "a,b,c".
		String[] best = new JsonReader().parse(read(received)).getString("array_best_scores").split(",");
		assertEquals(String.valueOf(run.game().getGameData().getBestScore(55)), best[54]);
		run.tap(run.button("Menu"));
		run.waitFor(LevelPageScreen.class);
		run.back();
		run.waitFor(WorldSelectScreen.class);
		run.back();
		run.waitFor(MainMenuScreen.class);
		assertNull(image(run, "new_levels_caption"));
	}

	@Test
	public void anExceptionInAFrameIsReportedAndTheGameReturnsToTheMainMenu() throws Exception {
		Path errors = temp.getRoot().toPath().resolve("errors.txt");
		server = startServer(temp.getRoot().toPath());
		GameRun run = GameRun.start();
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		run.stage().addActor(new Actor() {
			@Override
			public void act(float delta) {
				throw new IllegalStateException("broken actor");
			}
		});
		run.frames(1);
		run.waitFor(MainMenuScreen.class);
		await(run, () -> read(errors).contains("message=REX: java.lang.IllegalStateException: broken actor: broken actor\t"));
		assertTrue(read(errors).contains("secret_string=" + run.game().getGameData().getSettings().secret_string));
	}

	@Test
	public void anAssetThatFailsToLoadIsReported() throws Exception {
		Path errors = temp.getRoot().toPath().resolve("errors.txt");
		server = startServer(temp.getRoot().toPath());
		GameRun.clearLocalFiles();
		GameRun run = new GameRun();
		run.game().getAssetManager().load("missing.png", Texture.class);
		run.toMainMenu();
		await(run, () -> read(errors).contains("message=Asset loading error: missing.png"));
	}

	@Test
	public void levelShotsSendTheScreenAsPngAndLoadTheNextLevel() throws Exception {
		Path shot = temp.getRoot().toPath().resolve("shots/level-1.png");
		server = startServer(temp.getRoot().toPath());
		GameRun run = debugStart();
		// Refused while a level mapping is active (the default settings name one).
		run.tap(run.button("LEVEL-SHOTS"));
		await(run, () -> ShadowToast.showedToast("Level mapping active. Turn it off first."));
		assertTrue(run.screen() instanceof MainMenuScreen);
		// The server's settings may clear the mapping file name, as a sync does.
		run.game().getGameData().getSettings().levelmapping_file = "";
		run.tap(run.button("LEVEL-SHOTS"));
		LevelScreen first = run.waitFor(LevelScreen.class);
		assertEquals(1, run.game().getLevelLoader().getLevelNumber());
		// Level 1 opens with its tutorial; the shot waits until OK starts the level.
		run.tap(run.button("OK"));
		await(run, () -> Files.exists(shot) && run.screen() != first && run.screen() instanceof LevelScreen);
		assertEquals(2, run.game().getLevelLoader().getLevelNumber());
		// What the server keeps is the PNG the game wrote of its screen.
		byte[] png = Files.readAllBytes(shot);
		assertArrayEquals(GameRun.local("mypixmap.png").readBytes(), png);
		Pixmap screen = new Pixmap(png, 0, png.length);
		assertEquals(480, screen.getWidth());
		assertEquals(800, screen.getHeight());
	}
}
