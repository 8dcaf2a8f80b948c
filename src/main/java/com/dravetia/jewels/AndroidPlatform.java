/*
 * Implements PlatformServices so the game can reach Android through the launcher activity it is
 * given. Work that touches views or ads goes to the main thread, with toasts and dialogs through a
 * Handler and ad calls through runOnUiThread. Failures there are reported to PixelGame with a
 * short tag prefix and are not rethrown. Ad state, banner height and cutout sizes come from the
 * AdManager singleton, which the launcher creates after this object, so those methods need
 * onCreate to have finished. Device, locale, network and build details are read from Build, the
 * resources and system services.
 */
package com.dravetia.jewels;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.dravetia.ads.AdManager;
import com.dravetia.app.PixelGame;
import com.dravetia.app.PlatformServices;

import java.util.MissingResourceException;

public class AndroidPlatform implements PlatformServices {

	/**
	 * new Handler() binds to the looper of the thread that builds this object; the launcher does
	 * that in onCreate on the main thread, so posted runnables run there.
	 */
	Handler handler = new Handler();
	AndroidLauncher launcher;
	
	public AndroidPlatform(AndroidLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void showMessage(final CharSequence message) {
		
		// Posting lets the game thread call this, since a Toast needs a looper thread; any
		// exception is reported with the "SST: " prefix.
		handler.post(new Runnable() {
			@Override
			public void run () {
				try {
					Toast toast = Toast.makeText(launcher, message, Toast.LENGTH_SHORT);
					toast.show();
				} catch (final Exception ex) {
					PixelGame.getInstance().reportExceptionWithTrace("SST: " + ex.toString(), ex.getStackTrace());
				}
			}
		});
	}
	
	@Override
	public void showDialog(final String title, final String message, final String button) {
		handler.post(new Runnable() {
			@Override
			public void run () {
				try {
					new AlertDialog.Builder(launcher)
					.setTitle(title)
					.setMessage(message)
					.setNeutralButton(button, new DialogInterface.OnClickListener() {
	   					// The listener is empty because AlertDialog dismisses itself when any of
	   					// its buttons is pressed.
	   					@Override
	   					public void onClick(DialogInterface dialog, int whichButton) {
	   					}
	   				})
	   				.create()
	   				.show();
				} catch (final Exception ex) {
					PixelGame.getInstance().reportExceptionWithTrace("SAB: " + ex.toString(), ex.getStackTrace());
				}
			}
		});
	}
	
	@Override
	public void openUrl(String url) {
		// Runs on the calling thread; ACTION_VIEW lets the system pick an app for the URI's
		// scheme.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		launcher.startActivity(intent);
	}

	
	@Override
	public int getBannerHeight() {
		// Read on the calling thread straight from the AdManager singleton.
		return AdManager.getInstance().getBannerHeight();
	}
	@Override
	public void loadBannerAd(final String adId) {
		// Banner and interstitial requests are posted to the UI thread, and any exception is
		// reported with its own tag.
		launcher.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		AdManager.getInstance().requestBanner(adId);
		    	} catch (final Exception ex) {
					PixelGame.getInstance().reportExceptionWithTrace("LNB: " + ex.toString(), ex.getStackTrace());
				}
			}
		});
	}
	@Override
	public void removeLoadingView() {
		// Goes through the static instance, not the launcher field; both are the same activity
		// once onCreate has set it.
		AndroidLauncher.getInstance().removeLoadingView();
	}
	@Override
	public void loadInterstitial(final String adId) {
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.getInstance().loadInterstitial(adId);
				} catch (final Exception ex) {
					PixelGame.getInstance().reportExceptionWithTrace("PI: " + ex.toString(), ex.getStackTrace());
				}
			}	
		});
	}
	@Override
	public boolean isInterstitialLoaded() {
		// Queried on the calling thread, unlike loading and showing, which are posted.
		return AdManager.getInstance().isInterstitialLoaded();
	}
	
	@Override
	public void showInterstitial() {
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.getInstance().showInterstitial();
				} catch (final Exception ex) {
					PixelGame.getInstance().reportExceptionWithTrace("SI: " + ex.toString(), ex.getStackTrace());
				}
			}	
		});
	}
	
	@Override
	public void setAdsEnabled(final boolean visible) {
		// The flag is passed to AdManager.setBannerVisible on the UI thread.
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().setBannerVisible(visible);
			}
		});
	}
	
	
	@Override
	public boolean isNetworkConnected() {
		ConnectivityManager cm =
		        (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline; otherwise the network must be both available and connected.
		if (cm.getActiveNetworkInfo() == null) return false;
		
		return (cm.getActiveNetworkInfo().isAvailable()  && cm.getActiveNetworkInfo().isConnected());
	}
	@Override
	public String getDeviceName() {
		// A manufacturer "Acme" and model "X1" give "Acme - X1".
		return (Build.MANUFACTURER + " - " + Build.MODEL );
	}
	@Override
	public String getDeviceInfo() {
	    String memory = "";
	    // totalMem exists from API 16 (JELLY_BEAN); on older devices the ",m:" part is left out.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    	    ActivityManager activityManager = (ActivityManager) AndroidLauncher.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    	    activityManager.getMemoryInfo(memoryInfo);
    	    // 0x100000 is 1,048,576, so bytes become whole mebibytes rounded down; 3,221,225,472
    	    // bytes give 3072.
    	    long totalMegs = memoryInfo.totalMem / 0x100000L;
    	    memory = ",m:"+totalMegs;
	    }
	    // The result is comma-separated key:value pairs, such as "d:x,p:y,b:z,h:w,a:v,m:3072".
	    return "d:" + Build.DEVICE + ",p:" + Build.PRODUCT + ",b:" + Build.BRAND + ",h:"+Build.HARDWARE + ",a:"+Build.BOARD+memory;
	}

	@Override
	public String getOsVersion() {
		// API level 28 gives "28".
		return Integer.toString(Build.VERSION.SDK_INT);
	}
	@Override
	public int getCutoutTop() {
		return AdManager.getInstance().getCutoutTop();
	}
	@Override
	public int getCutoutBottom() {
		return AdManager.getInstance().getCutoutBottom();
	}
	@Override
	public String getLanguage() {
		// getISO3Language throws MissingResourceException when the locale has no three-letter
		// code, and then "---" is kept; English gives "eng".
		String languageCode = "---";
		try {
			languageCode = launcher.getResources().getConfiguration().locale.getISO3Language();
		} catch ( MissingResourceException e ) {}
		return languageCode;
	}
	@Override
	public int getBuildNumber() {
		try {
			// The versionCode of this package; 0 if the package manager cannot find it.
			return launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}	

	@Override
	public String getInstallReferrer() {
		// The referrer is read through InstallReferrerReceiver, with the launcher as context.
		return InstallReferrerReceiver.loadReferrer(launcher);
	}	
	
	@Override
	public String getCountry() {
		// A United States locale gives "USA".
		String countryCode = "---";
		try {
			// Same "---" fallback as getLanguage, but for the three-letter country.
			countryCode = launcher.getResources().getConfiguration().locale.getISO3Country();
		} catch ( MissingResourceException e ) {}
		return countryCode;
	}

	@Override
	public int getAdSupportLevel() {
		// Banner and interstitial ads, both through AdManager.
		return 1;
	}

	@Override
	public void onEditorStart() {
		// The editor runs in the same view; Android has nothing to prepare.
	}

	@Override
	public void sendData(String data) {
		// Android has no receiver for it; it goes to the log.
		System.out.println("sendData: " + data);
	}
}
