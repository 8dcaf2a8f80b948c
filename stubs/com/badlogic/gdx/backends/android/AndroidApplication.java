/*
 * Unlike libGDX's Android backend, which calls the listener on its GL thread, every listener call
 * here (create, resize, pause, resume, dispose, render) and every posted runnable runs on the main
 * thread.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;

/**
 * Stands in for libGDX's AndroidApplication. There is no GL surface: initializeForView sets up
 * Gdx with a GL20 that draws nothing, graphics and input on the activity, libGDX's headless files
 * (internal from the class path, local in the working directory) and net, and the audio
 * createAudio gives. While the activity is resumed, frames run from a Handler on the main Looper
 * (the first one creates the listener), so idling the main looper moves the game on.
 */
public class AndroidApplication extends Activity implements Application {

	static final long FRAME_MILLIS = 16;

	final Handler handler = new Handler(Looper.getMainLooper());
	final Array<Runnable> runnables = new Array<Runnable>();
	final Array<LifecycleListener> lifecycleListeners = new Array<LifecycleListener>();
	ApplicationListener listener;
	GraphicsStandIn graphics;
	InputStandIn input;
	Files files;
	Net net;
	Audio audio;
	ApplicationLogger logger;
	int logLevel = LOG_INFO;
	boolean created;
	boolean running;
	int width;
	int height;

	final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!created) {
				listener.create();
				created = true;
			}
			if (graphics.getWidth() != width || graphics.getHeight() != height) {
				width = graphics.getWidth();
				height = graphics.getHeight();
				listener.resize(width, height);
			}
			Array<Runnable> now;
			synchronized (runnables) {
				now = new Array<Runnable>(runnables);
				runnables.clear();
			}
			for (Runnable runnable : now) runnable.run();
			graphics.updateTime();
			graphics.incrementFrameId();
			listener.render();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		HeadlessNativesLoader.load();
		GL20 gl = GL20StandIn.create();
		this.listener = listener;
		graphics = new GraphicsStandIn(this, gl);
		input = new InputStandIn(this);
		files = new HeadlessFiles();
		net = new HeadlessNet(new HeadlessApplicationConfiguration());
		audio = createAudio(this, config);
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = files;
		Gdx.net = net;
		Gdx.audio = audio;
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		View view = new View(this);
		view.setOnTouchListener(input);
		view.setOnKeyListener(input);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		return view;
	}

	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		return new AsynchronousAndroidAudio(context, config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener == null || running) return;
		if (created) {
			synchronized (lifecycleListeners) {
				for (LifecycleListener lifecycle : lifecycleListeners) lifecycle.resume();
			}
			listener.resume();
		}
		running = true;
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		if (running) {
			running = false;
			handler.removeCallbacks(frame);
			if (created) {
				synchronized (lifecycleListeners) {
					for (LifecycleListener lifecycle : lifecycleListeners) lifecycle.pause();
				}
				listener.pause();
				if (isFinishing()) {
					synchronized (lifecycleListeners) {
						for (LifecycleListener lifecycle : lifecycleListeners) lifecycle.dispose();
					}
					listener.dispose();
				}
			}
		}
		super.onPause();
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	@Override
	public Net getNet() {
		return net;
	}

	@Override
	public void log(String tag, String message) {
		// These log methods write to stdout and never go through the ApplicationLogger that was
		// set, which libGDX's AndroidApplication routes every log call through (Android's Log by
		// default).
		if (logLevel >= LOG_INFO) System.out.println(tag + ": " + message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) System.out.println(tag + ": " + message + " " + exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) System.out.println(tag + ": " + message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) System.out.println(tag + ": " + message + " " + exception);
	}

	@Override
	public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) System.out.println(tag + ": " + message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) System.out.println(tag + ": " + message + " " + exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	/** Kept for callers that ask; the log methods above print to stdout. */
	@Override
	public void setApplicationLogger(ApplicationLogger logger) {
		this.logger = logger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return logger;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		return Debug.getNativeHeapAllocatedSize();
	}

	/** The game keeps its settings in its own files; it asks for no preferences. */
	@Override
	public Preferences getPreferences(String name) {
		// Always null here, where libGDX hands out preferences backed by Android's
		// SharedPreferences.
		return null;
	}

	/** The game has no text fields to copy or paste. */
	@Override
	public Clipboard getClipboard() {
		// Always null here, where libGDX returns an Android clipboard.
		return null;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public void addLifecycleListener(LifecycleListener lifecycle) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.add(lifecycle);
		}
	}

	@Override
	public void removeLifecycleListener(LifecycleListener lifecycle) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.removeValue(lifecycle, true);
		}
	}
}
