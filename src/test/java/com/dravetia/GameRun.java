package com.dravetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OptionsPanel;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.jewels.AndroidLauncher;
import com.dravetia.screen.BaseScreen;
import com.dravetia.screen.MainMenuScreen;
import com.dravetia.screen.WorldSelectScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the game from AndroidLauncher under Robolectric: frames, touches and keys as a user gives them. */
public class GameRun {

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher launcher;
	public final View view;

	/** Starts the game on a clean working folder and runs frames until the main menu shows. */
	public static GameRun start() {
		clearLocalFiles();
		printed.reset();
		GameRun run = new GameRun();
		run.toMainMenu();
		return run;
	}

	/** Runs frames until the main menu shows. The assets load on libGDX's loader thread in real time, so each frame waits for it a little. */
	public void toMainMenu() {
		until(() -> {
			if (screen() instanceof com.dravetia.screen.LoadingScreen) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			return screen() instanceof com.dravetia.screen.MainMenuScreen;
		}, 2000);
	}

	/** Starts the game on what the working folder holds (settings, saves). */
	public GameRun() {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		view = ((ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	public static void clearLocalFiles() {
		File[] files = new File(".").listFiles();
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith("settings") && name.endsWith(".json") || name.equals("gamesave.json") || name.equals("levels-local.txt") || name.equals("mypixmap.png")) {
				file.delete();
			}
		}
	}

	public PixelGame game() {
		return PixelGame.getInstance();
	}

	public Screen screen() {
		return game().getScreen();
	}

	/** Runs n frames of 16 ms. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	public void seconds(float s) {
		frames(Math.round(s * 1000 / 16));
	}

	/** Runs frames until the condition holds; fails after maxFrames. */
	public void until(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean()) return;
			frames(1);
		}
		if (!condition.getAsBoolean()) throw new AssertionError("not reached after " + maxFrames + " frames; screen: " + screen());
	}

	/** Waits for a screen of the given class and the end of its entry transition. */
	@SuppressWarnings("unchecked")
	public <T extends Screen> T waitFor(Class<T> type) {
		until(() -> type.isInstance(screen()) && !BaseScreen.isTransitioning(), 2000);
		frames(5);
		return (T) screen();
	}

	/** A touch down and up at screen pixels (y from the top), as the game's view gets it. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** A drag from one screen point to another in steps, one frame each. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the middle of an actor of the current screen. */
	public void tap(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(p);
		tap(p.x, p.y);
	}

	public void back() {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** The title of the text prompt showing, or null. */
	public String prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
	}

	/** Answers the text prompt showing as a user does: types the text and taps OK, or taps Cancel (null). */
	public void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(text == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
		frames(2);
	}

	public Stage stage() {
		return ((BaseScreen) screen()).getStage();
	}

	/** The first actor on the screen's stage that the test accepts, or null. */
	public Actor find(Predicate<Actor> test) {
		return find(stage().getRoot(), test);
	}

	public static Actor find(Group group, Predicate<Actor> test) {
		for (Actor child : group.getChildren()) {
			if (test.test(child)) return child;
			if (child instanceof Group) {
				Actor found = find((Group) child, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static FileHandle local(String name) {
		return Gdx.files.local(name);
	}

	/** The LabeledButton on the screen whose label reads the text, or null. */
	public LabeledButton button(String text) {
		return (LabeledButton) find(a -> a instanceof LabeledButton && find((Group) a, l -> l instanceof FontLabel && text.equals(label((FontLabel) l))) != null);
	}

	public static String label(FontLabel label) {
		try {
			Field text = FontLabel.class.getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(label);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the options panel's hidden code for the debug overlay (1 = music, 2 = sounds), then opens
	 * New game and goes back, so the main menu is built again with its debug buttons. */
	public void debugMenu() {
		Group options = (Group) find(a -> a instanceof OptionsPanel);
		for (char c : "121211221122".toCharArray()) tap(options.getChildren().get(c - '1'));
		tap(button("New game"));
		waitFor(WorldSelectScreen.class);
		back();
		waitFor(MainMenuScreen.class);
	}

	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static {
		PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				printed.write(b, off, len);
			}
		}, true));
	}

	/** What was printed to System.out since the last start(). */
	public static String printed() {
		return printed.toString();
	}
}
