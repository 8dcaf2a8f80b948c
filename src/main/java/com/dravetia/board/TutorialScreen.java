package com.dravetia.board;

import com.badlogic.gdx.Gdx;
import com.dravetia.app.PixelGame;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.meteor.Meteor;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.BaseScreen;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Interpolation;

public class TutorialScreen extends OrderedGroup
{
	LabeledButton okButton;
	TextureActor flashIcon;
	
	int primaryGemId = 2, secondaryGemId = 1;
	float lowerRowY, upperRowY;
	
	float scale = PixelGame.getInstance().getScale();
	
	TextureActor[] jewelIcons = new TextureActor[3];
	TextureActor[] strikeIcons = new TextureActor[3];
	/**
	 * Sized for the flash board (3 columns by 2 rows); the pebble board only fills indices 0..2.
	 */
	TextureActor[] slotSprites = new TextureActor[6];
	/**
	 * The two tiles of the special board, index 0 for the primary gem and 1 for the secondary.
	 */
	Tile[] labels = new Tile[2];
	
	float[] columnX = new float[3];
	
	/**
	 * Makes sure the chosen animation is started only once, on the first update that finds
	 * BaseScreen not busy.
	 */
	boolean animationStarted = false;
	
	int tutorialType;
	
	public TutorialScreen(float pWidth, float pHeight)
	{
		// The current level picks which tutorial is shown. Levels 1, 4, 6 and 8 (and 701, 704,
		// 706, 708) each build one board; any other level gets only the background and the OK
		// button.
		tutorialType = PixelGame.getInstance().getLevelLoader().getLevelNumber();
		
		// Setup size of the screen
		setWidth(pWidth);
		setHeight(pHeight);
		
		TextureActor topBackground = new TextureActor("gray_bg");
		addActor(topBackground);
		float temp = topBackground.getTexture().getRegionHeight();
		topBackground.setScale(Gdx.graphics.getHeight() * 1.2f / temp);
		topBackground.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, 1);
		
		// Setup the OK button
		okButton = new LabeledButton("OK", "glyph_play", false);
		okButton.setScale(scale);
		addActor(okButton);
		okButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Every link of the chain is checked, so a tap does nothing rather than throw
				// while the game screen or its overlay is absent. The tutorial is hidden before
				// the level starts.
				if (PixelGame.getInstance() != null && PixelGame.getInstance().getCurrentScreen() != null && PixelGame.getInstance().getCurrentScreen().getGrid() != null)
				{
					PixelGame.getInstance().getCurrentScreen().getGrid().resumeAfterDialog();
					PixelGame.getInstance().getCurrentScreen().getGrid().startLevel();
				}
			}
		});
		
		
		// Setup boards
		if (tutorialType == 1 || tutorialType == 701)
			setupPebbleTutorial();
		
		if (tutorialType == 4 || tutorialType == 704)
			setupComboTutorial();
		
		if (tutorialType == 6 || tutorialType == 706)
			setupFlashTutorial();
		
		if (tutorialType == 8 || tutorialType == 708)
			setupSpecialTutorial();
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		// Runs once, and only after BaseScreen stops reporting busy. The flag is set even for
		// tutorial types with no animation, such as 4, so the check is not repeated every frame.
		if (!animationStarted && !BaseScreen.isTransitioning())
		{
			if (tutorialType == 1 || tutorialType == 701)
				animatePebbles();
			
			if (tutorialType == 6 || tutorialType == 706)
				animateFlashBoard();
			
			if (tutorialType == 8 || tutorialType == 708)
				animateSpecialBoard();
			
			animationStarted = true;
		}
	}
	
	/**
	 * PEBBLES TUTORIAL
	 */
	private void setupPebbleTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		mainLabel.setScale(scale*1.5f);
		mainLabel.setText("HOW TO PLAY");
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, 1);
		addActor(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel1.setScale(scale);
		subLabel1.setText("Destroy all gray pebbles");
		// Config pebble_style 1 gets the "squares" wording instead of "pebbles".
		if (PixelGame.getInstance().getGameData().getSettings().pebble_style == 1)
			subLabel1.setText("Destroy all gray squares");
		subLabel1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, 1);
		addActor(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel2.setScale(scale);
		subLabel2.setText("by doing matches of 3.");
		subLabel2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, 1);
		addActor(subLabel2);
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.20f, 1);
		
		// Create the board to show the matching process
		setupPebbleBoard();
	}
	
	private void setupPebbleBoard()
	{
		// Create the row of icons
		jewelIcons[0] = new TextureActor(ColorJewel.getSpriteName(1));
		// The same value sets both column spacing and row spacing. Columns sit at centre -
		// xOffset, centre and centre + xOffset, and the upper row is lowerRowY + xOffset, so the
		// board steps evenly both ways.
		float xOffset = jewelIcons[0].getWidth()*scale;
		
		columnX[0] = Gdx.graphics.getWidth()*0.5f - xOffset;
		columnX[1] = Gdx.graphics.getWidth()*0.5f;
		columnX[2] = Gdx.graphics.getWidth()*0.5f + xOffset;
		lowerRowY = Gdx.graphics.getHeight()*0.35f;
		upperRowY = Gdx.graphics.getHeight()*0.35f + xOffset;
		
		TextureActor upperLeftTile = new TextureActor("gold_bg");
		upperLeftTile.setScale(scale);
		upperLeftTile.setPosition(columnX[2], upperRowY, 1);
		addActor(upperLeftTile);
		
		for (int i = 0; i < 3; i++)
		{
			TextureActor topBackground = new TextureActor("gold_bg");
			topBackground.setScale(scale);
			topBackground.setPosition(columnX[i], lowerRowY, 1);
			addActor(topBackground);
		}
		
		TextureActor blackRectRight = new TextureActor("black_bg");
		blackRectRight.setScale(scale+2.0f/Gdx.graphics.getWidth());
		blackRectRight.setPosition(columnX[2], upperRowY, 1);
		addActor(blackRectRight);
		
		for (int i = 0; i < 3; i++)
		{
			// Draw the outline of a black rectangles on the board
			TextureActor blackRect = new TextureActor("black_bg");
			blackRect.setScale(scale+2.0f/Gdx.graphics.getWidth());
			blackRect.setPosition(columnX[i], lowerRowY, 1);
			addActor(blackRect);
			
			// jewelIcons[0] was already built above to measure the offset, so it is reused and
			// only indices 1 and 2 are created here.
			if (jewelIcons[i] == null)
				jewelIcons[i] = new TextureActor(ColorJewel.getSpriteName(1));
			jewelIcons[i].setScale(scale);
			jewelIcons[i].setPosition(columnX[i], lowerRowY, 1);
			addActor(jewelIcons[i]);
			
			strikeIcons[i] = new TextureActor("strike");
			strikeIcons[i].setScale(scale);
			strikeIcons[i].setPosition(columnX[i], lowerRowY, 1);
			addActor(strikeIcons[i]);
			// The strikes start with the last value at 0 and stay that way until animatePebbles
			// runs.
			strikeIcons[i].setColor(1f, 1f, 1f, 0.0f);
			
			slotSprites[i] = new TextureActor(ColorJewel.getSpriteName(primaryGemId));
			slotSprites[i].setScale(scale);
			// Gems 0 and 1 start in the lower row; gem 2 starts one row up in the last column, the
			// one the animation drops into place.
			slotSprites[i].setPosition(columnX[i], (i<2 ? lowerRowY :upperRowY), 1);
			addActor(slotSprites[i]);
		}
	}
	
	/**
	 * Loops forever: the callback at the end of slotSprites[2]'s sequence calls this method again.
	 * Each pass then gives the other two gems, the strikes and the jewel icons new sequences.
	 */
	public void animatePebbles()
	{
		slotSprites[2].addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.moveToAligned(columnX[2], lowerRowY, 1, 0.3f), Actions.scaleTo(0f, 0f, .2f),
				Actions.delay(0.8f), Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
				Actions.moveToAligned(columnX[2], upperRowY, 1), Actions.delay(1f),
				Actions.fadeIn(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animatePebbles();
			}
		})));
		
		// Only slots 0 and 1 here. Slot 2 has its own looping sequence above.
		for (int i = 0; i <= 1; i++)
			slotSprites[i].addAction(Actions.sequence(Actions.delay(.8f),
					Actions.scaleTo(0f, 0f, 0.2f), Actions.delay(.8f),
					Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
					Actions.delay(1f), Actions.fadeIn(1f)));
			
		for (int i = 0; i < 3; i++)
			strikeIcons[i].addAction(Actions.sequence(Actions.delay(.8f), Actions.fadeIn(.5f),
					Actions.fadeOut(.5f), Actions.delay(1f)));
		
		for (int i = 0; i < 3; i++)
			jewelIcons[i].addAction(Actions.sequence(Actions.delay(1.3f),
					Actions.parallel(Actions.scaleTo(0f, 0f, 0.5f),
					Actions.rotateBy(360f, 0.5f)), Actions.delay(1f),
					Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
					Actions.fadeIn(1f)));
		
	}
	
	/**
	 * COMBO TUTORIAL
	 */
	private void setupComboTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		mainLabel.setScale(scale*1.5f);
		mainLabel.setText("HOW TO PLAY");
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, 1);
		addActor(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel1.setScale(scale);
		subLabel1.setText("Match more jewels in one move");
		subLabel1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, 1);
		addActor(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel2.setScale(scale);
		subLabel2.setText("to get bonuses.");
		subLabel2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, 1);
		addActor(subLabel2);
		
		// Two example rows: i = 0 is "4x" at 0.42 and i = 1 is "5x" at 0.30 of the same measure,
		// each followed by its reward tile and a meteor.
		for (int i = 0; i <= 1; i++)
		{
			float yOffset = Gdx.graphics.getHeight()*0.42f;
			if (i == 1)
				yOffset = Gdx.graphics.getHeight()*0.30f;
			
			FontLabel label = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
			label.setScale(scale*1.5f);
			label.setText(i == 0 ? "4x" : "5x");
			label.setPosition(Gdx.graphics.getWidth()*0.18f, yOffset, 1);
			addActor(label);
			
			TextureActor jewelIcon = new TextureActor(ColorJewel.getSpriteName(primaryGemId));
			jewelIcon.setScale(scale);
			jewelIcon.setPosition(Gdx.graphics.getWidth()*0.3f, yOffset, 1);
			addActor(jewelIcon);
			
			FontLabel label2 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
			label2.setScale(scale*1.5f);
			label2.setText("-->");
			label2.setPosition(Gdx.graphics.getWidth()*0.45f, yOffset, 1);
			addActor(label2);
			
			Tile tile;
			
			if (i == 0)
			{
				// With primaryGemId 2 this creates tile "J2".
				tile = Tile.createTile("J" + primaryGemId);
				tile.addCoatingByCode("F");
			}
			else
			{
				tile = Tile.createTile("K0");
			}
			
			tile.setScale(scale);
			tile.setPosition(Gdx.graphics.getWidth()*0.60f, yOffset, 1);
			addActor(tile);
			
			FontLabel label3 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
			label3.setScale(scale*1.5f);
			label3.setText("+");
			label3.setPosition(Gdx.graphics.getWidth()*0.7f, yOffset, 1);
			addActor(label3);
			
			Meteor meteor = new Meteor(Meteor.MeteorType.SKY);
			meteor.setPosition(Gdx.graphics.getWidth()*0.8f, yOffset, 1);
			addActor(meteor);
			
			meteor.getTail().setScale(1f, 3f);
			meteor.setRotation(-45f);
			
		}
		
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.15f, 1);
	}

	/**
	 * FLASH TUTORIAL
	 */
	private void setupFlashTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		mainLabel.setScale(scale*1.5f);
		mainLabel.setText("HOW TO PLAY");
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, 1);
		addActor(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel1.setScale(scale);
		subLabel1.setText("Make two matches in one move");
		subLabel1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, 1);
		addActor(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel2.setScale(scale);
		subLabel2.setText("to get a flash.");
		subLabel2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, 1);
		addActor(subLabel2);
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.20f, 1);
		
		// Create the board to show the Flash process
		setupFlashBoard();
	}
	
	private void setupFlashBoard()
	{
		// Create the row of icons
		jewelIcons[0] = new TextureActor(ColorJewel.getSpriteName(1));
		float xOffset = jewelIcons[0].getWidth()*scale;
		
		columnX[0] = Gdx.graphics.getWidth()*0.5f - xOffset;
		columnX[1] = Gdx.graphics.getWidth()*0.5f;
		columnX[2] = Gdx.graphics.getWidth()*0.5f + xOffset;
		lowerRowY = Gdx.graphics.getHeight()*0.35f;
		upperRowY = Gdx.graphics.getHeight()*0.35f + xOffset;
		
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the gold background of each slot
				TextureActor topBackground = new TextureActor("gold_bg");
				topBackground.setScale(scale);
				topBackground.setPosition(columnX[i], (j == 0 ? lowerRowY : upperRowY), 1);
				addActor(topBackground);
			}
		}

		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the outline of a black rectangles on the board
				TextureActor blackRect = new TextureActor("black_bg");
				blackRect.setScale(scale+2.0f/Gdx.graphics.getWidth());
				blackRect.setPosition(columnX[i], (j == 0 ? lowerRowY : upperRowY), 1);
				addActor(blackRect);
			}
		}
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the board of jewels
				TextureActor gemSprite = new TextureActor(ColorJewel.getSpriteName(j == 0? primaryGemId : secondaryGemId));
				gemSprite.setScale(scale);
				
				// The last column starts with its rows swapped
				float y;
				if (i == 2 || i == 5)
					y = (j == 0? upperRowY : lowerRowY);
				else
					y = (j == 0? lowerRowY : upperRowY);
				
				gemSprite.setPosition(columnX[i], y, 1);
				addActor(gemSprite);
				
				// Create an array for animating
				slotSprites[(j*3) + i]= gemSprite;
			}
		}
		flashIcon = new TextureActor("flash_icon");
		flashIcon.setScale(scale);
		flashIcon.setPosition(columnX[2], lowerRowY, 1);
		flashIcon.setScale(0f);
		addActor(flashIcon);
	}
	
	/**
	 * Only slotSprites[2] ends in a callback that calls this method again, so that sequence sets
	 * the loop period. Each call also gives every other actor here a fresh sequence, so changing
	 * one timing means checking all the others stay in step.
	 */
	public void animateFlashBoard()
	{
		slotSprites[2].addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.moveToAligned(columnX[2], lowerRowY, 1, 0.3f), Actions.delay(1.5999999f),
				Actions.fadeOut(0.3f), Actions.scaleTo(scale, scale),
				Actions.moveToAligned(columnX[2], upperRowY, 1), Actions.delay(1f),
				Actions.fadeIn(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animateFlashBoard();
			}
		})));
		
		slotSprites[5].addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.moveToAligned(columnX[2], upperRowY, 1, 0.3f), Actions.scaleTo(0f, 0f, 0.2f),
				Actions.delay(0.8f + 0.9f), Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
				Actions.moveToAligned(columnX[2], lowerRowY, 1), Actions.delay(1f),
				Actions.fadeIn(1f)));
			
		// Index mapping for i = 0..3 is 0, 1, 3, 4. It skips 2 and 5, the two gems of the last
		// column, because they get their own sequences above.
		for (int i = 0; i <= 3; i++)
			slotSprites[i < 2 ? i : i + 1].addAction(Actions.sequence(Actions.delay(.8f),
					Actions.scaleTo(0f, 0f, 0.2f), Actions.delay(.8f + 0.9f),
					Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
					Actions.delay(1f), Actions.fadeIn(1f)));
			
		flashIcon.addAction(Actions.sequence(Actions.delay(.8f),
				Actions.scaleTo(scale*2, scale*2, 0.2f),
				Actions.scaleTo(scale, scale, .7f, Interpolation.swingOut), Actions.delay(.7f),
				Actions.fadeOut(0.3f), Actions.scaleTo(0f, 0f),
				Actions.fadeIn(0f), Actions.delay(1f)));
	}
	
	/**
	 * SPECIAL TUTORIAL
	 */
	
	private void setupSpecialTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		mainLabel.setScale(scale*1.5f);
		mainLabel.setText("HOW TO PLAY");
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, 1);
		addActor(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel1.setScale(scale);
		subLabel1.setText("Combine special jewels");
		subLabel1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, 1);
		addActor(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		subLabel2.setScale(scale);
		subLabel2.setText("to maximize their powers.");
		subLabel2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, 1);
		addActor(subLabel2);
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.20f, 1);
		
		// Create the board to show the special jewel combination
		setupSpecialBoard();
	}

	private void setupSpecialBoard()
	{
		// Create the row of icons
		TextureActor jewelIcon = new TextureActor(ColorJewel.getSpriteName(1));
		float xOffset = jewelIcon.getWidth()*scale;
		
		// Only two columns here, placed half an offset either side of centre, so columnX[2] and
		// upperRowY are not used by this board.
		columnX[0] = Gdx.graphics.getWidth()*0.5f - xOffset*.5f;
		columnX[1] = Gdx.graphics.getWidth()*0.5f + xOffset*.5f;
		lowerRowY = Gdx.graphics.getHeight()*0.4f;
		
		for (int i = 0; i < 2; i++)
		{
			TextureActor topBackground = new TextureActor("gold_bg");
			topBackground.setScale(scale);
			topBackground.setPosition(columnX[i], lowerRowY, 1);
			addActor(topBackground);
		}

		for (int i = 0; i < 2; i++)
		{
			// Draw the outline of a black rectangles on the board
			TextureActor blackRect = new TextureActor("black_bg");
			blackRect.setScale(scale+2.0f/Gdx.graphics.getWidth());
			blackRect.setPosition(columnX[i], lowerRowY, 1);
			addActor(blackRect);
		}
		for (int i = 0; i < 2; i++)
		{
			// Draw the board of jewels
			Tile tile = ColorJewel.createTile("J" + (i == 0 ? primaryGemId : secondaryGemId));
			tile.setScale(scale);
			tile.setPosition(columnX[i], lowerRowY, 1);
			// Tile 0 starts with "Lv" and tile 1 with "F0"; the animation later adds the opposite
			// pair.
			tile.addCoatingByCode((i == 0 ? "Lv" : "F0"));
			
			addActor(tile);
			// Kept so animateSpecialBoard can move both tiles and change their indicators.
			labels[i] = tile;
		}
	}
	
	/**
	 * Loops through the last callback on labels[0]. labels[1] gets a new sequence each pass, and
	 * each pass adds a fresh indicator to both tiles.
	 */
	public void animateSpecialBoard()
	{
		labels[0].addAction(Actions.sequence(Actions.delay(1.5f),
				Actions.moveToAligned(columnX[1], lowerRowY, 1, 0.3f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// Swap the indicators of both tiles
				for (int i = 0; i < 2; i++)
				{
					// Each tile gets the opposite indicator from the one setupSpecialBoard gave
					// it: tile 0 started with "Lv", tile 1 with "F0".
					com.dravetia.game.indicator.Tile indicator = labels[i].addCoatingByCode((i == 0 ? "F0" : "Lv"));
					indicator.setScale(0f);
					indicator.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f),
							Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut)));
				}
			}
		}), Actions.moveToAligned(columnX[0], lowerRowY, 1, 0.3f), Actions.delay(2.5f),
				Actions.fadeOut(0.3f), Actions.delay(1f),
				Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// Removes the indicators found by class from both tiles before the next pass adds
				// more. This keeps the indicator count from growing on every loop.
				labels[0].removeCoating(labels[0].getCoatingOfClass(FireTile.class));
				labels[1].removeCoating(labels[1].getCoatingOfClass(FlashTile.class));
			}
		}), Actions.fadeIn(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animateSpecialBoard();
			}
		})));
		
		labels[1].addAction(Actions.sequence(Actions.delay(1.5f),
				Actions.moveToAligned(columnX[0], lowerRowY, 1, 0.3f), Actions.moveToAligned(columnX[1], lowerRowY, 1, 0.3f),
				Actions.delay(2.5f), Actions.fadeOut(0.3f), Actions.delay(1f),
				Actions.fadeIn(1f)));
	}
}
