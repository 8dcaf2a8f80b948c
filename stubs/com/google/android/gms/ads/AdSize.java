/*
 * These sizes carry no width or height, unlike the SDK's.
 */
package com.google.android.gms.ads;

/**
 * Stands in for the Mobile Ads SDK's AdSize.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();
	public static final AdSize LARGE_BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
	public static final AdSize WIDE_SKYSCRAPER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
