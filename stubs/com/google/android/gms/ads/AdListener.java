package com.google.android.gms.ads;

/**
 * Stands in for the Mobile Ads SDK's AdListener: every callback does nothing until overridden.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClicked() {
	}

	public void onAdImpression() {
	}
}
