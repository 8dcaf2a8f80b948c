/*
 * Runs one level: it builds the board, score panel and time bar, stacks them to fit the available
 * height, and plays the timed overlays around play. show lays the parts out and then either opens
 * a tutorial or shows a level label. The first update after show that is not in a transition
 * slides that label away, and the board's startLevel runs once the label has left. render counts
 * time, tries to save once a second has passed since the last save, and applies deferred sound
 * pausing. The pause menu's presence is the paused state, and no saving happens while paused.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.Board;
import com.dravetia.board.OrderedGroup;
import com.dravetia.board.PauseMenu;
import com.dravetia.board.ScoreHud;
import com.dravetia.board.TimeBar;
import com.dravetia.board.TutorialScreen;
import com.dravetia.data.FontAsset;
import com.dravetia.data.Marker;
import com.dravetia.data.SaveManager;
import com.dravetia.graphics.FontLabel;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelScreen extends BaseScreen {

	Board grid;
	ScoreHud scoreHud;
	TimeBar timeBar;

	/**
	 * Non-null exactly while the game is paused; togglePause creates it and removes it.
	 */
	OrderedGroup pauseMenu = null;

	FontLabel levelLabel;
	/**
	 * True only when show created the level label, so render knows whether there is a label to
	 * slide out.
	 */
	boolean levelLabelShown = false;
	float levelLabelScale;

	/**
	 * Elapsed time at the last successful save.
	 */
	float lastSaveTime = 0;

	private float elapsedTime = 0;

	/**
	 * Set at the end of show, so the one-time label step in render waits for layout.
	 */
	boolean initialized = false;
	boolean labelSlidOut = false;

	/**
	 * Set by togglePause and used up on the next render, which pauses the sounds.
	 */
	private boolean pauseSoundsRequested = false;

	/**
	 * Passed to the board, score panel and time bar, and suppresses the tutorial in show.
	 */
	boolean restored;
	
	public float getElapsedTime() {
		return elapsedTime;
	}

	public LevelScreen(boolean restored) {		

		this.restored = restored;
		
		// Registers itself first, because later code reaches the grid, score panel and time bar
		// through getCurrentScreen().
		PixelGame.getInstance().setCurrentScreen(this);

		grid = new Board(restored);
		scoreHud = new ScoreHud(restored);
		timeBar = new TimeBar(restored);
		// Stops the single-sound effects, except clickSound, when the screen is built.
		PixelGame.getInstance().getSounds().stopAllSounds();
	}

	@Override
	public void show() {		
		
		// The level's background number picks the sprite; numbers outside 1 to 4 give the main
		// background.
		super.setUpScreen(PixelGame.getInstance().getBackgrounds().
				getBackground(PixelGame.getInstance().getLevelLoader().getBackgroundIndex()).getSprite());				
		
		stage.addActor(grid);
		stage.addActor(scoreHud);
		stage.addActor(timeBar);				
				
		inputs.addProcessor(grid);				

		scoreHud.setAreaWidth(screenWidth);
		float scoreHudHeight = scoreHud.getScoreHeight();
		
		timeBar.setAreaWidth(screenWidth);
		float timeBarHeight = timeBar.getBarHeight();					
				
		grid.setAreaWidth(screenWidth);
		
		float boardHeight = grid.getPreferredHeight();
		
		float totalHeight = scoreHudHeight + timeBarHeight + boardHeight;	
		
		// Fit check: contentHeight 800 and totalHeight 1000 give scale 0.8, so each part shrinks
		// to 80% of its height and no gaps are added.
		float scale = contentHeight / totalHeight;
		float insetY = 0;
		
		// extra space is spread as gaps around the parts; never scale up
		if (scale > 1) {
			// Four equal gaps: below the score panel, above it, above the board and above the time
			// bar. Example: contentHeight 1200 and totalHeight 1000 give 50 each.
			insetY = (contentHeight - totalHeight) / 4;			
			scale = 1;
		} 
		
		scoreHud.setAreaHeight(scoreHudHeight * scale);		
		timeBar.setAreaHeight(timeBarHeight * scale);
		grid.setAreaHeight(boardHeight * scale);
		
		// Horizontal centring uses getWidth after setAreaWidth. From the bottom, the order is
		// score panel, board, then time bar.
		scoreHud.setPosition((screenWidth - scoreHud.getWidth()) * 0.5f, 
				bottomInset + topInset + insetY, Align.bottomLeft);
		
		float x = (screenWidth - grid.getAreaWidth()) / 2;
		float y = bottomInset + topInset + insetY + scoreHudHeight * scale + insetY;
		timeBar.setPosition((screenWidth - timeBar.getWidth()) * 0.5f,
				bottomInset + topInset + insetY + scoreHudHeight * scale + insetY + boardHeight * scale + insetY);
		grid.setPosition(x, y, Align.bottomLeft);
		
		scoreHud.layoutScore();
		timeBar.layoutBar();
		
		grid.build();			

		int levelNumber = PixelGame.getInstance().getLevelLoader().getLevelNumber();
		// these levels open with the tutorial overlay unless the level was restored from the save
		if ((levelNumber == 1 || levelNumber == 701
				|| levelNumber == 4 || levelNumber == 704
				|| levelNumber == 6 || levelNumber == 706
				|| levelNumber == 8 || levelNumber == 708) && !restored) {
			// No level label is made in this branch, so the one-time label step in render has
			// nothing to slide.
			TutorialScreen tutorial = createTutorial();
			grid.setTutorial(tutorial);
		} else {
			showLevelLabel();
			levelLabelShown = true;
		}

		initialized = true;
	}
	
	void showLevelLabel() {
		levelLabel = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		levelLabel.setText("LEVEL " + PixelGame.getInstance().getLevelLoader().getLevelNumber());
		stage.addActor(levelLabel);
		levelLabel.setPosition(screenWidth * 0.5f - levelLabel.getWidth() * 0.5f,
				screenHeight * 0.5f, Align.center);
		// Twice the inherited scale; slideLevelLabelOut uses the same factor to work out how far
		// to move the label.
		levelLabelScale = scale * 2.0f;
		levelLabel.setScale(levelLabelScale);
		
		// When a screenshot is pending, the label is placed five screen widths to the left,
		// outside the visible area.
		if (PixelGame.getInstance().isScreenshotPending()) {
			levelLabel.setPosition(-screenWidth * 5, screenHeight * 0.5f, Align.center);
		}
		
	}
	
	void slideLevelLabelOut() {
		// After 0.5 s the label moves for 0.7 s until its centre is half its scaled text width
		// left of x 0, which puts its right edge at the left screen edge. Only then does the level
		// start and the label get removed.
		levelLabel.addAction(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
						com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f), 
						com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(-levelLabel.measureTextWidth() * levelLabelScale * 0.5f, 
								screenHeight * 0.5f, 
								Align.center,
								0.7f, 
								com.badlogic.gdx.math.Interpolation.exp5In),
						com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {

							@Override
							public void run() {
								PixelGame.getInstance().getCurrentScreen().getGrid().startLevel();
								levelLabel.remove();								
							}

						})));

		// The intro sound starts when the slide is scheduled, not when the slide ends.
		PixelGame.getInstance().getSounds().levelIntroSound.play();
		
	}

	
	@Override
	public void render(float delta) {

		// A GdxRuntimeException from this frame is reported through PixelGame and not rethrown, so
		// the screen keeps rendering.
		try {

			super.render(delta);			

			elapsedTime += delta;

			// lastSaveTime only moves when a save happens. Until then, saving is attempted on
			// every update once a second has passed.
			if (elapsedTime > lastSaveTime + 1) {
				saveProgress();
			}
						
			// Runs once: on the first update after show that is not during a transition.
			if (initialized && !labelSlidOut && !isTransitioning()) {
				
				if (levelLabelShown) {
					
					slideLevelLabelOut();
				}
				
				labelSlidOut = true;
			}
			
			// This runs after super.render, so sounds pause on the first update after the pause
			// menu opens. Turning pause off before then clears the request.
			if (pauseSoundsRequested) {
				PixelGame.getInstance().getSounds().setSoundsPaused(true);
				pauseSoundsRequested = false;
			}

		} catch (com.badlogic.gdx.utils.GdxRuntimeException ex) {
			PixelGame.getInstance().reportException("GameScreen render() GdxRuntimeException: "
					+ ex.getMessage(), Arrays.toString(ex.getStackTrace()));
		}
	}

	public void showMessage(String msg) {		
			
		FontLabel text = new FontLabel(PixelGame.getInstance().getFonts().bigRedFont);
		text.setText(msg);
		stage.addActor(text);

		text.setPosition(screenWidth * 0.5f,
				screenHeight * 0.5f, Align.center);

		text.setScale(scale * 1.5f);

		// The label grows from 1.5 to 2.5 times scale over 2 s while a fade runs from 2.5 s to 3
		// s. The parallel ends at 3 s, and only then does the result screen open with false, the
		// score, 0, the grid's markers and the elapsed time.
		text.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(
						com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(scale * 2.5f, scale * 2.5f, 2, com.badlogic.gdx.math.Interpolation.elasticOut),
						com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(2.5f),
								com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f)))
				, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {

					@Override
					public void run() {
						ArrayList<Marker> markers = PixelGame.getInstance().getCurrentScreen().getGrid().getMarkers();
						transitionTo(new LevelResultScreen(false, getScoreHud().getScore(), 0,
								markers,
								getTimeBar().getElapsed()));
					}
				})));
	}

	public void showLevelSummary() {
		// The delay runs on the grid's actions, so the result screen opens one second later. Time
		// left is rounded, so 12.6 becomes 13, and no markers are passed.
		grid.addAction(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {

					@Override
					public void run() {
						transitionTo(new LevelResultScreen(true, PixelGame.getInstance()
								.getCurrentScreen().getScoreHud().getScore(), Math.round(PixelGame.getInstance()
								.getCurrentScreen().getTimeBar().getTimeLeft()),
								null,
								timeBar.getElapsed()));
					}
				})));
	}

	public void showVictory() {
		FontLabel text = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		text.setText("VICTORY");
		stage.addActor(text);

		text.setPosition(screenWidth * 0.5f,
				screenHeight * 0.5f, Align.center);

		// The near-zero scale hides the label during the 0.5 s delay. It then jumps to 1.5 times
		// scale, springs to 2.5 times and fades out from 2.5 s to 3 s into that step.
		text.setScale(0.001f);

		text.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(scale * 1.5f, scale * 1.5f),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(
						com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(scale * 2.5f, scale * 2.5f, 2, com.badlogic.gdx.math.Interpolation.elasticOut),
						com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(2.5f),
								com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f)))
				, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {

					@Override
					public void run() {

					}
				})));
		
		// The sound starts at once, before the label appears.
		PixelGame.getInstance().getSounds().victorySound.play();
	}

	/**
	 * Displays a temporary 'No more moves' label.
	 */
	public void showNoMoreMoves() {

		FontLabel text = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		text.setText("NO MORE MOVES");
		stage.addActor(text);
		text.setScale(scale * 1.5f);

		text.setPosition(screenWidth * 0.5f,
				screenHeight * 0.5f, Align.center);

		// Alpha 0 makes the fade-in start from invisible; the label is removed after 1.5 s in
		// total.
		text.setColor(1, 1, 1, 0);

		text.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2f),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.1f),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2f),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {

					@Override
					public void run() {
						text.remove();
					}
				})));
		
		PixelGame.getInstance().getSounds().reshuffleSound.play();
	}

	/**
	 * Displays temporary text when the player reached a combo of at least 10.
	 */
	public void showComboPraise(int combo) {

		// The bounds are inclusive: combo 20 is still GREAT!, and combo 25 falls through to
		// PERFECT!.
		if (combo < 10) {
			return;
		}

		FontLabel text;

		String phrase;
		FontAsset font;

		if (combo <= 20) {
			phrase = "GREAT!";
			font = PixelGame.getInstance().getFonts().bigGreenFont;
		} else if (combo <= 30) {
			phrase = "PERFECT!";
			font = PixelGame.getInstance().getFonts().bigFont;
		} else if (combo <= 40) {
			phrase = "EXCELLENT!";
			font = PixelGame.getInstance().getFonts().bigFont;
		} else if (combo <= 50) {
			phrase = "FUNTASTIC!";
			font = PixelGame.getInstance().getFonts().bigRedFont;
		} else {
			phrase = "INCREDIBLE!";
			font = PixelGame.getInstance().getFonts().bigRedFont;
		}

		text = new FontLabel(font);
		text.setText(phrase);
		stage.addActor(text);
		text.setPosition(screenWidth * 0.5f,
				screenHeight * 0.5f, Align.center);
		text.setScale(scale * 1.5f);

		// While rising by a tenth of the screen height over 1 s, the label fades out from 0.7 s to
		// 1.0 s and is then removed.
		text.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.7f), com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f),
						com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {

					@Override
					public void run() {
						text.remove();
					}
				})),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, screenHeight * 0.1f, 1)));
	}

	private void createPauseMenu() {
		// Covers the full screen width and the content height, sits above the bottom and top
		// insets, and is added last so it draws over the board.
		pauseMenu = new PauseMenu(Gdx.graphics.getWidth(),
				contentHeight);
		pauseMenu.setOrigin(Align.bottomLeft);
		pauseMenu.setPosition(0,
				bottomInset + topInset, Align.bottomLeft);

		stage.addActor(pauseMenu);
	}
	
	private TutorialScreen createTutorial() {
		// Same size and placement as the pause menu.
		TutorialScreen tutorial = new TutorialScreen(Gdx.graphics.getWidth(),
				contentHeight);
		tutorial.setOrigin(Align.bottomLeft);
		tutorial.setPosition(0,
				bottomInset + topInset, Align.bottomLeft);

		stage.addActor(tutorial);
		return tutorial;
	}

	public void togglePause() {
		System.out.println("Toggle pause menu");
		// pauseMenu doubles as the paused flag, so null means the menu is being opened now.
		if (pauseMenu == null) {		
			PixelGame.setPaused(true);
			createPauseMenu();
			pauseSoundsRequested = true; 			
		} else {		
			PixelGame.setPaused(false);
			pauseMenu.remove();
			pauseMenu = null;			
			pauseSoundsRequested = false;
			// Sounds resume at once, while pausing them waits for the next render.
			PixelGame.getInstance().getSounds().setSoundsPaused(false);
		}

	}

	@Override
	public void onBack() {
		// The click plays before the pause toggle, and setSoundsPaused leaves clickSound alone.
		PixelGame.getInstance().getSounds().clickSound.play();
		togglePause();
	}

	public boolean isPaused() {
		return pauseMenu != null;
	}

	public void saveProgress() {
		// Nothing is written while paused or until the grid's isLevelComplete returns true.
		// lastSaveTime then stays unchanged, so render tries again every frame.
		if (!isPaused()) {			
			if (PixelGame.getInstance().getCurrentScreen().getGrid().isLevelComplete()) {
				SaveManager saveMgr = PixelGame.getInstance().getSaveManager();

				// The save record is created on first use so the level number has somewhere to go.
				if (PixelGame.getInstance().getSaveManager().getSaveData() == null) {
					PixelGame.getInstance().getSaveManager().createSave();
				}

				saveMgr.getSaveData().level = PixelGame.getInstance().getLevelLoader().getLevelNumber();
				// The grid, score panel and time bar each write their own part before the single
				// save call stores it all.
				PixelGame.getInstance().getCurrentScreen().getGrid().saveMap();
				PixelGame.getInstance().getCurrentScreen().getScoreHud().saveState();
				PixelGame.getInstance().getCurrentScreen().getTimeBar().saveState();			

				saveMgr.save();

				lastSaveTime = elapsedTime;

			}			
		} 
	}

	public Board getGrid() {
		return grid;
	}

	public TimeBar getTimeBar() {
		return timeBar;
	}

	public ScoreHud getScoreHud() {
		return scoreHud;
	}

}
