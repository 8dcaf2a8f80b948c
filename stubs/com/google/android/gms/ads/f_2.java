package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.dte;

/**
 * Stands in for the Mobile Ads SDK's AdView: an empty view that never gets an ad. a(d_2) (loadAd)
 * reports a no-fill failure to the listener later, as the SDK does (see dte).
 */
public class f_2 extends FrameLayout {

	final dte ad;
	e_2 adSize;
	String adUnitId;

	public f_2(Context context) {
		super(context);
		ad = new dte(context);
	}

	public void setAdSize(e_2 adSize) {
		this.adSize = adSize;
	}

	public e_2 getAdSize() {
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

	public void setAdListener(b_2 listener) {
		ad.a(listener);
	}

	public String getMediationAdapterClassName() {
		return ad.c();
	}

	/** loadAd */
	public void a(d_2 request) {
		ad.a(request);
	}
}
