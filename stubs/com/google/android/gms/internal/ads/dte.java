package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stands in for the Mobile Ads SDK's internal ad that InterstitialAd and the stand-in AdView hand
 * every call to. No ad ever loads: loading reports a no-fill failure (error code 3) to the ad
 * listener later, on the main looper, as the SDK does, so a listener set right after the request
 * gets it. Show does nothing and reward callbacks never fire.
 */
public final class dte {

	static final int ERROR_CODE_NO_FILL = 3;

	final Handler handler = new Handler(Looper.getMainLooper());
	AdListener listener;
	String adUnitId;

	public dte(Context context) {
	}

	/** isLoaded */
	public boolean a() {
		return false;
	}

	/** loadAd */
	public void a(AdRequest request) {
		if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	/** setAdListener */
	public void a(AdListener listener) {
		this.listener = listener;
	}

	/** setAdClickListener */
	public void a(dpq clickListener) {
	}

	/** setAdUnitId */
	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** getMediationAdapterClassName: no adapter served an ad. */
	public String c() {
		return null;
	}

	/** show */
	public void d() {
	}

	/** setRewardedVideoAdListener */
	public void a(RewardedVideoAdListener rewardListener) {
	}

	/** setAdMetadataListener */
	public void a(AdMetadataListener metadataListener) {
	}

	/** getAdMetadata */
	public Bundle b() {
		return new Bundle();
	}

	public void a(boolean flag) {
	}

	/** setImmersiveMode */
	public void b(boolean immersive) {
	}
}
