package com.google.android.gms.ads.reward;

/**
 * Stands in for the Mobile Ads SDK's RewardedVideoAdListener. The stand-in never calls any of its
 * methods.
 */
public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoCompleted();

	void onRewarded(RewardItem reward);

	void onRewardedVideoAdFailedToLoad(int errorCode);
}
