package com.dravetia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.GameRun;
import com.dravetia.data.GameSettings;
import com.dravetia.data.ServerJobsTest;
import com.dravetia.screen.LevelResultScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Ads through AndroidLauncher with the stand-in SDK, which never fills: requests are counted in the
 * settings' ad stats (array_ad_stats). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AdsInGameTest {

	/** Starts the game on a settings file that holds the given fields (the current config_version keeps them). */
	static GameRun startWith(String fields) throws IOException {
		GameRun.clearLocalFiles();
		Files.writeString(Paths.get("settings.1.json"), "{\"config_version\":" + new GameSettings().config_version + "," + fields + "}");
		GameRun run = new GameRun();
		run.toMainMenu();
		return run;
	}

	/** The count of an ad event in the settings' ad stats (one "day:CODE=n;CODE=n" a day). */
	static int count(GameRun run, String code) {
		int n = 0;
		for (String day : run.game().getGameData().getSettings().array_ad_stats) {
			Matcher m = Pattern.compile("[:;]" + code + "=(\\d+)").matcher(day);
			if (m.find()) n += Integer.parseInt(m.group(1));
		}
		return n;
	}

	@Test
	public void bannerIsRequestedAtStartAndEveryRefreshInterval() throws Exception {
		// The refresh runs on libGDX's Timer, which counts real time.
		GameRun run = startWith("\"ads_refresh_seconds\":1");
		long[] at = new long[4];
		long end = System.currentTimeMillis() + 10000;
		while (count(run, "GBR") < 3 && System.currentTimeMillis() < end) {
			run.frames(1);
			if (at[count(run, "GBR")] == 0) at[count(run, "GBR")] = System.currentTimeMillis();
			Thread.sleep(10);
		}
		assertEquals(3, count(run, "GBR"));
		assertTrue(at[3] - at[2] > 500);
		run.frames(5);
		assertEquals(3, count(run, "ABF3"));
	}

	@Test
	public void aNewAdUnitIdReplacesTheBannerAndALayoutIsCheckedOnce() throws Exception {
		GameRun run = startWith("\"ads_refresh_seconds\":1");
		ServerJobsTest.await(run, () -> AdManager.getInstance().bannerView.getAdUnitId() != null);
		// A sync may bring another ad unit id; the next refresh requests it on a new banner view.
		run.game().getGameData().getSettings().ad_id = "OTHER_BANNER_AD_UNIT_ID";
		ServerJobsTest.await(run, () -> "OTHER_BANNER_AD_UNIT_ID".equals(AdManager.getInstance().bannerView.getAdUnitId()));
		// A banner taller than 15 % of the screen is one bug event per layout.
		AdManager.getInstance().bannerView.setMinimumHeight(200);
		AdManager.getInstance().bannerView.requestLayout();
		run.frames(3);
		assertEquals(1, count(run, "ABB2"));
	}

	@Test
	public void interstitialRequestIsCountedAndAResultShowsNone() throws Exception {
		// Settings that ask for an interstitial as the result's count-up starts, from level 15, every 3 games.
		GameRun run = startWith("\"interstitial_display_moment\":0,\"games_played\":20,\"games_started_without_ads\":5");
		run.debugMenu();
		run.tap(run.button("L. INT."));
		run.frames(2);
		assertEquals(1, count(run, "GIR"));
		assertEquals(1, count(run, "AIF3"));

		int mark = GameRun.printed().length();
		run.tap(run.button("SHOW INTERST."));
		run.waitFor(LevelResultScreen.class);
		run.seconds(2);
		assertTrue(GameRun.printed().substring(mark).contains("Interstitials: Not loaded, not showing."));
		assertEquals(1, count(run, "GIR"));
		// The count of games without an ad restarts only when one is shown.
		assertEquals(5, run.game().getGameData().getSettings().games_started_without_ads);
	}

	@Test
	public void blacklistedDeviceNameGetsNoBanner() {
		ShadowBuild.setModel("Nokia 1");
		assertNoBannerRequest(GameRun.start());
	}

	@Test
	public void blacklistedDeviceInfoGetsNoBanner() {
		ShadowBuild.setDevice("pettyl");
		assertNoBannerRequest(GameRun.start());
	}

	static void assertNoBannerRequest(GameRun run) {
		run.frames(30);
		assertFalse(run.game().getGameData().getSettings().ads_enabled);
		assertEquals(0, count(run, "GBR"));
		assertNull(AdManager.getInstance().bannerView.getAdUnitId());
	}
}
