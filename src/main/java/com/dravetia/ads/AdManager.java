package com.dravetia.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/** Sets up Google Play Services and wraps the Android-specific ads. See
 * the AdCallback interface for methods required to implement and complete
 * the integration. */
public class AdManager implements RewardedVideoAdListener {
    /** The last created AdManager */
    static AdManager instance;
    
    /** The banner ad view */
    AdView bannerView;

    /** Layout checks of the banner view, removed with it */
    ViewTreeObserver.OnGlobalLayoutListener bannerLayoutListener;

    /** The interstitial ad */
    private InterstitialAd interstitial;

    /** The rewarded video ad */
    private RewardedVideoAd rewardedVideo;

    /** Extended info about the size and layout of the banner view */
    final RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /** Container the banner view is added to */
    protected RelativeLayout container;

    /** The activity the ads are shown in */
    Activity activity;

    /** Interface that the game itself must implement for calls back into
     * the game from events in this class.
     * @see AdCallback
     */
    protected AdCallback listener;

    /** Whether an interstitial has loaded and has not been shown yet */
    protected boolean interstitialReady = false;
    /**
     * rewardGranted is read on close to decide whether REWARD_TERMINATED is sent. rewardReady and
     * rewardLoading are set by the load callbacks.
     */
    boolean rewardReady = false;
    boolean rewardLoading = false;
    boolean rewardGranted = false;

    /** Measured height of the banner view when it last passed the layout checks */
    private int bannerHeight = 0;

    /** Top inset of the Android cutout (notch), read when the decor view is attached */
    int cutoutTop = 0;

    /** Bottom inset of the Android cutout (notch), read when the decor view is attached */
    int cutoutBottom = 0;
    
    Date lastEventTime = null;
    
    int adsShown = 0;

    /** When set, ad requests register this device as a test device */
    boolean testMode = false;
    
    /** These variables store the previous ad view dimensions */
    int prevY = -9;
    /**
     * Every layout with a positive banner height overwrites these. Before the first one, an entry
     * shows -9 as the previous value.
     */
    int prevScreenHeight = -9;
    int prevBannerHeight = -9;
    int prevCutoutBottom = -9;

    /** Time a banner bug was first seen, 0 while none is visible */
    long visibleStartMillis = 0;

    /** Whether banner bug measurements are reported right away instead of buffered */
    boolean bugDetected = false;

    /** Buffered banner bug measurements */
    String logBuffer = "";

    /** Ad lifecycle event, reported as a single character.
     * @see AdManager#sendEvent(AdProvider, AdFormat, EventType, int)
     * */
    public enum EventType {
        /** Ad was requested */
        REQUEST_SENT('R'),

        /** Ad loaded */
        LOADED_OK('L'),
        /**
         * The error code is appended after this character.
         */
        LOAD_FAILED('F'),

        /** Ad was opened */
        DISPLAYED('D'),

        /** Ad was clicked */
        CLICKED('C'),
        
        /** Only for rewarded ads. The reward was granted. */
        REWARD_AWARDED('A'),

        /** Only for rewarded ads. The ad closed without granting the reward. */
        REWARD_TERMINATED('T'),
        
        /** Occurs when taller than 15% of screen height or above bottom margin */
        BUG_DETECTED('B');
        
        /**
         * The codes of EventType, AdProvider and AdFormat supply the three characters of the id
         * built in sendEvent.
         */
        private final char code;
        EventType(char c) {
            code = c;
        }
        public char getCode( ) {
            return code;
        }
    };

    /** Ad network that served the ad, as told by the mediation adapter class name.
     * @see AdManager#sendEvent(AdProvider, AdFormat, EventType, int)
     * */
    public enum AdProvider {
        /** Unknown or other adapter */
        GENERAL('G'),
        /**
         * Also used when the adapter name is null.
         */
        ADMOB('A'),
        FACEBOOK('F');

        private final char code;
        AdProvider(char c) {
            code = c;
        }
        public char getCode( ) {
            return code;
        }
    }

    /** Format of the ad the event belongs to.
     * @see AdManager#sendEvent(AdProvider, AdFormat, EventType, int)
     * */
    public enum AdFormat {
        BANNER('B'),
        INTERSTITIAL('I'),
        REWARDED('R');

        private final char code;
        AdFormat(char c) {
            code = c;
        }
        public char getCode( ) {
            return code;
        }
    }
    
    /** Ad sizes */
    AdSize[] adSizes = {
            AdSize.SMART_BANNER,
            AdSize.BANNER,
            AdSize.MEDIUM_RECTANGLE,
            AdSize.LARGE_BANNER,
            AdSize.LEADERBOARD,
            AdSize.WIDE_SKYSCRAPER,
    };
    
    /** Returns the last created AdManager */
    public static AdManager getInstance() { return instance; }

    /**
     * Static, so it can run before any AdManager exists. The completion callback only logs.
     */
    static public void initMobileAds(Context context) {
        System.out.println("Ads: MobileAds classes init starting");
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    System.out.println("Ads: MobileAds classes init comptete");
                }
        });
    }
    
    /**
     * Creates the ad container and adds it to the activity.
     * @param act Activity the ads are shown in
     * @param callback Interface the game must implement for callbacks
     */
    public AdManager(Activity act, AdCallback callback) {
        activity = act;
        listener = callback;
        // Each new AdManager replaces the one that getInstance() returns.
        instance = this;

        // The container fills the activity on top of its existing content, and the banner is
        // placed inside it.
        container = new RelativeLayout(activity);

        // Let the window extend into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        
        activity.addContentView(container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    
        // Read the cutout insets once the decor view is attached
        activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Below API 28 the cutout insets stay 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    final DisplayCutout cutout = getDisplayCutout();
                    if (cutout != null) {
                        // These are the pixels of the non-ad zone for notch phones
                        cutoutTop = cutout.getSafeInsetTop();
                        cutoutBottom = cutout.getSafeInsetBottom();
                        System.out.println("Android cutout insets: "
                                + "Bottom: " + cutout.getSafeInsetBottom()
                                + " Top: " + cutout.getSafeInsetTop()
                        );
                        // Lifts the banner above the bottom inset. The same params object is given
                        // to every banner view.
                        bannerLayoutParams.bottomMargin = cutout.getSafeInsetBottom();
                    }
                }
            }
            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }
    
    /**
     * Returns null on older APIs, or while the window, decor view or insets are missing, such as
     * before the decor view is attached.
     */
    private DisplayCutout getDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window w = activity.getWindow();
            if (w == null) {
                return null;
            }
            View view = w.getDecorView();
            if (view == null) {
                return null;
            }
            final WindowInsets windowInsets = view.getRootWindowInsets();
            if (windowInsets == null) {
                return null;
            }
            return windowInsets.getDisplayCutout();
        }
        return null;
    }

    /**
     * Matches by substring. A name containing both keys maps to FACEBOOK because that key is
     * tested first. Null maps to ADMOB and any other name to GENERAL.
     */
    public static AdProvider providerForAdapter(String sAdapter) {
        AdProvider provider;
        if (sAdapter == null) return AdProvider.ADMOB;
        if (sAdapter.contains("FacebookAdapter")) {
            provider = AdProvider.FACEBOOK;
        } else if (sAdapter.contains("AdMobAdapter")) {
            provider = AdProvider.ADMOB;
        }else {
            provider = AdProvider.GENERAL;
        }
        return provider;
    }
    
    
    /**
     * Creates the banner ad view, replacing any previous one, and adds it to the bottom
     * of the container.
     */
    public void loadBanner() {
        // Only one banner stays in the container. The old view leaves together with its listeners.
        if (bannerView != null) {
            bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(bannerLayoutListener);
            container.removeView(bannerView);
            bannerView = null;
        }
        // The new view has no ad unit id until requestBanner sets one.
        bannerView = new AdView(activity);
        
        // Set a fixed ad size
        bannerView.setAdSize(AdSize.SMART_BANNER);
        
        // Check the banner's position and size after each layout
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(bannerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This local shadows the field. The field is updated only when both checks pass.
                final int bannerHeight = bannerView.getHeight();
                // Layout passes made before the view is measured report 0 and are skipped.
                if (bannerHeight > 0) {
                    Log.i("Ads", "AdMob ad height: " + bannerHeight);

                    /// Set to 1 when the banner sits too far above the bottom of the screen
                    int bugDetectedAtEarly = 0;

                    // Calculate the ad view's position on the screen
                    int[] bannerlocation = new int[2];
                    bannerView.getLocationOnScreen(bannerlocation);
                    int bannerX = bannerlocation[0];
                    int bannerY = bannerlocation[1];
                    System.out.println("AdMob: AdView location is: " + bannerX + ", " + bannerY);

                    // Height of the window's decor view
                    int screenHeight = activity.getWindow().getDecorView().getHeight();
                    System.out.println("AdMob: Screen height is: " + screenHeight);
                    // Example: screen 2000, banner 150, cutout 40 put the expected top edge at
                    // 1810. With 10 px of slack, any y below 1800 is flagged.
                    if (bannerY < (screenHeight - bannerHeight - cutoutBottom - 10)) {
                        System.out.println("AdMob: Bug detected: Banner is too far up.");

                        sendEvent(AdManager.providerForAdapter(bannerView.getMediationAdapterClassName()), AdFormat.BANNER, EventType.BUG_DETECTED, 1);
                        bugDetectedAtEarly = 1;
                        bugDetected = true;
                    }

                    /// Set to 2 when the banner is too tall
                    int bugDetectedAtMaximum = 0;

                    // Treat a banner taller than 15% of the screen as a bug
                    float screenPercent = (float) bannerHeight / screenHeight;
                    // Example: on a 2000 px screen, any banner over 300 px is too tall.
                    if (screenPercent > 0.15) {
                        System.out.println("AdMob: Bug detected: Banner is too tall. Ratio: " + screenPercent);

                        sendEvent(AdManager.providerForAdapter(bannerView.getMediationAdapterClassName()), AdFormat.BANNER, EventType.BUG_DETECTED, 2);
                        bugDetectedAtMaximum = 2;
                        // Report right away unless the banner exactly covers the whole screen from the top
                        if (bannerY != 0 || bannerHeight != screenHeight) {
                            bugDetected = true;
                        }
                    }

                    // While a bug is visible, buffer its measurements until it counts as detected, then report them
                    if (bugDetectedAtEarly > 0 || bugDetectedAtMaximum > 0) {
                        // 0 means no bug is in view. The first failing layout stamps the start
                        // time.
                        if (visibleStartMillis == 0) {
                            visibleStartMillis = System.currentTimeMillis();
                        }
                        // Counts whole seconds, truncated: 999 ms gives 0 and 1999 ms gives 1. A
                        // bug lasting one second therefore forces reporting.
                        long durationSinceStartOfFailureSeconds = ((System.currentTimeMillis() - visibleStartMillis) / 1000);
                        if (durationSinceStartOfFailureSeconds >= 1) {
                            bugDetected = true;
                        }

                        // When both checks fail, code 2 is used. Sample entry:
                        // BB2:y=0/0,sh=2000/2000,hpr=400/400,chb=0/0,dursf=0;
                        String entry = "BB" + (bugDetectedAtMaximum > 0 ? bugDetectedAtMaximum : bugDetectedAtEarly) + ":"
                            +  "y=" + bannerY + "/" + prevY + "," +
                            "sh=" + screenHeight + "/" + prevScreenHeight + "," +
                            "hpr=" + bannerHeight + "/" + prevBannerHeight + "," +
                            "chb=" + cutoutBottom + "/" + prevCutoutBottom + "," +
                            "dursf=" + durationSinceStartOfFailureSeconds + ';';
                        if (bugDetected) {
                            listener.reportData(entry);
                        } else {
                            // Held until the bug counts as detected or clears. Entries of a bug
                            // that never counts are dropped on reset.
                            logBuffer += entry;
                        }
                    } else if (visibleStartMillis > 0) {
                        // The bug is gone: report the buffered data and its duration if it counts as detected, then reset
                        long durationSinceStartOfFailureSeconds = ((System.currentTimeMillis() - visibleStartMillis) / 1000);
                        if (durationSinceStartOfFailureSeconds >= 1) {
                            bugDetected = true;
                        }
                        // The buffer and duration are reported only if the bug counted as
                        // detected. The state resets either way.
                        if (bugDetected) {
                            if (logBuffer.length() > 0) {
                                listener.reportData(logBuffer);
                            }
                            listener.reportData("BBDur:" + durationSinceStartOfFailureSeconds + "s;");
                        }
                        visibleStartMillis = 0;
                        bugDetected = false;
                        logBuffer = "";
                    }

                    // Updated after the entry is built, so each entry pairs this layout's values
                    // with the previous layout's.
                    prevY = bannerY;
                    prevScreenHeight = Math.round(screenHeight);
                    prevBannerHeight = bannerHeight;
                    prevCutoutBottom = cutoutBottom;
                    
                    /// Hide the banner while a bug is detected
                    if (bugDetectedAtEarly > 0 || bugDetectedAtMaximum > 0) {
                        System.out.println("AdMob: Checks FAILED. Making ad INVISIBLE.");
                        // INVISIBLE keeps the view in layout, so later passes still measure it and
                        // re-check it.
                        bannerView.setVisibility(View.INVISIBLE);
                    } else {
                        System.out.println("AdMob: Checks OK. Making ad visible.");
                        // getBannerHeight() only returns a height that passed the checks, or 0
                        // before any did.
                        AdManager.this.bannerHeight = bannerHeight;
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        // Report banner load, failure and click events
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Passing through GONE requests a new layout, so the onGlobalLayout checks run on
                // the loaded ad. Until they run, a hidden banner is shown again.
                bannerView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                
                System.out.println("Banner ad loaded. Mediation: " + bannerView.getMediationAdapterClassName());
                // Integer.MIN_VALUE means no error code is appended.
                sendEvent(AdManager.providerForAdapter(bannerView.getMediationAdapterClassName()), AdFormat.BANNER, EventType.LOADED_OK, Integer.MIN_VALUE);
            }
            @Override
            public void onAdFailedToLoad(int iError) {
                System.out.println("Ad failed to load. Error:" + iError);
                sendEvent(AdManager.providerForAdapter(bannerView.getMediationAdapterClassName()), AdFormat.BANNER, EventType.LOAD_FAILED, iError);
            }
            @Override
            public void onAdClicked() {
                System.out.println("Banner ad clicked");
                sendEvent(AdManager.providerForAdapter(bannerView.getMediationAdapterClassName()), AdFormat.BANNER, EventType.CLICKED, Integer.MIN_VALUE);
                listener.onAdClicked();
            }
            @Override
            public void onAdImpression() {
                System.out.println("Banner ad impression");
            }
        });
        
        if (bannerView != null) {
    
            bannerView.setLayoutParams(bannerLayoutParams);
            // addRule sets fixed slots in the shared params, so repeated loadBanner calls do not
            // stack rules.
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(bannerView);
        }
    }
    
    /**
     * Requests a banner ad for the given ad unit id. A different ad unit id
     * than the current one recreates the banner view.
     */
    public void requestBanner(String adunitid) {
        // Does nothing until loadBanner has created a view.
        if (bannerView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            
            if (bannerView.getAdUnitId() == null) {
                bannerView.setAdUnitId(adunitid);
            }
            // A different id replaces the view through loadBanner, and the id is then set on the
            // replacement.
            if (!bannerView.getAdUnitId().equals(adunitid)) {
                bannerView.getAdSize();
                loadBanner();
                bannerView.setAdUnitId(adunitid);
            }

            Log.i("Ads", "Ads: Requesting AdMob ad with adUnitId=" + adunitid);
    
            if (testMode) {
                // Register this device as a test device
                builder.addTestDevice(getDeviceId());
            }
            AdRequest request = builder.build();
            bannerView.loadAd(request);
            // Requests always report GENERAL. Loaded events take the provider from the mediation
            // adapter name.
            sendEvent(AdProvider.GENERAL, AdFormat.BANNER, EventType.REQUEST_SENT, Integer.MIN_VALUE);
        }
    }
    
    /** Shows or hides the banner ad view */
    public void setBannerVisible(boolean visible) {
        if (bannerView != null) {
            bannerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /** Pixel height of the banner view when it last passed the layout checks */
    public int getBannerHeight() {
        return bannerHeight;
    }

    /** Returns the upper-case MD5 hash of this device's ANDROID_ID. */
    public String getDeviceId() {
        // md5 receives the value as read, so the value must not be null.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(deviceId).toUpperCase();
    }
    
    /**
     * Returns the lower-case hex MD5 digest of the input, or an empty string
     * if MD5 is not available.
     */
    public final static String md5(final String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on it.
            messageDigest.update(input.getBytes());
            byte[] resultByte = messageDigest.digest();
        
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < resultByte.length; i++) {
                // & 0xFF turns the signed byte into 0..255. -1 becomes "ff", and 10 becomes "a",
                // padded to "0a". A 16-byte digest gives 32 hex characters.
                String s = Integer.toHexString(resultByte[i] & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                result.append(s);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException exception) {
            return "";
        }
    }

    /**
     * Requests an interstitial ad unless one is already loaded.
     */
    public void loadInterstitial(String adunitid) {
        // Readiness is re-read from interstitial.isLoaded(), so the cached flag alone cannot block a
        // new request.
        if (interstitial != null) {
            interstitialReady = interstitial.isLoaded();
        }
        
        if (interstitialReady) {
            System.out.println("Ads: Interstitial is already loaded. Not requesting a new one.");
        } else {
            // Each request builds a new InterstitialAd, and any previous one is dropped.
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(adunitid);

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            if (testMode) {
                // Register this device as a test device
                requestBuilder.addTestDevice(getDeviceId());
            }
            
            AdRequest fetchRequest = requestBuilder.build();
            interstitial.loadAd(fetchRequest);
    
            System.out.println("Ads: Interstitial requested.");
            sendEvent(AdProvider.GENERAL, AdFormat.INTERSTITIAL, EventType.REQUEST_SENT, Integer.MIN_VALUE);

            interstitialReady = false;
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdManager.this.interstitialReady = true;
                    System.out.println("Ads: Interstitial ad loaded. Mediation: " + interstitial.getMediationAdapterClassName());
                    sendEvent(AdManager.providerForAdapter(interstitial.getMediationAdapterClassName()), AdFormat.INTERSTITIAL, EventType.LOADED_OK, Integer.MIN_VALUE);
                }
                @Override
                public void onAdOpened() {
                    System.out.println("Ads: Interstitial ad opened");
                    sendEvent(AdManager.providerForAdapter(interstitial.getMediationAdapterClassName()), AdFormat.INTERSTITIAL, EventType.DISPLAYED, Integer.MIN_VALUE);
                }
                @Override
                public void onAdFailedToLoad(int iError) {
                    System.out.println("Ads: Interstitial load failed with error: " + iError);
                    sendEvent(AdManager.providerForAdapter(interstitial.getMediationAdapterClassName()), AdFormat.INTERSTITIAL, EventType.LOAD_FAILED, iError);
                }
                @Override
                public void onAdImpression() {
                    System.out.println("Ads: Interstitial ad impression");
                }
                @Override
                public void onAdClicked() {
                    System.out.println("Ads: Interstitial ad clicked");
                    sendEvent(AdManager.providerForAdapter(interstitial.getMediationAdapterClassName()), AdFormat.INTERSTITIAL, EventType.CLICKED, Integer.MIN_VALUE);
                    listener.onAdClicked();
                }
            });
        }
    }
    
    /**
     * Shows the interstitial if it has loaded.
     */
    public void showInterstitial() {
        // Checks interstitial.isLoaded() directly rather than the cached flag.
        if (interstitial != null && interstitial.isLoaded()) {
            Log.i("Ads", "Interstitial is ready.");
            interstitial.show();
            // Cleared so that the next loadInterstitial requests a fresh ad.
            interstitialReady = false;
        } else {
            Log.i("Ads", "Interstitial is NOT ready.");
        }
    }

    /**
     * Cached value. It is set by the load callback, cleared by showInterstitial and re-read in
     * loadInterstitial.
     */
    public boolean isInterstitialLoaded() {
        return interstitialReady;
    }

    /** Rewarded ad loaded */
    @Override
    public void onRewardedVideoAdLoaded() {
        rewardLoading = false;
        rewardReady = true;
        System.out.println("Ads: onRewardedVideoAdLoaded");
        sendEvent(AdManager.providerForAdapter(rewardedVideo.getMediationAdapterClassName()), AdFormat.REWARDED, EventType.LOADED_OK, Integer.MIN_VALUE);
    }

    /** Rewarded ad opened */
    @Override
    public void onRewardedVideoAdOpened() {
        sendEvent(AdManager.providerForAdapter(rewardedVideo.getMediationAdapterClassName()), AdFormat.REWARDED, EventType.DISPLAYED, Integer.MIN_VALUE);
    }

    @Override
    public void onRewardedVideoStarted() {

    }
    
    /** Rewarded ad closed */
    @Override
    public void onRewardedVideoAdClosed() {
        // REWARD_TERMINATED is sent only if no reward came before the close. onRewardClosed is
        // called either way.
        if (!rewardGranted) {
            sendEvent(AdManager.providerForAdapter(rewardedVideo.getMediationAdapterClassName()), AdFormat.REWARDED, EventType.REWARD_TERMINATED, Integer.MIN_VALUE);
        }
        rewardGranted = false;
        listener.onRewardClosed();
    }
    
    /** Reward granted */
    @Override
    public void onRewarded(RewardItem reward) {
        System.out.println("Ads: onRewarded");
        // The game is told before the event is sent and before rewardGranted is set.
        listener.onRewardEarned();
        sendEvent(AdManager.providerForAdapter(rewardedVideo.getMediationAdapterClassName()), AdFormat.REWARDED, EventType.REWARD_AWARDED, Integer.MIN_VALUE);
        rewardGranted = true;
    }
    
    @Override
    public void onRewardedVideoCompleted() {
        
    }
    
    /** Rewarded ad clicked */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        sendEvent(AdManager.providerForAdapter(rewardedVideo.getMediationAdapterClassName()), AdFormat.REWARDED, EventType.CLICKED, Integer.MIN_VALUE);
        listener.onRewardClicked();
    }
    
    /** Rewarded ad failed to load */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only rewardLoading is cleared. rewardReady keeps its value.
        sendEvent(AdManager.providerForAdapter(rewardedVideo.getMediationAdapterClassName()), AdFormat.REWARDED, EventType.LOAD_FAILED, errorCode);
        rewardLoading = false;
        listener.onLoadFailed(errorCode);
    }

    public int getCutoutTop() {
        return cutoutTop;
    }
    public int getCutoutBottom() {
        return cutoutBottom;
    }

    /** Reports an event code made of the provider, format and event characters,
     * followed by the error code unless it is Integer.MIN_VALUE. */
    public void sendEvent(AdProvider provider, AdFormat format, EventType event, int errorCode) {
        String providerCode = Character.toString(provider.getCode());
    
        String formatCode = Character.toString(format.getCode());
    
        // Field 3: Event Type
        String eventCode = Character.toString(event.getCode());
        
        // Example: ADMOB, BANNER, LOAD_FAILED, 3 gives "ABF3". GENERAL, INTERSTITIAL, REQUEST_SENT
        // with Integer.MIN_VALUE gives "GIR".
        String eventId = providerCode + formatCode + eventCode;
        
        // Any other value is appended, negatives included: -1 gives "ABF-1".
        if (errorCode > Integer.MIN_VALUE) {
            eventId = eventId + Integer.toString(errorCode);
        }
    
        // listener must be set, or every event report throws.
        listener.reportEvent(eventId);
    }
}
