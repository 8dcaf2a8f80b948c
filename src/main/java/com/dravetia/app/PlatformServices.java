package com.dravetia.app;

/**
 * Interface for platform-specific services.
 */
public interface PlatformServices {

    /**
     * Get the three-letter country code of the device's locale
     */
    String getCountry();

    /**
     * Get the height of the banner ad, in pixels
     */
    int getBannerHeight();

    /**
     * Get the device's hardware description
     */
    String getDeviceInfo();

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
     * Check if an interstitial ad is loaded
     */
    boolean isInterstitialLoaded();

    /**
     * Show a dialog with one button that closes it
     * @param title Title
     * @param message Message
     * @param button Label of the button
     */
    void showDialog(String title, String message, String button);

    /**
     * Show a full-screen interstitial advertisement
     */
    void showInterstitial();

    /**
     * Request a banner ad
     * @param adId Ad unit identifier
     */
    void loadBannerAd(String adId);

    /**
     * Get the app's build number
     */
    int getBuildNumber();

    /**
     * Get the top inset of the display cutout
     */
    int getCutoutTop();

    /**
     * Get the bottom inset of the display cutout
     */
    int getCutoutBottom();

    /**
     * Request an interstitial ad
     * @param adId Ad unit identifier
     */
    void loadInterstitial(String adId);

    /**
     * Remove the loading view
     */
    void removeLoadingView();

    /**
     * Check if device has network connectivity
     */
    boolean isNetworkConnected();

    /**
     * Get the device's manufacturer and model
     */
    String getDeviceName();

    /**
     * Get the three-letter code of the system language
     */
    String getLanguage();

    /**
     * Show or hide the banner ad
     * @param enabled true to show the banner, false to hide it
     */
    void setAdsEnabled(boolean enabled);

    /**
     * Get the referrer the app was installed from
     */
    String getInstallReferrer();

    /**
     * Get the OS version
     */
    String getOsVersion();

    /**
     * Get the level of ads the platform supports, 0 for none
     */
    int getAdSupportLevel();

    /**
     * Called when the level editor starts
     */
    void onEditorStart();

    /**
     * Send data gathered by the game
     * @param data The data
     */
    void sendData(String data);
}
