package com.google.android.gms.ads;

/**
 * Stands in for the Mobile Ads SDK's AdListener: every callback does nothing until overridden.
 * a() onAdLoaded, a(int) onAdFailedToLoad, b() onAdOpened, c()/e() onAdClosed/onAdLeftApplication,
 * d() onAdClicked, f() onAdImpression.
 */
public abstract class b_2 {
	public void a() {
	}

	public void a(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void e() {
	}

	public void f() {
	}
}
