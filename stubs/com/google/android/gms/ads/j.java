package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the Mobile Ads SDK's MobileAds: a(Context, e.c) (initialize) has nothing to set
 * up and tells the listener it is complete, later, on the main looper.
 */
public class j {
	public static void a(Context context, final com.google.android.gms.ads.e.c listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(new com.google.android.gms.ads.e.b() {
				});
			}
		});
	}
}
