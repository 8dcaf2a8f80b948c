package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.reward.a;
import com.google.android.gms.ads.reward.d;

/**
 * Stands in for the Mobile Ads SDK's internal ad that InterstitialAd (i.java) and the stand-in
 * AdView hand every call to. No ad ever loads: loading reports a no-fill failure (error code 3) to
 * the ad listener later, on the main looper, as the SDK does, so a listener set right after the
 * request gets it. Show does nothing and reward callbacks never fire.
 */
public final class dte {

	static final int ERROR_CODE_NO_FILL = 3;

	final Handler handler = new Handler(Looper.getMainLooper());
	b_2 listener;
	String adUnitId;

	public dte(Context context) {
	}

	/** isLoaded */
	public boolean a() {
		return false;
	}

	/** loadAd */
	public void a(d_2 request) {
		if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.a(ERROR_CODE_NO_FILL);
			}
		});
	}

	/** setAdListener */
	public void a(b_2 listener) {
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
	public void a(d rewardListener) {
	}

	/** setAdMetadataListener */
	public void a(a metadataListener) {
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
