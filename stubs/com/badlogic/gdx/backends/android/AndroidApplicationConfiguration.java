package com.badlogic.gdx.backends.android;

/**
 * Stands in for libGDX's AndroidApplicationConfiguration. The stand-in backend reads none of the
 * fields.
 */
public class AndroidApplicationConfiguration {
	public boolean useAccelerometer;
	public boolean useCompass;
	public boolean useImmersiveMode;
	public boolean hideStatusBar;

	/** Called by AndroidLauncher after onDestroy; libGDX has no counterpart, so it does nothing. */
	public static void d() {
	}
}
