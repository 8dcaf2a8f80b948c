/*
 * Exposes the rewarded ad's mediation adapter class name, which AdManager.providerForAdapter turns
 * into an ad provider.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
   String getMediationAdapterClassName();
}
