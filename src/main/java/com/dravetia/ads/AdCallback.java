package com.dravetia.ads;

/** Interface your game needs to implement to alert it of events experienced
 * by the ads system. */
public interface AdCallback {
    /** Log an ad-specific event */
    void reportEvent(String sEvent);

    /** Log measurements of a detected banner bug */
    void reportData(String sData);

    /** Rewarded ad failed to load */
    void onLoadFailed(int iErrorCode);

    /** Rewarded ad was closed */
    void onRewardClosed();

    /** Reward was granted */
    void onRewardEarned();

    /** Banner or interstitial ad was clicked */
    void onAdClicked();

    /** User clicked the rewarded ad and left the app */
    void onRewardClicked();
}
