package com.dravetia.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.c.a.a_2;
import com.badlogic.gdx.c.a.c;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stand-in for libGDX's Android backend (stubs/com/badlogic/gdx/c/a) runs a listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BackendStandInTest {

	public static class GameActivity extends a_2 {
		final Game game = new Game();
		View view;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			view = a(game, new c());
			setContentView(view);
		}
	}

	static class Game extends ApplicationAdapter {
		final List<String> calls = new ArrayList<String>();
		int frames;
		float time;
		SpriteBatch batch;
		Texture texture;

		@Override
		public void create() {
			calls.add("create");
			Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.RED);
			pixmap.fill();
			texture = new Texture(pixmap);
			batch = new SpriteBatch();
			Gdx.input.setInputProcessor(new InputAdapter() {
				@Override
				public boolean touchDown(int x, int y, int pointer, int button) {
					calls.add("touchDown " + x + "," + y);
					return true;
				}

				@Override
				public boolean touchDragged(int x, int y, int pointer) {
					calls.add("touchDragged " + x + "," + y);
					return true;
				}

				@Override
				public boolean touchUp(int x, int y, int pointer, int button) {
					calls.add("touchUp " + x + "," + y);
					return true;
				}

				@Override
				public boolean keyDown(int keycode) {
					calls.add("keyDown " + keycode);
					return true;
				}
			});
			Gdx.input.setCatchBackKey(true);
		}

		@Override
		public void resize(int width, int height) {
			calls.add("resize " + width + "x" + height);
		}

		@Override
		public void render() {
			frames++;
			time += Gdx.graphics.getDeltaTime();
			batch.begin();
			batch.draw(texture, 0, 0);
			batch.end();
		}
	}

	GameActivity activity;
	Game game;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		game = activity.game;
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createsAndRendersFramesOnTheMainLooper() {
		assertEquals(Arrays.asList("create", "resize 480x800"), game.calls);
		assertEquals(480, Gdx.graphics.getWidth());
		assertEquals(800, Gdx.graphics.getHeight());
		int frames = game.frames;
		float time = game.time;

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertTrue(game.frames - frames >= 55);
		assertEquals(1f, game.time - time, 0.05f);
	}

	@Test
	public void touchesAndBackKeyReachTheInputProcessor() {
		long now = SystemClock.uptimeMillis();
		activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertTrue(Gdx.input.isTouched());
		assertEquals(10, Gdx.input.getX());
		assertEquals(20, Gdx.input.getY());
		activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 40, 0));
		activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
		assertFalse(Gdx.input.isTouched());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(Arrays.asList("create", "resize 480x800", "touchDown 10,20", "touchDragged 30,40",
				"touchUp 30,40", "keyDown " + Input.Keys.BACK), game.calls);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void postedRunnablesAndTextInputAnswerInTheNextFrame() {
		final List<String> answers = new ArrayList<String>();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				answers.add("runnable");
			}
		});
		Gdx.input.getTextInput(new Input.TextInputListener() {
			@Override
			public void input(String text) {
				answers.add("input " + text);
			}

			@Override
			public void canceled() {
				answers.add("canceled");
			}
		}, "title", "text", "hint");
		assertEquals(Arrays.asList(), answers);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

		assertEquals(Arrays.asList("runnable", "canceled"), answers);
	}
}
