/*
 * Sets up and runs the game as a libgdx Game. create() publishes the singleton, picks an atlas
 * resolution folder from the screen width, builds the data managers, queues the atlas and hands
 * control to a LoadingScreen. render() draws the current screen and advances the music fade; on
 * any exception it reports the error and moves to the main menu. Other code reaches the managers,
 * flags and reporting methods through getInstance(), while timers drive repeated level screenshots
 * and banner-ad refreshes.
 */
package com.dravetia.app;

import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.dravetia.data.BackgroundBank;
import com.dravetia.data.ErrorReporter;
import com.dravetia.data.FontSet;
import com.dravetia.data.LevelLoader;
import com.dravetia.data.LevelSaver;
import com.dravetia.data.SaveManager;
import com.dravetia.data.SettingsManager;
import com.dravetia.data.SoundBank;
import com.dravetia.data.TextureBundle;
import com.dravetia.data.ThemeLoader;
import com.dravetia.data.WorldLoader;
import com.dravetia.screen.BaseScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.LoadingScreen;
import com.dravetia.screen.MainMenuScreen;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Holds the app-wide managers and flags. getInstance returns null until create() has run, since
 * only create() sets instance.
 */
public class PixelGame extends Game implements AssetErrorListener {

    // Singleton instance
    static PixelGame instance;
    /**
     * Set once in create() and null before it; getAtlas and getAtlasFolder build paths from it.
     */
    private static String atlasFolder;
    private static boolean paused;

    // Platform-specific services passed in at construction
    PlatformServices platform;

    ErrorReporter crashReporter;
    SettingsManager gameData;
    ThemeLoader themeLoader;
    WorldLoader worldLoader;
    SaveManager saveManager;
    LevelLoader levelLoader;
    TextureBundle textureBundle;
    SoundBank sounds;
    FontSet fonts;
    BackgroundBank backgrounds;
    /**
     * Set by setCurrentScreen; takeLevelShot reads its grid and uses it to change screens, so it
     * must be set before a level shot is scheduled.
     */
    LevelScreen currentScreen;

    /**
     * Flags shared through the accessors below; screenshotPending turns true in scheduleLevelShot,
     * and adsShowing gates refreshAds.
     */
    boolean menuOpen = false;
    boolean adsShowing = false;
    boolean screenshotPending = false;
    boolean debugOverlay = false;
    boolean autoPlay = false;
    boolean fpsEnabled = false;
    boolean insetsEnabled = false;

    /**
     * Groups thousands, e.g. 1234567 becomes 1,234,567 where the default locale groups with
     * commas.
     */
    DecimalFormat numberFormat = new DecimalFormat("###,###");
    private TextureAtlas atlas;
    float scale = 1f;

    private AssetManager assetManager = new AssetManager();

    /**
     * Only stores the services; every manager is created later in create(), so the getters return
     * null until then.
     */
    public PixelGame(PlatformServices platformServices) {
        this.platform = platformServices;
    }

    public PlatformServices getPlatform() {
        return platform;
    }

    @Override
    public void create () {
        // Set first so the managers created below and the loading screen can already use
        // getInstance().
        instance = this;
        assetManager.setErrorListener(this);

        float screenWidth = Gdx.graphics.getWidth();
        // Widths are tested from the top: 1024 uses "1280", 800 and 481 use "800", and 480 or less
        // uses "480".
        if (screenWidth > 800) {
            atlasFolder = "1280";
        } else if (screenWidth > 480) {
            atlasFolder = "800";
        } else {
            atlasFolder = "480";
        }

        crashReporter = new ErrorReporter();
        gameData = new SettingsManager();
        themeLoader = new ThemeLoader();
        worldLoader = new WorldLoader();
        saveManager = new SaveManager();
        levelLoader = new LevelLoader();
        textureBundle = new TextureBundle();
        // The sync's answer reaches gameData and levelLoader, so it starts once they are set.
        gameData.syncWithServer();

        // Only queues the load; getAtlas must wait until the asset manager has finished it, as
        // AssetManager.get throws for an asset not yet loaded.
        assetManager.load(atlasFolder + "/packed.atlas", TextureAtlas.class);
        fonts = new FontSet();
        sounds = new SoundBank();
        backgrounds = new BackgroundBank();
        // Managed textures are then reloaded through this manager when the GL context is lost.
        com.badlogic.gdx.graphics.Texture.setAssetManager(assetManager);

        ((Game)Gdx.app.getApplicationListener()).setScreen(new LoadingScreen());
    }

    public static PixelGame getInstance() {
        return instance;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public TextureAtlas getAtlas() {
        if (atlas == null) {
            atlas = assetManager.get(atlasFolder + "/packed.atlas", TextureAtlas.class);
        }
        return atlas;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public static String getAtlasFolder() {
        return atlasFolder;
    }

    public String formatNumber(int num) {
        return numberFormat.format(num);
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        PixelGame.paused = paused;
    }

    public void saveLevelShot(final int level) {
        // The true flag flips rows, since GL reads from the bottom-left, so the image is stored
        // top row first.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        final Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
        // The RGBA8888 pixmap matches the four bytes per pixel the read returns, so all bytes copy
        // straight across.
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);

        // The PNG goes through a local file that each shot overwrites, and its bytes are read back
        // to hand to LevelSaver.
        final FileHandle file = Gdx.files.local("mypixmap.png");
        com.badlogic.gdx.graphics.PixmapIO.writePNG(file, pixmap);

        byte [] screenshotBytes = file.readBytes();
        pixmap.dispose();

        LevelSaver.getInstance().saveScreenshot(level, screenshotBytes);
    }

    public void takeLevelShot() {
        System.out.println ("Make level shot");
        // Captures only once the grid's readiness exceeds 10; otherwise the repeating timer calls
        // again 0.1 s later.
        if (getInstance().getCurrentScreen().getGrid().getReadiness() > 10) {
            int levelNumber = getInstance().getLevelLoader().getLevelNumber();
            System.out.println ("Capturing screen. Level " + levelNumber);
            saveLevelShot(levelNumber);
            // Loading the next level and opening a fresh LevelScreen makes the following ready
            // tick capture that level, stepping through levels one shot at a time.
            getInstance().getLevelLoader().loadLevel (levelNumber + 1);

            getInstance().getCurrentScreen().transitionTo(new LevelScreen(false));
        } else {
            System.out.println ("Level not ready yet.");
        }
    }

    public void scheduleLevelShot() {
        screenshotPending = true;
        // Timer.schedule with a delay and an interval repeats the task every 0.1 s after the first
        // 0.1 s.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                takeLevelShot();
            }
        }, 0.1f, 0.1f);
    }

    @Override
    public void render() {
        try {
            super.render();
            // Inside the try, so a failure in the music fade is handled like one in the screen.
            instance.getSounds().updateMusicFade();
        } catch (Exception e) {
            // Reports the error, then returns to the main menu; this recovery needs the current
            // screen to be a BaseScreen.
            instance.reportException("REX: " + e.toString() + ": " + e.getMessage(), Arrays.toString(e.getStackTrace()));
            ((BaseScreen) ((Game)Gdx.app.getApplicationListener()).getScreen()).transitionTo(new MainMenuScreen());
        }
    }

    public void onRewardEarned() {
    }

    public void onRewardClosed() {
    }

    public void onRewardLoadFailed(int errorCode) {
    }

    public SoundBank getSounds() {
        return sounds;
    }

    public SettingsManager getGameData() {
        return gameData;
    }

    public FontSet getFonts() {
        return fonts;
    }

    public BackgroundBank getBackgrounds() {
        return backgrounds;
    }

    public ThemeLoader getThemeLoader() {
        return themeLoader;
    }

    public WorldLoader getWorldLoader() {
        return worldLoader;
    }

    public SaveManager getSaveManager() {
        return saveManager;
    }

    public LevelLoader getLevelLoader() {
        return levelLoader;
    }

    public LevelScreen getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(LevelScreen currentScreen) {
        this.currentScreen = currentScreen;
    }

    public void rateGame() {
        instance.getPlatform().openUrl("market://details?id=com.example.jewels");
    }

    public boolean isScreenshotPending() {
        return screenshotPending;
    }

    public boolean isDebugOverlay() {
        return debugOverlay;
    }

    public void setDebugOverlay(boolean debugOverlay) {
        this.debugOverlay = debugOverlay;
    }

    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    /** Set by a screen that found a display cutout, whose insets it keeps its content out of. */
    public void setInsetsEnabled(boolean insetsEnabled) {
        this.insetsEnabled = insetsEnabled;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The message is always printed. It reaches crashReporter only after create() has created it.
     */
    public void reportException(String message, String trace) {
        System.out.println ("Exception: "  + message);
        if (crashReporter != null) {
            crashReporter.sendError(message, trace);
        }
    }

    public void reportError (String message) {
        // The trace comes from the current thread, so it starts with the getStackTrace and
        // reportError frames themselves.
        reportException(message, Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    public void reportExceptionWithTrace(String message, StackTraceElement[] stackTraceElements) {
        reportException(message, Arrays.toString(stackTraceElements));
    }

    @Override
    public void error (com.badlogic.gdx.assets.AssetDescriptor assetDescriptor, Throwable throwable) {
        // Called by the asset manager, which create() registers this class with, for any asset
        // that fails to load.
        reportError("Asset loading error: " + assetDescriptor.fileName + " Exc: " + throwable.toString());
    }

    /**
     * Each call starts its own chain, and the delay is read from settings at each scheduling, so a
     * changed ads_refresh_seconds applies from the next round; a repeat count of 0 gives a single
     * run per scheduling.
     */
    public void refreshAds() {
        // Runs once after the refresh interval, then schedules itself again
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The banner is requested only while ads are showing and enabled, but the chain
                // keeps rescheduling either way.
                if (adsShowing && getInstance().getGameData().getSettings().ads_enabled) {
                    getInstance().getPlatform().loadBannerAd(gameData.getAdId());
                }
                refreshAds();
            }
        }, gameData.getSettings().ads_refresh_seconds, 1, 0);
    }

    public TextureBundle getTextureBundle() {
        return textureBundle;
    }

    /**
     * Gates the banner requests made by refreshAds.
     */
    public void setAdsShowing(boolean adsShowing) {
        this.adsShowing = adsShowing;
    }

    public boolean isAdsShowing() {
        return adsShowing;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void setMenuOpen(boolean menuOpen) {
        this.menuOpen = menuOpen;
    }
}
