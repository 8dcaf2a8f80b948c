package com.google.android.gms.ads.e;

/**
 * Stands in for the Mobile Ads SDK's OnInitializationCompleteListener: a(b) onInitializationComplete.
 */
public interface c {
	void a(b status);
}
