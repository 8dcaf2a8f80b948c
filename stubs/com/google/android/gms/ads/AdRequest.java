package com.google.android.gms.ads;

/**
 * Stands in for the Mobile Ads SDK's AdRequest; the stand-in request carries nothing, since no ad
 * is ever fetched.
 */
public class AdRequest {

	AdRequest() {
	}

	/** The SDK's internal form of the request, which InterstitialAd hands on; the stand-in's is itself. */
	public final AdRequest a() {
		return this;
	}

	public static class Builder {
		public Builder addTestDevice(String testDeviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
