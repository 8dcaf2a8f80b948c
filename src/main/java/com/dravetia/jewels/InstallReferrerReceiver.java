package com.dravetia.jewels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer that the store's INSTALL_REFERRER broadcast hands over after an install.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	static final String PREFERENCES = "install_referrer";
	static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		if (referrer != null) {
			context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).apply();
		}
	}

	/** Returns the kept referrer, "" when none came. */
	public static String loadReferrer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REFERRER, "");
	}
}
