/*
 * Shows the end-of-level result and routes the player onward. The constructor records the outcome
 * in game data straight away: best score and play time on a win, a lost life on a loss, play
 * counters on either, and a server sync once the sync period has passed. On a win, show lays out
 * the score lines and a ScoreBar. animateScoreLabel then feeds the score, and later the time
 * bonus, into ScoreBar.act, which counts the total up, lights stars, plays the overflow effect and
 * may reveal the hidden buttons. Buttons and back all lead through goToScreen, restartLevel or
 * goToNextLevel, which may divert to the rating screen or show an interstitial.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.FontAsset;
import com.dravetia.data.Marker;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;

import java.util.ArrayList;
import java.util.Date;

public class LevelResultScreen extends BaseScreen {
	/**
	 * Decides the whole layout: a win shows the score breakdown and ScoreBar, a loss shows the
	 * missing-items list.
	 */
	boolean won;
	int score;
	int timeLeft;
	int timeBonus;
	/**
	 * Read only on a loss, to list each marker's count and image.
	 */
	ArrayList<Marker> missingItems;

	LabeledButton menuButton;
	LabeledButton nextButton;
	LabeledButton restartButton;
	FontLabel scoreValueLabel;
	FontLabel timeLeftValueLabel;
	FontLabel timeBonusValueLabel;
	FontLabel totalValueLabel;
	ScoreBar scoreBar;
	/**
	 * Score name labels are right-aligned at labelX; totalValueX is where the value labels end up
	 * after sliding in from the right edge.
	 */
	float labelX;
	float totalValueX;

	float slideDuration = 0.7f;
	/** How much time to wait after labels have finished slide-in
	 * before adding score up sequence. */
	float delayAfterSlide = 0.3f;
	/**
	 * Seconds to wait, in autoplay, after the bar finishes (or at once on a loss) before the
	 * screen advances by itself.
	 */
	float autoAdvanceTimer = 1;
	boolean barOverflowed = false;
	boolean timeBonusCounted = false;
	boolean interstitialBeforeNext = false;
	/**
	 * True only when a win beats the stored best score; passed to getRatingCode when leaving the
	 * screen.
	 */
	boolean newBest = false;
	/**
	 * Read once when the screen is built. ScoreBar places its stars by these values and checks
	 * them in index order, so star 2 can light only after stars 0 and 1.
	 */
	int[] starThresholds = new int [] {PixelGame.getInstance().getGameData().getSettings().score_stars_1,
			PixelGame.getInstance().getGameData().getSettings().score_stars_2,
			PixelGame.getInstance().getGameData().getSettings().score_stars_3};

	public LevelResultScreen(boolean won, int score, int timeLeft, ArrayList<Marker> missingItems, float timePlayed) {
		super();
		this.won = won;
		this.score = score;
		this.timeLeft = timeLeft;
		// Example: 20 seconds left with a bonus of 50 per second gives a bonus of 1000.
		this.timeBonus = timeLeft * PixelGame.getInstance().getGameData().getSettings().time_bonus_per_second;
		this.missingItems = missingItems;

		// Save latest score
		int level = PixelGame.getInstance().getLevelLoader().getLevelNumber();
		if (won) {
			int oldRecord = PixelGame.getInstance().getGameData().getBestScore(level);
			// The stored result is score plus time bonus. newBest is set only when this is
			// strictly higher than the old record; a tie leaves it false.
			int newRecord = score + timeBonus;
			if (newRecord > oldRecord) {
				newBest = true;
			}

			PixelGame.getInstance().getGameData().updateBestScore(level, newRecord);

			// Save how quickly level was completed
			PixelGame.getInstance().getGameData().setLevelPlayTime(level, Math.round(timePlayed));
		}
		else {
			// A failed level leaves the best score and level play time alone.
			PixelGame.getInstance().getGameData().incrementLostLives(level);
		}

		PixelGame.getInstance().getGameData().addDailyPlayTime(Math.round(timePlayed));
		PixelGame.getInstance().getGameData().getSettings().total_play_time += Math.round(timePlayed);
		PixelGame.getInstance().getGameData().getSettings().games_played++;
		PixelGame.getInstance().getGameData().getSettings().games_played_since_rating_request++;
		PixelGame.getInstance().getGameData().saveSettings(true);

		// Sync values with server once the sync period has passed
		long now = new Date().getTime() / 1000;
		if (now > PixelGame.getInstance().getGameData().getSettings().last_sync_with_server_date + PixelGame.getInstance().getGameData().getSettings().sync_with_server_period) {
			PixelGame.getInstance().getGameData().syncWithServer();
			PixelGame.getInstance().getGameData().getSettings().last_sync_with_server_date = now;
		}
	}
	
	@Override
	public void show() {
		super.setUpScreen(PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite());

		int level = PixelGame.getInstance().getLevelLoader().getLevelNumber();

		// Header

		FontLabel titleLabel;
		if (won) {
			titleLabel = new FontLabel(PixelGame.getInstance().getFonts().bigGreenFont);
			titleLabel.setText("LEVEL " + level + " COMPLETE!");
		} else {
			titleLabel = new FontLabel(PixelGame.getInstance().getFonts().bigRedFont);
			titleLabel.setText("LEVEL " + level + " FAILED");
		}
		titleLabel.setScale(scale);
		// Every vertical position on this screen is a fraction of contentHeight measured up from
		// the combined insets, so the layout scales with the screen height.
		titleLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, bottomInset + topInset + contentHeight * 0.90f, Align.center);
		stage.addActor(titleLabel);
		
		if (won) {
			FontAsset labelFont = PixelGame.getInstance().getFonts().scoreFont;
			
			// Labels end at labelX and value labels start at valueX, the full Gdx.graphics.getWidth() width.
			// Values later slide to totalValueX, just past labelX.
			labelX = Gdx.graphics.getWidth() * 0.49f;
			totalValueX = Gdx.graphics.getWidth() * 0.51f;
			// The value labels start at the right screen edge with Align.left, so they begin
			// off-screen and are slid in by animateScoreLabel and animateTimeLabels.
			valueX = Gdx.graphics.getWidth() * 1f;
			float y = bottomInset + topInset + contentHeight * 0.80f;
			
			// Score
			{
				FontLabel scoreLabel = new FontLabel(labelFont);
				scoreLabel.setText("SCORE:");
				scoreLabel.setScale(scale);
				scoreLabel.setPosition(labelX, y, Align.right);
				stage.addActor(scoreLabel);
				
				scoreValueLabel = new FontLabel(labelFont);
				scoreValueLabel.setText(PixelGame.getInstance().formatNumber(score));
				scoreValueLabel.setScale(scale);
				scoreValueLabel.setPosition(valueX, y, Align.left);
				stage.addActor(scoreValueLabel);
			}
			
			// Time left
			{
				float y2 = bottomInset + topInset + contentHeight * 0.74f;
				
				FontLabel timeLeftLabel = new FontLabel(labelFont);
				timeLeftLabel.setText("TIME LEFT:");
				timeLeftLabel.setScale(scale);
				timeLeftLabel.setPosition(labelX, y2, Align.right);
				stage.addActor(timeLeftLabel);
				
				timeLeftValueLabel = new FontLabel(labelFont);
				timeLeftValueLabel.setText(Integer.toString(timeLeft) + "s");
				timeLeftValueLabel.setScale(scale);
				timeLeftValueLabel.setPosition(valueX, y2, Align.left);
				stage.addActor(timeLeftValueLabel);
			}
			
			// Time bonus
			{
				float y2 = bottomInset + topInset + contentHeight * 0.68f;
				
				FontLabel timeBonusLabel = new FontLabel(labelFont);
				timeBonusLabel.setText("TIME BONUS:");
				timeBonusLabel.setScale(scale);
				timeBonusLabel.setPosition(labelX, y2, Align.right);
				stage.addActor(timeBonusLabel);
				
				timeBonusValueLabel = new FontLabel(labelFont);
				timeBonusValueLabel.setText(PixelGame.getInstance().formatNumber(timeBonus));
				timeBonusValueLabel.setScale(scale);
				timeBonusValueLabel.setPosition(valueX, y2, Align.left);
				stage.addActor(timeBonusValueLabel);
			}
			
			// Total
			{
				float y2 = bottomInset + topInset + contentHeight * 0.45f;
				
				FontLabel totalLabel = new FontLabel(labelFont);
				totalLabel.setText("TOTAL SCORE:");
				totalLabel.setScale(scale);
				totalLabel.setPosition(labelX, y2, Align.right);
				stage.addActor(totalLabel);
				
				totalValueLabel = new FontLabel(labelFont);
				// Shows "-" until ScoreBar.act first counts up and overwrites it with the
				// formatted displayedScore.
				totalValueLabel.setText("-");
				totalValueLabel.setScale(scale);
				totalValueLabel.setPosition(totalValueX, y2, Align.left);
				stage.addActor(totalValueLabel);
			}
			
			// Score bar
			{
				float scoreBarX = Gdx.graphics.getWidth() * 0.5f;
				float scoreBarY = bottomInset + topInset + contentHeight * 0.52f;
				
				scoreBar = new ScoreBar();
				stage.addActor(scoreBar);
				scoreBar.setPosition(scoreBarX, scoreBarY, Align.center);
			}
		}

		if (!won) {
			FontAsset labelFont = PixelGame.getInstance().getFonts().scoreFont;
			float y = bottomInset + topInset + contentHeight * 0.80f;
			
			FontLabel missingLabel = new FontLabel(labelFont);
			missingLabel.setText("MISSING:");
			missingLabel.setScale(scale);
			missingLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, y, Align.center);
			stage.addActor(missingLabel);
			
			for (Marker m : missingItems) {
				// Each missing marker takes a row 12% of contentHeight lower, starting one step
				// below the heading. The count sits right-aligned at 48% of the width and the
				// image left-aligned at 52%.
				y -= contentHeight * 0.12f;
				
				FontLabel missingValueLabel = new FontLabel(labelFont);
				missingValueLabel.setText(Integer.toString(m.getCount()) + "x");
				missingValueLabel.setScale(scale);
				missingValueLabel.setPosition(Gdx.graphics.getWidth() * 0.48f, y, Align.right);
				stage.addActor(missingValueLabel);
				
				TextureActor missingValueActor = new TextureActor(m.getImageName());
				missingValueActor.setScale(scale);
				missingValueActor.setPosition(Gdx.graphics.getWidth() * 0.52f, y, Align.left);
				stage.addActor(missingValueActor);
			}
		}

		// Action buttons

		interstitialBeforeNext = PixelGame.getInstance().getGameData().getSettings().interstitial_display_moment == -1;
		// A loss has no ScoreBar to reveal the buttons, so they must be visible at once.
		if (!won) interstitialBeforeNext = true;

		if (won) {
			nextButton = new LabeledButton("Next", "glyph_play", false);
			// Zero unless interstitialBeforeNext is true. Otherwise showButtons
			// applies buttonFadeAction, which ends at scale, once ScoreBar passes the display
			// moment.
			nextButton.setScale(interstitialBeforeNext ? scale : 0);
			stage.addActor(nextButton);
			nextButton.setPosition(Gdx.graphics.getWidth() * 0.75f,
				bottomInset + topInset + contentHeight * 0.3f, Align.center);
			nextButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					goToNextLevel();
				}
			});

			if (interstitialBeforeNext) pulseNextButton();
		}

		restartButton = new LabeledButton("Restart", "glyph_restart", false);
		// Restart and Menu follow the same hidden-then-revealed rule as Next.
		restartButton.setScale(interstitialBeforeNext ? scale : 0);
		stage.addActor(restartButton);
		if (won) {
			// On a win, Restart shares the row with Next; on a loss, it is centred alone.
			restartButton.setPosition(Gdx.graphics.getWidth() * 0.25f,
				bottomInset + topInset + contentHeight * 0.3f, Align.center);
		} else {
			restartButton.setPosition(Gdx.graphics.getWidth() * 0.5f,
				bottomInset + topInset + contentHeight * 0.3f, Align.center);
		}
		restartButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				restartLevel();
			}
		});

		menuButton = new LabeledButton("Menu", "glyph_menu", false);
		menuButton.setScale(interstitialBeforeNext ? scale : 0);
		stage.addActor(menuButton);
		menuButton.setPosition(Gdx.graphics.getWidth() * 0.5f,
			bottomInset + topInset + contentHeight * 0.15f, Align.center);
		menuButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				goToScreen(RateScreen.Target.LEVEL_SELECT);
			}
		});

		if (won) {
			// Starts the timed chain that feeds score and bonus into the ScoreBar; a loss skips
			// it.
			animateScoreLabel();
		}

		PixelGame.getInstance().getSaveManager().deleteSave();
	}
	
	private void pulseNextButton() {
		nextButton.addAction(LabeledButton.createPulseAction(scale));
	}
	
	/**
	 * Before the final level this goes through goToScreen, which can divert to the rating screen.
	 * On the final level it opens NoMoreLevelsScreen directly, with no rating check or
	 * interstitial.
	 */
	private void goToNextLevel() {
		// If completed level is not the final one,
		// go to Game screen and increment level by 1

		if (PixelGame.getInstance().getLevelLoader().getLevelNumber() < PixelGame.getInstance().getLevelLoader().getLevelCount()) {
			goToScreen(RateScreen.Target.GAME_SCREEN);
		} else {

			transitionTo(new NoMoreLevelsScreen());
		}
	}
	
	/**
	 * Leaves the loaded level as it is and skips the rating and interstitial checks. The bar
	 * sounds are stopped so the counting sound does not carry into the new screen.
	 */
	private void restartLevel() {
		// Go to Game screen with the same level.

		PixelGame.getInstance().getSounds().stopScoreBarSounds();
		transitionTo(new LevelScreen(false));
	}

	/**
	 * Handles Next, Menu and back: target selects the game or level-select destination. The rating
	 * screen is shown instead when the code is 'R', and receives the target.
	 */
	private void goToScreen(RateScreen.Target target) {

		// Decide to show Rate screen
		char option = PixelGame.getInstance().getGameData().getRatingCode(newBest);
		// Each decision code is appended to a stored history, whether or not the rating screen is
		// shown.
		PixelGame.getInstance().getGameData().getSettings().show_rating_codes += option;
		if (option == 'R') {
			// Save the time
			PixelGame.getInstance().getGameData().getSettings().last_rating_request_date = new Date().getTime();
			PixelGame.getInstance().getGameData().getSettings().games_played_since_rating_request = 0;

			// Settings are saved here only on the rating path.
			PixelGame.getInstance().getGameData().saveSettings(false);

			transitionTo(new RateScreen(target));
		}
		else {
			if (target == RateScreen.Target.GAME_SCREEN) {
				PixelGame.getInstance().getSounds().stopScoreBarSounds();

				// Increment level by 1
				int newLevel = PixelGame.getInstance().getLevelLoader().getLevelNumber() + 1;

				// If autoplaying last level, return to beginning
				if (PixelGame.getInstance().isAutoPlay()
						&& newLevel == PixelGame.getInstance().getLevelLoader().getLevelCount() + 1) {
					System.out.println("Autoplay finished all levels. " +
							"Skipping to level 1.");
					newLevel = 1;
				}

				PixelGame.getInstance().getLevelLoader().loadLevel(newLevel);

				transitionTo(new LevelScreen(false));
			}
			else {
				transitionTo(new LevelPageScreen());
			}

			// Show interstitial that wasn't shown on this screen
			if (PixelGame.getInstance().getGameData().getSettings().interstitial_display_moment == -1) {
				showInterstitialAd();
			}
		}
	}

	/**
	 * Shows the ad only when game data allows it and the platform has one loaded. The ads-free
	 * games counter is reset only when an ad is actually shown.
	 */
	private void showInterstitialAd() {
		if (PixelGame.getInstance().getGameData().shouldShowInterstitial()) {
			if (PixelGame.getInstance().getPlatform().isInterstitialLoaded()) {
				System.out.println("Interstitials: Showing.");
				PixelGame.getInstance().getPlatform().showInterstitial();
				PixelGame.getInstance().getGameData().getSettings().games_started_without_ads = 0;
			} else {
				System.out.println("Interstitials: Not loaded, not showing.");
			}
		}
	}

	float valueX;
	/**
	 * Timeline from show: the score value starts sliding at 0.3 s and arrives at 1.0 s. The score
	 * is added to the bar at 0.6 s, when animateTimeLabels also begins.
	 */
	private void animateScoreLabel() {
		// Score
		scoreValueLabel.addAction(
			Actions.parallel(
				Actions.sequence(
					Actions.delay(0.3f),
					Actions.moveTo(totalValueX, scoreValueLabel.getY(),
						slideDuration, Interpolation.exp5Out)),
				Actions.sequence(
					Actions.delay(delayAfterSlide + 0.3f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							scoreBar.addPendingScore(score);
							animateTimeLabels();
						}
					})
				)));
	}

	/**
	 * Timed from the moment the score is added: time left slides at +1.5 s and the bonus at +1.7
	 * s, and the bonus is added at +2.0 s. The time-left figure is shown but never added to the
	 * total.
	 */
	void animateTimeLabels() {
		// Time left
		timeLeftValueLabel.addAction(
				Actions.sequence(
						Actions.delay(1.5f),
						Actions.moveTo(totalValueX, timeLeftValueLabel.getY(),
								slideDuration, Interpolation.exp5Out))
		);

		// Time bonus
		timeBonusValueLabel.addAction(
				Actions.parallel(
						Actions.sequence(
								Actions.delay(1.7f),
								Actions.moveTo(totalValueX, timeBonusValueLabel.getY(),
										slideDuration, Interpolation.exp5Out)),
						Actions.sequence(
								Actions.delay(1.7f + delayAfterSlide),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										scoreBar.addPendingScore(timeBonus);
										timeBonusCounted = true;
									}
								})
						))
		);
	}

	/**
	 * x and y are captured before the actions run, so the bar springs back to its resting spot
	 * after a 10% nudge right. A 3-degree tilt swings back to 0 alongside it.
	 */
	private void pulseScoreBar() {
		float x = scoreBar.getX();
		float y = scoreBar.getY();
		scoreBar.addAction(
			Actions.sequence(
				Actions.moveTo(scoreBar.getX() + scoreBar.getWidth()*0.1f, scoreBar.getY(), 0.1f, Interpolation.pow2),
				Actions.moveTo(x, y, 0.5f, Interpolation.swingOut)
			)
		);

		scoreBar.addAction(
			Actions.sequence(
				Actions.rotateTo(3, 0.1f),
				Actions.rotateTo(0, 1.2f, Interpolation.swingOut)
			)
		);
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		// Fake tap at end of score bar progression
		if (PixelGame.getInstance().isAutoPlay() && (scoreBar == null || scoreBar.isComplete())) {
			autoAdvanceTimer -= delta;
			// Fires on exactly one frame, when the timer crosses zero. Example: 0.02 with delta
			// 0.016 leaves 0.004; the next frame gives -0.012, and -0.012 + 0.016 > 0, so it
			// fires. Later frames fail the second test.
			if (autoAdvanceTimer <= 0 && autoAdvanceTimer + delta > 0) {
				// Tap next button
				if (nextButton != null) {
					goToNextLevel();
				}

				// Tap retry button
				else {
					restartLevel();
				}
			}
		}
	}
	
	@Override
	public void onBack() {
		goToScreen(RateScreen.Target.LEVEL_SELECT);
	}

	private class ScoreBar extends OrderedGroup {
		/**
		 * The score at which the fill is full; star positions and fill progress are fractions of
		 * it.
		 */
		final int maxScore = PixelGame.getInstance().getGameData().getSettings().score_bar_max;
		int pendingScore = 0;
		/**
		 * Counts up toward pendingScore a little each act call; isComplete compares the two.
		 */
		int displayedScore = 0;

		float halfWidth;
		float halfHeight;

		TextureActor barBackground;
		TextureActor barFill;
		TextureActor[] starImages = new TextureActor[3];
		/**
		 * Index of the last lit star; -1 means none yet.
		 */
		int starsReached = -1;


		public ScoreBar() {
			// Progress bar
			barBackground = new TextureActor("progress_bar");
			// The group takes the scaled background size, and children are centred on halfWidth
			// and halfHeight inside it.
			setWidth(barBackground.getWidth() * scale);
			setHeight(barBackground.getHeight() * scale);
			halfWidth = this.getWidth() * 0.5f;
			halfHeight = this.getHeight() * 0.5f;

			barBackground.setScale(scale);
			barBackground.setPosition(halfWidth, halfHeight, Align.center);
			addActor(barBackground);

			barFill = new TextureActor("progress_bar_fill2");
			barFill.setScale(scale);
			barFill.setPosition(halfWidth, halfHeight, Align.center);
			addActor(barFill);

			float barFillWidth = barFill.getTexture().getRegionWidth() * scale;
			float barFillX = (this.getWidth() - barFillWidth) * 0.5f;
			float starOffsetY = barBackground.getTexture().getRegionHeight() * scale;

			// Stars + bars
			for (int i = 0; i < 3; i++) {
				starImages[i] = new TextureActor("star_big1");
				starImages[i].setScale(scale);

				float starHeight = starImages[i].getTexture().getRegionHeight() * scale;
				// A star's x is its threshold's share of the fill width. Example: threshold 3000
				// of 12000 with a 480-pixel fill sits 120 pixels past the fill's left edge.
				float starOffsetX = (float)LevelResultScreen.this.starThresholds[i] / maxScore * barFillWidth;
				float starPosX = barFillX + starOffsetX;
				// Stars sit above the bar's top edge, raised by 0.4 of their own height; each
				// marker bar stands at the same x from the group's bottom.
				starImages[i].setPosition(starPosX, starOffsetY + 0.4f*starHeight, Align.center);

				TextureActor barImage = new TextureActor("star_bar");
				barImage.setOrigin(Align.bottom);
				barImage.setScale(scale);
				barImage.setHeight(barImage.getTexture().getRegionHeight() * scale);
				barImage.setPosition(starPosX, 0, Align.bottom);
				addActor(barImage);

				addActor(starImages[i]);
			}
		}

		/**
		 * The effect starts half a screen width above the star, and half a screen width left or
		 * right for stars 0 and 2, at 12 times scale. Over 0.2 s it flies onto the star while
		 * shrinking to normal scale, then calls shake.
		 */
		private void onStarReached(int index) {
			TextureActor effect = new TextureActor("star_big2");
			addActor(effect);

			float dx = 0, dy = 0;
			final float offsetFactor = 0.5f;
			switch (index) {
				case 0: dx = -Gdx.graphics.getWidth() * offsetFactor; dy = Gdx.graphics.getWidth() * 0.5f; break;
				case 1: dx = 0;              dy = Gdx.graphics.getWidth() * 0.5f; break;
				case 2: dx =  Gdx.graphics.getWidth() * offsetFactor; dy = Gdx.graphics.getWidth() * 0.5f; break;
			}

			effect.setPosition(starImages[index].getX() + dx,
					starImages[index].getY() + dy,
					Align.bottomLeft);
			effect.setScale(scale*12);

			effect.addAction(
				Actions.sequence(
					Actions.parallel(
						Actions.moveTo(starImages[index].getX(), starImages[index].getY(), 0.2f),
						Actions.scaleTo(scale, scale, 0.2f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							shake();
						}
					})
				)
			);

			PixelGame.getInstance().getSounds().starSound.play();
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// Update score label
			final int changeSpeed = 3;
			if (pendingScore > displayedScore) {
				// Moves a fraction of the remaining gap each frame, truncated to int. Example: a
				// gap of 1000 at delta 0.016 gives 48.
				int change = (int)((pendingScore - displayedScore) * (delta * changeSpeed));

				// Minimum speed
				final int minSpeed = 57;
				// Small steps are raised to 57, or to the whole remaining gap if that is smaller,
				// so the count never overshoots pendingScore. In the example above, 48 becomes 57.
				if (change < minSpeed) {
					if (minSpeed > pendingScore - displayedScore) {
						change = (pendingScore - displayedScore);
					}
					else {
						change = minSpeed;
					}
				}

				if (change == 0) change = pendingScore - displayedScore;
				displayedScore += change;
				totalValueLabel.setText(PixelGame.getInstance().formatNumber(displayedScore));

				// Check if a star has been passed
				if (starsReached < 2) {
					// Lights the star a few frames early: with displayed 4700 and a change of 60,
					// a threshold of 5000 is reached now, provided pendingScore already covers it.
					// At most one star lights per frame.
					int overEst = (change)*5;
					if (starThresholds[starsReached + 1] <= displayedScore + overEst
							&& starThresholds[starsReached + 1] <= pendingScore) {
						starsReached += 1;
						onStarReached(starsReached);
					}
				}
			}

			int displayMoment = PixelGame.getInstance().getGameData().getSettings().interstitial_display_moment;
			// Reveal point as a percentage of the final total. Example: 3000 score plus 1000 bonus
			// at moment 50 fires once displayedScore reaches 2000. That moment also scales the
			// hidden buttons up.
			if (displayMoment >= 0
				// Don't show at start
				&& (pendingScore > 0 || displayMoment == 0)
				// Don't show multiple times
				&& !interstitialShown
				// Show as soon as threshold score threshold is passed
				&& displayedScore >= ((score + timeBonus) * (displayMoment / 100f))
				) {
				interstitialShown = true;
				showInterstitialAd();
				showButtons();
			}

			// Move fill based on new size
			{
				// progress exceeds 1 after overflow. At 2500 of 10000, fillX is halfWidth minus a quarter
				// of the fill width.
				float progress = (float)displayedScore / maxScore;
				float fillX = halfWidth + barFill.getTexture().getRegionWidth() * scale * (progress - 0.5f);
				barFill.setClipArea(new Rectangle(getX(), getY(), fillX, getHeight() * 10));
			}

			// Runs once, the first time the count passes maxScore; barOverflowed blocks repeats.
			if (displayedScore > maxScore && !barOverflowed) {
				PixelGame.getInstance().getSounds().stopScoreBarSounds();
				PixelGame.getInstance().getSounds().scoreBarOverflowSound.play();
				pulseScoreBar();
				barOverflowed = true;
			}

		}

		/**
		 * Amounts add up, so a second call while counting extends the target. act picks the new
		 * target up on the next frame.
		 */
		public void addPendingScore(int amount) {
			pendingScore += amount;
			PixelGame.getInstance().getSounds().playScoreBarSound(amount);
		}

		public boolean isComplete() {
			return displayedScore >= pendingScore;
		}
	}

	// Interstitial
	private boolean interstitialShown = false;
	/**
	 * Called only from ScoreBar, which exists only on a win, so nextButton is set here. Next
	 * starts pulsing once it reaches full size.
	 */
	private void showButtons() {
		restartButton.addAction(buttonFadeAction());
		nextButton.addAction(
			Actions.sequence(
				buttonFadeAction(),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						pulseNextButton();
					}
				})
			)
		);
		menuButton.addAction(buttonFadeAction());
	}

	/**
	 * A short delay, then a 0.1 s scale from wherever the button is (0 when hidden) up to full
	 * scale.
	 */
	Action buttonFadeAction() {
		return Actions.sequence(
			Actions.delay(0.05f),
			Actions.scaleTo(scale, scale, 0.1f));
	}
}
