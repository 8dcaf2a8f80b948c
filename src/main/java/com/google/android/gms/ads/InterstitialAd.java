/*
 * Wraps a single dte created from the given context and forwards every public call to it, so
 * loading, listeners, metadata and showing all act on that one instance.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.dpq;
import com.google.android.gms.internal.ads.dte;

public final class InterstitialAd {
   private final dte ad;

   public InterstitialAd(Context context) {
      this.ad = new dte(context);
      Preconditions.checkNotNull(context, "Context cannot be null");
   }

   public final boolean isLoaded() {
      return this.ad.a();
   }

   public final void loadAd(AdRequest request) {
      // The request is handed over as the value its a() method returns.
      this.ad.a(request.a());
   }

   /**
    * The listener always goes to a(AdListener); if it is also a dpq it goes to the dpq slot too,
    * null clears that slot, and any other listener leaves it unchanged.
    */
   public final void setAdListener(AdListener listener) {
      this.ad.a(listener);
      if(listener != null && listener instanceof dpq) {
         this.ad.a((dpq)listener);
      } else if(listener == null) {
         this.ad.a((dpq)null);
      }

   }

   public final void setAdUnitId(String adUnitId) {
      this.ad.a(adUnitId);
   }

   public final String getMediationAdapterClassName() {
      return this.ad.c();
   }

   public final void show() {
      this.ad.d();
   }

   public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardListener) {
      this.ad.a(rewardListener);
   }

   public final void setAdMetadataListener(AdMetadataListener callback) {
      this.ad.a(callback);
   }

   public final Bundle getAdMetadata() {
      return this.ad.b();
   }

   public final void a(boolean enabled) {
      this.ad.a(enabled);
   }

   public final void setImmersiveMode(boolean enabled) {
      this.ad.b(enabled);
   }
}
