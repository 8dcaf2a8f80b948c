package com.google.android.gms.ads;

/**
 * Stands in for the Mobile Ads SDK's AdRequest; the stand-in request carries nothing, since no ad
 * is ever fetched.
 */
public class d_2 {

	d_2() {
	}

	/** The SDK's internal form of the request, which i.java hands on; the stand-in's is itself. */
	public final d_2 a() {
		return this;
	}

	/** Stands in for AdRequest.Builder: b(String) addTestDevice, a() build. */
	public static class a {
		public a b(String testDeviceId) {
			return this;
		}

		public d_2 a() {
			return new d_2();
		}
	}
}
