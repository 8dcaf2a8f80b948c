/*
 * Runs a match-three board on a 7 by 9 grid of MapItem cells. build lays out backgrounds,
 * underlays, jewels, overlays and barriers, taken from the level loader or from saved data. Touch
 * drags then become swaps through swapCells. Each act pass that follows a requestUpdate does these
 * steps in order: it lands falling jewels (dropReadyJewels), activates marked cells and matches
 * (resolveBoard, findMatches, activateCell), settles finished swaps (completeSwaps), scores and
 * clears activated cells (advanceCells), and refills empty cells with repeated applyGravity and
 * applyHorizontalFall rounds. A jewel that has left its cell is held in jewelsInMove and reserved
 * in its target with setJewelOnTheWay until it lands. Counters such as activeAnims, firingJokers,
 * slingshotPulls and lockCount, and flags such as shuffling and replacingTiles, hold back refill,
 * shuffle, hints and autoplay until the animations that set them end.
 */
package com.dravetia.board;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.app.game.barrier.Barrier;
import com.dravetia.app.game.sprite.ScalableSprite;
import com.dravetia.cell.Cell;
import com.dravetia.cell.Chest;
import com.dravetia.cell.PaintShop;
import com.dravetia.cell.PaintShop.ShopKind;
import com.dravetia.cell.Teleport;
import com.dravetia.cell.Train;
import com.dravetia.data.FontAsset;
import com.dravetia.data.InputListener;
import com.dravetia.data.MapItem;
import com.dravetia.data.MapItemDefinition;
import com.dravetia.data.Marker;
import com.dravetia.data.Movement;
import com.dravetia.data.Movement.MovementKind;
import com.dravetia.data.PathActions;
import com.dravetia.data.ReusablePoint;
import com.dravetia.data.SaveData;
import com.dravetia.game.indicator.ArrowTile;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.game.indicator.MultiplierIndicator;
import com.dravetia.game.indicator.SpringIndicator;
import com.dravetia.game.indicator.TagIndicator;
import com.dravetia.game.indicator.ThermometerIndicator;
import com.dravetia.game.indicator.TimeBonusIndicator;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Joker;
import com.dravetia.game.tile.Key;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.tile.Tile;
import com.dravetia.game.underlay.Block;
import com.dravetia.game.underlay.Blocker;
import com.dravetia.game.underlay.BlockerTile;
import com.dravetia.game.underlay.SlingshotCoating;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;
import com.dravetia.meteor.ArrowHint;
import com.dravetia.meteor.Meteor;
import com.dravetia.meteor.Meteor.MeteorType;
import com.dravetia.screen.BaseScreen;
import com.dravetia.screen.LevelScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Board grid of MapItem indexed [column][row], plus the jewels in motion in jewelsInMove. The fill
 * search scans from a row toward higher row indices, and a new jewel is spawned only when that
 * scan runs past the last row (rows).
 * Cells are indexed cells[x][y] with x below columns and y below rows.
 */
public class Board extends BoardBase implements InputProcessor
{
	// map
	Cell[][] movedTrains;
	/**
	 * Allocated by moveTrains on its first call, together with movedTrains; both are sized columns
	 * by rows and kept for later calls.
	 */
	Tile[][] movedTrainJewels;
	
	/**
	 * Scissor rectangle for draw. It is computed on the first draw from the board position and
	 * areaWidth by areaHeight, then reused every frame.
	 */
	Rectangle clipRect;
	// hint
	ArrowHint hintActor;

	/**
	 * Set once the chest and key are spawned, so act spawns them only once. saveMap stores it and
	 * build reads it back on a restored board, so a restored level does not spawn them again.
	 */
	private boolean chestAndKeyOnBoard = false;
	/**
	 * Set by onKeyLanded; act shows the arrow hints only after this is true.
	 */
	private boolean keyLanded = false;
	/**
	 * Set as soon as animateKeyToChest starts. From then on, sky meteors, the no-move shuffle,
	 * autoplay and isLevelComplete treat the level as over.
	 */
	private boolean keyDelivered = false;
	/**
	 * Set at the end of the key-to-chest animation. The next idle update pass then shows the level
	 * summary and pauses, and touchDragged ignores swipes.
	 */
	private boolean levelWon = false;
	private boolean paused3 = false;
	private int moveCount = 0;
	private int counter = 0;

	/**
	 * Set by requestUpdate from input, animation callbacks and timers. act clears it and runs one
	 * full resolve pass, so any change that needs the board re-evaluated must end with
	 * requestUpdate.
	 */
	boolean updateRequested = false;

	/**
	 * Set by launchJokerMeteors and cleared in act once activeAnims reaches zero. While it is set,
	 * gravity, trains, the no-move shuffle and the hint countdown wait.
	 */
	boolean jokerMeteorsFlying = false;

	/**
	 * Set by spreadFromCell while a replaced tile shrinks away, and cleared by that tile's removal
	 * callback. While it is set, advanceCells, gravity, the shuffle check and the hint countdown
	 * are skipped.
	 */
	boolean replacingTiles = false;

	/**
	 * Set by findMatches when a matched tile had arrived from a swap. act uses it up with a JUMP
	 * shuffle once the board is idle.
	 */
	boolean jumpPending = false;

	/**
	 * placeUnderlays also marks the cells left and right of each slingshot as pending, and
	 * findSlingTarget treats those cells like slingshot cells.
	 */
	boolean slingshotsOnBoard = false; // Set to true if board contains slingshot coatings

	boolean stonePaintShopsOnBoard = false;	// Set to true if board contains stone paint shops

	/**
	 * Set at the end of build; isLevelComplete reports false until then.
	 */
	boolean built = false;
	
	/**
	 * Chooses the source for every build step: the level loader when false, the saved map when
	 * true.
	 */
	boolean restored;

	/**
	 * Animation style for shuffleBoard. NONE snaps tiles to their new cells, CLASSIC flies them
	 * along an arc after a delay, and JUMP flies them along a curve at once.
	 */
	enum Mode { NONE, CLASSIC, JUMP }

	/**
	 * Chooses which corner of a cell drawBorderCorner decorates, and so which texture and
	 * alignment it uses.
	 */
	enum Corner { UP_LEFT, UP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

	/**
	 * Side of one square cell in board units, set in build. Cell centres are cellSize apart on
	 * both axes.
	 */
	private float cellSize;
    /**
     * This initializer runs after the BoardBase constructor, so it uses screenWidth as that
     * constructor left it.
     */
	float sideMargin = screenWidth / 20f;
	/**
	 * Grid size. The cells allocation below and every loop bound read these values, so they must
	 * be set before cells is allocated.
	 */
	int columns = 7;
	int rows = 9;
	
	/**
	 * Seconds until the next random activation after an InputListener overlay or jewel has fired.
	 */
	float triggerDelay = 1f;

	/**
	 * Per-pointer drag state: the screen point of touchDown, and swiped. Once swiped is set, no
	 * further swap happens until the next touchDown.
	 */
	class Offset {
		public float startX = 0.0f;
		public float startY = 0.0f;
		public boolean swiped = false;
	}

	/**
	 * Allocated here with the sizes above, but filled with MapItem objects only in build. No
	 * method that reads an item may run before build.
	 */
	MapItem[][] cells = new MapItem[columns][rows];
    // jewels currently in move
	ArrayList<Tile> jewelsInMove = new ArrayList<Tile>();
	/**
	 * Meteors in flight. launchMeteor adds one and each arrival callback removes one; act waits
	 * for zero before the end-of-turn steps, trains and the shuffle check.
	 */
	int activeAnims = 0;
    /**
     * chestColumn -1 means the key has not reached the chest.
     */
	int chestColumn = -1;
	/**
	 * Together with chestColumn, the chest cell recorded when the key animation ends. Each later
	 * update pass launches chest meteors from it.
	 */
	int chestRow = -1;

	/**
	 * Countdown to the next automatic move. It only runs while autoplay is on and the board is
	 * still, and autoPlayMove reloads it.
	 */
	float autoPlayTimer = 7f;
	float indicatorTriggerDelay = 20f;
	/**
	 * Starts at the autoplay value of 7 seconds, so the first random activation comes 7 seconds
	 * in.
	 */
	float triggerTimer = autoPlayTimer;
	/**
	 * Countdown in seconds to the next move hint. A value of -1 forces a hint on the next frame
	 * that counts, and Float.MAX_VALUE stops the count once a hint has been computed.
	 */
	float hintTimer = PixelGame.getInstance().getGameData().getSettings().time_before_show_moves;
	/**
	 * Copied once when the board is created, so later settings changes do not affect this board's
	 * scoring.
	 */
	int scorePerJewel = PixelGame.getInstance().getGameData().getSettings().score_per_jewel;
   
	/**
	 * True while shuffle animations run. It blocks the update pass, the trigger timer and the hint
	 * countdown, and each shuffled tile's finish callback clears it.
	 */
	boolean shuffling = false;
	/**
	 * Stops swipes, the end-of-turn block and the key animation. It is set when the level summary
	 * shows and when a shuffle cannot find a move.
	 */
	boolean paused = false;

	/**
	 * Starting far in the past makes the first match find the window expired, so comboLevel starts
	 * at 1 for any window shorter than 100 seconds.
	 */
	float lastComboTime = -100;
	/**
	 * Match chain counter kept by updateCombo; it multiplies every jewel score in advanceCells.
	 */
	int comboLevel = 1;
	int pendingCount = 0;
	/**
	 * Score multiplier for one advanceCells pass. It is set from outside through setScoreFactor
	 * and reset to 1 after that pass.
	 */
	int scoreFactor = 1;
	/**
	 * Cells of the shown hint, or -1 when no hint is shown. act drops a hint whose swap no longer
	 * scores.
	 */
	int hintColumn1 = -1;
	int hintRow1 = -1;
	int hintColumn2 = -1;
	int hintRow2 = -1;
	
	/**
	 * Jokers that have started firing but have not yet launched their meteors. Gravity, trains and
	 * hints wait for zero.
	 */
	int firingJokers = 0;
	/**
	 * Sky meteors owed by flash and fire coatings. The update pass launches all of them in one
	 * activateCells call and resets the count.
	 */
	int pendingSkyMeteors = 0;

	/**
	 * Two pools of reusable score labels: index 0 uses the normal score font, index 1 the red one
	 * (see ensureTexts).
	 */
	List<Stack<FontLabel>> labelPools = new ArrayList<Stack<FontLabel>>();
   
	/**
	 * Stones pulled into slingshots and not yet launched; the shuffle check waits for zero.
	 */
	int slingshotPulls = 0;
	/**
	 * Screen time before which no further landing sound plays.
	 */
	float nextLandingSoundTime = 0f;

	/**
	 * Latch that makes the arrow hints from key to chest appear only once per board.
	 */
	boolean arrowHintsShown = false;
	/**
	 * While set, the hint countdown stops; resumeAfterDialog clears it.
	 */
	private TutorialScreen tutorial = null;

	/**
	 * Cell test passed to findNearbyCell, called only for cells on the grid.
	 */
	private interface CellPredicate
	{
		boolean test(int x, int y);
	}

	/**
	 * Total chest meteors this board may still launch. launchChestMeteors spends one per meteor
	 * and stops at zero.
	 */
	int chestMeteorBudget = 10;
	private final int colourPattern[][] = new int[][]{
		{1,2,3,4,5,6,1},
		{3,4,5,6,1,2,3},
		{1,2,3,4,5,6,1},
		{3,4,5,3,1,2,3},
		{1,2,3,4,5,6,1},
		{3,4,5,6,6,2,3},
		{1,2,3,4,5,6,1},
		{3,4,5,6,1,2,3},
		{1,2,3,4,5,6,1}
	};
   
	/**
	 * Starts true, so trains stay put until a swap has matched. completeSwaps clears it, and act
	 * sets it again just before calling moveTrains, so each matching move advances the trains
	 * once.
	 */
	private boolean trainsMoved = true;

	/**
	 * One Offset per pointer index. It is created on the first touchDown for that pointer and
	 * reused afterwards.
	 */
	private Map<Integer, Offset> touchStarts = new HashMap<Integer, Offset>();

	/**
	 * Both label stacks are added here because build calls ensureTexts on indexes 0 and 1.
	 */
	public Board(boolean restored)
	{
		super();
		this.restored = restored;
		labelPools.add(new Stack<FontLabel>());
		labelPools.add(new Stack<FontLabel>());
	}
   
	/**
	 * Requesting an update lets the next pass try moveKeyToChest with the key in place.
	 */
	public void onKeyLanded()
	{
		keyLanded = true;
		requestUpdate();
	}
   
	public void resumeAfterDialog()
	{
		// Runs only when a tutorial is set. The tutorial is closed and cleared, so a second call
		// does nothing.
		if (tutorial != null)
		{
			tutorial.remove();
			tutorial = null;
			
			// For the listed level numbers, a hintTimer of -1 makes the move hint appear on the
			// first frame the countdown runs again.
			int levelId = PixelGame.getInstance().getLevelLoader().getLevelNumber();
			
			switch (levelId)
			{
			case 1:
			case 701:
			case 4:
			case 704:
			case 6:
			case 706:
				hintTimer = -1;
				requestUpdate();
				break;
			default:
				break;
			}
		}
	}
   
	/**
	 * Lists the remaining goals: one key marker for each Key tile found, then one marker per
	 * BlockerTile tier with its cell count, highest tier first. Reads MapItem entries, so build
	 * must have run.
	 */
	public ArrayList<Marker> getMarkers()
	{
		ArrayList<Marker> result = new ArrayList<Marker>();
		int[] tierCounts = new int[3];
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				Block under = this.cells[i][j].getUnderlay();
				// getTier() is used as 1 to 3, so tier 1 counts into tierCounts[0].
				if (under instanceof BlockerTile)
					tierCounts[((BlockerTile) under).getTier() - 1]++;
                
				if (this.cells[i][j].getJewel() instanceof Key)
					result.add(new Marker("key", 1));
			}
		}
		// Tiers with no cells are left out. With 2 cells of tier 1, none of tier 2 and 1 of tier
		// 3, the list ends with cell3 (1) and then cell1 (2).
		for (int i = 2; i >= 0; i--)
		{
			if (tierCounts[i] > 0)
				result.add(new Marker("cell" + (i + 1), tierCounts[i]));
		}
		return result;
	}
   
	public void requestUpdate()
	{
		updateRequested = true;
	}
   
	public boolean isKeyDelivered()
	{
		return keyDelivered;
	}
   
	/**
	 * zoom is cellSize divided by the width of the cell texture region, set in build.
	 */
	public float getScale()
	{
		return zoom;
	}
   
	public float getCellSize()
	{
		return cellSize;
	}
   
	public float getPreferredHeight()
	{
		// w is the column width after the sideMargin on both sides. For example, screenWidth
		// 700 gives sideMargin 35, w = 630 / 7 = 90, and a result of 90 * 9 + 18 = 828.
		float w = (screenWidth - sideMargin * 2f) / columns;
		return w * rows + (0.1f * w) * 2f;
	}

	public float getScreenHeight()
	{
		return screenHeight;
	}

	/**
	 * Frames counted since the first full pass of act; a level shot waits until it passes 10.
	 */
	public int getReadiness()
	{
		return tickCount;
	}

	public boolean isHintShown()
	{
		return hintActor != null;
	}

	/**
	 * True while the hint countdown runs; it stops at Float.MAX_VALUE once a hint is due.
	 */
	public boolean isHintPending()
	{
		return hintTimer != Float.MAX_VALUE;
	}

	public boolean isShuffling()
	{
		return shuffling;
	}
   
	public boolean isPaused()
	{
		return paused;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
   
	public void setTutorial(TutorialScreen tutorial)
	{
		this.tutorial = tutorial;
	}

	private void layoutCells()
	{
		// Centres the grid in the area and adds half a cell, so i * cellSize + startX is a cell
		// centre. For example, areaWidth 700 and cellSize 90 give (700 - 630) / 2 + 45 = 80 for column
		// 0.
		float startX = (areaWidth - cellSize * columns) / 2f + cellSize * 0.5f;
		// Rows use the same centring: with areaHeight 920 and cellSize 90, row 0 sits at (920 -
		// 810) / 2 + 45 = 100.
		float startY = (areaHeight - cellSize * rows) / 2f + cellSize * 0.5f;

		String[][] underlayMap = null;

		// The level loader's underlay map is read even for a restored board, where the save data
		// supplies the codes instead.
		underlayMap = PixelGame.getInstance().getLevelLoader().getUnderlayMap();

		for (int i = 0; i < columns ; i++)
		{
			for (int j = 0; j < rows ; j++)
			{
				float x = i * cellSize + startX;
				float y = j * cellSize + startY;
				cells[i][j].setX(x);
				cells[i][j].setY(y);

				String str = null;
			   
				// A restored board takes the code from the save data, where a missing code becomes
				// two spaces and so counts as blank.
				if (!restored)
					str = underlayMap[i][j];
				else
				{
					str = PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].underlayDef;
					if (str == null)
						str = "  ";
				}
			   
				// Only a non-blank code gives the cell a background sprite. Cells without one keep
				// getCell() null and act as holes for borders, swaps, refill and every later build
				// step.
				if (str.trim().length() > 0)
				{
					// draw cell background
					String name = ((i + j) % 2 == 0) ? "cell_bg_a" : "cell_bg_b";
					// Alternating textures give a checkerboard: (0,0) and (1,1) use cell_bg_a,
					// while (1,0) and (0,1) use cell_bg_b.
					ScalableSprite bg = new ScalableSprite(PixelGame.getInstance().getAtlas().findRegion(name));
					bg.setZOrder(10);
					bg.setScale(zoom);

					bg.setPosition(x, y, Align.center);
					addActor(bg);
					// Storing the sprite is what marks the cell as part of the board.
					cells[i][j].setCell(bg);
				}
			}
		}
	}
	/**
	 * Creates the starting tile of every cell that has a background, from the jewel map on a fresh
	 * board or from the saved jewel definition on a restored one, then adds its coatings.
	 */
	public void fillJewels()
	{
		// add jewels
		String[][] jewels = null;
		
		jewels = PixelGame.getInstance().getLevelLoader().getJewelMap();

		ArrayList<String[][]> coatings = PixelGame.getInstance().getLevelLoader().getCoatingMaps();
		
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				MapItem item = cells[i][j];
				if (item.getCell() != null)
				{
					Tile tile = null;

					// possible upgrades
					if (!restored)
					{
						// Counts the coating maps that have a non-blank code at this cell.
						int coatingCount = 0;
						for (String[][] cs : coatings)
							if (cs[i][j].trim().length() > 0)
								coatingCount++;
					   
						// Only a fresh cell with the code J0 and no level coating can become a
						// random bonus.
						if (jewels[i][j].equals("J0") && coatingCount == 0)
						{
							// generate jokers, etc.
							if (PixelGame.getInstance().getGameData().getSettings().bonus_random_from_level <= PixelGame.getInstance().getLevelLoader().getLevelNumber()
									&& !(this instanceof BoardLevel))
							{
								// Each bonus draws its own Math.random, so a later one is reached
								// only when every earlier draw misses. With a joker chance of 0.1
								// and a time chance of 0.2, the time bonus applies with
								// probability 0.9 × 0.2 = 0.18.
								if (Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_joker_prob_on_screen)
								{
									tile = Tile.createTile("K0");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_time_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("Z0");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_mul2_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("M2");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_mul3_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("M3");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_flash_horiz_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("Lh");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_flash_vert_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("Lv");
								}
							}
						}
					}
				   
					// When no bonus was chosen, a fresh board creates the tile from its jewel
					// code.
					if (tile == null)
					{
						if (!restored)
							tile = Tile.createTile(jewels[i][j]);
						else
						{
							String tileDef = PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].jewelDef;
							// When restored, a missing jewel definition leaves the cell without a
							// tile.
							if (tileDef != null)
								tile = Tile.createTile(tileDef);
						}
					}

					if (tile != null)
					{
						// Every tile gets z-order 30, its grid position and the board zoom before
						// it is added, so later lookups by column and row find it.
						tile.setZOrder(30);
						tile.setColumn(i);
						tile.setRow(j);
						tile.setSize(zoom);
						// Centred on the background sprite: its bottom-left corner plus half its
						// size is the cell centre.
						tile.setPosition(item.getCell().getX() + item.getCell().getWidth() * 0.5f, item.getCell().getY() + item.getCell().getHeight() * 0.5f, Align.center);
						addActor(tile);
						item.setJewel(tile, 4);

						// add coating
						if (!restored)
						{
							// A fresh board adds one code per coating map, blank or not.
							for (String[][] cs : coatings)
								tile.addCoatingByCode(cs[i][j]);
						}
						else
						{
							// A restored board adds the saved coating codes in their stored order,
							// if there are any.
							String[] coatingCodes = PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].coatingDefs;
							if (coatingCodes != null)
							{
								for (String c : coatingCodes)
									tile.addCoatingByCode(c);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds an underlay block at z-order 20 for each cell with a background, built from the
	 * underlay map or from the saved definition.
	 */
	private void placeUnderlays()
	{
		String[][] ss = PixelGame.getInstance().getLevelLoader().getUnderlayMap();
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				Block block = null;
				MapItem item = cells[i][j];
				if (item.getCell() != null)
				{
					if (!restored)
						block = Block.fromCode(ss[i][j]);
					else
					{
						String str = PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].underlayDef;
						if (str == null)
							str = "  ";
						block = Block.fromCode(str);
					}
				   
					// Cells whose code gives no block keep a null underlay.
					if (block != null)
					{
						block.setZOrder(20);
						block.setScale(zoom);
						block.setPosition(item.getX(), item.getY(), Align.center);
						addActor(block);
						item.setUnderlay(block);

						// A slingshot also marks its left and right neighbours pending;
						// findSlingTarget reads that flag to route stones into it.
						if (block instanceof SlingshotCoating)
						{
							slingshotsOnBoard = true;
							if (i - 1 >= 0)
								cells[i - 1][j].setPending(true);
							if (i + 1 < columns)
								cells[i + 1][j].setPending(true);
						}
					}
				}
			}
		}
	}
   
	/**
	 * Adds overlay figures such as teleports, paint shops and trains, built from the overlay map
	 * or from the save data.
	 */
	private void placeOverlays()
	{
		String[][] ss = PixelGame.getInstance().getLevelLoader().getOverlayMap();
		// When not restored and there are no overlay codes, the whole pass is skipped.
		if (ss != null || restored)
		{
			for (int i = 0; i < columns; i++)
			{
				for (int j = 0; j < rows; j++)
				{
					Cell cell = null;
					MapItem item = cells[i][j];
					if (item.getCell() != null)
					{
						if (!restored)
							cell = Cell.fromCode(ss[i][j]);
						else
						{
							String str = PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].overlayDef;
							if (str == null)
								str = "  ";
							cell = Cell.fromCode(str);
						}
					   
						if (cell != null)
						{
							cell.setZoom(zoom);
							cell.setPosition(item.getX(), item.getY(), Align.center);
							// Teleports, pipe shops and trains get z-orders 25 to 27, below the
							// tiles' 30, and are inserted at that index. Every other overlay gets
							// 40 and is appended.
							if (cell.getClass() == Teleport.class)
							{
								cell.setZOrder(25);
								insertAtZIndex(cell, 25);
							}
							else if (cell.getClass() == PaintShop.class && ((PaintShop)cell).getKind() == PaintShop.ShopKind.PIPE)
							{
								cell.setZOrder(26);
								insertAtZIndex(cell, 26);
							}
							else if (cell.getClass() == Train.class)
							{
								cell.setZOrder(27);
								insertAtZIndex(cell, 27);
							}
							else
							{
								cell.setZOrder(40);
								addActor(cell);
							}
							// Any paint shop whose item is one of the stone kinds sets the flag
							// that hasStonePaintShops reports.
							if (cell instanceof PaintShop)
							{
								PaintShop.PaintItem measuredItem = ((PaintShop)cell).getItem();
								if (measuredItem == PaintShop.PaintItem.STONE_1 || measuredItem == PaintShop.PaintItem.STONE_2 || measuredItem == PaintShop.PaintItem.STONE_3 || measuredItem == PaintShop.PaintItem.STONE_CLONEABLE)
									stonePaintShopsOnBoard = true;
							}
							item.setOverlay(cell);

							// The train takes its length from the Blocker underlay, so
							// placeUnderlays must run before this.
							if (cell.getClass() == Train.class)
							{
								// take the length from the underlying blocker
								Block block = item.getUnderlay();
								if (block != null && block.getClass() == Blocker.class)
									((Train)cell).setLength(((Blocker)block).getLength());
							}
						}
					}
				}
			}
		}
	}

	public void placeBarriers()
	{
		// Orientation 0 places bottom barriers and orientation 1 places right barriers. In
		// a board that is not restored, an orientation with no codes is skipped.
		for (int orientation = 0; orientation <= 1; orientation++)
		{
			String[][] barrierMap = null;
			if (!restored)
			{
				if (orientation == 0)
					barrierMap = PixelGame.getInstance().getLevelLoader().getBarrierBottomMap();
				else
					barrierMap = PixelGame.getInstance().getLevelLoader().getBarrierRightMap();

				if (barrierMap == null)
					continue;
			}

			for (int i = 0; i < columns; i++)
			{
				for (int j = 0; j < rows; j++)
				{
					MapItem item = cells[i][j];
					Barrier barrier;
					// A restored board reads the saved bottom or right definition for the current
					// orientation.
					if (!restored)
						barrier = Barrier.parse(barrierMap[i][j]);
					else
					{
						if (orientation == 0)
							barrier = Barrier.parse(PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].barrierBottomDef);
						else
							barrier = Barrier.parse(PixelGame.getInstance().getSaveManager().getSaveData().map[i][j].barrierRightDef);
					}

					if (barrier != null)
					{
						// Every barrier gets z-order 22 and the board zoom.
						barrier.setZOrder(22);
						barrier.setScale(zoom);
						addActor(barrier);

						if (orientation == 0)
						{
							item.setBarrierBottom(barrier);
							// Centred horizontally on the cell and vertically on its bottom edge.
							// For example, cell y 100, cellSize 90, height 10 and zoom 1 put the
							// bottom-left corner at y = 100 - 45 - 5 = 50, so the barrier spans 50
							// to 60 around the edge at 55.
							barrier.setPosition(item.getX() - barrier.getWidth() * zoom * 0.5f, item.getY() - cellSize * 0.5f - barrier.getHeight() * zoom * 0.5f, Align.bottomLeft);
						}
						else
						{
							item.setBarrierRight(barrier);
							// Centred vertically on the cell and horizontally on its right edge,
							// in the same way.
							barrier.setPosition(item.getX() + cellSize * 0.5f - barrier.getWidth() * zoom * 0.5f, item.getY() - barrier.getHeight() * zoom * 0.5f, Align.bottomLeft);
						}
					}
				}
			}
		}
	}
   
	/**
	 * Must run once before the board is used: it creates every MapItem, sizes the cells to fit the
	 * area and places the layers in a fixed order.
	 */
	public void build()
	{
		// create map data
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				cells[i][j] = new MapItem();
		// The width of this region sets zoom, so every sprite drawn at zoom is one cell wide.
		TextureRegion r = PixelGame.getInstance().getAtlas().findRegion("cell_bg_a");

		// The cell size is the smaller of the width and height fits. The extra 0.2 leaves a fifth
		// of a cell spare vertically. For example, areaWidth 700, sideMargin 35 and areaHeight 920 give
		// min(630 / 7, 920 / 9.2) = min(90, 100) = 90.
		cellSize = Math.min((areaWidth - sideMargin * 2f) / columns, areaHeight / (rows + 0.2f));
		// For example, a 45-pixel region and a cellSize of 90 give a zoom of 2.
		zoom = cellSize / r.getRegionWidth();

		// The order matters. layoutCells sets the positions and background sprites that later
		// steps test with getCell, and computeBorders needs those sprites. Underlays go before
		// overlays because trains read their rail's length, and overlays go before linkTeleports.
		layoutCells();
		computeBorders();
		placeUnderlays();
		fillJewels();
		placeOverlays();
		placeBarriers();
	   
		if (!(this instanceof BoardLevel))
			linkTeleports();

		// Creates 15 normal and 5 red score labels ahead of time, so early matches need not build
		// them.
		ensureTexts(0, 15);
		ensureTexts(1, 5);

		// Boards that are not BoardLevel re-roll colours to get the most available moves; restored
		// boards do this too.
		if (!(this instanceof BoardLevel))
			optimizeLayout();
	   
		// A restored board already had its chest and key if the flag was saved, so act does not
		// spawn them again.
		if (restored)
			chestAndKeyOnBoard = PixelGame.getInstance().getSaveManager().getSaveData().chestAndKeyOnBoard;
	   
		built = true;
	}
   
	/**
	 * Lays one border1 strip under a horizontal run of cells, from (firstColumn, firstRow) to
	 * (lastColumn, lastRow).
	 */
	public void drawLowerBorder(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();
	   
		TextureActor border = new TextureActor("border1");
		addActor(border);
		// A quarter of the 0.4-width inset that the outer corner pieces use. The strip is
		// shortened by it at each end so it stops short of the corners.
		float offsetX = border.getWidth() * 0.4f * zoom * 0.25f;
	   
		border.setZIndex(10);
		border.setPosition(-cellSize * 0.5f + firstX + offsetX, firstY - cellSize * 0.5f, Align.topLeft);
		border.setScaleY(zoom);
		// Stretches the strip to the run length minus both insets: three cells of 90 span 180 + 90
		// = 270, less twice offsetX.
		border.setScaleX((lastX - firstX + cellSize - offsetX * 2f) / border.getWidth());
	}
   
	/**
	 * Lays one border1 strip above a horizontal run, raised by offsetY so it sits outside the
	 * cells.
	 */
	public void drawUpperBorder(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();
	   
		TextureActor border = new TextureActor("border1");
		addActor(border);
		float offsetY = border.getWidth() * 0.4f * zoom;
		float offsetX = 0.25f * offsetY;
	   
		border.setZIndex(10);
		border.setPosition(-cellSize * 0.5f + firstX + offsetX, firstY + cellSize * 0.5f + offsetY, Align.topLeft);
		border.setScaleY(zoom);
		border.setScaleX((lastX - firstX + cellSize - offsetX * 2f) / border.getWidth());
	}

	/**
	 * Lays one border2 strip on the left of a vertical run. It is moved left by offsetX and inset
	 * at top and bottom by offsetY.
	 */
	public void drawLeftBorder(int firstColumn, int firstRow, int lastColumn, int lastRow)
	{
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();
	   
		TextureActor border = new TextureActor("border2");
		addActor(border);
		float offsetX = border.getWidth() * 0.4f * zoom;
		float offsetY = 0.25f * offsetX;
	   
		border.setZIndex(12);
		border.setPosition(firstX + -cellSize * 0.5f - offsetX, firstY - cellSize * 0.5f + offsetY, Align.bottomLeft);
		border.setScaleX(zoom);
		border.setScaleY((lastY - firstY + cellSize - offsetY * 2f) / border.getHeight());
	}

	/**
	 * Lays one border2 strip on the right of a vertical run, starting at the cells' right edge.
	 */
	public void drawRightBorder(int firstColumn, int firstRow, int lastColumn, int lastRow)
	{
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();

		TextureActor border = new TextureActor("border2");
		addActor(border);
		float offsetY = border.getWidth() * 0.4f * zoom * 0.25f;

		border.setZIndex(12);
		border.setPosition(firstX + cellSize * 0.5f, firstY - cellSize * 0.5f + offsetY, Align.bottomLeft);
		border.setScaleX(zoom);
		border.setScaleY((lastY - firstY + cellSize - offsetY * 2f) / border.getHeight());
	}

	/**
	 * Draws the outline around all cells that have a background: horizontal strips row by row,
	 * vertical strips column by column, then the corner pieces.
	 */
	private void computeBorders()
	{
		// m and n hold the start of the open lower and upper run; -1 means no run is open.
		int m = -1;
		int n = -1;

		// horizontal borders below and above each run of cells
		int j;
		for (j = 0; j < rows; j++)
		{
			for (int i = 0; i < columns; i++)
			{
				// start of a run whose cells have no cell below
				if (m == -1 && cells[i][j].getCell() != null && (j == 0 || cells[i][j - 1].getCell() == null))
					m = i;
				// The last column always closes a run, so runs never wrap into the next row. For
				// example, cells 0 to 2 in a row with a cell under column 2 only get a lower
				// border under columns 0 and 1.
				if (m > -1 && ((i + 1 == columns || cells[i + 1][j].getCell() == null) || (j > 0 && cells[i + 1][j - 1].getCell() != null)))
				{
					// the run ends at the edge, before an empty cell or where the next cell has a cell below
					drawLowerBorder(m, j, i, j);
					m = -1;
				}

				// start of a run whose cells have no cell above
				if (n == -1 && cells[i][j].getCell() != null && (j + 1 == rows || cells[i][j + 1].getCell() == null))
					n = i;
				if (n > -1 && ((i + 1 == columns || cells[i + 1][j].getCell() == null) || (j + 1 < rows && cells[i + 1][j + 1].getCell() != null)))
				{
					// the run ends at the edge, before an empty cell or where the next cell has a cell above
					drawUpperBorder(n, j, i, j);
					n = -1;
				}
			}
		}

		// vertical borders left and right of each run of cells
		m = -1;
		n = -1;

		for (int i = 0; i < columns; i++)
		{
			for (j = 0; j < rows; j++)
			{
				// start of a run whose cells have no cell on the left
				if (m == -1 && cells[i][j].getCell() != null && (i == 0 || cells[i - 1][j].getCell() == null))
					m = j;
				// Vertical runs open and close the same way, with the column to the left or right
				// taking the place of the row below or above.
				if (m > -1 && ((j + 1 == rows || cells[i][j + 1].getCell() == null) || (i > 0 && cells[i - 1][j + 1].getCell() != null)))
				{
					drawLeftBorder(i, m, i, j);
					m = -1;
				}

				// start of a run whose cells have no cell on the right
				if (n == -1 && cells[i][j].getCell() != null && (i + 1 == columns || cells[i + 1][j].getCell() == null))
					n = j;
				if (n > -1 && ((j + 1 == rows || cells[i][j + 1].getCell() == null) || (i + 1 < columns && cells[i + 1][j + 1].getCell() != null)))
				{
					drawRightBorder(i, n, i, j);
					n = -1;
				}
			}
		}

		// corners
		for (int i = 0; i < columns; i++)
		{
			for (j = 0; j < rows; j++)
			{
				// An outer corner needs both side neighbours and the diagonal between them to be
				// holes or off the grid; for UP_LEFT these are left, upper-left and up.
				if (hasCellAt(i, j))
				{
					if (hasCellAt(i - 1, j) == false && hasCellAt(i - 1, j + 1) == false && hasCellAt(i, j + 1) == false)
						drawBorderCorner(i, j, true, Corner.UP_LEFT);

					if (hasCellAt(i, j + 1) == false && hasCellAt(i + 1, j + 1) == false && hasCellAt(i + 1, j) == false)
						drawBorderCorner(i, j, true, Corner.UP_RIGHT);

					if (hasCellAt(i - 1, j) == false && hasCellAt(i - 1, j - 1) == false && hasCellAt(i, j - 1) == false)
						drawBorderCorner(i, j, true, Corner.BOTTOM_LEFT);

					if (hasCellAt(i + 1, j) == false && hasCellAt(i + 1, j - 1) == false && hasCellAt(i, j - 1) == false)
						drawBorderCorner(i, j, true, Corner.BOTTOM_RIGHT);
				}
				else
				{
					// inner corners of an empty cell between two filled neighbours
					if (hasCellAt(i - 1, j) == true && hasCellAt(i, j + 1) == true)
						drawBorderCorner(i, j, false, Corner.UP_LEFT);
					if (hasCellAt(i, j + 1) == true && hasCellAt(i + 1, j) == true)
						drawBorderCorner(i, j, false, Corner.UP_RIGHT);
					if (hasCellAt(i - 1, j) == true && hasCellAt(i, j - 1) == true)
						drawBorderCorner(i, j, false, Corner.BOTTOM_LEFT);
					if (hasCellAt(i + 1, j) == true && hasCellAt(i, j - 1) == true)
						drawBorderCorner(i, j, false, Corner.BOTTOM_RIGHT);
				}
			}
		}
	}


	float c_pieceSize = screenWidth / 20.0F;
	int hintRow, moveCounter;
	
	
	private boolean hasCellAt(int i, int j) {
		// Out-of-range coordinates count as no cell. The test is on the cell, not the tile.
		if (i >= 0 && j >= 0 && i < columns && j < rows)
			return cells[i][j].getCell() != null;
		else
			return false;
	}
	
	/**
	 * Places one corner texture at a corner of cell (i, j). Origin and alignment are that corner,
	 * so setScale(zoom) grows the piece away from it while the corner stays fixed.
	 */
	private void drawBorderCorner(int i, int j, boolean addOffset, Corner corner) {
		
		float x = cells[i][j].getX();
		float y = cells[i][j].getY();
	
		TextureActor newImage = null;
		float inset;
		switch (corner) {
			case BOTTOM_LEFT:
				newImage = new TextureActor("border_corner2");
				// This pushes the corner piece diagonally outward by 0.4 of getWidth() times zoom, only
				// when addOffset is set.
				inset = addOffset ? newImage.getWidth()*0.4f*zoom : 0;
				newImage.setOrigin(Align.bottomLeft);
				newImage.setPosition(x -  cellSize*0.5f - inset, 
							   y -  cellSize*0.5f - inset, 
							   Align.bottomLeft);
				break;
			case BOTTOM_RIGHT:
				newImage = new TextureActor("border_corner1");
				inset = addOffset ? newImage.getWidth()*0.4f*zoom : 0;
				newImage.setOrigin(Align.bottomRight);
				newImage.setPosition(x +  cellSize*0.5f + inset, 
							   y -  cellSize*0.5f - inset, 
							   Align.bottomRight);
				break;
			case UP_LEFT:
				newImage = new TextureActor("border_corner3");
				inset = addOffset ? newImage.getWidth()*0.4f*zoom : 0;
				newImage.setOrigin(Align.topLeft);
				newImage.setPosition(x -  cellSize*0.5f - inset, 
							   y +  cellSize*0.5f + inset, 
							   Align.topLeft);
				break;
			case UP_RIGHT:
				newImage = new TextureActor("border_corner4");
				inset = addOffset ? newImage.getWidth()*0.4f*zoom : 0;
				newImage.setOrigin(Align.topRight);
				newImage.setPosition(x +  cellSize*0.5f + inset, 
							   y +  cellSize*0.5f + inset, 
							   Align.topRight);
				break;
			
		}
		newImage.setScale(zoom);
		addActor(newImage);

	}

	/**
	 * Link each unpaired teleport to a teleport with the same pair id placed on the opposite side.
	 */
	private void linkTeleports() {
		for (int i=0; i<columns; i++) {
			for (int j=0; j<rows; j++) {
				MapItem location = cells[i][j];
				
				//gather and init teleports
				if (location.getOverlay() != null && location.getOverlay().getClass() == Teleport.class) {
					Teleport teleport = (Teleport) location.getOverlay();
					// if there is a blocker on a side occupied by a teleport, make teleport blocked too.
					switch (teleport.getSide()) {
						case BOTTOM:
							if (j > 0 && cells[i][j-1].getUnderlay() instanceof Blocker)
								teleport.setTunnel(true);
							break;
						case TOP:
							if (j < rows-1 && cells[i][j+1].getUnderlay() instanceof Blocker)
								teleport.setTunnel(true);
							break;
						case LEFT:
							if (i < columns-1 && cells[i+1][j].getUnderlay() instanceof Blocker)
								teleport.setTunnel(true);
							break;
						case RIGHT:
							if (i > 0 && cells[i-1][j].getUnderlay() instanceof Blocker)
								teleport.setTunnel(true);
							break;
						default:
							break;
					}
					
					//if already paired, skip
					if (teleport.getPairColumn() >= 0)
						continue;
					
					// Partners share the same index and face opposite sides: BOTTOM pairs with
					// TOP, and LEFT with RIGHT.
					int pairId = teleport.getIndex();
					Teleport.Side wantedPairSide = null;
					switch (teleport.getSide()) {
						case BOTTOM:
							wantedPairSide = Teleport.Side.TOP;
							break;
						case TOP:
							wantedPairSide = Teleport.Side.BOTTOM;
							break;
						case LEFT:
							wantedPairSide = Teleport.Side.RIGHT;
							break;
						case RIGHT:
							wantedPairSide = Teleport.Side.LEFT;
							break;
					}
					// The search starts at column i, because a partner in an earlier column would
					// already have linked to this teleport when it was scanned. The loop does not
					// stop at a match, so with several candidates the last one scanned is linked.
					boolean paired = false;
					//find a paired teleport with proper pair id
					for (int i2=i; i2<columns; i2++) {
						for (int j2=0; j2<rows; j2++) {
							if (location == cells[i2][j2])
								continue;
							
							//if not a teleport, skip
							if (cells[i2][j2].getOverlay() == null || cells[i2][j2].getOverlay().getClass() != Teleport.class)
								continue;
							//if not correct pair id, skip
							Teleport pairedTeleport = (Teleport)cells[i2][j2].getOverlay();
							if (pairedTeleport.getIndex() != pairId)
								continue;
							
							//if not wanted side, skip
							if (pairedTeleport.getSide() != wantedPairSide)
								continue;
							
							//finally link
							teleport.setPairColumn(i2);
							teleport.setPairRow(j2);
							pairedTeleport.setPairColumn(i);
							pairedTeleport.setPairRow(j);
							paired = true;
						}
					}
					// Building fails with a RuntimeException naming the cell when no partner
					// exists.
					if (!paired && !(this instanceof BoardLevel))
						throw new RuntimeException("Unpairable teleport found at "+i+", "+j);

				}
			}
		}
	}

	/**
	 * Scans each ColorJewel forward in one direction (0 is right and 1 is up, as getNeighbor
	 * defines them). When the run of its colour reaches three, it re-rolls the colour of the
	 * starting jewel.
	 */
	private boolean purgeMatches(int direction) {
		boolean found = false;
		ReusablePoint neighbor;
		for (int i=0; i<columns; i++) {
			for (int j=0; j<rows; j++) {
				
				Tile currentTile = cells[i][j].getJewel();
				if (currentTile != null && currentTile.getClass() == ColorJewel.class) {
					ColorJewel currentJewel = (ColorJewel)currentTile;
					int matchTypeId = currentJewel.getColorId();
					int runLength = 1;
					int ri = i, rj = j;
					
					//count matches in the given direction
					while (true) {
						neighbor = getNeighbor(ri, rj, direction);
						ri = neighbor.getX();
						rj = neighbor.getY();
						// The pooled point is handed back as soon as its coordinates are read.
						neighbor.setFree(true);
						
						//if oob or not same type, break
						if (ri >= columns || rj >= rows || ri < 0 || rj < 0)
							break;
						
						Tile t = cells[ri][rj].getJewel();
						if (t == null || t.getClass() != ColorJewel.class)
							break;
						
						ColorJewel next = (ColorJewel)t;
						if (next.getColorId() != matchTypeId)
							break;
						
						runLength++;
						// Only a jewel whose getOriginalColor() is 0 is recoloured and counts as
						// found. Counting goes on with the old colour, but the test is for exactly
						// 3, so a longer run triggers once.
						if (runLength == 3 && currentJewel.getOriginalColor() == 0) {
							//found match, break it by re-rolling the colour
							if (currentJewel.getOriginalColor() == 0)
								currentJewel.recolor();
							found = true;
						}
					}
				}
			}
		}
		return found;
	}
	
	/**
	 * Repeats purge passes until neither direction breaks a run.
	 */
	private void purgeUntilStable() {
		// Caps the loop at 50 rounds, since each recolour can form a new run elsewhere.
		int safety = 50;
		boolean found;
		
		do {
			// purge horizontally, and vertically only if nothing was found horizontally
			found = purgeMatches(0) || purgeMatches(1);
		} while(found && --safety > 0);
	}

	/**
	 * Gives a new colour to every ColorJewel whose getOriginalColor() is 0.
	 */
	private void rerollRandomJewels() {
		for (int i=0; i<columns; i++) {
			for (int j=0; j<rows; j++) {
				Tile currentTile = cells[i][j].getJewel();
				if (currentTile != null && currentTile.getClass() == ColorJewel.class) {
					ColorJewel currentJewel = (ColorJewel)currentTile;
					if (currentJewel.getOriginalColor() == 0)
						currentJewel.recolor();
				}
			}
		}
		
	}

	/**
	 * try several random colour layouts and keep the one with the most available moves.
	 */
	private void optimizeLayout() {
		// If three rounds all find zero moves, a fourth is added, then a fifth, and so on until a
		// move appears or 20 rounds have run.
		int iterations = 3;
		int maxMoves = -1;
		// The best layout's colour for each cell. Cells that are not ColorJewel are never read
		// back.
		int colourData[][] = new int[columns][rows];
		int currentMoves = 0;
		
		for (int i=0; i<iterations; i++) {
			
			//don't change layout on first iteration
			if (i > 0) {
				//re-roll the colours of all random jewels
				rerollRandomJewels();
			}
			
			if (PixelGame.getInstance().getGameData().getSettings().purge_immediate_matches)
				purgeUntilStable();
			
			// count moves
			currentMoves = countMoves(false, false);

			// The round's moves are counted without a hint. Strictly greater means a tie keeps the
			// earlier layout.
			if (currentMoves > maxMoves) {
				
				for (int ci=0; ci<columns; ci++) {
					for (int cj=0; cj<rows; cj++) {
						if (!(cells[ci][cj].getJewel() instanceof ColorJewel))
							continue;
						ColorJewel cellj = (ColorJewel)cells[ci][cj].getJewel();
						colourData[ci][cj] = cellj.getColorId();
					}
				}
				maxMoves = currentMoves;
			}
			
			/* if we found zero moves, and we are last iteration, add one iteration*/	
			if (maxMoves == 0 && i==iterations-1 && iterations < 20)	
				iterations+=1;
		}
		
		//apply found colors
		for (int ci=0; ci<columns; ci++) {
			// The board still holds the last round's colours, so the best ones are written back
			// here.
			for (int cj=0; cj<rows; cj++) {
				if (!(cells[ci][cj].getJewel() instanceof ColorJewel))
					continue;
				
				((ColorJewel)cells[ci][cj].getJewel()).setColorId(colourData[ci][cj]);
			}
		}
	}

	/**
	 * Records where this pointer went down, clears any shown hint and restarts the countdown.
	 * Returning false lets other input processors see the event too.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (touchStarts.get(pointer) == null) {
			Offset offset = new Offset();
			touchStarts.put(pointer, offset);
		}
		touchStarts.get(pointer).startX = x;
		touchStarts.get(pointer).startY = y;
		touchStarts.get(pointer).swiped = false;
		restartMoveTimer();
		return false;
	}

	/**
	 * Clears the shown hint and reloads the countdown from the settings.
	 */
	private void restartMoveTimer() {
		clearHint();
		hintTimer = PixelGame.getInstance().getGameData().getSettings().time_before_show_moves;
	}

	/**
	 * Resets the pointer's start point; the Offset entry stays in the map for reuse.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (touchStarts.get(pointer) != null) {
			touchStarts.get(pointer).startX = 0;
			touchStarts.get(pointer).startY = 0;
			touchStarts.get(pointer).swiped = false;
		}
		return false;
	}


	/**
	 * check touchdragged
	 * On drag, register with first received touch and check last touch position.
	 * If offset is big enough, take closest cell to first touch and swap it with its neighbour in the drag direction.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Offset offset = touchStarts.get(pointer);
		if (offset == null)
			return false;
		
		if (paused || levelWon || offset.swiped)
			return false;

		// Start point in board-local units; x is taken as given.
		float x1 = offset.startX-getX();
		// y is flipped against screenHeight, so an upward drag gives a positive dy and a higher
		// row.
		float y1 = screenHeight-offset.startY-getY();
		float x2 = x - getX();
		float y2 = screenHeight - y - getY();
		float dx = x2 - x1;
		float dy = y2 - y1;
		
		float threshold = cellSize*0.6f;
		// A drag counts once it passes 0.6 of a cell on either axis. swiped then stays set, so one
		// gesture swaps at most once until the next touchDown.
		if (Math.abs(dx) > threshold || Math.abs(dy) > threshold) {
			offset.swiped = true;
			// The drag acts on the cell whose centre is nearest the start point.
			ReusablePoint cell = cellAt(x1, y1);
			// The larger axis wins, and a tie counts as vertical, so dx 60 and dy -60 swap with
			// the cell below. A move past the grid edge is dropped.
			if (Math.abs(dx) > Math.abs(dy)) {
				//horizontal drag
				if (dx > 0) {
					if (cell.getX()+1 < columns)
						swapCells(cell.getX(), cell.getY(), cell.getX()+1, cell.getY());
				} else {
					if (cell.getX()-1 >= 0)
						swapCells(cell.getX(), cell.getY(), cell.getX()-1, cell.getY());
				}
			} else {
				//vertical drag
				if (dy > 0) {
					if (cell.getY()+1 < rows)
						swapCells(cell.getX(), cell.getY(), cell.getX(), cell.getY()+1);
				} else {
					if (cell.getY()-1 >= 0)
						swapCells(cell.getX(), cell.getY(), cell.getX(), cell.getY()-1);
				}
			}
		}
		return false;
	}


	/**
	 * swap the tiles of two cells if allowed, otherwise play the rejection feedback.
	 */
	public void swapCells(int column1, int row1, int column2, int row2) {
		boolean moveMade = false;
		// Any swap attempt restarts the hint countdown.
		moveCounter = 0;
		hintTimer = PixelGame.getInstance().getGameData().getSettings().time_before_show_moves;
		
		// An empty first cell is swapped with the second, so cell1 holds a tile whenever either cell
		// does and only cell2 may be empty.
		if (cells[column1][row1].getJewel() == null) {
			int column = column2; column2 = column1; column1 = column;
			int row = row2; row2 = row1; row1 = row;
		}
		MapItem cell1 = cells[column1][row1];
		MapItem cell2 = cells[column2][row2];
		
		// The swap needs all of these: cell1 holds a tile, both cells have backgrounds and are
		// swap-ready, both tiles are movable, the target has no overlay, and no barrier lies
		// between. Callers pass straight neighbours, as hasWallBetween checks no other pair.
		if (cell1.getJewel() != null && 
			cell1.getCell() != null && cell2.getCell() != null &&
			cell1.isSwapReady() && cell2.isSwapReady() &&
			cell1.getJewel().isMovable() && (cell2.getJewel() == null || cell2.getJewel().isMovable()) && 
			cell2.getOverlay() == null &&
			!hasWallBetween(column1, row1, column2, row2)) 
		{
			// startMoveTo links each tile to its partner, which completeSwaps and findMatches
			// later read through getTarget and hasArrived.
			cell1.getJewel().startMoveTo(cell2.getX(), cell2.getY(), cell2.getJewel());
			cell1.getJewel().setColumn(column2);
			cell1.getJewel().setRow(row2);
			// Keeping the origin lets completeSwaps send the tile back when the swap makes no
			// match.
			cell1.getJewel().setOriginColumn(column1);
			cell1.getJewel().setOriginRow(row1);
			
			if (cell2.getJewel() != null) {
				cell2.getJewel().startMoveTo(cell1.getX(), cell1.getY(), cell1.getJewel());
				cell2.getJewel().setColumn(column1);
				cell2.getJewel().setRow(row1);
				cell2.getJewel().setOriginColumn(column2);
				cell2.getJewel().setOriginRow(row2);
			} else {
				// When the target is empty, only cell1's tile moves; cell1 gives it up here before the
				// tiles are exchanged below.
				cell1.releaseTile(cell1.getJewel());
			}
			
			// Each cell is cleared before it gets its new tile; the tile is kept in tmpTile
			// because cell1 is overwritten first.
			Tile tmpTile = cell1.getJewel();
			cell1.setJewel(null, 24);
			cell1.setJewel(cell2.getJewel(), 25);

			cell2.setJewel(null, 26);
			cell2.setJewel(tmpTile, 27);
			
			// After the exchange, a joker now next to a ColorJewel triggers at once; findMatches
			// later fires it with the partner's colour.
			PixelGame.getInstance().getSounds().swapSound.play();
			
			//joker logic
			if (cell1.getJewel() instanceof Joker && cell2.getJewel() instanceof ColorJewel)
				((Joker)cell1.getJewel()).trigger();
			if (cell2.getJewel() instanceof Joker && cell1.getJewel() instanceof ColorJewel)
				((Joker)cell2.getJewel()).trigger();
			
			moveMade = true;
		}
		
		// A refused swap plays the wrong-move sound and shakes both tiles.
		if (!moveMade) {
			PixelGame.getInstance().getSounds().wrongMoveSound.play();
			if (cell1.getJewel() != null)
				cell1.getJewel().shake();
			if (cell2.getJewel() != null)
				cell2.getJewel().shake();
		}
	}

	/**
	 * score a swap of two cells by the jewels it would match; 0 if the swap is not possible.
	 */
	private int countSwapMatches(int column1, int row1, int column2, int row2) {
		// Used for hints and autoplay. It scores a swap by the runs of three or more it would
		// create, without changing the board.
		Tile tile1 = cells[column1][row1].getJewel(); 
		Tile tile2 = cells[column2][row2].getJewel();
		int score = 0;
		
		// The early returns require at least one tile, a background under any empty side, a
		// movable lone tile, no blocking overlay in either cell and no barrier between.
		if (tile1 == null && tile2 == null)
			return 0;
		
		if ((tile2 == null && !tile1.isMovable()) || (tile1 == null && !tile2.isMovable()))
			return 0;
		
		//if we select an empty space
		if ((tile1 == null && cells[column1][row1].getCell() == null) ||
			(tile2 == null && cells[column2][row2].getCell() == null))
		{
			return 0;
		}
		
		if (cells[column1][row1].getOverlay() != null && cells[column1][row1].getOverlay().isBlocking())
			return 0;
		
		if (cells[column2][row2].getOverlay() != null && cells[column2][row2].getOverlay().isBlocking())
			return 0;
		
		if (hasWallBetween(column1, row1, column2, row2))
			return 0;
		
		//special joker logic
		boolean joker1 = tile1 instanceof Joker;
		
		// A joker swapped with a ready tile that is not a joker scores a fixed 3.
		if (joker1 && tile2 != null && tile2.isReadyForAction() && !(tile2 instanceof Joker))
			return 3;
		if (tile2 instanceof Joker && tile1 != null && tile1.isReadyForAction() && !joker1)
			return 3;
		
		ColorJewel jewel1 = tile1 instanceof ColorJewel ? (ColorJewel) tile1 : null;
		ColorJewel jewel2 = tile2 instanceof ColorJewel ? (ColorJewel) tile2 : null;
		int column, row, excludedColumn, excludedRow, lineScore;

		// Combo 0 puts jewel2 into (column1,row1) and counts from there; combo 1 puts jewel1 into
		// (column2,row2). The other swap cell is excluded because it will hold the other tile after
		// the swap.
		for (int combo=0; combo<2; combo++) {
			int matchTypeId;
			switch (combo) {
				case 0:
					if (jewel2 == null || !jewel2.isReadyForAction())
						continue;
					matchTypeId = jewel2.getColorId();
					column = column1; row = row1; excludedColumn = column2; excludedRow = row2; break;
				case 1:
					if (jewel1 == null || !jewel1.isReadyForAction())
						continue;
					matchTypeId = jewel1.getColorId();
					column = column2; row = row2; excludedColumn = column1; excludedRow = row1; break;
				default:
					matchTypeId = -1;
					column = -1; row = -1;
					excludedColumn = -1; excludedRow = -1; break;
			}
			
			// Directions 0 and 2 make the horizontal line, 1 and 3 the vertical one. The
			// swapped-in jewel counts as 1, and only lines of 3 or more add to the score. For
			// example, a red jewel with one red to its left and two to its right scores 4
			// horizontally; the total sums both swapped jewels over both axes.
			for (int direction=0; direction<2; direction++) {
				lineScore = 1;
				lineScore += countRun(column, row, matchTypeId, direction, excludedColumn, excludedRow);
				lineScore += countRun(column, row, matchTypeId, direction+2, excludedColumn, excludedRow);
				if (lineScore >= 3)
					score+=lineScore;
			}
		}
		
		return score;
		
	}

	/**
	 * count jewels of the given type from cell (i, j) in given direction, stopping at the excluded cell (ni, nj).
	 * @return count result
	 */
	int countRun(int i, int j, int matchTypeId, int direction, int ni, int nj) {
		
		// Walks from (i, j) with getNeighbor, counting ready ColorJewels of matchTypeId. It stops
		// at the grid edge, at the excluded cell, or at the first tile that does not fit.
		ReusablePoint neighbor;
		int score = 0;
		
		// A negative type counts nothing.
		if (matchTypeId < 0)
			return 0;

		//count cell
		while (true) {
			neighbor = getNeighbor(i, j, direction);
			i = neighbor.getX();
			j = neighbor.getY();
			//free it for reuse
			neighbor.setFree(true);
			
			if (j < 0 || j >= rows || i < 0 || i >= columns)
				break;
			
			// The excluded cell stops the run because after the swap it holds the other tile.
			if (j == nj && i == ni)
				break;
			
			Tile currentCell = cells[i][j].getJewel();
			if (currentCell == null || !currentCell.isReadyForAction() || !(currentCell instanceof ColorJewel) || ((ColorJewel)currentCell).getColorId() != matchTypeId)
				return score;
			score++;
		}
		return score;
	}

	/**
	 * Barriers are stored only on a cell's right and bottom sides, so each neighbour pair is
	 * checked on the one cell that can own the barrier between them.
	 */
	protected boolean hasWallBetween(int column1, int row1, int column2, int row2) {
		if (row1 == row2 && column1 < column2) {
			return cells[column1][row1].getBarrierRight() != null;
		}
	
		if (row1 == row2 && column1 > column2) {
			return cells[column2][row2].getBarrierRight() != null;
		}
	
		// When row1 is below row2, the upper cell's bottom barrier separates them.
		if (column1 == column2 && row1 < row2) {
			return cells[column2][row2].getBarrierBottom() != null;
		}
	
		if (column1 == column2 && row1 > row2) {
			return cells[column1][row1].getBarrierBottom() != null;
		}
	
		// Cells that are not straight neighbours, or the same cell twice, report no wall.
		return false;
	}

	/**
	 * find closest cells from point of contact
	 */
	protected ReusablePoint cellAt(float x, float y) {
		
		int matchI = -1;
		int matchJ = -1;
		// Compares squared distances, which keeps the order without a square root. Holes are
		// candidates too, and a tie keeps the first cell in row order.
		float shortest = Float.MAX_VALUE;
		
		for (int j=0; j<rows; j++) {
			for (int i=0; i<columns; i++) {
				MapItem mapItem = cells[i][j];
				float distX = mapItem.getX();
				float distY = mapItem.getY();
				float sub = (x-distX);
				sub *= sub;
				float sub2 = (y-distY);
				sub2 *= sub2;
				float dist = sub + sub2;
				if (dist < shortest) {
					shortest = dist;
					matchI = i;
					matchJ = j;
				}
			}
		}
		
		return new ReusablePoint(matchI, matchJ);
	}
	

	/**
	 * Moves every tile whose cell canAcceptJewel(force) to a random accepting cell. Whole layouts
	 * are retried up to 50 times until a move exists, then the tiles are animated by mode.
	 */
	public boolean shuffleBoard(Mode mode, boolean force, float delay) {
		Tile stashed;
		int tries = 50;
		int lastColumn = columns - 1;
		int lastRow = rows - 1;
		
			// items found and how they are redistributed
			Tile [][] stash = new Tile[columns][rows];

		// stash lives outside this loop so the animation step reads the last layout's moves.
		do {
			int sx = -1, sy = -1;

			//cells asking for items
			boolean [][] takenCells = new boolean[columns][rows];
			
			// reset stash and find shufflable tiles
			for (int i=0; i<columns; i++) {
				for (int j=0; j<rows; j++) {
					stash[i][j] = null;
					// Cells that cannot accept a tile start as taken, so nothing is placed there.
					takenCells[i][j] = !cells[i][j].canAcceptJewel(force);
				}
			}
			
			int animCount = 0;
			for (int i=0; i<=lastColumn; i++) {
				for (int j=0; j<=lastRow; j++) {
					if (!cells[i][j].canAcceptJewel(force))
						continue;
					
					// count shuffle movements and find a random spot to place the piece
					animCount++;
					// The index ranges over 0..lastColumn. For example, with lastColumn=6, 0..6.999
					// floors to 0..6.
					int k = (int)Math.floor(Math.random()*(lastColumn+0.999));
					int l = (int)Math.floor(Math.random()*(lastRow+0.999));
					// The walk below advances column first and wraps row by row. Each wrap past
					// the last cell costs one retry, and a tile's own cell is allowed only on the
					// last wrap.
					int retries = 3;
					
					// if our random spot is taken (or is the piece's own cell), move to the next one
					while ((takenCells[k][l] && retries>0) || 
						   (retries > 1 && (k == i && l == j))) 
					{
						if (++k > lastColumn) {
							k = 0;
							l++;
						}
						if (l > lastRow) {
							k = 0;
							l = 0;
							//lower retries allowed everytime it completes a run through the board
							retries--;
						}
					}
					// no free spot left, swap with the last placed piece
					if (retries <= 0) {
						if (sx > -1) {
							takenCells[i][j] = true;
							stash[i][j] = stash[sx][sy];
							stash[sx][sy] = cells[i][j].getJewel();
						}
						continue;
					}
					
					// register stashed piece and create a random spot
					takenCells[k][l] = true;
					stash[k][l] = cells[i][j].getJewel();
					sx = k; sy = l;
				}
			}
			
			// don't shuffle if not enough movements
			if (animCount <= 1 && force) {
				// A forced shuffle with at most one movable tile does nothing and reports false.
				return false;
			}
			
			//apply stash to cells
			for (int i=0; i<=lastColumn; i++) {
				for (int j=0; j<=lastRow; j++) {
					stashed = stash[i][j];
					if (stashed != null) {
						// Each tile gets its new cell and grid position at once; the actors move
						// later.
						cells[i][j].setJewel(null, 20);
						cells[i][j].setJewel(stashed, 21);
						stash[i][j].setColumn(i);
						stash[i][j].setRow(j);
					}
				}
			}
			// A layout with no move is reshuffled starting from the current arrangement, up to 50
			// times.
			tries--;
		} while(countMoves(false, true) == 0 && tries > 0);
		
		// An unforced shuffle that never finds a move shows a message after one second, pauses the
		// board and reports false.
		if (tries <= 0 && !force && countMoves(false, true) == 0) {
			addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
				
				@Override
				public void run() {
					PixelGame.getInstance().getCurrentScreen().showMessage("NO SPACE");
				}
			})));
			paused = true;
			return false;
		}

		int animCount = 0;
		for (int i=0; i<=lastColumn; i++) {
			for (int j=0; j<=lastRow; j++) {
				
				final Tile tile = stash[i][j];
				
				if (tile == null)
					continue;
				
				// remove and re-add the tile
				if (force) {
					// With force, re-adding the tile puts it last among the children, so it draws
					// over the others while it flies.
					removeActor(tile);
					addActor(tile);
				}
				
				if (mode != Mode.NONE) {
					float animTime = 0.5f;
					// JUMP flies for 0.5 s at once; CLASSIC waits for delay, then flies for 1 s.
					if (mode == Mode.JUMP)
						stash[i][j].addAction(PathActions.buildCurve(tile.getX(), tile.getY(), cells[i][j].getX(), cells[i][j].getY(), 3, animTime));
					else {
						animTime = 1f;
						stash[i][j].addAction(Actions.sequence(Actions.delay(delay), PathActions.buildArc(tile.getX(), tile.getY(), cells[i][j].getX(), cells[i][j].getY(), animTime)));
					}
					// animate and finish
					animCount++;
					shuffling = true;
					// 0.2 s after its own flight, each tile clears shuffling and requests an
					// update, so the board resumes with the first tile to finish.
					stash[i][j].addAction(Actions.sequence(Actions.delay(delay+animTime+0.2f), Actions.run(new Runnable() {
						
						@Override
						public void run() {
							shuffling = false;
							requestUpdate();
							if (force) {
								removeActor(tile);
								// With force, the tile goes back in at its own z-index.
								insertAtZIndex(tile, tile.getZOrder());
							}
						}
					})));
				} else {
					// align center
					stash[i][j].setPosition(cells[i][j].getX(), cells[i][j].getY(), Align.center);
				}
			}
		}
		
		if (animCount > 0 && force)
			PixelGame.getInstance().getSounds().jewelsMixedSound.play();
		
		return true;
	}
	

    Tile[][] jewelGrid;


    /**
     * Set after the first update pass; tickCount counts frames from then on.
     */
    private boolean actStarted = false;
	private int tickCount = 0;
	/**
	 * Nesting depth of lockBoard and unlockBoard. Gravity, trains and the shuffle check wait until
	 * it is zero.
	 */
	private int lockCount = 0;


	/**
	 * Passed to showComboPraise on an idle pass, then reset to 0.
	 */
	int praiseLevel;


	boolean initialized;


	@Override
	public void act(float delta)
    {

        // Actor actions run first, so animation callbacks that fire this frame are seen by the
        // pass below.
        super.act(delta);

        // dbg records the last step reached and is included in the report if a
        // NullPointerException escapes.
        int dbg = 10;
        // Upper bound on gravity passes per frame.
        int safety = 100;
        try {

            if( PixelGame.getInstance() == null ||
                PixelGame.getInstance().getCurrentScreen() == null) {
                dbg = 13;
                PixelGame.getInstance().reportException("BoardGroup act() uninitialized call.", "");
                return;
            }

            // Nothing runs during a screen transition, not even the timers.
            if( PixelGame.getInstance().getCurrentScreen().isTransitioning()) return;

            dbg = 20;
            // updateRequested is cleared first, so this pass runs once per request and only when not
            // shuffling.
            if (updateRequested && ! shuffling) {
                updateRequested = false;

                dbg = 30;
                // The steps run in this order: land jewels that finished falling, activate marked
                // cells and matches, settle finished swaps, then score and clear activated cells
                // unless tiles are being replaced.
                dropReadyJewels();

                dbg = 40;
                resolveBoard();

                dbg = 50;
                completeSwaps();

                dbg = 60;
                if (!replacingTiles) {
                    dbg = 70;
                    advanceCells();
                }

                dbg = 80;
                // Activated jewels still waiting for advanceCells; a nonzero count means the turn
                // is not over.
                int count = countActivatedJewels();
                dbg = 90;
                // The chest and key are spawned only on a fully idle board. Setting chestAndKeyOnBoard keeps this
                // from repeating until it is cleared.
                if ( ! hasBlockerTile() && ! chestAndKeyOnBoard && count == 0 && jewelsInMove.size() == 0 && countBusyJewels() == 0) {
                    dbg = 100;
                    spawnChestAndKey();
                    dbg = 110;
                    chestAndKeyOnBoard = true;
                }
                dbg = 120;
                // Once no meteor is in flight, the joker flag is cleared.
                if (activeAnims <= 0) jokerMeteorsFlying = false;

                dbg = 130;
                // Refill runs only when no joker is firing and no replacement or lock is active.
                // Each round fills straight down, then at most one row sideways, and rounds repeat
                // until one moves nothing or 100 have run.
                if(firingJokers == 0 && !jokerMeteorsFlying && !replacingTiles && lockCount == 0){
                    dbg = 150;
                    boolean moved;
                    do {
                        safety--;
                        moved = applyGravity();
                        dbg = 160;
                        moved |= applyHorizontalFall();
                        dbg = 170;
                    } while (moved && safety > 0);

                    // Running out of rounds is reported as an error.
                    if(safety <= 0){
                        dbg = 170;
                        PixelGame.getInstance().reportError("BUG DETECTED. SAFETY=0.");
                    }
                }

                dbg = 180;
                // trainsMoved latches, so moveTrains runs once even if the board stays idle for
                // many frames.
                if (jewelsInMove.size() == 0 && count == 0 && !trainsMoved && firingJokers == 0 && !jokerMeteorsFlying && activeAnims == 0 && lockCount == 0 && !hasPendingTrainJewel()) {
                    dbg = 190;
                    trainsMoved = true;
                    moveTrains();
                }
                dbg = 200;
                // Tried on every pass; it does nothing until the chest and key exist.
                moveKeyToChest();

                dbg = 210;
                // Pulls uncoated stones next to slingshots into them.
                activateSwitches();

                dbg = 220;
                // After delivery, each pass sends chest meteors at coated jewels until
                // chestMeteorBudget is spent.
                if (chestColumn > -1) launchChestMeteors(0, chestColumn, chestRow);

                dbg = 230;
                // End of a turn: nothing is flying, activated or moving, and the board is not
                // paused.
                if (activeAnims == 0 && count == 0 && jewelsInMove.size() == 0 && !paused) {

                    dbg = 240;
                    // jumpPending is consumed only when a jump is not blocked; otherwise it waits for
                    // a later frame.
                    if (jumpPending && ! hasMovingSpringJewel()) {
                        dbg = 250;
                        jumpPending = false;
                        shuffleBoard(Mode.JUMP, true, 0.0f);
                    }

                    dbg = 260;
                    // A won level shows the summary once and pauses, which keeps this block from
                    // running again.
                    if (levelWon)	{
                        PixelGame.getInstance().getCurrentScreen().showLevelSummary();
                        dbg = 270;
                        paused = true;
                    } else {
                        if (PixelGame.getInstance().getGameData().getSettings().great_labels == 1){
                            PixelGame.getInstance().getCurrentScreen().showComboPraise(praiseLevel);
                        }

                        dbg = 280;
                        praiseLevel = 0;
                    }
                }

                dbg = 290;
                // A shown hint whose swap no longer scores is dropped by forcing the countdown
                // below zero, so a fresh hint is computed on the next counting frame.
                if (hintColumn1 > -1 && countSwapMatches(hintColumn1, hintRow1, hintColumn2, hintRow2) == 0)
                {
                    dbg = 300;
                    hintTimer = -1.0f;
                }

                dbg = 310;
                // Sky meteors queued by flash and fire coatings go out together to the
                // highest-priority cells; SKY ignores the source point.
                if (pendingSkyMeteors > 0) {

                    dbg = 320;
                    activateCells(pendingSkyMeteors, -1.0f, -1.0f, MeteorType.SKY);
                    pendingSkyMeteors = 0;
                }

                dbg = 330;
                // The no-move shuffle runs only on a fully idle board: no jokers, replacements,
                // delivery, win, pause, slingshot pulls, locks, moving or busy jewels, or busy
                // listeners.
                if(firingJokers == 0 && ! jokerMeteorsFlying && ! replacingTiles && !keyDelivered && !levelWon && !paused && slingshotPulls == 0 && lockCount == 0) {

                    dbg = 340;
                    if(jewelsInMove.size() == 0 && countBusyJewels() == 0) {

                        dbg = 350;
                        // oneHit stops counting at the first move found.
                        if (countMoves(false, true) == 0 && !shuffling && activeAnims == 0)
                        {

                            dbg = 360;
                            if (!hasBusyTile())  {
                                dbg = 370;
                                // shuffleBoard reports whether it shuffled. Only then is the
                                // shuffle shown, shuffling set and the move timer restarted.
                                if ( shuffleBoard(Mode.CLASSIC, false, 0.7f)) {

                                    dbg = 380;
                                    PixelGame.getInstance().getCurrentScreen().showNoMoreMoves();

                                    dbg = 390;
                                    shuffling = true;
                                    restartMoveTimer();

                                    dbg = 400;
                                    // Listeners are told to deactivate while the board is
                                    // reshuffled.
                                    refreshTiles();

                                    dbg = 410;
                                }
                            }
                        }
                    }
                }

                actStarted = true;
            }

            // Counts frames since the first update pass; getReadiness reports this count.
            if (actStarted) ++tickCount;
            dbg = 420;
            // triggerTimer is a countdown. activateTile reloads it from triggerDelay or
            // indicatorTriggerDelay, so a random trigger tile fires each time it runs out while not
            // shuffling.
            triggerTimer -= delta;
            if (triggerTimer < 0 && !shuffling) activateRandomTile();

            dbg = 430;
            // The hint countdown pauses while jokers, replacements or shuffles run, after a win,
            // and while a tutorial is shown.
            if(firingJokers == 0 && !jokerMeteorsFlying && !replacingTiles && !shuffling && !levelWon && tutorial == null){

                dbg = 440;
                hintTimer -= delta;
                if (hintTimer < 0) {

                    dbg = 450;
                    // Float.MAX_VALUE stops the countdown until a touch or a swap restarts it.
                    hintTimer = Float.MAX_VALUE;
                    clearHint();

                    dbg = 460;
                    // Shows the best-scoring swap as a hint, if there is one.
                    countMoves(true, false);
                }
            }

            dbg = 480;
            // arrowHintsShown latches, so the arrow hints show once and only on stage 1.
            if( chestAndKeyOnBoard && PixelGame.getInstance().getLevelLoader().getWorldNumber() == 1 && !arrowHintsShown && jewelsInMove.size() == 0 && keyLanded ) {

                dbg = 490;
                showArrowHints();

                dbg = 500;
                arrowHintsShown = true;
            }

            // While jewels are in move, the hint delay is held at its configured value, so it only
            // starts counting once they have all landed.
            if(jewelsInMove.size() > 0) { hintTimer = PixelGame.getInstance().getGameData().getSettings().time_before_show_moves; }

            dbg = 510;
            if(PixelGame.getInstance().isAutoPlay()) {

                dbg = 520;
                if( jewelsInMove.size() == 0 && ! keyDelivered && ! levelWon && ! jokerMeteorsFlying && activeAnims == 0) {
                    // The autoplay countdown advances only while no jewels are in move and no
                    // animations are active.
                    autoPlayTimer -= delta;
                    dbg = 530;
                    if (autoPlayTimer <= 0) {

                        dbg = 540;
                        autoPlayMove();
                    }
                }
            }
        }
        catch (NullPointerException e) {
            // Any NullPointerException in the frame is reported with dbg, and the game moves to a
            // new LevelScreen.
            PixelGame.getInstance().reportException("BoardGroup act() NullPointerException. dbg: "+ dbg, Arrays.toString(e.getStackTrace()));
            PixelGame.getInstance().getCurrentScreen().transitionTo(new LevelScreen(false));
        }

	}


	/**
	 * Shows the arrow for one swap, centred between the two cells and rotated 90 degrees when they
	 * share a column. It records the cells so act can check that the move still scores.
	 */
	private void showHint(int column1, int row1, int column2, int row2) {
		clearHint();
		hintActor = new ArrowHint();

		if (row1 != row2) hintActor.setRotation(90.0f);
		float x1 = cells[column1][row1].getX();
		float y1 = cells[column1][row1].getY();
		float x2 = cells[column2][row2].getX();
		float y2 = cells[column2][row2].getY();

		hintActor.setPosition(x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2, Align.center);
		addActor(hintActor);

		hintColumn1 = column1;
		hintRow1 = row1;
		hintColumn2 = column2;
		hintRow2 = row2;
		// Starts fully transparent and fades in over 0.25 s.
		hintActor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		hintActor.addAction(Actions.sequence(Actions.fadeIn(0.25f)));
	}

	private void clearHint() {

		if (hintActor != null) {

			// A final copy is needed because hintActor is set to null at once while the fade-out
			// still runs, and a new hint may take the field before the old arrow is removed.
			final ArrowHint arrow = hintActor;
			hintActor.addAction(Actions.sequence(Actions.fadeOut(0.25f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							arrow.remove();
						}
					})));

			hintActor = null;
		}

		// The hint cells are reset even when no arrow was shown.
		hintColumn1 = -1;
		hintRow1 = -1;
		hintColumn2 = -1;
		hintRow2 = -1;
	}

	/**
	 * Picks at random one objective cell that has a movable straight neighbour and activates it.
	 * The first scan counts the candidates; the second finds the r-th.
	 */
	protected void activateRandomTile() {
		int active = 0;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (cells[x][y].isObjective() && hasMovableNeighbor(x, y))
					active++;
			}
		}

		// With 4 candidates and a random value of 0.6, r is 2, so the third candidate fires. With
		// no candidates nothing fires and triggerTimer is not reloaded, so a new pick is tried on
		// the next frame.
		int r = (int)Math.floor(active * Math.random());
		for(int x = 0; x < columns; x++){
			for(int y = 0; y < rows; y++){
				if(cells[x][y].isObjective() && hasMovableNeighbor(x, y)){
					if(r == 0) activateTile(x, y);
					// r keeps falling after the hit, so only one cell ever sees zero.
					--r;
				}
			}
		}
	}

    /**
     * Fires onActivate on every listener at the cell: an InputListener overlay, an InputListener
     * jewel, and a listener attached to the jewel. Each one reloads triggerTimer.
     */
    public void activateTile(int x, int y) {
		MapItem t = cells[x][y];
		if (t.getOverlay() != null && t.getOverlay() instanceof InputListener){
			swapOrder(t.getOverlay());
			((InputListener)t.getOverlay()).onActivate();
			triggerTimer = triggerDelay;
		}
		if (t.getJewel() != null && t.getJewel() instanceof InputListener){
			swapOrder(t.getJewel());
			((InputListener)t.getJewel()).onActivate();
			triggerTimer = triggerDelay;
		}
		if (t.getJewel() != null && t.getJewel().getInputListener() != null) {
			swapOrder(t.getJewel());
			t.getJewel().getInputListener().onActivate();
			// The indicator branch runs last, so its reload value from indicatorTriggerDelay wins over
			// triggerDelay when both apply.
			triggerTimer = indicatorTriggerDelay;
		}
	}

	/**
	 * Calls onDeactivate on the same three kinds of listener in every cell.
	 */
	public void refreshTiles() {
		for(int x = 0; x < columns; ++x)
			for(int y = 0; y < rows; ++y)
			{
				// The item check lets this run before build has filled cells.
				if (cells != null) {
					MapItem t = cells[x][y];
					if (t != null) {
						if (t.getOverlay() != null && t.getOverlay() instanceof InputListener)
							((InputListener)t.getOverlay()).onDeactivate();
						if (t.getJewel() != null && t.getJewel() instanceof InputListener)
							((InputListener)t.getJewel()).onDeactivate();
						if (t.getJewel() != null && t.getJewel().getInputListener() != null)
							t.getJewel().getInputListener().onDeactivate();
					}
				}
			}
	}

	/**
	 * True when any listener in any cell reports busy; act waits for false before a no-move
	 * shuffle.
	 */
	public boolean hasBusyTile() {
		for(int x = 0; x < columns; ++x)
		for(int y = 0; y < rows; ++y)
		{
			MapItem t = cells[x][y];

			if (t.getOverlay() instanceof InputListener)
			if (((InputListener)t.getOverlay()).isBusy())
			return true;
			if (t.getJewel() instanceof InputListener)
			if (((InputListener)t.getJewel()).isBusy())
			return true;
			if (t.getJewel() != null && t.getJewel().getInputListener() instanceof InputListener)
			if (t.getJewel().getInputListener().isBusy())
			return true;
		}

		return false;
	}


    /**
     * Copies the overlay into one straight neighbour that holds an uncoated colour jewel. The copy
     * starts where the original is, and onMove carries it to its new cell.
     */
    public void relocateOverlay(Cell overlay) {

		try{
			for(int x = 0; x < columns; ++x)
			for(int y = 0; y < rows; ++y)
			{

				if(cells[x][y] == null) PixelGame.getInstance().reportError("onPreCloningAnimationFinished(Overlay overlay): Null map item at "+ x +", "+ y);

				if(cells[x][y].getOverlay() == overlay) {

					// With maxTries 4, each straight direction is tried once, starting from a
					// random one.
					ReusablePoint rp = findNearbyCell(x, y, 4, new CellPredicate() {
						@Override
						public boolean test(int column, int row) {
							MapItem cell = cells[column][row];

							if(cell.isUncoatedColorJewel()) return true;
							else return false;
						}
					});

					if(rp != null){

						// The copy is rebuilt from the original's code, with the same z-order and
						// zoom, and is drawn just after the original.
						Cell overlay2 = Cell.fromCode(overlay.getCode());
						MapItem cell2 = cells[rp.getX()][rp.getY()];

						cell2.setOverlay(overlay2);
						overlay2.setZOrder(overlay.getZOrder());
						overlay2.setZoom(zoom);
						addActorAfter(overlay, overlay2);
						overlay2.setPosition(overlay.getX(), overlay.getY(), Align.center);
						((InputListener)overlay2).onMove(cell2.getX(), cell2.getY());

						// A jewel already in the target cell is removed after a delay.
						final Tile tmpJewel = cell2.getJewel();
						// The displaced jewel leaves the cell at once, and its actor is removed 2
						// s later.
						if (tmpJewel != null) {
							cell2.setJewel(null, 15);
							tmpJewel.addAction(Actions.sequence(Actions.delay(2.0f),
																	Actions.run(new Runnable() {
																		@Override
																		public void run() {
																			removeActor(tmpJewel);
																		}
																	})));
						}

					}
				}
			}
		}
		catch (NullPointerException e) {
			// A failure is reported and the board carries on.
			PixelGame.getInstance().reportException("BoardGroup onPreCloningAnimationFinished(Overlay overlay) NullPointerException.", Arrays.toString(e.getStackTrace()));
		}
	}

    /**
     * Copies the stone into one straight neighbour that holds an uncoated colour jewel. The copy
     * starts at the stone's position, and onMove carries it to the new cell.
     */
    public void relocateStone(Tile stone) {

		int dbg = 10;
		try{
			for(int x = 0; x < columns; ++x)
			{
				for(int y = 0; y < rows; ++y)
				{
					dbg = 20;
					if(cells[x][y] == null) PixelGame.getInstance().reportError("onPreCloningAnimationFinished(BaseJewel stone): Null map item at "+ x +", "+ y);

					dbg = 25;
					if(cells[x][y].getJewel() == stone){

						dbg = 30;
						ReusablePoint rp = findNearbyCell(x, y, 4, new CellPredicate() {
							@Override
							public boolean test(int column, int row) {
								MapItem cell = cells[column][row];
								if(cell.isUncoatedColorJewel()) return true;
								else return false;
							}
						});

						dbg = 40;
						if(rp != null){

							dbg = 50;
							// The copy is built from the stone's type code and put in the cell
							// before its actor is added after the original.
							Tile stone2 = Tile.createTile(stone.getTypeCode());

							dbg = 60;
							stone2.setColumn(rp.getX());
							stone2.setRow(rp.getY());

							dbg = 70;
							MapItem cell2 = cells[rp.getX()][rp.getY()];

							dbg = 80;
							final Tile tmpJewel = cell2.getJewel();

							dbg = 90;
							cell2.setJewel(null, 10);

							dbg = 100;
							cell2.setJewel(stone2, 11);

							dbg = 110;
							stone2.setZOrder(stone.getZOrder());

							dbg = 120;
							stone2.setSize(zoom);

							dbg = 130;
							addActorAfter(stone, stone2);

							dbg = 140;
							stone2.setPosition(stone.getX(), stone.getY(), Align.center);

							dbg = 150;
							((InputListener)stone2).onMove(cell2.getX(), cell2.getY());

							dbg = 160;
							// The displaced jewel waits 0.3 s, shrinks away over 0.5 s, and is
							// then removed.
							if (tmpJewel != null) {

								dbg = 170;
								tmpJewel.addAction(Actions.sequence(Actions.delay(0.3f),
																		Actions.scaleTo(0f, 0f, 0.5f),
																		Actions.run(new Runnable() {
																			@Override
																			public void run() {
																				removeActor(tmpJewel);
																			}
																		})));

								dbg = 180;
							}
						}
					}
				}
			}
		}
		catch (NullPointerException e)
        {
			PixelGame.getInstance().reportException("BoardGroup onPreCloningAnimationFinished(BaseJewel stone) NullPointerException. dbg: "+ dbg, Arrays.toString(e.getStackTrace()));
		}
	}

    /**
     * Applies one thermometer shot near parentJewel. Stone and joker shots replace a jewel with a
     * new tile, wall shots replace it with an overlay, and types with an overlay name add an
     * indicator coating. Each search tries up to eight neighbours.
     */
    public void applyShot(Tile parentJewel, final ThermometerIndicator.ThermometerType shotType) {

		try {
			int x = parentJewel.getColumn();
			int y = parentJewel.getRow();

            Tile hitTile = null;

			// Stones
			if(shotType == ThermometerIndicator.ThermometerType.STONE || shotType == ThermometerIndicator.ThermometerType.STONE2 || shotType == ThermometerIndicator.ThermometerType.JOKER){

				// With maxTries 8, a random straight start of 2 gives the order 2, 3, then the
				// diagonals 4 to 7, then 0 and 1.
				ReusablePoint rp = findNearbyCell(x, y, 8, new CellPredicate() {
					@Override
					public boolean test(int column, int row) {
						MapItem cell = cells[column][row];
						if(cell.isUncoatedColorJewel() && !cell.hasEffect(shotType)) return true;
						else return false;
					}
				});

				if (rp != null) {

					// JOKER gives K0, STONE gives S1, and STONE2 gives S2.
					String sType = shotType == ThermometerIndicator.ThermometerType.JOKER ? "K"+ 0 : "S"+ (shotType == ThermometerIndicator.ThermometerType.STONE ? "1" : "2");
					Tile shot = Tile.createTile(sType);

					shot.setColumn(rp.getX());
					shot.setRow(rp.getY());

					MapItem mi = cells[rp.getX()][rp.getY()];

                    // The replaced jewel is kept so it can be shrunk away below.
                    hitTile = mi.getJewel();

					mi.setJewel(null, 12);

					mi.setJewel(shot, 13);

					shot.setZOrder(30);

					shot.setSize(zoom);

					insertAtZIndex(shot, 30);

					// The shot starts 0.4 cells right of and below the parent, then bounces into
					// its cell.
					shot.setPosition(parentJewel.getX() + cellSize*0.4f, parentJewel.getY() + cellSize*-0.4f, Align.center);
					shot.animateBounceTo(mi.getX(),mi.getY());

					PixelGame.getInstance().getSounds().thermometerShootSound.play();
				}
			}

			// Walls
			if(shotType == ThermometerIndicator.ThermometerType.WALL || shotType == ThermometerIndicator.ThermometerType.WALL2 ){

				ReusablePoint rp = findNearbyCell(x, y, 8, new CellPredicate() {
					@Override
					public boolean test(int column, int row) {
						MapItem mi = cells[column][row];
						if(mi.isEmptyOrBasic() && !mi.hasEffect(shotType)) return true;
						else return false;
					}
				});

				if (rp != null) {

					String sType = "W"+ (shotType == ThermometerIndicator.ThermometerType.WALL ? "1" : "2");
					Cell overlay = Cell.fromCode(sType);

					MapItem mi = cells[rp.getX()][rp.getY()];

                    hitTile = mi.getJewel();

					mi.setJewel(null, 14);

					// The wall overlay takes the cell and the jewel leaves it.
					mi.setOverlay(overlay);

					overlay.setZoom(zoom);

					insertAtZIndex(overlay, 40);

					overlay.setPosition(parentJewel.getX() + cellSize*0.4f, parentJewel.getY() + cellSize*-0.4f, Align.center);
					overlay.animateScale(mi.getX(),mi.getY());

					PixelGame.getInstance().getSounds().thermometerShootSound.play();
				}
			}

			String overlayName;
			// This branch is checked on its own, so one shot type may add both a tile or wall and
			// a coating.
			if((overlayName = ThermometerIndicator.ThermometerType.getOverlayName(shotType)) != null) {

				ReusablePoint rp = findNearbyCell(x, y, 8, new CellPredicate() {
					@Override
					public boolean test(int column, int row) {
						MapItem mi = cells[column][row];
						if(mi.isPlainJewel() && !mi.hasEffect(shotType)) return true;
						else return false;
					}
				});

				if (rp != null) {

					MapItem mi = cells[rp.getX()][rp.getY()];

					Tile target = mi.getJewel();

					com.dravetia.game.indicator.Tile ind = com.dravetia.game.indicator.Tile.create(overlayName, target);

					target.addCoating(ind);

					swapOrder(target);

					// The coating is placed in the target's local units (the distance divided by
					// zoom), so it appears at the parent's corner.
					ind.setPosition(
                        ((parentJewel.getX() - mi.getX()) / zoom) + cellSize * 0.4f,
                        ((parentJewel.getY() - mi.getY()) / zoom) + cellSize * -0.4f
                    );

					ind.shake(0f, 0f);

					PixelGame.getInstance().getSounds().thermometerShootSound.play();
				}
			}

			// A replaced jewel waits 0.7 s, shrinks over 0.5 s, and is then removed.
			if(hitTile != null) {

				final Tile j = hitTile;

				hitTile.addAction(Actions.sequence(Actions.delay(0.7f),
													Actions.scaleTo(0f, 0f, 0.5f),
													Actions.run(new Runnable() {
														@Override
														public void run() {
															removeActor(j);
														}
													})));
			}
		}
        catch (NullPointerException e) {
			PixelGame.getInstance().reportException("BoardGroup onPreCloningAnimationFinished(BaseJewel parentJewel, final Thermometer.ShotType shotType) NullPointerException. ", Arrays.toString(e.getStackTrace()));
		}


	}

    /**
     * The jewel is activated on the next resolveBoard pass, not here.
     */
    public void finishJewel(Tile parentJewel) {
		parentJewel.setActivationDue(true);
		requestUpdate();
	}


	/**
	 * True if any straight neighbour on the grid reports isMovable.
	 */
	private boolean hasMovableNeighbor(int ax, int ay)
	{
		for(int dir=0; dir<4; dir++)
		{
			int x2 = -1;
			int y2 = -1;
			switch (dir) {
			case 0:
				x2 = ax-1;
				y2 = ay;
				break;
			case 1:
				x2 = ax+1;
				y2 = ay;
				break;
			case 2:
				x2 = ax;
				y2 = ay-1;
				break;
			case 3:
				x2 = ax;
				y2 = ay+1;
				break;
			}
			if(x2<0 || y2<0 || x2>=columns|| y2>=rows)
				continue;
			if(cells[x2][y2].isMovable())
				return true;
		}
		
		return false;
	}
	
	private ReusablePoint findNearbyCell(int x, int y, int maxTries, CellPredicate pred)
	{
		// start in a random one of the four straight directions
		int dir = (int)Math.floor(Math.random()*3.999f);
		for(int i=0; i<maxTries; i++)
		{
			int x2 = -1;
			int y2 = -1;
			switch (dir) {
			case 0:
				x2 = x-1;
				y2 = y;
				break;
			case 1:
				x2 = x+1;
				y2 = y;
				break;
			case 2:
				x2 = x;
				y2 = y-1;
				break;
			case 3:
				x2 = x;
				y2 = y+1;
				break;
			case 4:
				x2 = x+1;
				y2 = y+1;
				break;
			case 5:
				x2 = x+1;
				y2 = y-1;
				break;
			case 6:
				x2 = x-1;
				y2 = y+1;
				break;
			case 7:
				x2 = x-1;
				y2 = y-1;
				break;
			}
			// pred is called only for cells on the grid.
			if(x2>=0 && y2>=0 && x2<columns && y2<rows && pred.test(x2,y2))
				return new ReusablePoint(x2,y2);
			dir++;
			// dir wraps to 0 at maxTries, so with maxTries 4 and a start of 3 the order is 3, 0,
			// 1, 2.
			if(dir==maxTries)
				dir = 0;
		}
		return null;
	}

	// move key to chest

	private void moveKeyToChest() {
		// Finds the Key tile and the Chest overlay, and delivers the key when the cells between
		// them in the key's column are clear.
		if( !chestAndKeyOnBoard )
			return;
		boolean blocker = false;
		Train train = null;
		Key key = null;
		Chest chest = null;
		int x1 = -1;
		int y1 = -1;
		int x2 = -1;
		int y2 = -1;
		for(int i=0; i<columns; i++){
			for(int j=0; j<rows; j++){
				Tile jewel = cells[i][j].getJewel();
				if( jewel != null){
					if(jewel.getClass()==Key.class){
						x1 = jewel.getColumn();
						y1 = jewel.getRow();
						key = (Key)jewel;
						// A key riding a train remembers that train.
						if(cells[x1][y1].getOverlay() instanceof Train){
							train = (Train)cells[x1][y1].getOverlay();
						}
					}
				}
				
				Cell figure = cells[i][j].getOverlay();
				if( figure != null){
					if(figure.getClass()==Chest.class){
						chest = (Chest)figure;
						x2 = i;
						y2 = j;
					}
				}
			}
		}
		
		if( y2>-1 && y1>-1 ) {
			// A key on a train that isDone is not delivered.
			if( train==null || !train.isDone() ){
				// Checks each cell from just below the key down to the chest row, in the key's
				// column. A cell that is not free to move, or a teleport on its TOP side, blocks
				// the path.
				for(int i=y1-1; i>=y2; i--){
					if( !cells[x1][i].isFreeToMove() ){
						blocker = true;
						break;
					}else if( cells[x1][i].getOverlay() instanceof Teleport){
						if( ((Teleport)cells[x1][i].getOverlay()).getSide() == Teleport.Side.TOP ){
							blocker = true;
							break;
						}
					}
				}
				// A blocked path only stops a key above the chest row, and a key directly above
				// the chest is delivered anyway. A key at or below the chest row skips the check,
				// since the loop above does not run.
				if( y1 > y2 ) {
					if(x1==x2 && y1==y2+1){
					}else if( blocker ){
						return;
					}
				}
				animateKeyToChest( key, chest, x1, y1, x2, y2 );
			}
		}
	}
	
	/**
	 * Does nothing while paused. Otherwise the key leaves its cell and flies to the chest in 0.5
	 * s, and after 0.25 s the chest opens with the victory message. 0.5 s later levelWon is set,
	 * five chest meteors launch and the chest cell is stored.
	 */
	private void animateKeyToChest( final Key key, final Chest chest, final int x1, final int y1, 
			final int x2, final int y2 ) {
		if(paused)
			return;
		keyDelivered = true;
        this.cells[x1][y1].setJewel( null, 2 );
        key.addAction( Actions.sequence(
        		Actions.moveTo( this.cells[x2][y2].getX(), this.cells[x2][y2].getY(), 0.5f ),
        		Actions.run( new Runnable() { public void run() { 
        			removeActor( key ); } } )
            ));
        chest.addAction( Actions.sequence(
        		Actions.delay( 0.25f ),
        		Actions.run( new Runnable() { public void run() { 
        			chest.animateChest();
        			PixelGame.getInstance().getCurrentScreen().showVictory();
        		} } ),
        		Actions.delay( 0.5f ),
        		Actions.run( new Runnable() { public void run() {
        			levelWon = true;
                    launchChestMeteors( 5, x2, y2 ); 
        			chestColumn = x2;
        			chestRow = y2;
        	} } )
            ));
	}

	private void activateSwitches() {
		// cycle through all slingshots/switches
		for(int i=0; i<columns; i++)
			for(int j=0; j<rows; j++)
			{
				Block block = cells[i][j].getUnderlay();
				if(block!=null && block.getClass() == SlingshotCoating.class)
				{
					// cycle through bottom, left, right and top neighbors
					pullAdjacentJewels(i, j);
				}
			}
	}
	
	/**
	 * Pulls an uncoated Stone from each straight neighbour that no barrier separates into the
	 * slingshot at (x1, y1).
	 */
	private void pullAdjacentJewels(int x1, int y1) {
		for(int dir=0; dir<=4; dir++)
		{
			int x2=-1;
			int y2=-1;
			switch (dir)
			{
			case 0:
				x2 = x1;
				y2 = y1+1;
				break;
			case 1:
				x2 = x1-1;
				y2 = y1;
				break;
			case 2:
				x2 = x1+1;
				y2 = y1;
				break;
			case 3:
				x2 = x1;
				y2 = y1-1;
				break;
			}
			if(x2<0 || y2<0 || x2>=columns|| y2>=rows)
				continue;
			if(hasWallBetween(x1,y1,x2,y2))
				continue;
			Tile jewel2 = cells[x2][y2].getJewel();
			if(jewel2 instanceof Stone && jewel2.getCoatingCount()==0)
			{
				moveJewelToSwitch(x2, y2, x1, y1);
			}
		}
	}
	
	/**
	 * Charges the slingshot, removes the stone from every grid reference and counts the pull.
	 * After a 0.3 s flight the actor is removed, the slingshot launches the stone, and the count
	 * drops.
	 */
	private void moveJewelToSwitch(int x2, int y2, int x1, int y1) {
		final SlingshotCoating slingshot = (SlingshotCoating)cells[x1][y1].getUnderlay();
		slingshot.charge();
		final Tile tile = cells[x2][y2].getJewel();
		removeItem(tile);
		slingshotPulls++;
		tile.addAction(Actions.sequence(
        		Actions.moveTo( this.cells[x1][y1].getX(), this.cells[x1][y1].getY(), 0.3f ),
        		Actions.run( new Runnable() { public void run() {
        			// delete jewel
        			removeActor( tile );
        			// start slingshot animation
        			slingshot.launch(tile);
        			// update counter
        			slingshotPulls--;
    		}})
        	));
	}

	/**
	 * Exact class match, so only BlockerTile underlays keep the chest and key from appearing.
	 */
	private boolean hasBlockerTile() {
		for (int i = 0; i < columns; i++){
			for (int j = 0; j < rows; j++){
				Block block = cells[i][j].getUnderlay();
				if( block != null )
					if( block.getClass() == BlockerTile.class)
						return true;
			}
		}
		return false;
	}

	/**
	 * Clears everything but rails (Blocker) and trains. If the cell holds both a jewel and an
	 * incoming jewel, the incoming one is animated. It is also taken out of jewelsInMove so
	 * dropReadyJewels cannot land it.
	 */
	private void clearCell(int x, int y) {
		MapItem cell = cells[x][y];
		Tile jewel = null;
		if( cell.getUnderlay() != null){
			Block block = cell.getUnderlay();
			if( !(block instanceof Blocker) ) {
				removeActor(block);
				cell.setUnderlay(null);
			}
		}
		if( cell.getOverlay() != null){
			Cell figure = cell.getOverlay();
			if(!(figure instanceof Train)){
				removeActor(figure);
				cell.setOverlay(null);
			}
		}
		if( cell.getJewel() != null ){
			jewel = cell.getJewel();
			cell.setJewel(null,3);
		}
		if( cell.getJewelOnTheWay() != null ){
			jewel = cell.getJewelOnTheWay();
			cell.setJewelOnTheWay(null);
			jewelsInMove.remove(jewel);
		}
		if( jewel != null ){
			final Tile tile = jewel;
        	jewel.addAction( Actions.sequence( Actions.fadeOut(0.8f) ,
        			Actions.run( new Runnable(){
							public void run() {
								removeActor( tile );
							} } ) ));
		}
	}

	// init game

	private void spawnChest() {
		int x = PixelGame.getInstance().getLevelLoader().getChestColumn();
	    int y = PixelGame.getInstance().getLevelLoader().getChestRow();
		// x of -1 means the level loader holds no chest position. The cell is cleared first so the chest
		// does not sit on leftovers.
		if( x > -1 ) {
	        clearCell(x,y);
			MapItem spawnCell = cells[x][y];
			Chest chest = new Chest( "E" );
        	chest.setZoom( this.zoom );
        	addActorAt( getChildren().size + 1, chest );
        	spawnCell.setOverlay( chest );
        	chest.setPosition( spawnCell.getX(), spawnCell.getY(), Align.center );
        	chest.open();
        }
	}

	/**
	 * Replaces the cell at the loader's key position with a new Key, when the loader gives a
	 * position.
	 */
	private void spawnKey() {
		int x = PixelGame.getInstance().getLevelLoader().getKeyColumn();
	    int y = PixelGame.getInstance().getLevelLoader().getKeyRow();
		if( x > -1 ) {
	        clearCell(x,y);
			MapItem spawnCell = cells[x][y];
			final Key key = new Key( "Y" );
			key.setSize( this.zoom );
			addActor( key );
			spawnCell.setJewel( key, 16 );
			key.setPosition( spawnCell.getX(), spawnCell.getY(), Align.center );
	        // Column and row must be set because moveKeyToChest locates the key through them.
	        key.setColumn(x);
	        key.setRow(y);
	        key.flyIn();
	    }
	}

	private void showArrowHints() {
		Key key = findKey();
		if( key != null ){
			int x1 = key.getColumn();
			int y1 = key.getRow();
			// A key in column 0 or row 0 gets no arrows.
			if( x1 <= 0 || y1 <= 0 ) return;
			MapItem cell = cells[x1][y1];
			int x2 = PixelGame.getInstance().getLevelLoader().getChestColumn();
		    int y2 = PixelGame.getInstance().getLevelLoader().getChestRow();
			// x2 of -1 means the level loader holds no chest position: no chest to point at.
			if( x2 < 0 ) return;
			MapItem cell2 = cells[x2][y2];
			// Two arrows, the second 1.5 s after the first. Each fades in, moves to the chest over
			// 1 s, and fades out.
			for(int i=0; i<2; i++) {
                final TextureActor arrow = new TextureActor( "arrow_hint" );
                arrow.setColor( 1, 1, 1, 0.0f );
                arrow.setRotation( 270 );
                arrow.setScale( zoom * 3.0f );
                arrow.setPosition( cell.getX(), cell.getY(), Align.center );
                addActor(arrow);
                arrow.addAction( Actions.sequence( Actions.delay(i*1.5f),
                                       Actions.fadeIn(0.2f),
                                       Actions.moveToAligned( cell2.getX(), cell2.getY(), Align.center, 1.0f ),
                                       Actions.fadeOut(0.3f) ) );
            }

		}
	}

	/**
	 * Spawns both, plays the landing sound, and sends any pending game data through the platform.
	 */
	private void spawnChestAndKey() {
		spawnChest();
        spawnKey();
        PixelGame.getInstance().getSounds().chestLandingSound.play();
        if( PixelGame.getInstance().getGameData().hasPendingData() )
        	PixelGame.getInstance().getPlatform().sendData( PixelGame.getInstance().getGameData().getPendingData() );
	}

	/**
	 * Two passes move every train one rail step. The first pass only writes new positions into the
	 * movedTrains and movedTrainJewels scratch arrays, so a train moved ahead in scan order is not
	 * found again at its new cell in the same call. The second pass copies them back and nulls the
	 * scratch entries, so both arrays are empty for the next call.
	 */
	private void moveTrains() {
		if( movedTrains == null ){
		    movedTrains = new Cell[columns][rows];
		    movedTrainJewels = new Tile[columns][rows];
		}
		boolean isFirst = true;
		for (int i = 0; i < columns; i++){
	    	for (int j = 0; j < rows; j++){
	    		final Cell figure = cells[i][j].getOverlay();
	    		if(  figure != null ) {
	    			if( figure.getClass() == Train.class ) {
	    				Train train = (Train)figure;
	    				Block block = cells[i][j].getUnderlay();
	    				if( block==null || block.getClass()!=Blocker.class)
	    					new RuntimeException("Train is not on rails.");
	    				Blocker blocker = (Blocker)block;
	    				// The rail's direction gives the next cell.
	    				int x2 = blocker.getDirX() + i;
	    				int y2 = blocker.getDirY() + j;
	    				MapItem cell1 = cells[i][j];
	    				MapItem cell2 = cells[x2][y2];
	    				float turnFrom = ((Blocker)cell1.getUnderlay()).getTurn();
	    				float turnTo;
	    				Teleport.Side side = null;
	    				if( cell2.getOverlay()!=null && cell2.getOverlay().getClass()==Teleport.class) {
	    					// next cell holds a teleport: continue from the cell on its exit side
	    					turnTo = 0;
	    					Teleport teleport1 = (Teleport)cell2.getOverlay();
	    					int xt2 = teleport1.getPairColumn();
	    	    			int yt2 = teleport1.getPairRow();
	    					side = teleport1.getSide();
	    					MapItem cellB = cells[xt2][yt2];
	    					// The exit cell is one step from the paired teleport, chosen by the
	    					// entry teleport's side: TOP steps one row down, BOTTOM one row up,
	    					// RIGHT one column right, LEFT one column left.
	    					switch( side ) {
		    					case TOP: yt2 -= 1; break;
		    					case BOTTOM: yt2 += 1; break;
		    					case RIGHT: xt2 += 1; break;
		    					case LEFT: xt2 -= 1; break;
	    					}
	    					MapItem cell2b = cells[xt2][yt2];
		    				// The cell past the teleport's exit side supplies turnTo only when it
		    				// holds a Blocker; otherwise turnTo stays 0.
		    				if( cell2b.getUnderlay()!=null && cell2b.getUnderlay().getClass()==Blocker.class )
								turnTo = ((Blocker)cell2b.getUnderlay()).getTurn();
							// The train and its jewel animate through the start cell, the entry
							// teleport and the paired teleport to the exit cell.
							train.moveStep( cell2b.getX(), cell2b.getY(), turnFrom, turnTo, side, train,
									cell1.getX(), cell1.getY(), 
									cell2.getX(), cell2.getY(),
									cellB.getX(), cellB.getY() );
							
							// The moved train and jewel are recorded at the exit cell, and the
							// jewel's grid position follows it.
							movedTrains[xt2][yt2] = train;
							Tile jewel = cells[i][j].getJewel();
							if( jewel != null ) {
			            		jewel.addAction( Train.createStepAction( cell2b.getX(), cell2b.getY(), side, jewel,
		        						cell1.getX(), cell1.getY(), cell2.getX(), cell2.getY(), cellB.getX(), cellB.getY(), jewel ) );
			            		jewel.setColumn(xt2);
			            		jewel.setRow(yt2);
			            	}
							movedTrainJewels[xt2][yt2] = jewel;
							
	    				} else {
	    					// next cell is a plain rail
	    					turnTo = ((Blocker)cell2.getUnderlay()).getTurn();
							// On a plain rail the train steps to the next cell, which also
							// supplies turnTo.
							train.moveStep( cell2.getX(), cell2.getY(), turnFrom, turnTo, side, null, 0, 0, 0, 0, 0, 0 );
							movedTrains[x2][y2] = train;
							Tile jewel = cells[i][j].getJewel();
							if( jewel != null ) {
			            		jewel.addAction( Train.createStepAction( cell2.getX(), cell2.getY(), side, null, 0, 0, 0, 0, 0, 0, jewel ) );
			            		jewel.setColumn(x2);
			            		jewel.setRow(y2);
			            	}
							movedTrainJewels[x2][y2] = jewel;
	    				}
	    				
	    				if( isFirst ) {
	    					// play the train sound only once per move
	    					PixelGame.getInstance().getSounds().trainSound.play();
		        			isFirst = false;
	    				}
	    			}
	    		}
	    	}
		}
		// Every rail cell takes its overlay and jewel from the scratch arrays, so a rail cell that
		// no train moved into ends with neither.
		for (int i = 0; i < columns; i++){
	    	for (int j = 0; j < rows; j++){
	    		if( cells[i][j].getUnderlay() instanceof Blocker ){
	    			cells[i][j].setOverlay( movedTrains[i][j] );
	    			movedTrains[i][j] = null;
	    			cells[i][j].setJewel( null, 8 );
	    			cells[i][j].setJewel( movedTrainJewels[i][j], 9 );
	    			movedTrainJewels[i][j] = null;
	    		}
	    	}
		}
	}


	/**
	 * Counts jewels flagged activated that advanceCells has not yet resolved.
	 */
	private int countActivatedJewels() {
        int count = 0;
        for( int k=0; k<columns; k++ ){
        	for( int l=0; l<rows; l++ ) {
        		if( cells[k][l].getJewel()!=null){
        			if( cells[k][l].getJewel().isActivated()){
        				count++;
        			}
        		}
        	}
        }
        return count;
    }

	/**
	 * Counts jewels in any busy state, not only activated ones.
	 */
	private int countBusyJewels(){
        int busyCount = 0;
        for( int k=0; k<columns; k++ ){
        	for( int l=0; l<rows; l++ ) {
        		Tile jewel = cells[k][l].getJewel();
        		if( jewel!=null && (jewel.isActivated() 
        								|| jewel.hasArrived() || jewel.isMoving() || jewel.isExploding()
        								|| jewel.isReturning())){
        			busyCount++;
        		}
        	}
        }
        return busyCount;
	}
	
	
	/**
	 * True while a jewel riding a train is moving or exploding; trains wait for it.
	 */
	private boolean hasPendingTrainJewel() {
		for (int i = 0; i < columns; i++){
	    	for (int j = 0; j < rows; j++){
	    		if( cells[i][j].getOverlay() instanceof Train){
	    			Tile jewel = cells[i][j].getJewel();
	    			if( jewel!=null && (jewel.isMoving() || jewel.isExploding()) )
	    				return true;
	    		}
	    	}
		}
		return false;
	}
	
	
	/**
	 * True while a jewel whose top coating is a SpringIndicator is moving or exploding; the jump
	 * shuffle waits for it.
	 */
	private boolean hasMovingSpringJewel() {
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++){
				Tile jewel = cells[i][j].getJewel();
				if( jewel!=null ){
					if( jewel.peekCoating() instanceof SpringIndicator  
							&& (jewel.isMoving() || jewel.isExploding()))
						return true;
				}
			}
		return false;
	}

	
	/**
	 * Creates a new tile above the given column, stacked over any jewels already falling there,
	 * and adds it to jewelsInMove. It joins a cell only once it lands.
	 */
	public Tile spawnFallingJewel(int column) {
		float x = cells[column][rows-1].getX();
        float y = cells[column][rows-1].getY();
				
		// search highest reserved spot at given column
		for(Tile jewel2 : jewelsInMove){
			if(jewel2.getColumn()==column){
				y = Math.max(y,jewel2.getY(Align.center));
			}
		}
		
		// place the new jewel one gap above that spot
		y += cellSize;
		
		// For a top cell at y 800 and a falling jewel at 890, with cellSize 90 the new tile starts
		// at 980.
		boolean done = false;
			
		Tile jewel = null;
		
		// from the configured level on, use a bonus at some random probability
		if( PixelGame.getInstance().getLevelLoader().getLevelNumber() >= 
    			PixelGame.getInstance().getGameData().getSettings().bonus_random_from_level 
    			&& !(this instanceof BoardLevel) ) {
			// Bonuses fall only from the configured level on, never on a BoardLevel, and only
			// while the time bar has more than the configured time left. They use the same chained
			// draws as fillJewels, with the falling probabilities.
			if( PixelGame.getInstance().getCurrentScreen().getTimeBar().getTimeLeft() > 
	    			PixelGame.getInstance().getGameData().getSettings().allow_bonuses_if_time_is_above ){
				// create bonus
				if( Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_joker_prob_falling ){
					jewel = Tile.createTile("K0");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_time_prob_falling ){
                    jewel = Tile.createTile("J0");
                    jewel.addCoatingByCode("Z0");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_mul2_prob_falling ){
					jewel = Tile.createTile("J0");
		            jewel.addCoatingByCode("M2");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_mul3_prob_falling ){
	                jewel = Tile.createTile("J0");
	                jewel.addCoatingByCode("M3");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_flash_horiz_prob_falling ){
	                jewel = Tile.createTile("J0");
	                jewel.addCoatingByCode("Lh");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getSettings().bonus_flash_vert_prob_falling ){
	                jewel = Tile.createTile("J0");
	                jewel.addCoatingByCode("Lv");
                    done = true;
				}
			}
		}

		
		if(!done){
		
			// Normal jewel
			jewel = Tile.createTile("J0");
		}

		jewel.setSize(this.zoom);
		
		// Inserted at z-index 30, where the other tiles sit.
		insertAtZIndex(jewel, 30);
  
		// place jewel, does not add to cell until landed
		jewel.setPosition(x, y, Align.center);
		jewel.setColumn(column);
		jewel.setRow(-1); // -1 indicates that jewel does not belong to cell yet
		
		if(jewel==null)
			PixelGame.getInstance().reportError("Debug: Added null jewel to jewelsInMove 1");
		else
			jewelsInMove.add(jewel);
		
		return jewel;
	}

    /**
     * Only jewels with a real row (0 or more) that have stopped falling straight and diagonally are landed.
     * The iterator's remove keeps the loop valid while it shrinks the list, and the incoming
     * reservation is dropped once the jewel is in its cell.
     */
    private void dropReadyJewels() {
    	Iterator<Tile> iter = jewelsInMove.iterator();
    	while (iter.hasNext())
    	{
    		Tile jewel = iter.next();
	    	// finish fall if jewel has a row and is not falling straight or diagonally
		    if( !jewel.isFalling() && !jewel.isFallingDiagonally()
		    		&& jewel.getRow()>=0) {
				// The landing cell drops its reservation once the jewel is its own.
				cells[jewel.getColumn()][jewel.getRow()].setJewel( jewel, 1);
				cells[jewel.getColumn()][jewel.getRow()].setJewelOnTheWay(null);
				iter.remove();
		    	playLandingSound();
            }
    	}
    }

    /**
     * Limits how often landing sounds play. With more jewels still falling, the sound amount is
     * larger and the gap longer: 6 falling jewels give amount 2 and no further sound for 0.15 s.
     */
    private void playLandingSound() {
    	float currentTime = PixelGame.getInstance().getCurrentScreen().getElapsedTime();
    	if( currentTime >= nextLandingSoundTime) {
    		// Counted after the landed jewel has left the list.
    		int quantity = jewelsInMove.size();
    		float time = 0.1f;
    		int amount = 1;
    		if( quantity > 4) {
    			time = 0.15f;
    			amount = 2;
    		}
    		if( quantity > 10) {
    			time = 0.3f;
    			amount = 3;
    		}
    		PixelGame.getInstance().getSounds().playJewelLandedSound( amount );
            nextLandingSoundTime = currentTime + time;
    	}
    }
    
    
	/**
	 * Total specials created by findMatches.
	 */
	int specialCount;


	/**
	 * Marks the cell inactive first, so the scans in launchChestMeteors and launchJokerMeteors skip
	 * it while the meteor is in flight. sourceX/sourceY is where the meteor starts, and it flies to
	 * cell x,y. The cell is stored in the meteor (setCellX/setCellY) so the arrive callback can find it.
	 */
	private void launchMeteor(final int x, final int y, float delay, boolean shouldDamage, final float sourceX, final float sourceY, final MeteorType type) {
		cells[x][y].setInactive(true);
		final float cellX = cells[x][y].getX();
		final float cellY = cells[x][y].getY();
		// Stones get a 0.2 s pull-back before the flight, and every later step is shifted by
		// pullBackTime.
		float pullBackTime = (type == MeteorType.SLINGSHOT_STONE1 || type == MeteorType.SLINGSHOT_STONE2 || type == MeteorType.SLINGSHOT_STONE3 || type == MeteorType.SLINGSHOT_STONE_CLONEABLE  ? 0.2f : 0);
		final  Meteor meteor = new Meteor(type);
		meteor.setCellX(x);
		meteor.setCellY(y);
		float totalTime;
		// Non-sky meteors start at the source and are rotated to face their flight.
		if (type != MeteorType.SKY) {
			meteor.setPosition(sourceX, sourceY);
			float vx = cellX - sourceX;
			float vy = cellY - sourceY;
			// atan2 in degrees gives -180 to 180. The rotation is set before negatives are shifted
			// by 360, so a straight-down flight (vx 0, vy -100) gets rotation 0 and rot 270 for
			// the clip checks.
			float rot =  (float)(Math.atan2(vy, vx) * 180 / Math.PI);
			meteor.setRotation(90 + rot);
			if (rot < 0) {
				rot += 360;
			}
			// Chest meteor tails are clipped to a wide band starting at the source height. The
			// band reaches left of the source for rot above 135, right of it for rot below 45, and
			// both ways in between.
			if(type == MeteorType.CHEST) {
				if(rot > 135) {
					meteor.getTail().setClipArea(new Rectangle(getX () + sourceX - Gdx.graphics.getWidth()* 2 + cellSize * 0.5f, getY() + sourceY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight()));
				} else if(rot < 45) {
					meteor.getTail().setClipArea(new Rectangle(getX () + sourceX - cellSize * 0.5f, getY() + sourceY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight()));					
				} else {
					meteor.getTail().setClipArea(new Rectangle(getX () + sourceX - Gdx.graphics.getWidth(), getY() + sourceY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight()));
				}
			}
			// Joker meteor tails get one clip region for each 90-degree sector of rot, each
			// anchored at the source.
			if(type == MeteorType.JOKER) {
				if((rot >= 315 || rot < 45)) {
					meteor.getTail().setClipArea(new Rectangle(getX () + sourceX, getY() + sourceY - Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight()* 2));
				} else if(rot >= 45 && rot < 135 )  {
					meteor.getTail().setClipArea(new Rectangle(getX() - Gdx.graphics.getWidth() + sourceX, getY() + sourceY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight()));					
				} else if(rot >= 135 && rot < 225)  {
					meteor.getTail().setClipArea(new Rectangle(getX() + sourceX - Gdx.graphics.getWidth(), getY() + sourceY - Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight()* 2));					
				} else {
					meteor.getTail().setClipArea(new Rectangle(getX() - Gdx.graphics.getWidth() + sourceX, getY() + sourceY - Gdx.graphics.getHeight(), Gdx.graphics.getWidth()* 2, Gdx.graphics.getHeight() ));										
				}
			}

			// Flight time grows with distance: 0.4 s per areaHeight, so a distance of 5 areaHeight takes 2.0
			// s.
			totalTime = (float)Math.sqrt(vx * vx + vy * vy) / areaHeight * 0.4f;
			// The meteor starts at a tenth of zoom and grows to full size over the first half of
			// its flight.
			meteor.setScale(zoom * 0.1f);
			meteor.addAction(Actions.sequence(Actions.delay(delay),
					Actions.scaleTo(zoom, zoom, totalTime / 2)));
		} else {
			// Sky meteors fall diagonally from outside the board
			if (x > 3) {
				// Columns 4 to 6 start one area width left of the cell, and columns 0 to 3 one
				// area width right, both one area height above. Every sky flight takes 0.7 s.
				meteor.setPosition(cellX - areaWidth, cellY + areaHeight);
				meteor.setRotation(45);
			} else {
				meteor.setPosition(cellX + areaWidth, cellY + areaHeight);
				meteor.setRotation(-45);
			}
			meteor.setScale(zoom);
			totalTime = 0.7f;
		}
		// Meteors are drawn at z-index 59. fireJoker lifts a joker to 60.
		meteor.setZOrder(59);
		insertAtZIndex (meteor, 59);

		final DelayAction startDelay = Actions.delay(delay);
		MoveToAction down = Actions.moveTo(cellX, cellY, totalTime);
		// Impact sound by type. Stones always play it; other types only when shouldDamage is set.
		RunnableAction hit = Actions.run(new Runnable() {
			public void run() {
				
				switch(type) {
				case SLINGSHOT_STONE1:
				case SLINGSHOT_STONE2:					
				case SLINGSHOT_STONE3:					
				case SLINGSHOT_STONE_CLONEABLE:					
					
					PixelGame.getInstance().getSounds().stoneSound.play();
					break;
				case JOKER:		
					PixelGame.getInstance().getSounds().jokerSound.play();
					break;
				default:
					PixelGame.getInstance().getSounds().meteorSound.play();
					break;
				}
			}
		});
		// On arrival the cell becomes active again and is marked, so the next resolveBoard
		// activates it. The meteor leaves after 0.5 s and an update is requested.
		RunnableAction arrive = Actions.run(new Runnable() {
			public void run() {
				MapItem cell = cells[meteor.getCellX()][meteor.getCellY()];
				cell.setInactive(false);
				cell.setMarked(true);
				activeAnims--;
				removeAfterDelay(meteor);
				requestUpdate();
			}

		});
		// Hidden until its start delay ends, so it does not sit at the source meanwhile.
		meteor.setVisible(false);
		RunnableAction reveal = Actions.run(new Runnable() {
			public void run() {
				meteor.setVisible(true);
			}
		});
		if (type == MeteorType.SLINGSHOT_STONE1 || type == MeteorType.SLINGSHOT_STONE2 || type == MeteorType.SLINGSHOT_STONE3 || type == MeteorType.SLINGSHOT_STONE_CLONEABLE) {
			// Stones pull back a little before flying to the cell
			MoveToAction pullBack = Actions.moveTo((sourceX-(cellX-sourceX)*0.2f), (sourceY-(cellY-sourceY)*0.2f), pullBackTime, Interpolation.pow5Out);
			meteor.addAction(Actions.sequence(startDelay, reveal, hit, pullBack, down, arrive));
		} else {
			if (shouldDamage) {
				meteor.addAction(Actions.sequence(startDelay, reveal, hit, down, arrive));
			} else {
				meteor.addAction(Actions.sequence(startDelay, reveal, down, arrive));
			}
		}
		// The tail stretches to ten times its length during the flight, then shrinks to 0.2 over
		// 0.4 s.
		if (meteor.getTail() != null) {
			meteor.getTail().addAction(
					Actions.sequence(Actions.delay(delay),
						Actions.scaleTo(1, 10, totalTime + pullBackTime),
						Actions.scaleTo(1, 0.2f, 0.4f)
					)
				);
		}
		// delay + totalTime + pullBackTime is the arrival time. The shadow and the meteor fade are
		// timed from that moment.
		meteor.getStone().addAction(
			Actions.sequence(Actions.delay(delay + totalTime + pullBackTime + 0.10f), Actions.fadeOut(0.2f))
		);
		
		meteor.getStone().addAction(
			Actions.sequence(Actions.delay(delay + totalTime + pullBackTime), Actions.scaleTo(2, 2, 0.2f))
		);
		meteor.addAction(
			Actions.sequence(Actions.delay(delay + 0.2f + totalTime + pullBackTime),
					Actions.fadeOut(0.2f)
			)
		);
		// Counted at launch; the arrival callback takes it off again.
		activeAnims++;
	}
	/**
	 * Launches requiredActive meteors, each at a random cell among those with the highest
	 * priority, 0.1 s apart.
	 */
	public void activateCells(int requiredActive, final float sourceX, final float sourceY, MeteorType type) {
		
		// Sky meteors are dropped while keyDelivered or levelWon is set. Other types still launch.
		if(keyDelivered || levelWon) {
			if(type == MeteorType.SKY)
				return;
		}

		// Once the chest and key are on the board, priority bonuses steer meteors toward the key's
		// path.
		if (chestAndKeyOnBoard) {
			for (int i = 0; i < columns; i++) {
				for (int j = 0; j < rows; j++) {
					cells[i][j].setPriorityBonus(0);
				}
			}
			Key key = findKey();
			
			int goalRow = PixelGame.getInstance().getLevelLoader().getChestRow();
			int goalColumn = PixelGame.getInstance().getLevelLoader().getChestColumn();
			// A goalColumn of -1 means the level loader holds no chest position: no goal cell to prefer or
			// avoid.
			if(key != null && goalColumn > -1) {
				// Prefer the cells between the key and its target
				int x = key.getColumn();
				boolean available = true;
				// Cells from just below the key down to the chest row, in the key's column, get
				// +1000, or +900 when their jewel is already activated. Teleports and the chest
				// cell are skipped.
				for (int y = key.getRow() - 1; y >= goalRow; y--) {
					if(x == goalColumn && y == goalRow)
						continue;
					if(cells[x][y].getOverlay() instanceof Teleport) 
						continue;
					boolean active;
					if(cells[x][y].getJewel() == null || !cells[x][y].getJewel().isActivated())
						active = false;
					else
						active = true;
					cells[x][y].setPriorityBonus((active ? -100 : 0) + 1000);
					if(active == false)
						available = false;
				}
				// Only when every path cell is already activated do two more cells get bonuses:
				// the cell at the chest row in the key's column gets 1100 when it is not the
				// chest's, and the cell above the chest gets 1200.
				if(available) {
					if(x != goalColumn) {
						cells[x][goalRow].setPriorityBonus(1100);
					}
					if(goalRow + 1 < rows) {
						cells[goalColumn][goalRow + 1].setPriorityBonus(1200);						
					}
				}
				
			}
			// The chest cell gets -10000, so it is not picked while any cell ranks higher.
			if(goalColumn > -1) cells[goalColumn][goalRow].setPriorityBonus(-10000); 
		}
		float delay = 0;
		while (requiredActive > 0) {
			requiredActive--;
			int bestCount = 0;
			// Starting at -1 means cells with a priority below that are never counted or picked.
			int bestPriority = -1;
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					int priority = cells[x][y].getPriority();
					
					if (priority > bestPriority) {
						bestPriority = priority;
						bestCount = 1;
					} else if (priority == bestPriority) {
						bestCount++;
					}
				}
			}
			// Pick one of the cells with the highest priority at random
			int pick = (int) Math.floor(bestCount * Math.random());
			// With three cells tied at the top, a random value of 0.5 gives pick 1, so the second
			// of them is hit.
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					if (cells[x][y].getPriority() == bestPriority) {
						if (pick == 0) {
							launchMeteor(x, y, delay, true, sourceX, sourceY, type);
							delay += 0.1f;
						}
						pick--;
					}
				}
			}
		}
	}
	
	private void launchChestMeteors(int meteorCount, int x, int y) {
		// Each chest meteor spends one of chestMeteorBudget, and nothing launches once it is
		// used up.
		if(chestMeteorBudget <= 0) {
			return;
		}
		float delay = 0;
		// Meteors start at the chest cell.
		float sourceX = cells[x][y].getX();
		float sourceY = cells[x][y].getY();
		// Coated jewels are opened first, and each one also counts against meteorCount. If there
		// are more of them than requested, meteorCount goes negative and the random pass is
		// skipped.
		for (int targetX = 0; targetX < columns; targetX++) {
			for (int targetY = 0; targetY < rows; targetY++) {
				if(cells[targetX][targetY].getJewel() != null && cells[targetX][targetY].getJewel().hasSpecialCoating() && !cells[targetX][targetY].isInactive() && chestMeteorBudget > 0) {
					launchMeteor(targetX, targetY, delay, true, sourceX, sourceY, MeteorType.CHEST);
					// Chest meteors are 0.5 s apart.
					delay += 0.5f;
					meteorCount--;
					chestMeteorBudget--;
				}
				
			}
		}
		while(meteorCount > 0 && chestMeteorBudget > 0){
			meteorCount--;		

			int available = 0;		
			for (int targetX = 0; targetX < columns; targetX++) {
				for (int targetY = 0; targetY < rows; targetY++) {
					// The random pass picks among cells with a jewel that are not inactive; cells
					// already targeted stay inactive until their meteor lands. With meteorCount 5
					// and 2 coated jewels, 3 random meteors follow. The per-pass call with 0 only
					// hits coated jewels.
					if(cells[targetX][targetY].getJewel() != null && !cells[targetX][targetY].isInactive()) {
						available++;
					}
				}
			}
			int pick = (int) Math.floor(available * Math.random());

			for (int targetX = 0; targetX < columns; targetX++) {
				for (int targetY = 0; targetY < rows; targetY++) {
					if(cells[targetX][targetY].getJewel() != null && !cells[targetX][targetY].isInactive()) {
						if (pick == 0) {
							launchMeteor(targetX, targetY, delay, true, sourceX, sourceY, MeteorType.CHEST);
							delay += 0.5f;
							chestMeteorBudget--;
						}
						pick--;
					}
				}
			}
		}

	}
	
	private Key findKey() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				Tile tile = cells[x][y].getJewel();
				// Exact class match, so subclasses of Key are ignored. Board cells are searched
				// before the jewelsInMove list.
				if (tile != null && tile.getClass() == Key.class) {
					return (Key) tile;
				}
			}
		}
		for (Tile tile : jewelsInMove) {
			if (tile.getClass() == Key.class) {
				return (Key) tile;
			}
		}
		return null;
	}

	/**
	 * Fires a meteor from the joker at every active ColorJewel of the colour, 0.1 s apart. It
	 * searches in growing squares, so nearer jewels go first.
	 */
	private float launchJokerMeteors(Joker joker, int color) {
		int column = joker.getColumn();
		int row = joker.getRow();
		float delay = 0;
		// Search in growing squares around the joker for jewels of its color
		for (int radius = 1; radius <= Math.max(rows, columns); radius++) {
			for (int x = column - radius; x <= column + radius; x++) {
				for (int y = row - radius; y <= row + radius; y++) {
					// Inner rings are scanned again at each radius, but launchMeteor makes a cell
					// inactive at once, so no cell is hit twice.
					if (x >= 0 && y >= 0 && x < columns && y < rows) {
						Tile tile = cells[x][y].getJewel();
						if (tile != null && tile instanceof ColorJewel && !cells[x][y].isInactive()
								&& ((ColorJewel) tile).getColorId() == color) {
							launchMeteor(x, y, delay, true, joker.getX(), joker.getY(), MeteorType.JOKER);
							delay += 0.1;
						}
					}
				}
			}
		}
		// act clears this once activeAnims is back to zero.
		jokerMeteorsFlying = true;
		return delay;
	}
	
	/**
	 * Fires a joker once. It leaves its cell, grows and launches its meteors, then waits for them
	 * to spread. After that it explodes its coatings, marks its underlay, hits its neighbours and
	 * passes its barriers.
	 */
	public void fireJoker(final Joker bonus, final int color, final int x, final int y) {
		if (bonus.isFired()) {
			return;
		}
		bonus.setFired(true);	
		// Counts until its meteors are launched, which holds off gravity and hints.
		firingJokers++;

		cells[x][y].setJewel(null, 32);
		removeActor(bonus);

		bonus.setZOrder(60);
		insertAtZIndex (bonus, 60);

		// The wait is countColor at the time of this call times 0.1 s, matching the meteor
		// spacing: 6 jewels of the colour give 0.6 s.
		bonus.addAction(Actions.sequence(Actions.scaleTo(zoom * 2, zoom * 2, 0.2f), 
					Actions.run(new Runnable() {
						public void run() {

							launchJokerMeteors(bonus, color);
							firingJokers--;
						}
					}),
					Actions.delay(countColor(color) * 0.1f),
					Actions.run(new Runnable() {
						public void run() {
							bonus.explodeCoatings();


							if (cells[x][y].getUnderlay() != null) {
								cells[x][y].getUnderlay().setMarked(true);
							}

							activateNeighbors(x, y);
							passBarriers(x, y);
							requestUpdate();

						}
					})
				));
		
		bonus.trigger();
	}

	/**
	 * Marks every ColorJewel in a run of three or more ready jewels of one colour in one direction
	 * (0 is right, 1 is up) and scores each run. It also fires jokers whose swap has landed.
	 */
	private boolean[][] findMatches(int direction) {
		boolean matched[][] = new boolean[columns][rows];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				matched[x][y] = false;
			}
		}
		ArrayList<Tile> previous = null;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				Tile tile = cells[x][y].getJewel();
				// A tile whose swap partner has not yet arrived is left for a later pass.
				if (tile != null && tile.isReadyForAction()
						&& (!tile.hasArrived() || tile.getTarget() == null || tile.getTarget().hasArrived())) {
					// A joker swapped with a jewel takes that jewel's color
					if (tile instanceof Joker && tile.hasArrived()) {
						// A joker that arrived from a swap with a ColorJewel activates the partner
						// and fires with the partner's colour.
						Joker joker = (Joker) tile;
						Tile partner = tile.getTarget();
						if (partner instanceof ColorJewel) {
							activateCell(partner.getColumn(), partner.getRow(), true);
							fireJoker(joker, ((ColorJewel) partner).getColorId(), x, y);
						}
					}
					// Exact class match, so subclasses of ColorJewel never start a run.
					if (tile.getClass() == ColorJewel.class) {
						int color = ((ColorJewel) tile).getColorId();
						// A cell already in a matched run does not start another run in this
						// direction.
						if (!matched[x][y]) {
							ArrayList<Tile> line = new ArrayList<Tile>();
							line.add(cells[x][y].getJewel());
							int nextX = x;
							int nextY = y;
							while (true) {
								ReusablePoint next = getNeighbor(nextX, nextY, direction);
								nextX = next.getX();
								nextY = next.getY();
								next.setFree(true);
								if (nextX >= columns || nextY >= rows || nextX < 0 || nextY < 0) {
									break;
								}
								Tile neighbor = cells[nextX][nextY].getJewel();
								if (neighbor == null) {
									// A matching jewel is still on its way into this cell
									Tile incoming = cells[nextX][nextY].getJewelOnTheWay();
									if (incoming != null && incoming.getClass() == ColorJewel.class
											&& ((ColorJewel) incoming).getColorId() == color) {
										// A jewel of the same colour still arriving cancels the
										// run, so the run is scored after it lands.
										line.clear();
										break;
									}
								}
								if (neighbor == null || neighbor.getClass() != ColorJewel.class
										|| ((ColorJewel) neighbor).getColorId() != color || !neighbor.isReadyForAction()
										|| neighbor.hasArrived() && neighbor.getTarget() != null && !neighbor.getTarget().hasArrived()) {
									break;
								}
								line.add(neighbor);
							}
							if (line.size() >= 3) {
								int specials;
								// A run of 4 asks for special F, and a run of 5 or more for
								// special K.
								if (line.size() == 4) {
									markForSpecial(line, "F");
									specials = 1;
								} else {
									specials = 0;
								}
								if (line.size() >= 5) {
									markForSpecial(line, "K");
									specials++;
								}
								// When an earlier run was matched in this scan, one of the two
								// also asks for one of two specials at random. That is the new run
								// if it is shorter, otherwise the earlier one.
								if (previous != null) {
									if (line.size() < previous.size()) {
										previous = line;
									}
									markForSpecial(previous, Math.random() < 0.5 ? "Lh" : "Lv");
								}
								// A matched tile that was swapped sets jumpPending.
								for (Tile matchedTile : line) {
									activateCell(matchedTile.getColumn(), matchedTile.getRow(), true);
									matched[matchedTile.getColumn()][matchedTile.getRow()] = true;
									if (matchedTile.hasArrived()) {
										jumpPending = true;
									}
								}
								specialCount += specials;
								// Each run counts as a combo step and plays the match sound for
								// the current combo level.
								updateCombo();
								PixelGame.getInstance().getSounds().playMatchSound(comboLevel);
								previous = line;
							}
						}
					}
				}
			}
		}
		return matched;
	}

	/**
	 * Counts the ColorJewels of the given colour on the board.
	 */
	protected int countColor(int color) {
		int counter = 0;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				Tile tile = cells[x][y].getJewel();
				if (tile != null && tile instanceof ColorJewel
						&& ((ColorJewel) tile).getColorId() == color) {
					counter++;
				}
			}
		}
		return counter;
	}

	/**
	 * Gives the pending special to the most recently stamped jewel in the list that is an uncoated
	 * ColorJewel, has no pending type yet, and whose cell has no overlay or a fixed one. If none
	 * qualifies, nothing is marked.
	 */
	protected void markForSpecial(ArrayList<Tile> matchedActors, String type) {
		float latestTimestamp = -1;
		Tile latestActor = null;
		for (Tile tile : matchedActors) {
			MapItem cell = cells[tile.getColumn()][tile.getRow()];
			boolean naked = cell.getOverlay() == null || cell.getOverlay().isFixed();
			if (tile.getTimestamp() > latestTimestamp 
					&& tile.peekCoating() == null
					&& tile instanceof ColorJewel && naked 
					&& tile.getPendingType() == null) {
				latestTimestamp = tile.getTimestamp();
				latestActor = tile;
			}
		}
		if (latestActor != null) {
			latestActor.setPendingType(type);
		}
	}


	/**
	 * One resolve pass. It activates cells marked by meteors and others, and jewels made due by
	 * finishJewel, then finds matches in both directions and asks for a special where they cross.
	 */
	private void resolveBoard() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {

				if (cells[x][y].getCell() != null) {
					if (cells[x][y].isMarked()) {

						// A Stone does not hit its neighbours when activated.
						final boolean naked = !(cells[x][y].getJewel() instanceof Stone);

						Tile triggered = cells[x][y].getJewel();
						// An uncoated joker in a marked cell fires with a random colour instead of
						// activating.
						if(triggered != null && triggered instanceof Joker &&
								triggered.getCoatingCount() == 0) {

							final int color = ColorJewel.randomColor();
							
							fireJoker((Joker) cells[x][y].getJewel(), color, x, y);
						} else {
							activateCell(x, y, naked);
						}
						cells[x][y].setMarked(false);
						// Push the surrounding tiles away from the cleared cell
						for (int dx = x - 1; dx <= x + 1; dx++) {
							for (int dy = y - 1; dy <= y + 1; dy++) {
								if (dx >= 0 && dy >= 0 && dx < columns && dy < rows) {
									if(cells[dx][dy].getJewel() != null && (dx != x || dy != y)) {
										cells[dx][dy].getJewel().animateSlide(cells[x][y].getX(), cells[x][y].getY(), cells[dx][dy].getX(), cells[dx][dy].getY(), 0.01f);
									}
								}
							}
						}
					}
				}
				if (cells[x][y].getJewel() != null) {
					// Due jewels activate without hitting their neighbours.
					if (cells[x][y].getJewel().isActivationDue()) {
						cells[x][y].getJewel().setActivationDue(false);
						activateCell(x, y, false);
					}
				}

			}
		}
		// Runs only after all marked and due cells are handled, so the matches see the updated
		// board.
		boolean hMatches[][] = findMatches(0);
		boolean vMatches[][] = findMatches(1);
		// A jewel matched in both directions gets an L-shaped special
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

				// A jewel matched in both directions collects its matched straight neighbours, and
				// one of them is asked for a special.
				if (hMatches[x][y] && vMatches[x][y]) {
					if (cells[x][y].getJewel() != null
							&& cells[x][y].getJewel() instanceof ColorJewel) {
						ArrayList<Tile> matches = new ArrayList<Tile>();
						matches.add(cells[x][y].getJewel());
						if (x > 0) {

							if (hMatches[x - 1][y]) {
								matches.add(cells[x - 1][y].getJewel());
							}
						}
						if (x < columns - 1) {

							if (hMatches[x + 1][y]) {
								matches.add(cells[x + 1][y].getJewel());
							}
						}
						if (y > 0) {

							if (vMatches[x][y - 1]) {
								matches.add(cells[x][y - 1].getJewel());
							}
						}
						if (y < rows - 1) {

							if (vMatches[x][y + 1]) {
								matches.add(cells[x][y + 1].getJewel());
							}
						}
						markForSpecial(matches, Math.random() < 0.5 ? "Lh" : "Lv");
					}
				}
			}
		}
	}
	

	/**
	 * Activated jewels resolved so far by advanceCells.
	 */
	int settledCount;
	float stateTime;
	boolean locked;


	/**
	 * Linear search over jewelsInMove. Returns the first jewel at (x, y), or null.
	 */
	protected Tile getJewelInMove(int x, int y) {
		for (Tile jewel : jewelsInMove) {
			if (jewel.getColumn() == x && jewel.getRow() == y)
				return jewel;

		}
		return null;
	}

	/**
	 * Activates the jewel at (x, y) once and applies its coatings from the top (last index) down.
	 * If there is no jewel, or it is activated, disabled, moving or returning, the overlay is
	 * locked instead, or else the underlay is marked, for advanceCells to resolve.
	 */
	void activateCell(int x, int y, boolean hitNeighbors) {
		// hitNeighbors also activates the straight neighbours that no barrier separates.
		if (hitNeighbors) {
			activateNeighbors(x, y);
		}
		// Barriers around the cell are marked passed whether or not the jewel activates.
		passBarriers(x, y);
		if (cells[x][y].getJewel() != null && !cells[x][y].getJewel().isActivated() && cells[x][y].getJewel().isEnabled() && !cells[x][y].getJewel().isMoving() && !cells[x][y].getJewel().isReturning()) {

			cells[x][y].getJewel().setActivated(true);


			for (int i = cells[x][y].getJewel().getCoatingCount() - 1; i >= 0; i--) {

				com.dravetia.game.indicator.Tile coating = cells[x][y].getJewel().getCoating(i);

				if (coating != null) {

					// A breakable coating ends the loop, so the coatings under it have no effect
					// in this call.
					if (coating.isBreakable()) {
						return;
					}

					if (coating instanceof FlashTile) {

						FlashTile flash = (FlashTile) coating;

						// Jokers are fired with this power: 1, or the colour value for a
						// ColorJewel.
						int power = 1;
						if (cells[x][y].getJewel() instanceof ColorJewel) {
							power = ((ColorJewel) cells[x][y].getJewel()).getColorId();
						}

						if (flash.getDirection() == FlashTile.Orientation.VERTICAL) {
							// Clears the whole column. Jokers without an exploding top coating
							// fire with the power, and other cells activate without hitting their
							// neighbours.
							for (int i2 = 0; i2 < rows; i2++) {
								if (cells[x][i2].getJewel() instanceof Joker && !cells[x][i2].getJewel().hasExplodingTopCoating()) {
									fireJoker((Joker) cells[x][i2].getJewel(), power, x, i2);
								} else {
									activateCell(x, i2, false);
								}
								// Jewels up to two columns either side slide briefly from the
								// column's midpoint; y 2 and row 7 give midpoint row 4.
								for (int i3 = x - 2; i3 <= x + 2; i3++) {
									if (i3 >= 0 && i3 < columns) {
										if (cells[i3][i2].getJewel() == null) {
											continue;
										}
										if (i3 == x) {
											continue;
										}
										int middleY = Math.round((y + i2) / 2);
										cells[i3][i2].getJewel().animateSlide(cells[x][middleY].getX(), cells[x][middleY].getY(), cells[i3][i2].getX(), cells[i3][i2].getY(), 0.02f);
									}
								}
							}
						} else {

							// Clears the whole row the same way, sliding jewels up to two rows
							// away.
							for (int i2 = 0; i2 < columns; i2++) {
								if (cells[i2][y].getJewel() instanceof Joker && !cells[i2][y].getJewel().hasExplodingTopCoating()) {
									fireJoker((Joker) cells[i2][y].getJewel(), power, i2, y);
								} else {
									activateCell(i2, y, false);
								}

								for (int i3 = y - 2; i3 <= y + 2; i3++) {
									if (i3 >= 0 && i3 < rows) {
										if (cells[i2][i3].getJewel() == null) {
											continue;
										}
										if (i3 == y) {
											continue;
										}
										int middleX = Math.round((x + i2) / 2);

										cells[i2][i3].getJewel().animateSlide(cells[middleX][y].getX(), cells[middleX][y].getY(), cells[i2][i3].getX(), cells[i2][i3].getY(), 0.02f);
									}
								}
							}
						}

						// The sound and a sky meteor are counted once per flash coating, not per cleared
						// cell.
						PixelGame.getInstance().getSounds().flashSound.play();
						pendingSkyMeteors++;
					}

					if (coating instanceof FireTile) {

						int power = 1;
						if (cells[x][y].getJewel() instanceof ColorJewel) {
							power = ((ColorJewel) cells[x][y].getJewel()).getColorId();
						}
						// Clears the 3 by 3 square around the cell the same way.
						for (int i2 = x - 1; i2 <= x + 1; i2++) {
							for (int i3 = y - 1; i3 <= y + 1; i3++) {
								if (i2 >= 0 && i3 >= 0 && i2 < columns && i3 < rows) {
									if (cells[i2][i3].getJewel() instanceof Joker && !cells[i2][i3].getJewel().hasExplodingTopCoating()) {
										fireJoker((Joker) cells[i2][i3].getJewel(), power, i2, i3);
									} else {
										activateCell(i2, i3, false);
									}
								}
							}
						}

						// Every other jewel on the board slides briefly away from the blast cell.
						for (int i2 = 0; i2 < columns; i2++) {
							for (int i3 = 0; i3 < rows; i3++) {
								if (cells[i2][i3].getJewel() != null && (i2 != x || i3 != y)) {
									cells[i2][i3].getJewel().animateSlide(cells[x][y].getX(), cells[x][y].getY(), cells[i2][i3].getX(), cells[i2][i3].getY(), 0.01f);
								}
							}
						}

						PixelGame.getInstance().getSounds().bombSound.play();
						pendingSkyMeteors++;
					}

					// An arrow coating copies the jewel into nearby diagonal cells.
					if (coating instanceof ArrowTile) {
						spreadFromCell(x, y);
					}
				}
			}
		} else if (cells[x][y].getOverlay() != null) {
			cells[x][y].getOverlay().setLocked(true);
		} else if (cells[x][y].getUnderlay() != null) {
			cells[x][y].getUnderlay().setMarked(true);
		}
	}

	/**
	 * Pairs each swap-ready cell with its right and upper neighbour, so each adjacent pair is
	 * tried once, and counts the swaps that score. oneHit returns 1 at the first one; showHint
	 * shows the best-scoring swap, a tie going to the first found.
	 */
	private int countMoves(boolean showHint, boolean oneHit) {
		int selectedX = 0;
		int selectedY = 0;
		int selectedNeighborX = 0;
		int selectedNeighborY = 0;
		int maxScore = 0;
		int totalMoves = 0;

		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				for (int dir = 0; dir < 2; dir++) {
					if (cells[x][y].isSwapReady()) {
						ReusablePoint neighbor = getNeighbor(x, y, dir);
						int nx = neighbor.getX();
						int ny = neighbor.getY();
						neighbor.setFree(true);

						if (ny >= 0 && ny < rows && nx >= 0 && nx < columns && cells[nx][ny].isSwapReady()) {
							int hits = countSwapMatches(x, y, nx, ny);
							if (hits > 0) {
								if (showHint && hits > maxScore) {
									maxScore = hits;
									selectedX = x;
									selectedY = y;
									selectedNeighborX = nx;
									selectedNeighborY = ny;
								}

								++totalMoves;
								if (oneHit)
									return 1;
							}
						}
					}
				}
			}
		}

		// Without showHint, maxScore stays 0, so no hint appears.
		if (maxScore > 0) {
			showHint(selectedX, selectedY, selectedNeighborX, selectedNeighborY);
		}

		return totalMoves;
	}

	/**
	 * Makes the best-scoring swap and reloads the autoplay countdown.
	 */
	private void autoPlayMove() {
		int bestScore = 0;
		int bestX = 0;
		int bestY = 0;
		int bestNX = 0;
		int bestNY = 0;
		int possibleMoves = 0;

		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

				for (int dir = 0; dir < 2; dir++) {
					if (cells[x][y].isSwapReady()) {
						ReusablePoint neighbor = getNeighbor(x, y, dir);
						int neighborX = neighbor.getX();
						int neighborY = neighbor.getY();
						neighbor.setFree(true);

						if (neighborY >= 0 && neighborY < rows && neighborX >= 0 && neighborX < columns && cells[neighborX][neighborY].isSwapReady()) {
							int matchScore = countSwapMatches(x, y, neighborX, neighborY);
							if (matchScore > 0) {
								if (matchScore > bestScore) {
									bestScore = matchScore;
									bestX = x;
									bestY = y;
									bestNX = neighborX;
									bestNY = neighborY;
								}
								possibleMoves++;
							}
						}
					}
				}
			}
		}

		if (bestScore > 0) {
			swapCells(bestX, bestY, bestNX, bestNY);
		} else {
			System.out.println("No moves for autoplay");
		}

		// fewer available moves give a longer delay before the next automatic move
		autoPlayTimer = 3.0f - (possibleMoves * 2.5f / 15);
		// For example, 15 moves give 3 - 2.5 = 0.5 s, no moves give 3 s, and 30 moves give -2, so
		// the next idle frame moves again.
		System.out.println("Count moves:" + possibleMoves + "; Delay: " + autoPlayTimer);
	}

	/**
	 * Calls activate on each straight neighbour on the grid that no barrier separates from (x, y).
	 */
	private void activateNeighbors(int x, int y) {
		for (int dir = 0; dir < 4; dir++) {
			int neighborX = -1;
			int neighborY = -1;

			switch (dir) {
				case 0:
					neighborX = x - 1;
					neighborY = y;
					break;
				case 1:
					neighborX = x + 1;
					neighborY = y;
					break;
				case 2:
					neighborX = x;
					neighborY = y - 1;
					break;
				case 3:
					neighborX = x;
					neighborY = y + 1;
					break;
			}

			if (neighborX >= 0 && neighborY >= 0 && neighborX < columns && neighborY < rows) {
				if (!hasWallBetween(x, y, neighborX, neighborY)) {
					cells[neighborX][neighborY].activate();
				}
			}
		}
	}

	/**
	 * Marks all four barriers around the cell passed: its own bottom and right, the bottom of the
	 * cell above and the right of the cell to the left. advanceCells then hits them.
	 */
	private void passBarriers(int x, int y) {
		if (cells[x][y].getBarrierBottom() != null) {
			cells[x][y].getBarrierBottom().setPassed(true);
		}

		if (cells[x][y].getBarrierRight() != null) {
			cells[x][y].getBarrierRight().setPassed(true);
		}

		int belowY = y + 1;
		if (belowY < rows && cells[x][belowY].getBarrierBottom() != null) {
			cells[x][belowY].getBarrierBottom().setPassed(true);
		}

		int leftX = x - 1;
		if (leftX >= 0 && cells[leftX][y].getBarrierRight() != null) {
			cells[leftX][y].getBarrierRight().setPassed(true);
		}
	}

	/**
	 * Takes a point from the pool one step in dir: 0 is right, 1 up, 2 left and 3 down. Callers
	 * free it once it is read.
	 */
	protected ReusablePoint getNeighbor(int x, int y, int dir) {
		ReusablePoint neighbor = ReusablePoint.obtain();
		switch (dir) {
			case 0:
				neighbor.setX(x + 1);
				neighbor.setY(y);
				break;
			case 1:
				neighbor.setX(x);
				neighbor.setY(y + 1);
				break;
			case 2:
				neighbor.setX(x - 1);
				neighbor.setY(y);
				break;
			case 3:
				neighbor.setX(x);
				neighbor.setY(y - 1);
				break;
		}
		return neighbor;
	}

	/**
	 * A match within the configured window after the last one raises the combo level; otherwise
	 * the level restarts at 1. With a 1500 ms window, matches at 10.0 s and 11.2 s give level 2.
	 */
	private void updateCombo() {
		float now = PixelGame.getInstance().getCurrentScreen().getElapsedTime();
		float window = PixelGame.getInstance().getGameData().getSettings().combo_time_ms / 1000.0f;
		if (now - lastComboTime < window) {
			comboLevel++;
		} else {
			comboLevel = 1;
		}
		lastComboTime = now;
		// Combo bonus popup at level 3+
		if (comboLevel >= 3 && PixelGame.getInstance().getGameData().getSettings().score_combo_bonus > 0) {
			// Level 3 pays one combo bonus, level 4 two, and so on.
			showComboBonus((comboLevel - 2) * PixelGame.getInstance().getGameData().getSettings().score_combo_bonus);
		}
	}

	/**
	 * A worldX of -1 adds the score with no popup. poolIndex picks the label stack and so the font.
	 */
	private void showScorePopup(int score, float worldX, float worldY, int poolIndex) {
		PixelGame.getInstance().getCurrentScreen().getScoreHud().setScore(PixelGame.getInstance().getCurrentScreen().getScoreHud().getScore() + score, true);
		if (worldX == -1)
			return;

		// Tops up the pool so pop never runs on an empty stack.
		ensureTexts(poolIndex, 1);
		final FontLabel label = labelPools.get(poolIndex).pop();
		label.setPosition(worldX, worldY, Align.center);
		label.setText(Integer.toString(score));
		// The label rises one cell over 1 s and fades out in the last 0.2 s. It is then cleared
		// and returned to its pool.
		label.addAction(Actions.sequence(Actions.fadeIn(0.0f),
				Actions.parallel(Actions.moveToAligned(worldX, worldY + cellSize, Align.center, 1.0f),
						Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.2f))),
				Actions.run(new Runnable() {
			@Override
			public void run() {
				label.setText("");
				labelPools.get(poolIndex).push(label);
			}
		})));
	}

	/**
	 * Adds the bonus to the score and shows it at the centre of the area, at 1.5 times zoom.
	 */
	private void showComboBonus(int bonus) {
		PixelGame.getInstance().getCurrentScreen().getScoreHud().setScore(PixelGame.getInstance().getCurrentScreen().getScoreHud().getScore() + bonus, true);

		int poolIndex = 0;
		ensureTexts(poolIndex, 1);
		float centerX = areaWidth * 0.5f;
		float centerY = areaHeight * 0.5f;
		final FontLabel label = labelPools.get(poolIndex).pop();
		label.setText("COMBO BONUS " + Integer.toString(bonus));
		label.setPosition(centerX, centerY, Align.center);
		label.setScale(zoom * 1.5f);
		label.addAction(Actions.sequence(Actions.fadeIn(0.0f),
				Actions.parallel(Actions.moveToAligned(centerX, centerY + cellSize, Align.center, 1.0f),
						Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.2f))),
				Actions.run(new Runnable() {
			@Override
			public void run() {
				label.setText("");
				// The scale goes back to zoom before the label returns to the pool, so later score
				// popups are not enlarged.
				label.setScale(zoom);
				labelPools.get(poolIndex).push(label);
			}
		})));
	}

	/**
	 * Adds labels until the pool holds requiredCount. Each label is inserted at z-index 70 once
	 * and then reused, and a pool that is already large enough is left alone.
	 */
	private void ensureTexts(int poolIndex, int requiredCount) {
		int needed = requiredCount - labelPools.get(poolIndex).size();
		FontAsset font = PixelGame.getInstance().getFonts().scoreFont;
		if (poolIndex == 1) {
			font = PixelGame.getInstance().getFonts().scoreRedFont;
		}
		for (int i = 0; i < needed; i++) {
			final FontLabel label = new FontLabel(font);
			insertAtZIndex(label, 70);
			label.setScale(zoom);
			label.setText("");
			labelPools.get(poolIndex).push(label);
		}
	}


	/**
	 * Shares movable coatings between the two tiles of a swap, so each ends with the other's
	 * kinds. Returns whether any coating was copied.
	 */
	private boolean combineCoatings(Tile tileA, Tile tileB) {
		boolean combined = false;
		if (tileA == null || tileB == null) {
			return false;
		}

		Tile sourceB = null;
		Tile targetB = null;

		// both tiles need at least one movable coating
		for (int s = 0; s <= 1; s++) {
			// Both tiles need at least one movable coating, or nothing is shared.
			Tile source = s == 1 ? tileB : tileA;
			boolean hasMovable = false;
			for (int i = 0; i < source.getCoatingCount(); i++) {
				com.dravetia.game.indicator.Tile c = source.getCoating(i);
				if (c.isMovable()) {
					hasMovable = true;
				}
			}
			if (!hasMovable)
				return false;
		}

		// copy each movable coating to the other tile unless it already has it
		for (int s = 0; s <= 1; s++) {
			// After the first pass, tileB also holds copies of tileA's coatings; the key check
			// skips them on the way back.
			targetB = s == 1 ? tileA : tileB;
			sourceB = s == 1 ? tileB : tileA;

			for (int i = 0; i < sourceB.getCoatingCount(); i++) {

				com.dravetia.game.indicator.Tile c = sourceB.getCoating(i);
				if (c.isMovable()) {
					if (targetB.getCoatingByType(c.getKey()) != null)
						continue;
				} else
					continue;

				String key = c.getKey();
				// Between M2 and M3, M3 wins: M2 is not added beside M3, and M3 replaces M2. G5
				// and g5 work the same way, with G5 winning.
				if (key.equals("M2") && targetB.getCoatingByType("M3") != null) continue;
				if (key.equals("M3") && targetB.getCoatingByType("M2") != null) {
					targetB.removeCoating(targetB.getCoatingByType("M2"));
				}
				if (key.equals("g5") && targetB.getCoatingByType("G5") != null) continue;
				if (key.equals("G5") && targetB.getCoatingByType("g5") != null) {
					targetB.removeCoating(targetB.getCoatingByType("g5"));
				}
				// The target gets a new coating with the same key; the source keeps its own.
				com.dravetia.game.indicator.Tile c2 = com.dravetia.game.indicator.Tile.create(key, targetB);
				targetB.addCoating(c2);
				c2.addAction(Actions.sequence(Actions.scaleTo(2.0f, 2.0f, 0.2f),
						Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.elasticOut)));
				combined = true;
			}

		}

		return combined;
	}

	/**
	 * Once a moving jewel and its target have both arrived, the swap is committed if neither is
	 * activated; otherwise both are reset and trainsMoved is cleared.
	 */
	private void completeSwaps() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

				// Acts once the moving jewel and its partner, if there is one, have both arrived.
				if (cells[x][y].getJewel() != null && cells[x][y].getJewel().hasArrived() && (cells[x][y].getJewel().getTarget() == null || cells[x][y].getJewel().getTarget().hasArrived())) {

					// Coatings combine whether or not the swap matched.
					boolean combined = combineCoatings(cells[x][y].getJewel(), cells[x][y].getJewel().getTarget());

					// With neither jewel activated, the swap made no match. Both take back their
					// origin positions, return to the grid, and are exchanged back between the
					// cells.
					if (!(cells[x][y].getJewel().isActivated()) && (cells[x][y].getJewel().getTarget() == null || !cells[x][y].getJewel().getTarget().isActivated())) {

						int targetX = cells[x][y].getJewel().getOriginColumn();
						int targetY = cells[x][y].getJewel().getOriginRow();


						cells[x][y].getJewel().setColumn(targetX);
						cells[x][y].getJewel().setRow(targetY);

						if (cells[x][y].getJewel().getTarget() != null) {
							cells[x][y].getJewel().getTarget().setColumn(x);
							cells[x][y].getJewel().getTarget().setRow(y);
						}


						if (cells[x][y].getJewel().getTarget() != null)
							cells[x][y].getJewel().getTarget().returnToGrid();
						cells[x][y].getJewel().returnToGrid();


						Tile temp = cells[x][y].getJewel();

						cells[x][y].setJewel(null, 28);
						cells[x][y].setJewel(cells[targetX][targetY].getJewel(), 29);
						cells[targetX][targetY].setJewel(null, 30);
						cells[targetX][targetY].setJewel(temp, 31);

						cells[x][y].hasEffect(null);
						cells[targetX][targetY].hasEffect(null);

						// A swap that combined coatings plays the spring sound instead of the swap
						// sound.
						if (!combined)
							PixelGame.getInstance().getSounds().swapSound.play();
						else
							PixelGame.getInstance().getSounds().springSound.play();
					} else {
						// When either jewel matched, both keep their new cells and are reset.
						// Clearing trainsMoved lets the trains move once the board is still.
						if (cells[x][y].getJewel().getTarget() != null)
							cells[x][y].getJewel().getTarget().reset();
						cells[x][y].hasEffect(null);
						cells[cells[x][y].getJewel().getOriginColumn()][cells[x][y].getJewel().getOriginRow()].hasEffect(null);
						cells[x][y].getJewel().reset();
						trainsMoved = false;
					}
				}
			}
		}
	}

	/**
	 * Resolves one cell. With full deactivation, the jewel is deactivated, its coatings explode,
	 * and it leaves the cell unless it is interactive. Then the underlay is hit and the overlay
	 * touched, and each is removed once it is no longer alive or solid.
	 */
	private void updateCell(int x, int y, boolean isfullDeactivation) {
		MapItem cell = cells[x][y];
		if (isfullDeactivation) {
			cell.getJewel().setActivated(false);
			cell.getJewel().explodeCoatings();
			if (!cell.getJewel().isInteractive()) {
				cell.setJewel(null, 5);
			}
		}
		if (cell.getUnderlay() != null) {
			cell.getUnderlay().hit();
			if (!cell.getUnderlay().isAlive()) {
				cell.setUnderlay(null);
			}
		}
		if (cell.getOverlay() != null) {
			cell.getOverlay().onTouch();
			if (!cell.getOverlay().isSolid()) {
				cell.setOverlay(null);
			}
		}
	}

	/**
	 * Resolves one pass row by row: it scores activated jewels and resolves the overlays,
	 * underlays and barriers marked by activateCell. scoreFactor falls back to 1 afterwards, so a
	 * raised factor counts for one pass only.
	 */
	private void advanceCells() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				Tile jewel = cells[x][y].getJewel();
				// jewel activation + scoring
				if (jewel != null && jewel.isActivated()) {
					float labelX = cells[x][y].getX();
					float labelY = cells[x][y].getY();
					int poolIndex = 0;
					// Stack 1, the bonus font, is used when the score factor or the multiplier is
					// above 1.
					if (scoreFactor > 1 || PixelGame.getInstance().getCurrentScreen().getScoreHud().getMultiplier() > 1) {
						poolIndex = 1;
					}
					// For example, 10 per jewel, combo 2, multiplier 3 and score factor 1 give 60.
					showScorePopup(scorePerJewel * comboLevel * PixelGame.getInstance().getCurrentScreen().getScoreHud().getMultiplier() * scoreFactor, labelX, labelY, poolIndex);

					// Bonus coatings act only when the top coating is not exploding, and tags stop
					// moving once the level is won.
					if (!jewel.hasExplodingTopCoating()) {
						if (jewel.getCoatingOfClass(TimeBonusIndicator.class) != null) {
							flyTimeBonus(jewel);
						}
						if (jewel.getCoatingOfClass(MultiplierIndicator.class) != null) {
							flyMultiplier(jewel);
						}
						if (jewel.getCoatingOfClass(TagIndicator.class) != null && !levelWon) {
							moveTag(jewel);
						}
					}
					// A pending special keeps the jewel on the board, clears its activation and
					// requests another update pass.
					if (jewel.getPendingType() != null) {
						jewel.applyPendingSpecial();
						updateCell(x, y, false);
						jewel.setActivated(false);
						requestUpdate();
					} else {
						updateCell(x, y, true);
					}
					// Counts every resolved activation.
					settledCount++;
				}
				// overlay cleanup
				Cell overlay = cells[x][y].getOverlay();
				// An overlay locked by activateCell is touched once: it is removed if no longer
				// solid, otherwise unlocked.
				if (overlay != null && overlay.isLocked() && !overlay.isHitFlag() && !overlay.isRemoved()) {
					overlay.onTouch();
					if (!cells[x][y].getOverlay().isSolid()) {
						cells[x][y].setOverlay(null);
					} else {
						cells[x][y].getOverlay().setLocked(false);
					}
				}
				// underlay cleanup
				Block underlay = cells[x][y].getUnderlay();
				// A marked underlay is hit once: it is removed if it is dead, otherwise unmarked.
				if (underlay != null && underlay.isMarked()) {
					underlay.hit();
					if (!cells[x][y].getUnderlay().isAlive()) {
						cells[x][y].setUnderlay(null);
					} else {
						cells[x][y].getUnderlay().setMarked(false);
					}
				}
				// barrier cleanup
				Barrier barBottom = cells[x][y].getBarrierBottom();
				// A passed barrier is hit once and removed when it is no longer active.
				if (barBottom != null && barBottom.isPassed()) {
					barBottom.onHit();
					barBottom.setPassed(false);
					if (!barBottom.isActive()) {
						cells[x][y].setBarrierBottom(null);
					}
				}
				Barrier barRight = cells[x][y].getBarrierRight();
				if (barRight != null && barRight.isPassed()) {
					barRight.onHit();
					barRight.setPassed(false);
					if (!barRight.isActive()) {
						cells[x][y].setBarrierRight(null);
					}
				}
			}
		}
		scoreFactor = 1;
	}


	/**
	 * Moves a coating off its tile onto the stage, at the tile's stage position, so it can fly to
	 * the HUD outside the board's scissor area.
	 */
	private void attachEffect(Tile tile, com.dravetia.game.indicator.Tile effect) {
		tile.removeCoating(effect);
		effect.setOrigin(Align.center);
		effect.reset();
		effect.setPosition(getX() + tile.getX(), getY() + tile.getY(), Align.center);

		PixelGame.getInstance().getCurrentScreen().getStage().addActor(effect);
		effect.setScale(zoom);

	}

	/**
	 * Flies the time bonus to the time bar and freezes the bar during the flight, so
	 * isLevelComplete waits. On arrival, 30 s are added and the bar runs again.
	 */
	private void flyTimeBonus(final Tile tile) {
		final TimeBonusIndicator bonus = (TimeBonusIndicator) tile.getCoatingOfClass(TimeBonusIndicator.class);
		attachEffect(tile, bonus);
		final TimeBar timeBar = PixelGame.getInstance().getCurrentScreen().getTimeBar();
		timeBar.setFrozen(true);
		bonus.addAction(Actions.sequence(PathActions.buildPulse(timeBar.getX() + timeBar.getFireX(), timeBar.getY() + timeBar.getBarHeight() * 0.5f, zoom),
				Actions.run(new Runnable() {
			@Override
			public void run() {
				PixelGame.getInstance().getCurrentScreen().getTimeBar().addTime(30.0f);
				timeBar.setFrozen(false);

				bonus.getParent().removeActor(bonus);
			}
		})));
		PixelGame.getInstance().getSounds().timeBonusSound.play();
	}

	/**
	 * Called with an actor whose part is over (a tile that has exploded or made way for a joker, a
	 * meteor that has arrived): it leaves the board once its last effects have faded.
	 */
	public void removeAfterDelay(final Actor actor) {
		actor.addAction(Actions.sequence(Actions.delay(0.5f), Actions.removeActor()));
	}


	private int stepCount = 0;

	float factor = 1.0F;


	int spawnCount;


	/**
	 * Flies the multiplier coating to the right edge of the score HUD, then shows the multiplier
	 * there and removes the coating.
	 */
	private void flyMultiplier(final Tile tile) {
		final MultiplierIndicator indicator =  ((MultiplierIndicator) tile.getCoatingOfClass(MultiplierIndicator.class));
		attachEffect(tile, indicator);

		final ScoreHud scoreHud = PixelGame.getInstance().getCurrentScreen().getScoreHud();

		// fly the indicator to the score display, then remove it
		indicator.addAction(Actions.sequence(
				PathActions.buildPulse(scoreHud.getX() + scoreHud.getWidth(), scoreHud.getY() + scoreHud.getHeight() * .5f, zoom), Actions.run(new Runnable() {
			@Override
			public void run() {
				scoreHud.showMultiplier(360.0F);
				indicator.getParent().removeActor(indicator);
			}
		})));
		PixelGame.getInstance().getSounds().multiplierSound.play();
	}

	/**
	 * Moves a jumpable tag to a random still, uncoated, inactive ColorJewel, trying up to 100
	 * random cells.
	 */
	private void moveTag(Tile tile) {
		TagIndicator tagIndicator = (TagIndicator) tile.getCoatingOfClass(TagIndicator.class);
		boolean foundTarget = false;

		// move the tag to a random plain jewel
		if (tagIndicator.isJumpable()) {
			int column = -1;
			int row = -1;
			int timeout = 100;
			boolean found = false;

			while (timeout-- > 0) {
				// Subtracting .01 and clamping at 0 keeps column within 0..columns-1. With 7 columns a
				// random value near 1 gives floor(6.98) = 6, and 0 gives floor(-0.01) = -1,
				// clamped to 0.
				column = (int) Math.floor(Math.random() * columns - .01f);
				column = Math.max(0, column);

				row = (int) Math.floor(Math.random() * rows - .01f);
				row = Math.max(0, row);

				Tile t = cells[column][row].getJewel();
				if (t instanceof ColorJewel && t.getCoatingCount() == 0 && t.isStill() && !t.isActivated()) {
					found = true;
					break;
				}
			}

			if (found) {
				Tile t = cells[column][row].getJewel();
				if (t != null) {
					try {
						swapOrder(t);
						foundTarget = true;
					} catch (NullPointerException e) {
						PixelGame.getInstance().reportError("Null on updateZIndex.");
						found = false;
					}

					// The tag moves from the old tile to the new one and pulses into place.
					if (foundTarget) {
						tile.removeCoating(tagIndicator);
						t.addCoating(tagIndicator);

						// Places the tag at its old position in local units: the distance
						// divided by zoom, plus its offset.
						tagIndicator.setPosition((tile.getX()-t.getX()) / zoom + tagIndicator.getOffsetX(), (tile.getY()-t.getY()) / zoom + tagIndicator.getOffsetY(), Align.center);

						tagIndicator.addAction(Actions.sequence(Actions.parallel(PathActions.buildPulse(tagIndicator.getOffsetX(), tagIndicator.getOffsetY(), 1.0F))));
						tagIndicator.resetPulse();
						PixelGame.getInstance().getSounds().tagSound.play();
					}
				} else {
					PixelGame.getInstance().reportError("Null foundTarget");
					found = false;
				}
			}
		}

		// The miss sound plays both for tags that are not jumpable and when no target could be
		// tagged.
		if (!tagIndicator.isJumpable() || !foundTarget) {
			PixelGame.getInstance().getSounds().tagJumpableSound.play();
		}
	}

	/**
	 * Returns the first cell above row in the column that is not free to move, or null if there is
	 * none.
	 */
	private MapItem findNextBlockedCell(int column, int row) {
		for (int i = row + 1; i < rows; i++) {
			if (!cells[column][i].isFreeToMove()) {
				return (cells[column][i]);
			}
		}
		return null;
	}

	/**
	 * Among unclaimed falling jewels in this column that are above the cell, picks the lowest one
	 * that is still below the next blocked cell above. Its queued moves are cleared because it
	 * falls straight down.
	 */
	private Tile findJewelAbove(int column, int row) {
		MapItem nextBlockedCell = findNextBlockedCell(column, row);
		float nextBlockedY = (nextBlockedCell != null) ? nextBlockedCell.getY() : Float.MAX_VALUE;

		Tile closestTarget = null;
		float closestTargetY = -1;

		for (Tile tile : jewelsInMove) {
			if (tile.getColumn() == column && !tile.isClaimed() && tile.getY() > cells[column][row].getY()) {
				// closestTargetY of -1 means nothing has been picked yet.
				if (tile.getY() <= closestTargetY || closestTargetY == -1) {
					// Skips diagonally falling tiles whose row is already below the cell being filled.
					if (tile.isFallingDiagonally() && tile.getRow() < row) {
						continue;
					}
					// don't move if higher than possible
					if (tile.getY() < nextBlockedY) {
						closestTargetY = tile.getY();
						closestTarget = tile;
					}
				}
			}
		}

		if (closestTarget != null) {
			closestTarget.clearPendingMoves();
		}
		return closestTarget;
	}

	/**
	 * Finds the tile for a pipe cell at (col, row). That is a jewel directly above it without a
	 * blocking coating or, when the cell above is empty, the tile findSlingTarget finds further up
	 * without spawning.
	 */
	private Tile findPipeTarget(int col, int row) {
		if (row + 1 < rows) {
			Cell oc = cells[col][row + 1].getOverlay();
			if (!hasWallBetween(col, row, col, row + 1) && (oc == null || oc.isFixed())) {
				if (cells[col][row + 1].getJewel() != null) {
					Tile son = cells[col][row + 1].getJewel();
					if (!son.hasBlockingCoating()) {
						return son;
					}
				} else {
					return findSlingTarget(col, row + 1, false);
				}

			}
		}
		return null;
	}

	/**
	 * Walks up the column from row + 1 for the tile that should fill (col, row), queueing the
	 * moves it needs through teleports, pipes or slingshots. It returns null at an underlay, a
	 * blocking coating or a cell that is not free to move. When allowShopSpawnSon is true, it may
	 * spawn a tile past the top row or paint one in a shop.
	 */
	private Tile findSlingTarget(int col, int row, boolean allowShopSpawnSon) {
		boolean firstFound = false;
		Tile son;

		int i = row + 1;
		for (; i < rows; i++) {
			MapItem c = cells[col][i];
			if (c.getUnderlay() != null) {
				return null;
			}
			if (c.getJewel() != null && c.getJewel().hasBlockingCoating()) {
				return null;
			}

			// A bottom-side teleport that is not a tunnel and has no bottom barrier is fed from
			// above its paired teleport; any other teleport ends the search.
			if (c.getOverlay() != null && c.getOverlay().getClass() == Teleport.class && c.getBarrierBottom() == null) {
				Teleport teleport = (Teleport) c.getOverlay();
				if (teleport.getSide() == Teleport.Side.BOTTOM && !teleport.isTunnel()) {
					Tile found = findSlingTarget(teleport.getPairColumn(), teleport.getPairRow(), false);
					if (found != null) {

						MapItem exitCell = cells[teleport.getPairColumn()][teleport.getPairRow()];
						MapItem aboveExit = cells[teleport.getPairColumn()][teleport.getPairRow() + 1];

						// The tile's queue is: fall to just above the pair, show a ghost at this
						// teleport, clip both, fall into the pair, clear the clipping and the
						// ghost, jump to the cell below this teleport, and resume tracking its
						// target.
						found.addPendingMove(new Movement(MovementKind.FALL, aboveExit.getX(), aboveExit.getY()));
						found.addPendingMove(new Movement(MovementKind.SHOW_GHOST, (c.getX() - aboveExit.getX()) / zoom, (c.getY() - aboveExit.getY()) / zoom));
						found.addPendingMove(new Movement(MovementKind.SET_SCISSORS, exitCell.getX() - cellSize / 2 + getX(), exitCell.getY() + cellSize * 0.3f + getY(), cellSize, 2 * cellSize));
						found.addPendingMove(new Movement(MovementKind.SET_SCISSORS_FOR_GHOST, c.getX() - cellSize / 2 + getX(), c.getY() - cellSize * 0.3f - 2 * cellSize + getY(), cellSize, 2 * cellSize));
						found.addPendingMove(new Movement(MovementKind.FALL, exitCell.getX(), exitCell.getY()));
						found.addPendingMove(new Movement(MovementKind.REMOVE_ALL_SCISSORS, 0, 0));
						found.addPendingMove(new Movement(MovementKind.HIDE_GHOST, 0, 0));
						found.addPendingMove(new Movement(MovementKind.IMMEDIATE_MOVE, cells[col][i - 1].getX(), cells[col][i - 1].getY()));
						found.addPendingMove(new Movement(MovementKind.ENABLE_UPDATE_TARGET_POSITION, 0, 0));
					}
					return found;
				}
				break;
			}

			if (c != null && (c.getOverlay() != null && c.getOverlay().getClass() == PaintShop.class) && (c.getBarrierBottom() == null)) {
				// A shop reached after a slingshot cell whose tile was not a Stone ends the
				// search.
				if (firstFound) {
					return null;
				}
				PaintShop shop = (PaintShop) c.getOverlay();

				// Pipes
				if (shop.getKind() == ShopKind.PIPE) {
					// A pipe takes the tile above it and queues a fall into the pipe, the paint
					// shop animation and effect, and then a fall down to (col, row).
					Tile pipeSon = findPipeTarget(col, i);
					if (pipeSon != null) {
						pipeSon.addPendingMove(new Movement(MovementKind.SET_SCISSORS, c.getX() - cellSize / 2 + getX(), c.getY() + cellSize * 0.3f + getY(), cellSize, 2 * cellSize));
						pipeSon.addPendingMove(new Movement(MovementKind.FALL, cells[col][i].getX(), cells[col][i + 1].getY()));

						// animate shop
						pipeSon.addPendingMove(new Movement(MovementKind.ANIMATE_PAINTSHOP, col, i));
						pipeSon.addPendingMove(new Movement(MovementKind.FALL, cells[col][i].getX(), cells[col][i].getY()));
						pipeSon.addPendingMove(new Movement(MovementKind.APPLY_PAINTSHOP_EFFECT, col, i));

						pipeSon.addPendingMove(new Movement(MovementKind.SET_SCISSORS, c.getX() - cellSize / 2 + getX(), c.getY() - cellSize * .5f - 20 * cellSize + getY(), cellSize, cellSize * 20));
						pipeSon.addPendingMove(new Movement(MovementKind.FALL, cells[col][row].getX(), cells[col][row].getY()));
						pipeSon.addPendingMove(new Movement(MovementKind.ENABLE_UPDATE_TARGET_POSITION, 0, 0));
						pipeSon.addPendingMove(new Movement(MovementKind.REMOVE_ALL_SCISSORS, 0, 0));
					}
					return pipeSon;
				}

				// A shop that is not bouncing paints a new tile into its own empty cell when
				// spawning is allowed, then bounces.
				if (!shop.isBouncing()) {
					if (cells[col][i].getJewel() == null) {
						if (allowShopSpawnSon) {
							float cellX = cells[col][i].getX();
							float cellY = cells[col][i].getY();

							son = shop.paint(null);

							// Effetto drop
							son.setSize(zoom);
							insertAtZIndex(son, 30);
							son.setPosition(cellX, cellY, Align.center);

							son.setColumn(col);
							son.setRow(i);
							cells[col][i].setJewel(son, 8);
							shop.bounce();
							return son;
						}
					}
				}
			}

			// se sling
			if (c != null && (c.getUnderlay() instanceof SlingshotCoating || c.isPending())) {
				// A Stone found above a slingshot or pending cell is routed through the slingshot.
				// Any other tile found there has its queue cleared, and the search goes on.
				Tile found = findPipeTarget(col, i);
				if (found instanceof Stone) {

					// scegli la cella da cui tirare fuori il jewel
					int tcol = col;
					int trow = i;
					// tcol ends on the slingshot's column. It is unchanged for the slingshot cell
					// itself, which uses the row above instead, and moves one column toward the
					// slingshot for a pending cell.
					if ((c.getUnderlay() instanceof SlingshotCoating)) {
						trow++;
					} else {
						if (col > 0) {
							if (cells[col - 1][i].getUnderlay() instanceof SlingshotCoating) {
								tcol--;
							} else {
								tcol++;
							}
						} else {
							tcol++;
						}
					}

					// STEP 1 - Fall to the ground
					found.addPendingMove(new Movement(MovementKind.FALL, cells[col][trow].getX(), cells[col][trow].getY()));
					// STEP 2 - Make a little prepare-for-shooting animation
					found.addPendingMove(new Movement(MovementKind.ANIMATE_SLINGSHOT, tcol, i));
					// STEP 3 - Make the jewel fall right next to the slingshot
					found.addPendingMove(new Movement(MovementKind.FALL, cells[tcol][i].getX(), cells[col][i].getY()));
					// STEP 4 - Animate and shoot the jewel
					found.addPendingMove(new Movement(MovementKind.SHOOT_FROM_SLINGSHOT, tcol, i));
					// STEP 5 - Re-enable updating jewel target position
					found.addPendingMove(new Movement(MovementKind.ENABLE_UPDATE_TARGET_POSITION, 0, 0));
					return found;
				}
				if (found != null) {
					found.clearPendingMoves();
				}
				firstFound = true;
			}

			if (c.isFreeToMove()) {

				// The jewel in the first free cell is the answer. A jewel whose stored position
				// differs from this cell is reported but still used.
				if (c.getJewel() != null) {

					if (c.getJewel().getColumn() != col || c.getJewel().getRow() != i) {

						int fc = c.getJewel().getColumn();
						int fr = c.getJewel().getRow();
						String unexpectedJewel;
						if (fc >= 0 && fr >= 0 && fc < this.columns && fr < this.rows
								&& cells[fc][fr].getJewel() != null)
							unexpectedJewel = cells[fc][fr].getJewel()
									.getLabel();
						else
							unexpectedJewel = "null_jewel";

						PixelGame.getInstance().reportError(
								"Found jewel of type " + cells[col][i].getJewel().getLabel() +" on col/row (" + col + "," + i
										+ ") to have its target col/row set to ("
										+ cells[col][i].getJewel().getColumn() +","
										+ cells[col][i].getJewel().getRow()
										+ "). On that position we see jewel type "
										+ unexpectedJewel + "."
						);
					}

					son = cells[col][i].getJewel();
					if (son != null) {
						son.clearPendingMoves();
					}
					return son;
				}

			} else {
				return null;
			}
		}
		// Past the top row, a new falling tile is spawned when that is allowed.
		if (i == rows && allowShopSpawnSon) {
			return spawnFallingJewel(col);
		}
		return null;
	}

	private Tile findMoveSource(int column, int row) {
		// Tries the left diagonal and then the right one. A cell last filled from the left reverses this order.
		for (int i2 = 0; i2 <= 1; i2++) {
			boolean allow = false;
			int offset = -1;

			int side = i2;
			if (cells[column][row].isFilledFromLeft()) {
				side = 1 - i2;
			}

			switch (side) {

				case 0:
					offset = column - 1;
					allow = canPlaceLeft(offset, row + 1);
					break;
				case 1:
					offset = column + 1;
					allow = canPlaceRight(offset, row + 1);
					break;
			}

			// The source is the still jewel diagonally above, on a side that canPlaceLeft or
			// canPlaceRight allows.
			if (allow && offset >= 0 && offset < columns && row + 1 < rows) {
				Tile son = cells[offset][row + 1].getJewel();

				if (son != null && son.isStill()) {
					return son;
				}

			}
		}

		return null;
	}

	/**
	 * Either tile may be null. A tile that is falling neither straight nor diagonally is measured at its
	 * cell's y. The lower y wins, and on a tie b is returned.
	 */
	private Tile pickNearer(Tile a, Tile b) {
		if (a == null && b == null) {
			return null;
		} else if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		}

		float ya = a.getY();
		float yb = b.getY();

		// se ce gia rotolato ne tiene conto
		ya = (!a.isFalling() && !a.isFallingDiagonally() && a.getRow() >= 0) ? cells[a.getColumn()][a.getRow()].getY() : ya;
		yb = (!b.isFalling() && !b.isFallingDiagonally() && b.getRow() >= 0) ? cells[b.getColumn()][b.getRow()].getY() : yb;

		return (ya < yb) ? a : b;
	}

	/**
	 * Chooses between the lowest jewel already falling in the column and the tile the sling search
	 * finds, taking the nearer one.
	 */
	private Tile findMoveSourceWithSling(int column, int row, boolean canGetFromSling) {

		Tile above = findJewelAbove(column, row);
		// New tiles may be spawned only when no falling jewel was found above.
		Tile fromSling = canGetFromSling ? findSlingTarget(column, row, above == null) : null;
		Tile chosen = pickNearer(above, fromSling);

		if (chosen != fromSling && fromSling != null) {
			// when found but not used
			fromSling.clearPendingMoves();
		}

		// A sling source that is still is lifted off the grid into jewelsInMove. One that is not still
		// gives null, even when a jewel above was found.
		if (chosen == fromSling && fromSling != null) {
			if (fromSling.isStill()) {
				int xx = fromSling.getColumn();
				int yy = fromSling.getRow();

				if (yy > -1) {
					if (cells[xx][yy].getJewel() == null) {

						PixelGame.getInstance().reportError("Debug: Added null jewel to jewelsInMove 2 - [" + xx + "," + yy + "]");
					} else {
						jewelsInMove.add(cells[xx][yy].getJewel());
					}

					cells[xx][yy].setJewel(null, 7);
				}
			} else {
				// jewel tirato non fermo in volo, ignora
				chosen = null;
			}
		} else {
			chosen = above;
		}

		return chosen;
	}

	/**
	 * Lifts a still jewel from the diagonal cell above into jewelsInMove and empties that cell.
	 */
	private Tile takeFromSide(int x, int y) {

		Tile source = findMoveSource(x, y);
		if (source != null && source.isStill()) {
			int xx = source.getColumn();
			int yy = source.getRow();

			if (cells[xx][yy].getJewel() == null) {

				PixelGame.getInstance().reportError("Debug: Added null jewel to jewelsInMove 3");
			} else {
				jewelsInMove.add(cells[xx][yy].getJewel());
			}

			cells[xx][yy].setJewel(null, 6);
			return source;
		}

		return null;
	}

	/**
	 * The claimed flag marks a jewel already claimed in this pass, so it is reset first. Returns true if
	 * any jewel was given a new cell.
	 */
	private boolean applyGravity() {
		boolean moved = false;

		Iterator<Tile> it = jewelsInMove.iterator();
		while (it.hasNext()) {
			Tile tile = it.next();
			tile.setClaimed(false);
		}

		// Pending moves of every jewel on the grid are cleared so this pass builds them again.
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

				if (cells[x][y].getJewel() != null) {
					cells[x][y].getJewel().setClaimed(false);
					cells[x][y].getJewel().clearPendingMoves();
				}
			}
		}

		for (int x = 0; x < columns; x++) {

			for (int y = 0; y < rows; y++) {
				MapItem c = cells[x][y];

				// Each empty, playable, fillable cell claims one source, column by column and
				// lowest row first.
				if (c.getJewel() == null && c.isPlayable() && c.isFillable()) {

					// A cell with an underlay takes only jewels that are already falling.
					Tile son = findMoveSourceWithSling(x, y,
							c.getUnderlay() == null);

					if (son != null) {
						if (c.getUnderlay() == null) {
							// A settled source that is not already headed here, not falling
							// diagonally and not claimed gives up its old reservation, falls to
							// this cell and reserves it.
							if (son.isSettled()
									&& (son.getRow() != y || son.getColumn() != x)) {
								if (!son.isFallingDiagonally()) {
									if (c.getUnderlay() == null) {
										if (!son.isClaimed()) {

											if (son.getRow() >= 0) {
												cells[son.getColumn()][son.getRow()]
														.setJewelOnTheWay(null);
											}

											son.setRow(y);
											son.setColumn(x);
											son.animateFalldown(c.getX(), c.getY(),
													-1, 0);

											cells[x][y].setJewelOnTheWay(son);
											moved = true;
										}
									}
								}
							}
						}
						// A source is claimed even when it did not move, so no later cell in this
						// pass takes it.
						son.setClaimed(true);
					}
				}
			}
		}
		return moved;
	}

	/**
	 * Fills empty cells from a diagonal neighbour, row by row from row 0. It stops after the first
	 * row where anything moved, so straight gravity runs again before higher rows.
	 */
	private boolean applyHorizontalFall() {
		boolean moved = false;

		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (cells[x][y].getJewel() != null) {
					cells[x][y].getJewel().setClaimed(false);
				}
			}

			for (int x = 0; x < columns; x++) {
				MapItem c = cells[x][y];

				if (c.getJewel() == null
						&& c.getUnderlay() == null
						&& c.isPlayable()
						&& c.isFillable()
						&& !isBlockedBelow(x, y)) {
					Tile son = takeFromSide(x, y);

					if (son != null) {
						if (!son.isClaimed()) {

							// Remembers the side used, so findMoveSource tries the other side
							// first next time.
							cells[x][y].setFilledFromLeft((son.getColumn() < x));
							son.setRow(y);
							son.setColumn(x);

							son.animateDiagonalFall(c.getX(), c.getY(), -1, 0);
							cells[x][y].setJewelOnTheWay(son);
							moved = true;
						}
						son.setClaimed(true);
					}
				}
			}
			if (moved) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Walks to higher rows while the next row is placeable. It returns true once the walk reaches
	 * the last row and false at the first cell that is not placeable. Holes are stepped over, and
	 * a BOTTOM teleport in the current cell continues the walk from its pair.
	 */
	protected boolean isBlockedBelow(int col, int row) {

		// controlla ultima riga
		if (row == rows - 1) {
			return true;
		}

		int row2 = row + 1;

		if (isPlaceable(col, row2)) {
			if (row2 < rows && (cells[col][row].getCell() == null || cells[col][row2].getCell() == null)) {
				return isBlockedBelow(col, row2);
			} else if (row2 == rows && cells[col][row].getCell() == null) {
				return true;
			}

			MapItem c = cells[col][row];
			if (c.getOverlay() != null && c.getOverlay().getClass() == Teleport.class) {
				Teleport teleport = (Teleport) c.getOverlay();
				if (teleport.getSide() == Teleport.Side.BOTTOM) {
					return isBlockedBelow(teleport.getPairColumn(), teleport.getPairRow());
				}
			}

			if (row == rows - 1) {
				return true;
			}
			return isPlaceable(col, row2) && isBlockedBelow(col, row2);
		}
		return false;
	}

	/*
	 * Returns the cell sprite at col/row.
	 */
	public ScalableSprite getCellSprite(int col, int row) {
		return cells[col][row].getCell();
	}

     /*
     * Checks whether the jewel at col,row can slide diagonally down to the right.
     */

	public boolean canPlaceLeft(int col, int row) {
		// findMoveSource uses this for the cell up and to the left of an empty cell. It refuses
		// the grid edge, row 0, barriers or non-fixed overlays that close the diagonal, and a
		// jewel with a blocking coating.
		if (col < 0) {
			return false;
		}		

		if (col + 1 >= columns) {
			return false;
		}

		if (row <= 0) {
			return false;
		}

		if (hasBarrierRight(col, row) && hasBarrierBelow(col, row)) {
			return false;
		}

		if (hasBarrierAbove(col + 1, row - 1) && hasBarrierLeft(col + 1, row - 1)) {
			return false;
		}

		if (hasBarrierBelow(col, row) && hasBarrierBelow(col + 1, row)) {
			return false;
		}

		if (hasBarrierRight(col, row) && hasBarrierRight(col, row - 1)) {
			return false;
		}

		if (cells[col][row].getJewel() != null && cells[col][row].getJewel().hasBlockingCoating()) {
			return false;
		}

		return cells[col][row].getOverlay() == null ? true : cells[col][row].getOverlay().isFixed();
	}

     /*
     * Same as canPlaceLeft, for a jewel sliding diagonally down to the left.
     */

	public boolean canPlaceRight(int col, int row) {

		// Mirror of canPlaceLeft, for the cell up and to the right.
		if (col >= columns) {
			return false;
		}

		if (col <= 0) {
			return false;
		}

		if (row <= 0) {
			return false;
		}

		if (hasBarrierAbove(col, row) && hasBarrierBelow(col, row)) {
			return false;
		}

		if (hasBarrierRight(col - 1, row - 1) && hasBarrierLeft(col - 1, row - 1)) {
			return false;
		}

		if (hasBarrierBelow(col, row) && hasBarrierBelow(col - 1, row)) {
			return false;
		}

		if (hasBarrierAbove(col, row) && hasBarrierAbove(col, row - 1)) {
			return false;
		}

		if (cells[col][row].getJewel() != null && cells[col][row].getJewel().hasBlockingCoating()) {
			return false;
		}

		return cells[col][row].getOverlay() == null ? true : cells[col][row].getOverlay().isFixed();
	}

	/**
	 * A right barrier is either one on the cell's own right side or a non-fixed overlay in the
	 * cell to its right.
	 */
	private boolean hasBarrierRight(int col, int row) {
		if (cells[col][row].getBarrierRight() != null) {
			return true;
		}

		if (col < columns - 1) {
			Cell rightOverlay = cells[col + 1][row].getOverlay();
			if (rightOverlay != null && !rightOverlay.isFixed()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A bottom barrier is either the cell's own, or a non-fixed overlay in the cell below (row -
	 * 1).
	 */
	private boolean hasBarrierBelow(int col, int row) {
		if (cells[col][row].getBarrierBottom() != null) {
			return true;
		}

		if (row > 0) {
			Cell belowOverlay = cells[col][row - 1].getOverlay();
			if (belowOverlay != null && !belowOverlay.isFixed()) {
				return true;
			}
		}

		return false;
	}


	int secondaryCounter;


	private boolean hasBarrierLeft(int col, int row) {
		// Column 0 always counts as having a left barrier; other columns check the neighbour at col - 1.
		if(col == 0) return true;
		if(cells[col - 1][row].getBarrierRight() != null) {
			return true;
		}
		Cell leftOverlay = cells[col - 1][row].getOverlay();

		return leftOverlay != null && !leftOverlay.isFixed();
	}

	private boolean hasBarrierAbove(int col, int row) {
		// The last row never has a barrier above, because there is no row + 1 to check.
		if(row == rows - 1) return false;
		if(cells[col][row + 1].getBarrierBottom() != null)  {
			return true;
		}
		Cell aboveOverlay = cells[col][row + 1].getOverlay();

		return aboveOverlay != null && !aboveOverlay.isFixed();
	}


	// whether a tile can be placed in this cell
	public boolean isPlaceable(int col, int row) {
		// Columns off the grid are not placeable, and row must be in range. A cell with a bottom
		// barrier, a non-blocking overlay, or a jewel with a blocking coating is not placeable.
		if(col >= columns) return false;
		if(col < 0) return false;
		if(cells[col][row].getBarrierBottom() != null) {
			return false;
		}
		if(cells[col][row].getOverlay() != null && !(cells[col][row].getOverlay().isBlocking())) {
			return false;
		}
		if(cells[col][row].getJewel() != null && cells[col][row].getJewel().hasBlockingCoating()) {
			return false;
		}
		// A rail cell is placeable only while a wagon-type train sits on it.
		return !(cells[col][row].getUnderlay() instanceof Blocker) || isWagonAt(col, row);
	}

	private boolean isWagonAt(int col, int row) {
		Cell overlay = cells[col][row].getOverlay();
		if(overlay != null) { // is cell and is wagon
			return (((Train)overlay).getWagonType() == Train.WagonType.VAGON);
		}
		return false;
	}


	/**
	 * Clips all board children to the board area with scissors.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {

		if(clipRect == null) {
			Camera camera = ((BaseScreen) ((Game) Gdx.app.getApplicationListener()).getScreen()).getStage().getViewport().getCamera();
			clipRect = new Rectangle();
			Rectangle bounds2 = new Rectangle(getX(), getY(), areaWidth, areaHeight);
			ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), bounds2, clipRect);
		}
		// Flushing before the push keeps sprites batched earlier unclipped, and the flush after
		// drawing makes the board's own sprites use the clip.
		batch.flush();

		ScissorStack.pushScissors(clipRect);
		super.draw(batch, parentAlpha);
		batch.flush();

		try {
			ScissorStack.popScissors();
		} catch(IllegalStateException e) {
			// A failed pop is logged instead of thrown.
			PixelGame.getInstance().getGameData().logError("NoScis;");
		}

	}

	public MapItem getMapItem(int col, int row) {
		return cells[col][row];
	}

	/**
	 * Key, scroll and mouse-move events are not used; returning false passes them on.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}


	/**
	 * Puts newTile in place of oldTile in the cells, the reservations and jewelsInMove, without
	 * touching either actor.
	 */
	public void replaceTile(Tile oldTile, Tile newTile) {
		// replace in the map
		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				if(cells[col][row].getJewel() == oldTile) {
					cells[col][row].setJewel(null, 18); // remove existing jewel
					cells[col][row].setJewel(newTile, 19);
				}
				if(cells[col][row].getJewelOnTheWay() == oldTile) {
					cells[col][row].setJewelOnTheWay(null); // remove moving jewel
					cells[col][row].setJewelOnTheWay(newTile);
				}
			}
		}
		// replace in jewelsInMove array
		int index = jewelsInMove.indexOf(oldTile);
		// If oldTile is not in jewelsInMove, the list stays unchanged and newTile is not added.
		if(index > -1) jewelsInMove.set(index, newTile);
	}

	/**
	 * Drops every grid reference to the tile, including its reservation and its jewelsInMove
	 * entry. The actor stays for the caller to animate and remove.
	 */
	public void removeItem(Tile item) {
		// remove everywhere!
		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				if(cells[col][row].getJewel() == item) {
					cells[col][row].setJewel(null, 17); // remove existing jewel
				}
				if(cells[col][row].getJewelOnTheWay() == item) {
					cells[col][row].setJewelOnTheWay(null); // remove moving jewel
				}
			}
		}
		jewelsInMove.remove(item);
	}

	/**
	 * Spreads an arrow-coated jewel once. The arrow is marked pointing and removed, then copies of
	 * the jewel go to movable diagonal cells one and two steps away.
	 */
	public void spreadFromCell(int col, int row) {
		MapItem cell = cells[col][row];
		com.dravetia.game.indicator.Tile coating = cell.getJewel().peekCoating();
		if(coating instanceof ArrowTile) {
			ArrowTile arrow = (ArrowTile) coating;
			if(!arrow.isPointing()) { // can spread
				arrow.setPointing(true);
				cell.getJewel().removeTopCoating();

				final int DISTANCE = 2;
				// From (3, 4) the targets are (4, 5), (2, 3), (2, 5) and (4, 3), then (5, 6), (1,
				// 2), (1, 6) and (5, 2).
				for(int i = 1; i <= DISTANCE; i++) {
					for(int d = 0; d < 4; d++) { // diagonal directions
						int destRow = -1;
						int destCol = -1;
						switch(d) {
							case 0:
								destCol = col + i;
								destRow = row + i;
								break;
							case 1:
								destCol = col - i;
								destRow = row - i;
								break;
							case 2:
								destCol = col - i;
								destRow = row + i;
								break;
							case 3:
								destCol = col + i;
								destRow = row - i;
								break;
						}
						if(destCol >= 0 && destRow >= 0 && destCol < columns && destRow < rows && cells[destCol][destRow].isMovable()) {
							// spawn a new tile
							final Tile newTile = Tile.createTile(cell.getJewel().getLabel()); // ... a copy of the original one
							newTile.setColumn(destCol);
							newTile.setRow(destRow);
							MapItem destCell = cells[destCol][destRow];
							final Tile oldTile = destCell.getJewel();
							destCell.setJewel(null, 22); // remove any jewel that's there
							destCell.setJewel(newTile, 23); // put a new jewel

							newTile.setZOrder(30);
							newTile.setSize(zoom);
							insertAtZIndex(newTile, 30);
							// Each copy starts at the source cell and animates into its target.
							newTile.setPosition(cell.getX(), cell.getY(), Align.center);
							newTile.animateTo(destCell.getX(), destCell.getY());

							// Only the removal callback below clears this flag, so it is set only
							// when a tile was replaced.
							if(oldTile != null) {
								replacingTiles = true;
								// shrink the replaced tile away, then remove it
								oldTile.addAction(Actions.sequence(Actions.delay(0.3f), Actions.scaleTo(0, 0, 0.5f), Actions.run(new Runnable() {
									@Override
									public void run() {
										Board.this.removeActor(oldTile);
										replacingTiles = false;
										requestUpdate();

									}
								})));
							}
						}
					}

				}
			}
		}
	}


	public int getScoreFactor() {
		return scoreFactor;
	}

	public void setScoreFactor(int scoreFactor) {
		this.scoreFactor = scoreFactor;
	}


	/**
	 * Starts play: requests the first update pass, starts the time bar, and increments and saves a
	 * settings counter.
	 */
	public void startLevel() {
		requestUpdate();
		PixelGame.getInstance().getCurrentScreen().getTimeBar().setRunning(true);
		PixelGame.getInstance().getGameData().getSettings().games_started_without_ads++;
		PixelGame.getInstance().getGameData().saveSettings(false);
	}

	public boolean hasSlingshots() {
		return slingshotsOnBoard;
	}

	public boolean hasStonePaintShops() {
		return stonePaintShopsOnBoard;
	}

	/**
	 * Locks nest, so each lockBoard needs a matching unlockBoard before refill and trains resume.
	 */
	public void lockBoard() {
		lockCount++;
	}

	public void unlockBoard() {
		lockCount--;
	}


	/**
	 * True only on a built, still board that is not delivered, paused or won, whose time bar is
	 * not frozen and whose every jewel reports available.
	 */
	public boolean isLevelComplete() {
		if(!built) return false;
		if(jewelsInMove.size() > 0) return false;
		if(keyDelivered || paused || levelWon) return false;
		if(PixelGame.getInstance().getCurrentScreen().getTimeBar().isFrozen()) return false;

		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				if(cells[col][row].getJewel() != null && !cells[col][row].getJewel().isAvailable()) return false;
			}
		}
		return true;
	}

	/**
	 * Writes each cell's definition and the chest flag to the save data; a board built with
	 * restored true reads them back.
	 */
	public void saveMap() {
		SaveData data = PixelGame.getInstance().getSaveManager().getSaveData();
		data.map = new MapItemDefinition[columns][rows];
		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				data.map[col][row] = cells[col][row].toDefinition();
			}
		}
		data.chestAndKeyOnBoard = chestAndKeyOnBoard;
	}

	public int getMoveCount() {
		return moveCount;
	}

	public boolean isRestored() {
		return restored;
	}
}
