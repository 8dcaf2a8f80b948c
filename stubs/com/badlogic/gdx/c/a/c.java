package com.badlogic.gdx.c.a;

/**
 * Stands in for libGDX's AndroidApplicationConfiguration (backends.android), under the short name
 * AndroidLauncher uses. The stand-in backend reads none of the fields.
 */
public class c {
	/** useAccelerometer */
	public boolean h;
	/** useCompass */
	public boolean j;
	/** useImmersiveMode */
	public boolean t;
	/** hideStatusBar */
	public boolean o;

	/** Called by AndroidLauncher after onDestroy; libGDX has no counterpart, so it does nothing. */
	public static void d() {
	}
}
