package com.dravetia.app;

/**
 * Interface for platform-specific services.
 */
public interface PlatformServices {

    /**
     * Get the platform name
     */
    String getPlatformName();

    /**
     * Get the current app version code
     */
    int getVersionCode();

    /**
     * Get the device ID
     */
    String getDeviceId();

    /**
     * Show a message to the user
     */
    void showMessage(CharSequence text);

    /**
     * Open a URL
     * @param url The URL to open
     */
    void openUrl(String url);

    /**
     * Check if device has network connectivity
     */
    boolean isOnline();

    /**
     * Share content
     * @param title Title
     * @param text Text to share
     * @param mediaPath Path to the media to share
     */
    void shareText(String title, String text, String mediaPath);

    /**
     * Show ads
     */
    void showAds();

    /**
     * Track an event
     * @param eventName Event identifier
     */
    void trackEvent(String eventName);

    /**
     * Get the session count
     */
    int getSessionCount();

    /**
     * Get the launch count
     */
    int getLaunchCount();

    /**
     * Get the user's high score
     */
    int getHighScore();

    /**
     * Set a user identifier
     * @param userId User identifier
     */
    void setUserId(String userId);

    /**
     * Show a full-screen interstitial advertisement
     */
    void showInterstitial();

    /**
     * Check if ads are loaded
     */
    boolean isAdsLoaded();

    /**
     * Get the system language code
     */
    String getLanguage();

    /**
     * Get the country code
     */
    String getCountryCode();

    /**
     * Keep screen on or off
     * @param enabled true to keep screen on, false to allow sleep
     */
    void setKeepScreenOn(boolean enabled);

    /**
     * Get the package name
     */
    String getPackageName();

    /**
     * Get the ad unit ID
     */
    String getAdUnitId();
}
