/*
 * Sets up a device through Robolectric's Build shadow, the ActivityManager memory info and an
 * install-referrer broadcast, then starts the game and checks what its settings recorded from
 * each. The broadcast is delivered by idling the main looper before GameRun.start builds the game,
 * so the referrer is already stored when the settings are read.
 */
package com.dravetia.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravetia.GameRun;
import com.dravetia.data.GameSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The platform services as the game reaches them through AndroidLauncher on a German device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w480dp-h800dp-mdpi")
public class AndroidPlatformTest {

	@Test
	public void settingsRecordTheDeviceAndCountTheBannerRequest() {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Gem 7");
		ShadowBuild.setDevice("gem7");
		ShadowBuild.setProduct("gem7prod");
		ShadowBuild.setBrand("acmebrand");
		ShadowBuild.setHardware("gemhw");
		ShadowBuild.setBoard("gemboard");
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 bytes is 3 GiB; device_info reports memory in MiB, 3 × 1024 = 3072, as the m:
		// entry below expects.
		memory.totalMem = 3L << 30;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// The store's broadcast after an install hands over the referrer.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.dravetia.jewels").putExtra("referrer", "utm_source=shop"));
		// Without idling, the broadcast would stay queued on the main looper and its receiver
		// would not run before the game starts.
		shadowOf(Looper.getMainLooper()).idle();

		GameRun run = GameRun.start();
		GameSettings settings = run.game().getGameData().getSettings();
		assertEquals("Acme - Gem 7", settings.device_name);
		// The expected string joins device, product, brand, hardware and board under the keys d,
		// p, b, h and a, then memory as m, separated by commas.
		assertEquals("d:gem7,p:gem7prod,b:acmebrand,h:gemhw,a:gemboard,m:3072", settings.device_info);
		assertEquals("35", settings.os_version);
		assertEquals("deu", settings.language);
		assertEquals("DEU", settings.country);
		assertEquals("utm_source=shop", settings.install_referrer);
		assertTrue(Arrays.toString(settings.array_ad_stats), settings.array_ad_stats[0].matches("0:.*GBR=1.*"));
	}
}
