package com.google.android.gms.ads.reward;

/**
 * Stands in for the Mobile Ads SDK's RewardedVideoAdListener. a() loaded, b() opened, c()/f()
 * started/completed, d() closed, e() left application, a(b) rewarded, a(int) failed to load. The
 * stand-in never calls any of them.
 */
public interface d {
	void a();

	void b();

	void c();

	void d();

	void e();

	void f();

	void a(b reward);

	void a(int errorCode);
}
