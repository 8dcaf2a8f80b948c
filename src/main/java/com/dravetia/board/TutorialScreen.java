/*
 * Builds a one-page how-to-play panel whose content depends on the current level number from the
 * level loader, and then loops a short demonstration animation on it. The constructor adds a
 * shared background and OK button, and then one of four setup methods places the text lines and a
 * small board of sprites. Those setup methods record column and row positions and the animated
 * actors in fields. act later starts the matching animate method once, after BaseScreen stops
 * transitioning, and each animate method ends one of its sequences with a call to itself so the
 * demo repeats. Pressing OK hands control back to the current screen's grid.
 */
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
import com.badlogic.gdx.utils.Align;

public class TutorialScreen extends OrderedGroup
{
	/**
	 * Created in the constructor for every tutorial type, but only the setup methods move it into
	 * place, so any other level number leaves it at its default position.
	 */
	LabeledButton okButton;
	/**
	 * Used only by the flash tutorial; it is null for every other type.
	 */
	TextureActor flashIcon;
	
	/**
	 * These ids are passed to ColorJewel.getSpriteName and appended to "J" to build tile codes, so
	 * changing them changes both the plain sprites and the created tiles together.
	 */
	int primaryGemId = 2, secondaryGemId = 1;
	/**
	 * Centre y of the two board rows; the special tutorial sets only lowerRowY and uses a single
	 * row.
	 */
	float lowerRowY, upperRowY;
	
	/**
	 * Read from the PixelGame singleton while the field initialisers run, which is before the
	 * constructor body, so every actor built here shares this one value.
	 */
	float scale = PixelGame.getInstance().getScale();
	
	TextureActor[] jewelIcons = new TextureActor[3];
	TextureActor[] strikeIcons = new TextureActor[3];
	/**
	 * The pebble board fills indices 0 to 2, and the flash board fills all six as j * 3 + i, where
	 * j is the row and i is the column.
	 */
	TextureActor[] slotSprites = new TextureActor[6];
	/**
	 * Filled only by setupSpecialBoard; the other tutorial types leave both entries null.
	 */
	Tile[] specialTiles = new Tile[2];
	
	/**
	 * Centres of the board columns, shared by the setup and animate methods so that animated moves
	 * land exactly on slot centres; the special board writes only the first two.
	 */
	float[] columnX = new float[3];
	
	/**
	 * Makes act start the demo only once; the animations keep themselves going after that.
	 */
	boolean animationStarted = false;
	
	/**
	 * Level numbers 1, 4, 6 and 8, or the same plus 700, select a tutorial; any other value gets
	 * only the background and button.
	 */
	int tutorialType;
	
	public TutorialScreen(float pWidth, float pHeight)
	{
		tutorialType = PixelGame.getInstance().getLevelLoader().getLevelNumber();
		
		// Setup size of the screen
		setWidth(pWidth);
		setHeight(pHeight);
		
		TextureActor background = new TextureActor("gray_bg");
		addActor(background);
		// The factor is screen height times 1.2 divided by the texture region height, so for
		// example an 800 pixel screen and a 64 pixel region give a scale of 15.
		background.setScale(Gdx.graphics.getHeight() * 1.2f / background.getTexture().getRegionHeight());
		background.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
		
		// Setup the OK button
		okButton = new LabeledButton("OK", "glyph_play", false);
		okButton.setScale(scale);
		addActor(okButton);
		okButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Each link of the chain is checked for null, so a click while no screen or grid
				// is available does nothing.
				if (PixelGame.getInstance() != null && PixelGame.getInstance().getCurrentScreen() != null && PixelGame.getInstance().getCurrentScreen().getGrid() != null)
				{
					// The grid is resumed before startLevel is called on it.
					PixelGame.getInstance().getCurrentScreen().getGrid().resumeAfterDialog();
					PixelGame.getInstance().getCurrentScreen().getGrid().startLevel();
				}
			}
		});
		
		
		// Setup boards
		if (tutorialType == 1 || tutorialType == 701)
			setupPebbleTutorial();
		
		// The combo tutorial is static; act has no animation branch for it.
		if (tutorialType == 4 || tutorialType == 704)
			setupComboTutorial();
		
		if (tutorialType == 6 || tutorialType == 706)
			setupFlashTutorial();
		
		if (tutorialType == 8 || tutorialType == 708)
			setupSpecialTutorial();
	}

	/**
	 * Runs each frame, with the children's actions advanced first by super.act.
	 */
	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		// Starting only when no screen transition is in progress makes the demo's timing begin
		// once the panel is settled; animationStarted is set even for types with no animation, so
		// the check passes only once.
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
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
		addActor(mainLabel);

		FontLabel firstLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		firstLineLabel.setScale(scale);
		firstLineLabel.setText("Destroy all gray pebbles");
		// A pebble_style of 1 swaps the wording to squares, and any other value keeps the pebbles
		// text.
		if (PixelGame.getInstance().getGameData().getSettings().pebble_style == 1)
			firstLineLabel.setText("Destroy all gray squares");
		firstLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
		addActor(firstLineLabel);
		
		FontLabel secondLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		secondLineLabel.setScale(scale);
		secondLineLabel.setText("by doing matches of 3.");
		secondLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
		addActor(secondLineLabel);
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.20f, Align.center);
		
		// Create the board to show the matching process
		setupPebbleBoard();
	}
	
	/**
	 * Lays out a three-slot lower row plus one extra slot above the right column, with gold
	 * backgrounds first, then black frames, then icons, so later actors draw on top of earlier
	 * ones.
	 */
	private void setupPebbleBoard()
	{
		// Create the row of icons
		jewelIcons[0] = new TextureActor(ColorJewel.getSpriteName(1));
		// The same value sets both column spacing and row spacing. Columns sit at centre -
		// spacing, centre and centre + spacing, and the upper row is lowerRowY + spacing, so the
		// board steps evenly both ways.
		float spacing = jewelIcons[0].getWidth()*scale;
		
		// For example, a 720 pixel wide screen with a spacing of 80 gives columns at 280, 360 and
		// 440.
		columnX[0] = Gdx.graphics.getWidth()*0.5f - spacing;
		columnX[1] = Gdx.graphics.getWidth()*0.5f;
		columnX[2] = Gdx.graphics.getWidth()*0.5f + spacing;
		lowerRowY = Gdx.graphics.getHeight()*0.35f;
		upperRowY = Gdx.graphics.getHeight()*0.35f + spacing;
		
		TextureActor upperRightTile = new TextureActor("gold_bg");
		upperRightTile.setScale(scale);
		upperRightTile.setPosition(columnX[2], upperRowY, Align.center);
		addActor(upperRightTile);
		
		for (int i = 0; i < 3; i++)
		{
			TextureActor slotBackground = new TextureActor("gold_bg");
			slotBackground.setScale(scale);
			slotBackground.setPosition(columnX[i], lowerRowY, Align.center);
			addActor(slotBackground);
		}
		
		TextureActor blackRectRight = new TextureActor("black_bg");
		// The frame is scaled 2 / screenWidth larger than the gold tile beneath it.
		blackRectRight.setScale(scale+2.0f/Gdx.graphics.getWidth());
		blackRectRight.setPosition(columnX[2], upperRowY, Align.center);
		addActor(blackRectRight);
		
		for (int i = 0; i < 3; i++)
		{
			// Draw the outline of a black rectangles on the board
			TextureActor blackRect = new TextureActor("black_bg");
			blackRect.setScale(scale+2.0f/Gdx.graphics.getWidth());
			blackRect.setPosition(columnX[i], lowerRowY, Align.center);
			addActor(blackRect);
			
			// Index 0 already exists because it was created above to measure spacing; it is reused
			// instead of being replaced.
			if (jewelIcons[i] == null)
				jewelIcons[i] = new TextureActor(ColorJewel.getSpriteName(1));
			jewelIcons[i].setScale(scale);
			jewelIcons[i].setPosition(columnX[i], lowerRowY, Align.center);
			addActor(jewelIcons[i]);
			
			strikeIcons[i] = new TextureActor("strike");
			strikeIcons[i].setScale(scale);
			strikeIcons[i].setPosition(columnX[i], lowerRowY, Align.center);
			addActor(strikeIcons[i]);
			// Strikes start fully transparent, and animatePebbles fades them in and out.
			strikeIcons[i].setColor(1f, 1f, 1f, 0.0f);
			
			slotSprites[i] = new TextureActor(ColorJewel.getSpriteName(primaryGemId));
			slotSprites[i].setScale(scale);
			// The first two gems sit in the lower row, and the third sits in the upper right slot,
			// ready to drop down and complete a row of three.
			slotSprites[i].setPosition(columnX[i], (i<2 ? lowerRowY :upperRowY), Align.center);
			addActor(slotSprites[i]);
		}
	}
	
	/**
	 * The timelines line up as follows. The top gem drops during 0.5 to 0.8 seconds, all three
	 * gems shrink during 0.8 to 1.0, the strikes flash during 0.8 to 1.8, and the pebbles spin
	 * away during 1.3 to 1.8. Everything is restored and faded back in by 3.8 seconds.
	 */
	public void animatePebbles()
	{
		// Only this sequence re-calls animatePebbles. Its total of 0.5 + 0.3 + 0.2 + 0.8 + 1 + 1 =
		// 3.8 seconds matches the other sprites' sequences, so each pass starts with all actors
		// idle.
		slotSprites[2].addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.moveToAligned(columnX[2], lowerRowY, Align.center, 0.3f), Actions.scaleTo(0f, 0f, .2f),
				Actions.delay(0.8f), Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
				Actions.moveToAligned(columnX[2], upperRowY, Align.center), Actions.delay(1f),
				Actions.fadeIn(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animatePebbles();
			}
		})));
		
		// Total 0.8 + 0.2 + 0.8 + 1 + 1 = 3.8 seconds, ending together with the dropping gem.
		for (int i = 0; i <= 1; i++)
			slotSprites[i].addAction(Actions.sequence(Actions.delay(.8f),
					Actions.scaleTo(0f, 0f, 0.2f), Actions.delay(.8f),
					Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
					Actions.delay(1f), Actions.fadeIn(1f)));
			
		for (int i = 0; i < 3; i++)
			strikeIcons[i].addAction(Actions.sequence(Actions.delay(.8f), Actions.fadeIn(.5f),
					Actions.fadeOut(.5f), Actions.delay(1f)));
		
		// This starts at 1.3 seconds, right after the strike has fully faded in, and scales and
		// rotates together for 0.5 seconds; it ends at 3.8 seconds.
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
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
		addActor(mainLabel);

		FontLabel firstLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		firstLineLabel.setScale(scale);
		firstLineLabel.setText("Match more jewels in one move");
		firstLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
		addActor(firstLineLabel);
		
		FontLabel secondLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		secondLineLabel.setScale(scale);
		secondLineLabel.setText("to get bonuses.");
		secondLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
		addActor(secondLineLabel);
		
		for (int i = 0; i <= 1; i++)
		{
			// The first row is centred at 42% of screen height and the second at 30%.
			float rowY = Gdx.graphics.getHeight()*0.42f;
			if (i == 1)
				rowY = Gdx.graphics.getHeight()*0.30f;
			
			FontLabel countLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
			countLabel.setScale(scale*1.5f);
			countLabel.setText(i == 0 ? "4x" : "5x");
			countLabel.setPosition(Gdx.graphics.getWidth()*0.18f, rowY, Align.center);
			addActor(countLabel);
			
			TextureActor jewelIcon = new TextureActor(ColorJewel.getSpriteName(primaryGemId));
			jewelIcon.setScale(scale);
			jewelIcon.setPosition(Gdx.graphics.getWidth()*0.3f, rowY, Align.center);
			addActor(jewelIcon);
			
			FontLabel arrowLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
			arrowLabel.setScale(scale*1.5f);
			arrowLabel.setText("-->");
			arrowLabel.setPosition(Gdx.graphics.getWidth()*0.45f, rowY, Align.center);
			addActor(arrowLabel);
			
			Tile tile;
			
			if (i == 0)
			{
				// The first row builds its tile from a code plus a coating code, while the second
				// row uses a fixed tile code; both are created through Tile.createTile.
				tile = Tile.createTile("J" + primaryGemId);
				tile.addCoatingByCode("F");
			}
			else
			{
				tile = Tile.createTile("K0");
			}
			
			tile.setScale(scale);
			tile.setPosition(Gdx.graphics.getWidth()*0.60f, rowY, Align.center);
			addActor(tile);
			
			FontLabel plusLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
			plusLabel.setScale(scale*1.5f);
			plusLabel.setText("+");
			plusLabel.setPosition(Gdx.graphics.getWidth()*0.7f, rowY, Align.center);
			addActor(plusLabel);
			
			Meteor meteor = new Meteor(Meteor.MeteorType.SKY);
			meteor.setPosition(Gdx.graphics.getWidth()*0.8f, rowY, Align.center);
			addActor(meteor);
			
			// The tail is stretched three times vertically and the whole meteor is tilted by minus
			// 45 degrees.
			meteor.getTail().setScale(1f, 3f);
			meteor.setRotation(-45f);
			
		}
		
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.15f, Align.center);
	}

	/**
	 * FLASH TUTORIAL
	 */
	private void setupFlashTutorial()
	{
		FontLabel mainLabel = new FontLabel(PixelGame.getInstance().getFonts().bigFont);
		mainLabel.setScale(scale*1.5f);
		mainLabel.setText("HOW TO PLAY");
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
		addActor(mainLabel);

		FontLabel firstLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		firstLineLabel.setScale(scale);
		firstLineLabel.setText("Make two matches in one move");
		firstLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
		addActor(firstLineLabel);
		
		FontLabel secondLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		secondLineLabel.setScale(scale);
		secondLineLabel.setText("to get a flash.");
		secondLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
		addActor(secondLineLabel);
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.20f, Align.center);
		
		// Create the board to show the Flash process
		setupFlashBoard();
	}
	
	/**
	 * Builds a two-row, three-column board of two gem colours, storing each sprite in slotSprites
	 * at j * 3 + i so the animation can address each slot.
	 */
	private void setupFlashBoard()
	{
		// Create the row of icons
		jewelIcons[0] = new TextureActor(ColorJewel.getSpriteName(1));
		// Only this icon's width is read here to set the spacing; it is not added to the board.
		float spacing = jewelIcons[0].getWidth()*scale;
		
		columnX[0] = Gdx.graphics.getWidth()*0.5f - spacing;
		columnX[1] = Gdx.graphics.getWidth()*0.5f;
		columnX[2] = Gdx.graphics.getWidth()*0.5f + spacing;
		lowerRowY = Gdx.graphics.getHeight()*0.35f;
		upperRowY = Gdx.graphics.getHeight()*0.35f + spacing;
		
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the gold background of each slot
				TextureActor slotBackground = new TextureActor("gold_bg");
				slotBackground.setScale(scale);
				slotBackground.setPosition(columnX[i], (j == 0 ? lowerRowY : upperRowY), Align.center);
				addActor(slotBackground);
			}
		}

		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j <= 1; j++)
			{
				// Draw the outline of a black rectangles on the board
				TextureActor blackRect = new TextureActor("black_bg");
				blackRect.setScale(scale+2.0f/Gdx.graphics.getWidth());
				blackRect.setPosition(columnX[i], (j == 0 ? lowerRowY : upperRowY), Align.center);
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
				
				gemSprite.setPosition(columnX[i], y, Align.center);
				addActor(gemSprite);
				
				// Create an array for animating
				slotSprites[(j*3) + i]= gemSprite;
			}
		}
		// The scale is set and then overwritten with 0, so the icon stays invisible until
		// animateFlashBoard grows it.
		flashIcon = new TextureActor("flash_icon");
		flashIcon.setScale(scale);
		flashIcon.setPosition(columnX[2], lowerRowY, Align.center);
		flashIcon.setScale(0f);
		addActor(flashIcon);
	}
	
	/**
	 * The right column's two gems swap during 0.5 to 0.8 seconds. The four left gems and the gem
	 * that rose shrink during 0.8 to 1.0, while the flash icon pops on the lower right slot. All
	 * sprites reset and fade back in by 4.7 seconds.
	 */
	public void animateFlashBoard()
	{
		// Only this sequence re-calls animateFlashBoard. It totals 0.5 + 0.3 + 1.6 + 0.3 + 1 + 1 =
		// 4.7 seconds, the same as the other five gem sequences.
		slotSprites[2].addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.moveToAligned(columnX[2], lowerRowY, Align.center, 0.3f), Actions.delay(1.5999999f),
				Actions.fadeOut(0.3f), Actions.scaleTo(scale, scale),
				Actions.moveToAligned(columnX[2], upperRowY, Align.center), Actions.delay(1f),
				Actions.fadeIn(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animateFlashBoard();
			}
		})));
		
		// This sprite starts in the lower right slot and rises as the other one drops, then
		// vanishes with the matched gems; its 1.7 second delay keeps its total at 4.7 seconds.
		slotSprites[5].addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.moveToAligned(columnX[2], upperRowY, Align.center, 0.3f), Actions.scaleTo(0f, 0f, 0.2f),
				Actions.delay(0.8f + 0.9f), Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
				Actions.moveToAligned(columnX[2], lowerRowY, Align.center), Actions.delay(1f),
				Actions.fadeIn(1f)));
			
		// i runs over 0 to 3, and the mapping turns this into indices 0, 1, 3 and 4, skipping both
		// right-column sprites that have their own sequences.
		for (int i = 0; i <= 3; i++)
			slotSprites[i < 2 ? i : i + 1].addAction(Actions.sequence(Actions.delay(.8f),
					Actions.scaleTo(0f, 0f, 0.2f), Actions.delay(.8f + 0.9f),
					Actions.fadeOut(0f), Actions.scaleTo(scale, scale),
					Actions.delay(1f), Actions.fadeIn(1f)));
			
		// The icon grows to double scale in 0.2 seconds, swings back over 0.7, holds for 0.7, then
		// fades by 2.7 seconds. It is then reset to scale 0 and alpha 1, so on the next pass it is
		// hidden again until it grows.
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
		mainLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
		addActor(mainLabel);

		FontLabel firstLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		firstLineLabel.setScale(scale);
		firstLineLabel.setText("Combine special jewels");
		firstLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
		addActor(firstLineLabel);
		
		FontLabel secondLineLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
		secondLineLabel.setScale(scale);
		secondLineLabel.setText("to maximize their powers.");
		secondLineLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
		addActor(secondLineLabel);
		
		// Move the buttons into place
		okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.20f, Align.center);
		
		// Create the board to show the special jewel combination
		setupSpecialBoard();
	}

	/**
	 * Places two framed tiles side by side, centred on the screen, each carrying a different
	 * coating from the start.
	 */
	private void setupSpecialBoard()
	{
		// Create the row of icons
		TextureActor jewelIcon = new TextureActor(ColorJewel.getSpriteName(1));
		float spacing = jewelIcon.getWidth()*scale;
		
		// The columns sit half a spacing either side of centre, so with a width of 720 and a
		// spacing of 80 they are at 320 and 400.
		columnX[0] = Gdx.graphics.getWidth()*0.5f - spacing*.5f;
		columnX[1] = Gdx.graphics.getWidth()*0.5f + spacing*.5f;
		lowerRowY = Gdx.graphics.getHeight()*0.4f;
		
		for (int i = 0; i < 2; i++)
		{
			TextureActor slotBackground = new TextureActor("gold_bg");
			slotBackground.setScale(scale);
			slotBackground.setPosition(columnX[i], lowerRowY, Align.center);
			addActor(slotBackground);
		}

		for (int i = 0; i < 2; i++)
		{
			// Draw the outline of a black rectangles on the board
			TextureActor blackRect = new TextureActor("black_bg");
			blackRect.setScale(scale+2.0f/Gdx.graphics.getWidth());
			blackRect.setPosition(columnX[i], lowerRowY, Align.center);
			addActor(blackRect);
		}
		for (int i = 0; i < 2; i++)
		{
			// Draw the board of jewels
			Tile tile = ColorJewel.createTile("J" + (i == 0 ? primaryGemId : secondaryGemId));
			tile.setScale(scale);
			tile.setPosition(columnX[i], lowerRowY, Align.center);
			// The coatings are the reverse of the ones added in animateSpecialBoard's swap.
			tile.addCoatingByCode((i == 0 ? "Lv" : "F0"));
			
			addActor(tile);
			specialTiles[i] = tile;
		}
	}
	
	/**
	 * Loops through the last callback on specialTiles[0]. specialTiles[1] gets a new sequence each pass, and
	 * each pass adds a fresh indicator to both tiles.
	 */
	public void animateSpecialBoard()
	{
		// Tile 0 crosses right during 1.5 to 1.8 seconds and, at its arrival, both tiles get the
		// swapped coatings popping in. It returns during 1.8 to 2.1, then waits, fades and
		// restores, restarting at 6.9 seconds, which is when tile 1's shorter sequence also ends.
		specialTiles[0].addAction(Actions.sequence(Actions.delay(1.5f),
				Actions.moveToAligned(columnX[1], lowerRowY, Align.center, 0.3f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// Swap the indicators of both tiles
				for (int i = 0; i < 2; i++)
				{
					// The fully qualified name is needed because Tile from com.dravetia.game.tile
					// is already imported.
					com.dravetia.game.indicator.Tile indicator = specialTiles[i].addCoatingByCode((i == 0 ? "F0" : "Lv"));
					indicator.setScale(0f);
					// Each new indicator grows from 0 to 1.5 in 0.3 seconds, then bounces down to
					// 1 in 0.5 seconds.
					indicator.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f),
							Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut)));
				}
			}
		}), Actions.moveToAligned(columnX[0], lowerRowY, Align.center, 0.3f), Actions.delay(2.5f),
				Actions.fadeOut(0.3f), Actions.delay(1f),
				Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// This runs while both tiles are faded out, removing the FireTile coating from
				// tile 0 and the FlashTile coating from tile 1 before they fade back in.
				specialTiles[0].removeCoating(specialTiles[0].getCoatingOfClass(FireTile.class));
				specialTiles[1].removeCoating(specialTiles[1].getCoatingOfClass(FlashTile.class));
			}
		}), Actions.fadeIn(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animateSpecialBoard();
			}
		})));
		
		// This mirrors tile 0's moves in the opposite direction with the same delays, so both
		// tiles swap places and return together.
		specialTiles[1].addAction(Actions.sequence(Actions.delay(1.5f),
				Actions.moveToAligned(columnX[0], lowerRowY, Align.center, 0.3f), Actions.moveToAligned(columnX[1], lowerRowY, Align.center, 0.3f),
				Actions.delay(2.5f), Actions.fadeOut(0.3f), Actions.delay(1f),
				Actions.fadeIn(1f)));
	}
}
