package com.dravetia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	final List<String> events = new ArrayList<String>();
	final List<String> calls = new ArrayList<String>();
	AdManager ads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ads = new AdManager(activity, new AdCallback() {
			@Override
			public void reportEvent(String sEvent) {
				events.add(sEvent);
			}

			@Override
			public void reportData(String sEvent) {
				calls.add("reportData " + sEvent);
			}

			@Override
			public void onLoadFailed(int iErrorCode) {
				calls.add("onLoadFailed");
			}

			@Override
			public void onRewardClosed() {
				calls.add("onRewardClosed");
			}

			@Override
			public void onRewardEarned() {
				calls.add("onRewardEarned");
			}

			@Override
			public void onAdClicked() {
				calls.add("onAdClicked");
			}

			@Override
			public void onRewardClicked() {
				calls.add("onRewardClicked");
			}
		});
		AdManager.initMobileAds(activity);
	}

	@Test
	public void bannerRequestIsReportedAndNoAdLoads() {
		ads.loadBanner();
		ads.requestBanner("banner-unit");

		assertEquals(Arrays.asList("GBR"), events);

		shadowOf(Looper.getMainLooper()).idle();

		// The stand-in answers as the SDK does when no ad is served: no fill (3), from AdMob.
		assertEquals(Arrays.asList("GBR", "ABF3"), events);
		assertEquals(0, ads.getBannerHeight());
		assertEquals(Arrays.asList(), calls);
	}

	@Test
	public void interstitialRequestIsReportedAndNoAdLoads() {
		ads.loadInterstitial("interstitial-unit");

		assertEquals(Arrays.asList("GIR"), events);

		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("GIR", "AIF3"), events);
		assertFalse(ads.isInterstitialLoaded());
		ads.showInterstitial();
		assertEquals(Arrays.asList("GIR", "AIF3"), events);
		assertEquals(Arrays.asList(), calls);
	}
}
