/*
 * Base for the game's scene2d screens: the constructor derives the usable content height from the
 * display size and the platform's cutout and banner heights, and builds an InputMultiplexer in
 * which the screen sees events before its Stage. Subclasses call setUpScreen from show to install
 * that multiplexer, add an optional background and fetch what the FPS overlay needs. Each render
 * throttles to targetFps, clears, runs and draws the stage, then the overlay. transitionTo fades
 * one screen out and the next in, with a static flag that stays set across both screens.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;

public abstract class BaseScreen implements Screen, InputProcessor {
	protected com.dravetia.graphics.TextureActor background;
	com.badlogic.gdx.graphics.g2d.BitmapFont font;
	com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	protected float scale;
	protected com.badlogic.gdx.scenes.scene2d.Stage stage;
	InputMultiplexer inputs;
	float screenWidth;
	float screenHeight;
	boolean showFps;
	/**
	 * transitionTo sets this to false on the outgoing screen and to true on the incoming one; this
	 * class only stores it.
	 */
	boolean locked;
	int targetFps;
	int topInset;
	int bannerHeight;
	int bottomInset;
	float contentHeight;
	private long lastFrameTime;
	/**
	 * Shared by all screens: set when transitionTo starts and cleared only after the next screen's
	 * fade-in finishes.
	 */
	private static boolean transitioning;

	public com.badlogic.gdx.scenes.scene2d.Stage getStage() {
		return this.stage;
	}

	public BaseScreen() {
		this.screenWidth = Gdx.graphics.getWidth();
		this.screenHeight = Gdx.graphics.getHeight();
		this.locked = false;
		this.topInset = PixelGame.getInstance().getPlatform().getCutoutTop();
		this.bannerHeight = PixelGame.getInstance().getPlatform().getBannerHeight();
		this.bottomInset = PixelGame.getInstance().getPlatform().getCutoutBottom();
		// Example: a 1920 px tall screen with an 80 px top cutout, a 150 px banner and no bottom
		// cutout leaves 1920 - 80 - 150 - 0 = 1690 px for content.
		this.contentHeight = this.screenHeight - this.topInset - this.bannerHeight - this.bottomInset;
		this.scale = PixelGame.getInstance().getScale();
		this.showFps = (PixelGame.getInstance().isDebugOverlay() || PixelGame.getInstance().isFpsEnabled());
		this.inputs = new InputMultiplexer();
		this.targetFps = 0;
		this.lastFrameTime = System.currentTimeMillis();
		this.stage = new com.badlogic.gdx.scenes.scene2d.Stage();
		// The screen is added before the stage, so keyDown sees the back key first; it returns
		// false, so the stage still gets the event.
		this.inputs.addProcessor(this);
		this.inputs.addProcessor(this.stage);
	}

	// Sleeps so that at most targetFps frames are rendered per second; 0 or less disables the limit.
	public void limitFrameRate(int targetFps) {
		if(targetFps > 0) {
			long elapsed = System.currentTimeMillis() - this.lastFrameTime;
			// Example: targetFps 30 gives 1000 / 30 = 33 ms; if 20 ms have passed since the last
			// frame, the thread sleeps 13 ms. An interrupt just ends the sleep early.
			long expectedElapsed = 1000L / targetFps;
			if(elapsed < expectedElapsed) {
				try {
					Thread.sleep(expectedElapsed - elapsed);
				} catch(InterruptedException ex) {}
			}
			// Taken after the sleep, so the next frame is measured from when this one resumed.
			this.lastFrameTime = System.currentTimeMillis();
		}
	}

	public void setUpScreen(TextureRegion backgroundRegion) {
		// The multiplexer is handed to Gdx input only here, so subclasses call this on show even
		// with a null background.
		Gdx.input.setInputProcessor(this.inputs);
		Gdx.input.setCatchBackKey(true);
		if(this.topInset > 0) {
			PixelGame.getInstance().setInsetsEnabled(true);
		}

		if(backgroundRegion != null) {
			this.background = new com.dravetia.graphics.TextureActor(backgroundRegion);
			this.stage.addActor(this.background);
			// Scale the background so that it covers the whole screen.
			float scale = Math.max(this.screenWidth / this.background.getTexture().getRegionWidth(), this.screenHeight / this.background.getTexture().getRegionHeight());
			// Example: a 540x800 region on a 1080x1920 screen gives max(2.0, 2.4) = 2.4, so the
			// height fits exactly and the 1296 px wide image overflows equally on both sides,
			// since scaling and placement both use the center.
			this.background.setOrigin(Align.center);
			this.background.setScale(scale);
			this.background.setPosition(Gdx.graphics.getWidth() * 0.5F, Gdx.graphics.getHeight() * 0.5F, Align.center);
		}

		if(this.showFps) {
			// Font and batch are fetched only when the overlay is on, and render uses them under
			// the same flag, so render needs this call first.
			this.font = PixelGame.getInstance().getFonts().buttonFont.getFont();
			this.batch = PixelGame.getInstance().getTextureBundle().getBatch();
		}
	}

	@Override
	public void render(float delta) {
		this.limitFrameRate(this.targetFps);
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		// Clears to the black set just above.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		this.stage.act(delta);
		this.stage.draw();
		if(this.showFps) {
			this.batch.begin();
			this.font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			// Color and scale are set just before each draw because the font object is the shared
			// button font.
			this.font.getData().setScale(0.5f, 0.5f);
			this.font.draw(this.batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 10.0f, this.topInset + 50, 0.0f, Align.bottomLeft, false);
			this.batch.end();
		}
	}

	public void transitionTo(final BaseScreen nextScreen) {
		transitioning = true;
		this.stage.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.1f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
			@Override
			public void run() {
				BaseScreen.this.setLocked(false);
				PixelGame.setPaused(false);
				((Game)Gdx.app.getApplicationListener()).setScreen(nextScreen);
				// Alpha 0 first keeps the new stage invisible on its first frame; it then fades in
				// over 0.1 s.
				nextScreen.getStage().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.0f), com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.1f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
					@Override
					public void run() {
						transitioning = false;
					}
				})));
				nextScreen.setLocked(true);
			}
		})));
	}

	public void shake() {
		// Example: on a 1080 px wide screen the offset is 16.2 px; the stage root jumps through
		// four offsets and back to 0,0 in five 0.03 s steps, 0.15 s in all.
		float distance = Gdx.graphics.getWidth() * 0.015f;
		this.stage.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(distance, distance * 0.8f, 0.03f), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(-distance * 0.3f, -distance * 0.0f, 0.03f), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(-distance * 0.8f, distance * 0.5f, 0.03f), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(distance * 0.5f, -distance * 0.3f, 0.03f), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(0.0f, 0.0f, 0.03f)));
	}

	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Input.Keys.BACK) {
			this.onBack();
		}

		return false;
	}

	public void onBack() {
		System.out.println("onKeyBackClicked - default impl. on MyScreen");
	}

	public static boolean isTransitioning() {
		return transitioning;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void dispose() {
	}
}
