package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.IntSet;

/**
 * Stands in for libGDX's AndroidInput: touches and keys on the game's view go to the input
 * processor (y in screen coordinates, Android key codes are libGDX's, so BACK is Keys.BACK), and
 * the touched state and position are kept. Text input shows a dialog on the activity (title, a text
 * field, OK and Cancel) and hands its answer to the listener on the render thread.
 * The rest is libGDX's headless mock input.
 */
public class InputStandIn extends MockInput implements View.OnTouchListener, View.OnKeyListener {

	final Activity activity;
	InputProcessor processor;
	final IntSet caught = new IntSet();
	final int[] x = new int[20];
	final int[] y = new int[20];
	final boolean[] touched = new boolean[20];
	long eventTime;

	InputStandIn(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		eventTime = event.getEventTime() * 1000000L;
		for (int i = 0; i < event.getPointerCount(); i++) {
			int pointer = event.getPointerId(i);
			if (pointer >= touched.length) continue;
			x[pointer] = (int) event.getX(i);
			y[pointer] = (int) event.getY(i);
			boolean acting = i == event.getActionIndex();
			if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && acting) {
				touched[pointer] = true;
				if (processor != null) processor.touchDown(x[pointer], y[pointer], pointer, Buttons.LEFT);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && acting
					|| action == MotionEvent.ACTION_CANCEL) {
				touched[pointer] = false;
				if (processor != null) processor.touchUp(x[pointer], y[pointer], pointer, Buttons.LEFT);
			} else if (action == MotionEvent.ACTION_MOVE && touched[pointer]) {
				if (processor != null) processor.touchDragged(x[pointer], y[pointer], pointer);
			}
		}
		return true;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (processor != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) processor.keyDown(keyCode);
			else if (event.getAction() == KeyEvent.ACTION_UP) processor.keyUp(keyCode);
		}
		// Keys not caught go on to the activity, so an uncaught BACK finishes it.
		return isCatchKey(keyCode);
	}

	/** In nanoseconds, as libGDX's gesture detection (fling velocity) reads it. */
	@Override
	public long getCurrentEventTime() {
		return eventTime;
	}

	@Override
	public void setInputProcessor(InputProcessor processor) {
		this.processor = processor;
	}

	@Override
	public InputProcessor getInputProcessor() {
		return processor;
	}

	@Override
	public void setCatchKey(int keycode, boolean catchKey) {
		if (catchKey) caught.add(keycode);
		else caught.remove(keycode);
	}

	@Override
	public boolean isCatchKey(int keycode) {
		return caught.contains(keycode);
	}

	@Override
	public void setCatchBackKey(boolean catchBack) {
		setCatchKey(Keys.BACK, catchBack);
	}

	@Override
	public boolean isCatchBackKey() {
		return isCatchKey(Keys.BACK);
	}

	@Override
	public boolean isTouched() {
		return touched[0];
	}

	@Override
	public boolean isTouched(int pointer) {
		return touched[pointer];
	}

	@Override
	public int getX() {
		return x[0];
	}

	@Override
	public int getX(int pointer) {
		return x[pointer];
	}

	@Override
	public int getY() {
		return y[0];
	}

	@Override
	public int getY(int pointer) {
		return y[pointer];
	}

	@Override
	public void getTextInput(final TextInputListener listener, final String title, final String text, final String hint) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText field = new EditText(activity);
				field.setText(text);
				field.setHint(hint);
				field.setSingleLine();
				new AlertDialog.Builder(activity).setTitle(title).setView(field)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								answer(listener, field.getText().toString());
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								answer(listener, null);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								answer(listener, null);
							}
						}).show();
			}
		});
	}

	/** Hands the text (null when cancelled) to the listener on the render thread. */
	void answer(final TextInputListener listener, final String text) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (text == null) listener.canceled();
				else listener.input(text);
			}
		});
	}
}
