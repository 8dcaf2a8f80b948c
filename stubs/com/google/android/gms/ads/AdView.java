package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.dte;

/**
 * Stands in for the Mobile Ads SDK's AdView: an empty view that never gets an ad. loadAd reports a
 * no-fill failure to the listener later, as the SDK does (see dte).
 */
public class AdView extends FrameLayout {

	final dte ad;
	AdSize adSize;
	String adUnitId;

	public AdView(Context context) {
		super(context);
		ad = new dte(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		if (this.adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
		this.adUnitId = adUnitId;
		ad.a(adUnitId);
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener listener) {
		ad.a(listener);
	}

	public String getMediationAdapterClassName() {
		return ad.c();
	}

	public void loadAd(AdRequest request) {
		ad.a(request);
	}
}
