package com.google.android.gms.ads;

/**
 * Stands in for the Mobile Ads SDK's AdSize: a BANNER, b FULL_BANNER, c LARGE_BANNER,
 * d LEADERBOARD, e MEDIUM_RECTANGLE, f WIDE_SKYSCRAPER, g SMART_BANNER.
 */
public final class e_2 {
	public static final e_2 a = new e_2();
	public static final e_2 b = new e_2();
	public static final e_2 c = new e_2();
	public static final e_2 d = new e_2();
	public static final e_2 e = new e_2();
	public static final e_2 f = new e_2();
	public static final e_2 g = new e_2();

	private e_2() {
	}
}
