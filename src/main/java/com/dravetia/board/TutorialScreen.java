package com.dravetia.board;

import com.badlogic.gdx.g_2;
import com.dravetia.app.PixelGame;
import com.dravetia.app.game.blocker.BlockerTile;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.app.game.indicator.Indicator;
import com.dravetia.meteor.Meteor;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.app.game.tile.Tile;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.BaseScreen;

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
		tutorialType = PixelGame.getInstance().getStats().getCurrentLevel();
		
		// Setup size of the screen
		d(pWidth);
		e(pHeight);
		
		TextureActor topBackground = new TextureActor("gray_bg");
		c(topBackground);
		float temp = topBackground.S().s();
		topBackground.h(g_2.b.c() * 1.2f / temp);
		topBackground.a(o() * 0.5f, p() * 0.5f, 1);
		
		// Setup the OK button
		okButton = new LabeledButton("OK", "glyph_play", false);
		okButton.h(scale);
		c(okButton);
		okButton.a(new com.badlogic.gdx.g.a.c.e()
		{
			@Override
			public void b(com.badlogic.gdx.g.a.f event, float x, float y)
			{
				// Every link of the chain is checked, so a tap does nothing rather than throw
				// while the game screen or its overlay is absent. The tutorial is hidden before
				// the level starts.
				if (PixelGame.getInstance() != null && PixelGame.getInstance().getGameScreen() != null && PixelGame.getInstance().getGameScreen().getOverlay() != null)
				{
					PixelGame.getInstance().getGameScreen().getOverlay().hideTutorial();
					PixelGame.getInstance().getGameScreen().getOverlay().startLevel();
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
	public void a(float delta)
	{
		super.a(delta);
		
		// Runs once, and only after BaseScreen stops reporting busy. The flag is set even for
		// tutorial types with no animation, such as 4, so the check is not repeated every frame.
		if (!animationStarted && !BaseScreen.isBusy())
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
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getAnalytics().titleFont);
		mainLabel.h(scale*1.5f);
		mainLabel.a("HOW TO PLAY");
		mainLabel.a(g_2.b.b()*0.5f, g_2.b.c()*0.75f, 1);
		c(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel1.h(scale);
		subLabel1.a("Destroy all gray pebbles");
		// Config pebble_style 1 gets the "squares" wording instead of "pebbles".
		if (PixelGame.getInstance().getGameData().getConfig().pebble_style == 1)
			subLabel1.a("Destroy all gray squares");
		subLabel1.a(g_2.b.b()*0.5f, g_2.b.c()*0.6f, 1);
		c(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel2.h(scale);
		subLabel2.a("by doing matches of 3.");
		subLabel2.a(g_2.b.b()*0.5f, g_2.b.c()*0.55f, 1);
		c(subLabel2);
		
		// Move the buttons into place
		okButton.a(g_2.b.b()*0.5f, g_2.b.c()*0.20f, 1);
		
		// Create the board to show the matching process
		setupPebbleBoard();
	}
	
	private void setupPebbleBoard()
	{
		// Create the row of icons
		jewelIcons[0] = new TextureActor(BlockerTile.getSpriteName(1));
		// The same value sets both column spacing and row spacing. Columns sit at centre -
		// xOffset, centre and centre + xOffset, and the upper row is lowerRowY + xOffset, so the
		// board steps evenly both ways.
		float xOffset = jewelIcons[0].o()*scale;
		
		columnX[0] = g_2.b.b()*0.5f - xOffset;
		columnX[1] = g_2.b.b()*0.5f;
		columnX[2] = g_2.b.b()*0.5f + xOffset;
		lowerRowY = g_2.b.c()*0.35f;
		upperRowY = g_2.b.c()*0.35f + xOffset;
		
		TextureActor upperLeftTile = new TextureActor("gold_bg");
		upperLeftTile.h(scale);
		upperLeftTile.a(columnX[2], upperRowY, 1);
		c(upperLeftTile);
		
		for (int i = 0; i < 3; i++)
		{
			TextureActor topBackground = new TextureActor("gold_bg");
			topBackground.h(scale);
			topBackground.a(columnX[i], lowerRowY, 1);
			c(topBackground);
		}
		
		TextureActor blackRectRight = new TextureActor("black_bg");
		blackRectRight.h(scale+2.0f/g_2.b.b());
		blackRectRight.a(columnX[2], upperRowY, 1);
		c(blackRectRight);
		
		for (int i = 0; i < 3; i++)
		{
			// Draw the outline of a black rectangles on the board
			TextureActor blackRect = new TextureActor("black_bg");
			blackRect.h(scale+2.0f/g_2.b.b());
			blackRect.a(columnX[i], lowerRowY, 1);
			c(blackRect);
			
			// jewelIcons[0] was already built above to measure the offset, so it is reused and
			// only indices 1 and 2 are created here.
			if (jewelIcons[i] == null)
				jewelIcons[i] = new TextureActor(BlockerTile.getSpriteName(1));
			jewelIcons[i].h(scale);
			jewelIcons[i].a(columnX[i], lowerRowY, 1);
			c(jewelIcons[i]);
			
			strikeIcons[i] = new TextureActor("strike");
			strikeIcons[i].h(scale);
			strikeIcons[i].a(columnX[i], lowerRowY, 1);
			c(strikeIcons[i]);
			// The strikes start with the last value at 0 and stay that way until animatePebbles
			// runs.
			strikeIcons[i].b(1f, 1f, 1f, 0.0f);
			
			slotSprites[i] = new TextureActor(ColorJewel.getSpriteName(primaryGemId));
			slotSprites[i].h(scale);
			// Gems 0 and 1 start in the lower row; gem 2 starts one row up in the last column, the
			// one the animation drops into place.
			slotSprites[i].a(columnX[i], (i<2 ? lowerRowY :upperRowY), 1);
			c(slotSprites[i]);
		}
	}
	
	/**
	 * Loops forever: the callback at the end of slotSprites[2]'s sequence calls this method again.
	 * Each pass then gives the other two gems, the strikes and the jewel icons new sequences.
	 */
	public void animatePebbles()
	{
		slotSprites[2].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.5f),
				com.badlogic.gdx.g.a.a.a.a(columnX[2], lowerRowY, 1, 0.3f), com.badlogic.gdx.g.a.a.a.c(0f, 0f, .2f),
				com.badlogic.gdx.g.a.a.a.e(0.8f), com.badlogic.gdx.g.a.a.a.c(0f), com.badlogic.gdx.g.a.a.a.b(scale, scale),
				com.badlogic.gdx.g.a.a.a.a(columnX[2], upperRowY, 1), com.badlogic.gdx.g.a.a.a.e(1f),
				com.badlogic.gdx.g.a.a.a.d(1f), com.badlogic.gdx.g.a.a.a.a(new Runnable()
		{
			@Override
			public void run()
			{
				animatePebbles();
			}
		})));
		
		// Only slots 0 and 1 here. Slot 2 has its own looping sequence above.
		for (int i = 0; i <= 1; i++)
			slotSprites[i].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(.8f),
					com.badlogic.gdx.g.a.a.a.c(0f, 0f, 0.2f), com.badlogic.gdx.g.a.a.a.e(.8f),
					com.badlogic.gdx.g.a.a.a.c(0f), com.badlogic.gdx.g.a.a.a.b(scale, scale),
					com.badlogic.gdx.g.a.a.a.e(1f), com.badlogic.gdx.g.a.a.a.d(1f)));
			
		for (int i = 0; i < 3; i++)
			strikeIcons[i].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(.8f), com.badlogic.gdx.g.a.a.a.d(.5f),
					com.badlogic.gdx.g.a.a.a.c(.5f), com.badlogic.gdx.g.a.a.a.e(1f)));
		
		for (int i = 0; i < 3; i++)
			jewelIcons[i].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(1.3f),
					com.badlogic.gdx.g.a.a.a.b(com.badlogic.gdx.g.a.a.a.c(0f, 0f, 0.5f),
					com.badlogic.gdx.g.a.a.a.d(360f, 0.5f)), com.badlogic.gdx.g.a.a.a.e(1f),
					com.badlogic.gdx.g.a.a.a.c(0f), com.badlogic.gdx.g.a.a.a.b(scale, scale),
					com.badlogic.gdx.g.a.a.a.d(1f)));
		
	}
	
	/**
	 * COMBO TUTORIAL
	 */
	private void setupComboTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getAnalytics().titleFont);
		mainLabel.h(scale*1.5f);
		mainLabel.a("HOW TO PLAY");
		mainLabel.a(g_2.b.b()*0.5f, g_2.b.c()*0.75f, 1);
		c(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel1.h(scale);
		subLabel1.a("Match more jewels in one move");
		subLabel1.a(g_2.b.b()*0.5f, g_2.b.c()*0.6f, 1);
		c(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel2.h(scale);
		subLabel2.a("to get bonuses.");
		subLabel2.a(g_2.b.b()*0.5f, g_2.b.c()*0.55f, 1);
		c(subLabel2);
		
		// Two example rows: i = 0 is "4x" at 0.42 and i = 1 is "5x" at 0.30 of the same measure,
		// each followed by its reward tile and a meteor.
		for (int i = 0; i <= 1; i++)
		{
			float yOffset = g_2.b.c()*0.42f;
			if (i == 1)
				yOffset = g_2.b.c()*0.30f;
			
			FontLabel label = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
			label.h(scale*1.5f);
			label.a(i == 0 ? "4x" : "5x");
			label.a(g_2.b.b()*0.18f, yOffset, 1);
			c(label);
			
			TextureActor jewelIcon = new TextureActor(ColorJewel.getSpriteName(primaryGemId));
			jewelIcon.h(scale);
			jewelIcon.a(g_2.b.b()*0.3f, yOffset, 1);
			c(jewelIcon);
			
			FontLabel label2 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
			label2.h(scale*1.5f);
			label2.a("-->");
			label2.a(g_2.b.b()*0.45f, yOffset, 1);
			c(label2);
			
			Tile tile;
			
			if (i == 0)
			{
				// With primaryGemId 2 this creates tile "J2".
				tile = Tile.createTile("J" + primaryGemId);
				tile.addIndicator("F");
			}
			else
			{
				tile = Tile.createTile("K0");
			}
			
			tile.h(scale);
			tile.a(g_2.b.b()*0.60f, yOffset, 1);
			c(tile);
			
			FontLabel label3 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
			label3.h(scale*1.5f);
			label3.a("+");
			label3.a(g_2.b.b()*0.7f, yOffset, 1);
			c(label3);
			
			Meteor meteor = new Meteor(Meteor.MeteorType.SKY);
			meteor.a(g_2.b.b()*0.8f, yOffset, 1);
			c(meteor);
			
			meteor.P().f(1f, 3f);
			meteor.i(-45f);
			
		}
		
		
		// Move the buttons into place
		okButton.a(g_2.b.b()*0.5f, g_2.b.c()*0.15f, 1);
	}

	/**
	 * FLASH TUTORIAL
	 */
	private void setupFlashTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getAnalytics().titleFont);
		mainLabel.h(scale*1.5f);
		mainLabel.a("HOW TO PLAY");
		mainLabel.a(g_2.b.b()*0.5f, g_2.b.c()*0.75f, 1);
		c(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel1.h(scale);
		subLabel1.a("Make two matches in one move");
		subLabel1.a(g_2.b.b()*0.5f, g_2.b.c()*0.6f, 1);
		c(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel2.h(scale);
		subLabel2.a("to get a flash.");
		subLabel2.a(g_2.b.b()*0.5f, g_2.b.c()*0.55f, 1);
		c(subLabel2);
		
		// Move the buttons into place
		okButton.a(g_2.b.b()*0.5f, g_2.b.c()*0.20f, 1);
		
		// Create the board to show the Flash process
		setupFlashBoard();
	}
	
	private void setupFlashBoard()
	{
		// Create the row of icons
		jewelIcons[0] = new TextureActor(BlockerTile.getSpriteName(1));
		float xOffset = jewelIcons[0].o()*scale;
		
		columnX[0] = g_2.b.b()*0.5f - xOffset;
		columnX[1] = g_2.b.b()*0.5f;
		columnX[2] = g_2.b.b()*0.5f + xOffset;
		lowerRowY = g_2.b.c()*0.35f;
		upperRowY = g_2.b.c()*0.35f + xOffset;
		
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the gold background of each slot
				TextureActor topBackground = new TextureActor("gold_bg");
				topBackground.h(scale);
				topBackground.a(columnX[i], (j == 0 ? lowerRowY : upperRowY), 1);
				c(topBackground);
			}
		}

		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the outline of a black rectangles on the board
				TextureActor blackRect = new TextureActor("black_bg");
				blackRect.h(scale+2.0f/g_2.b.b());
				blackRect.a(columnX[i], (j == 0 ? lowerRowY : upperRowY), 1);
				c(blackRect);
			}
		}
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the board of jewels
				TextureActor gemSprite = new TextureActor(ColorJewel.getSpriteName(j == 0? primaryGemId : secondaryGemId));
				gemSprite.h(scale);
				
				// The last column starts with its rows swapped
				float y;
				if (i == 2 || i == 5)
					y = (j == 0? upperRowY : lowerRowY);
				else
					y = (j == 0? lowerRowY : upperRowY);
				
				gemSprite.a(columnX[i], y, 1);
				c(gemSprite);
				
				// Create an array for animating
				slotSprites[(j*3) + i]= gemSprite;
			}
		}
		flashIcon = new TextureActor("flash_icon");
		flashIcon.h(scale);
		flashIcon.a(columnX[2], lowerRowY, 1);
		flashIcon.h(0f);
		c(flashIcon);
	}
	
	/**
	 * Only slotSprites[2] ends in a callback that calls this method again, so that sequence sets
	 * the loop period. Each call also gives every other actor here a fresh sequence, so changing
	 * one timing means checking all the others stay in step.
	 */
	public void animateFlashBoard()
	{
		slotSprites[2].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.5f),
				com.badlogic.gdx.g.a.a.a.a(columnX[2], lowerRowY, 1, 0.3f), com.badlogic.gdx.g.a.a.a.e(1.5999999f),
				com.badlogic.gdx.g.a.a.a.c(0.3f), com.badlogic.gdx.g.a.a.a.b(scale, scale),
				com.badlogic.gdx.g.a.a.a.a(columnX[2], upperRowY, 1), com.badlogic.gdx.g.a.a.a.e(1f),
				com.badlogic.gdx.g.a.a.a.d(1f), com.badlogic.gdx.g.a.a.a.a(new Runnable()
		{
			@Override
			public void run()
			{
				animateFlashBoard();
			}
		})));
		
		slotSprites[5].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.5f),
				com.badlogic.gdx.g.a.a.a.a(columnX[2], upperRowY, 1, 0.3f), com.badlogic.gdx.g.a.a.a.c(0f, 0f, 0.2f),
				com.badlogic.gdx.g.a.a.a.e(0.8f + 0.9f), com.badlogic.gdx.g.a.a.a.c(0f), com.badlogic.gdx.g.a.a.a.b(scale, scale),
				com.badlogic.gdx.g.a.a.a.a(columnX[2], lowerRowY, 1), com.badlogic.gdx.g.a.a.a.e(1f),
				com.badlogic.gdx.g.a.a.a.d(1f)));
			
		// Index mapping for i = 0..3 is 0, 1, 3, 4. It skips 2 and 5, the two gems of the last
		// column, because they get their own sequences above.
		for (int i = 0; i <= 3; i++)
			slotSprites[i < 2 ? i : i + 1].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(.8f),
					com.badlogic.gdx.g.a.a.a.c(0f, 0f, 0.2f), com.badlogic.gdx.g.a.a.a.e(.8f + 0.9f),
					com.badlogic.gdx.g.a.a.a.c(0f), com.badlogic.gdx.g.a.a.a.b(scale, scale),
					com.badlogic.gdx.g.a.a.a.e(1f), com.badlogic.gdx.g.a.a.a.d(1f)));
			
		flashIcon.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(.8f),
				com.badlogic.gdx.g.a.a.a.c(scale*2, scale*2, 0.2f),
				com.badlogic.gdx.g.a.a.a.c(scale, scale, .7f, com.badlogic.gdx.math.g.O), com.badlogic.gdx.g.a.a.a.e(.7f),
				com.badlogic.gdx.g.a.a.a.c(0.3f), com.badlogic.gdx.g.a.a.a.b(0f, 0f),
				com.badlogic.gdx.g.a.a.a.d(0f), com.badlogic.gdx.g.a.a.a.e(1f)));
	}
	
	/**
	 * SPECIAL TUTORIAL
	 */
	
	private void setupSpecialTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getAnalytics().titleFont);
		mainLabel.h(scale*1.5f);
		mainLabel.a("HOW TO PLAY");
		mainLabel.a(g_2.b.b()*0.5f, g_2.b.c()*0.75f, 1);
		c(mainLabel);

		FontLabel subLabel1 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel1.h(scale);
		subLabel1.a("Combine special jewels");
		subLabel1.a(g_2.b.b()*0.5f, g_2.b.c()*0.6f, 1);
		c(subLabel1);
		
		FontLabel subLabel2 = new FontLabel(PixelGame.getInstance().getAnalytics().bodyFont);
		subLabel2.h(scale);
		subLabel2.a("to maximize their powers.");
		subLabel2.a(g_2.b.b()*0.5f, g_2.b.c()*0.55f, 1);
		c(subLabel2);
		
		// Move the buttons into place
		okButton.a(g_2.b.b()*0.5f, g_2.b.c()*0.20f, 1);
		
		// Create the board to show the special jewel combination
		setupSpecialBoard();
	}

	private void setupSpecialBoard()
	{
		// Create the row of icons
		TextureActor jewelIcon = new TextureActor(BlockerTile.getSpriteName(1));
		float xOffset = jewelIcon.o()*scale;
		
		// Only two columns here, placed half an offset either side of centre, so columnX[2] and
		// upperRowY are not used by this board.
		columnX[0] = g_2.b.b()*0.5f - xOffset*.5f;
		columnX[1] = g_2.b.b()*0.5f + xOffset*.5f;
		lowerRowY = g_2.b.c()*0.4f;
		
		for (int i = 0; i < 2; i++)
		{
			TextureActor topBackground = new TextureActor("gold_bg");
			topBackground.h(scale);
			topBackground.a(columnX[i], lowerRowY, 1);
			c(topBackground);
		}

		for (int i = 0; i < 2; i++)
		{
			// Draw the outline of a black rectangles on the board
			TextureActor blackRect = new TextureActor("black_bg");
			blackRect.h(scale+2.0f/g_2.b.b());
			blackRect.a(columnX[i], lowerRowY, 1);
			c(blackRect);
		}
		for (int i = 0; i < 2; i++)
		{
			// Draw the board of jewels
			Tile tile = ColorJewel.createTile("J" + (i == 0 ? primaryGemId : secondaryGemId));
			tile.h(scale);
			tile.a(columnX[i], lowerRowY, 1);
			// Tile 0 starts with "Lv" and tile 1 with "F0"; the animation later adds the opposite
			// pair.
			tile.addIndicator((i == 0 ? "Lv" : "F0"));
			
			c(tile);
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
		labels[0].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(1.5f),
				com.badlogic.gdx.g.a.a.a.a(columnX[1], lowerRowY, 1, 0.3f), com.badlogic.gdx.g.a.a.a.a(new Runnable()
		{
			@Override
			public void run()
			{
				// Swap the indicators of both tiles
				for (int i = 0; i < 2; i++)
				{
					// Each tile gets the opposite indicator from the one setupSpecialBoard gave
					// it: tile 0 started with "Lv", tile 1 with "F0".
					Indicator indicator = labels[i].addIndicator((i == 0 ? "F0" : "Lv"));
					indicator.h(0f);
					indicator.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.c(1.5f, 1.5f, 0.3f),
							com.badlogic.gdx.g.a.a.a.c(1f, 1f, 0.5f, com.badlogic.gdx.math.g.R)));
				}
			}
		}), com.badlogic.gdx.g.a.a.a.a(columnX[0], lowerRowY, 1, 0.3f), com.badlogic.gdx.g.a.a.a.e(2.5f),
				com.badlogic.gdx.g.a.a.a.c(0.3f), com.badlogic.gdx.g.a.a.a.e(1f),
				com.badlogic.gdx.g.a.a.a.a(new Runnable()
		{
			@Override
			public void run()
			{
				// Removes the indicators found by class from both tiles before the next pass adds
				// more. This keeps the indicator count from growing on every loop.
				labels[0].removeIndicator(labels[0].findIndicator(FireTile.class));
				labels[1].removeIndicator(labels[1].findIndicator(FlashTile.class));
			}
		}), com.badlogic.gdx.g.a.a.a.d(1f), com.badlogic.gdx.g.a.a.a.a(new Runnable()
		{
			@Override
			public void run()
			{
				animateSpecialBoard();
			}
		})));
		
		labels[1].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(1.5f),
				com.badlogic.gdx.g.a.a.a.a(columnX[0], lowerRowY, 1, 0.3f), com.badlogic.gdx.g.a.a.a.a(columnX[1], lowerRowY, 1, 0.3f),
				com.badlogic.gdx.g.a.a.a.e(2.5f), com.badlogic.gdx.g.a.a.a.c(0.3f), com.badlogic.gdx.g.a.a.a.e(1f),
				com.badlogic.gdx.g.a.a.a.d(1f)));
	}
}
