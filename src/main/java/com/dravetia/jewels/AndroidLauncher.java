/*
 * Hosts the libGDX PixelGame in an Android activity and passes ad events back into the game.
 * onCreate sets up the window for display cutouts and fullscreen, wraps this activity in an
 * AndroidPlatform, passes that to PixelGame, puts the game's view into a RelativeLayout, and then
 * starts AdManager. The static instance set in onCreate is how AndroidPlatform reaches the
 * activity later. The callbacks under Events forward into PixelGame.getInstance() and its game
 * data. onDestroy releases the game's texture bundle around the framework teardown.
 */
package com.dravetia.jewels;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AsynchronousAndroidAudio;
import com.dravetia.ads.AdCallback;
import com.dravetia.ads.AdManager;
import com.dravetia.app.PixelGame;

public class AndroidLauncher extends AndroidApplication implements AdCallback {
	
	View loadingView;
	RelativeLayout layout;
	PixelGame game;
	
	public static AndroidLauncher getInstance() {return instance;}
	static AndroidLauncher instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The cutout mode and translucent bars are set before super.onCreate and only on API 28
		// (P) and up, where layoutInDisplayCutoutMode exists; SHORT_EDGES lets drawing reach into
		// the notch area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		super.onCreate(savedInstanceState);

		System.out.println("MyLoader: Android launcher start");
		// getInstance() returns null until this line runs; AndroidPlatform.removeLoadingView and
		// getDeviceInfo read it.
		instance = this;
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// Immersive mode hides the navigation bar, while hideStatusBar false leaves the status bar
		// to the window flags set below.
		config.useImmersiveMode = true;
		config.hideStatusBar = false;

		layout = new RelativeLayout(this);
		// requestWindowFeature must come before setContentView below, because Android throws if a
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// The platform is built first because PixelGame takes it in its constructor;
		// initializeForView then returns the rendering view that goes into the layout.
		AndroidPlatform platform = new AndroidPlatform(this);
		game = new PixelGame(platform);
		View gameView = initializeForView(game, config);
		layout.addView(gameView);
		setContentView(layout);
		
		// Ads start only after the content view is set; the activity is passed twice, and as it
		// implements AdCallback, the Events methods below are where ad callbacks arrive.
		AdManager ads = new AdManager(this, this);
		AdManager.initMobileAds(this);
		ads.loadBanner();
		
		System.out.println("MyLoader: Android launcher end");
	}



	/**
	 * libGDX's AsynchronousAndroidAudio runs sound playback calls on a separate thread, so the
	 * render thread does not wait on them.
	 */
	@Override
	public AndroidAudio createAudio(Context appContext, AndroidApplicationConfiguration config) {
		return new AsynchronousAndroidAudio(appContext, config);
	}
	
	/**
	 * Posted to the UI thread because a game-thread caller reaches this through AndroidPlatform,
	 * and views may only be changed on the thread that owns them.
	 */
	public void removeLoadingView() {
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        layout.removeView(loadingView);
		    }
		});
		
	}
	
	/**
	 * The lifecycle overrides only log after calling through to super.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("LifeCycle: onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("LifeCycle: onResume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("LifeCycle: onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("LifeCycle: onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("LifeCycle: onStop");
	}

	@Override
	protected void onDestroy() {
		System.out.println("LifeCycle: onDestroy");
		// The texture bundle is disposed before super.onDestroy, and
		// AndroidApplicationConfiguration.d() runs after it.
		PixelGame.getInstance().getTextureBundle().dispose();
		super.onDestroy();
		AndroidApplicationConfiguration.d();
	}
	
	//-------------------------------------------
	//			Events
	//-------------------------------------------
	@Override
	public void onRewardClosed() {
		// Each callback does nothing when no PixelGame instance exists.
		if (PixelGame.getInstance() != null) PixelGame.getInstance().onRewardClosed();
	}

	@Override
	public void onRewardEarned() {
		if (PixelGame.getInstance() != null) PixelGame.getInstance().onRewardEarned();
	}

	@Override
	public void onLoadFailed(int errorCode) {
		// The ad error code is handed to onRewardLoadFailed unchanged.
		if (PixelGame.getInstance() != null) PixelGame.getInstance().onRewardLoadFailed(errorCode);
	}

	@Override
	public void onAdClicked() {
		// These four callbacks also need the game data, so they check it too and drop the event
		// while it is null.
		if (PixelGame.getInstance() != null && PixelGame.getInstance().getGameData() != null)
			PixelGame.getInstance().getGameData().trackAdClick();
	}

	@Override
	public void reportEvent(String event) {
		// The event string is stored as an ad statistic unchanged.
		if (PixelGame.getInstance() != null && PixelGame.getInstance().getGameData() != null)
			PixelGame.getInstance().getGameData().recordAdStat(event);
	}

	@Override
	public void reportData(String data) {
		// Ad data reports go to the game's error log.
		if (PixelGame.getInstance() != null && PixelGame.getInstance().getGameData() != null)
			PixelGame.getInstance().getGameData().logError(data);
	}

	@Override
	public void onRewardClicked() {
		// A reward click turns the ads of this install off.
		if (PixelGame.getInstance() != null && PixelGame.getInstance().getGameData() != null)
			PixelGame.getInstance().getGameData().setAdsEnabled(false);
	}
}
