package com.google.android.gms.ads.reward;

/**
 * Stands in for the Mobile Ads SDK's RewardItem; no reward is ever handed out.
 */
public interface RewardItem {
}
