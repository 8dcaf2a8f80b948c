package com.dravetia.board;

import com.badlogic.gdx.math.n;
import com.dravetia.app.PixelGame;
import com.dravetia.data.MapItem;
import com.dravetia.data.Marker;
import com.dravetia.app.game.barrier.Barrier;
import com.dravetia.meteor.ArrowHint;
import com.dravetia.cell.Cell;
import com.dravetia.cell.PaintShop;
import com.dravetia.cell.Teleport;
import com.dravetia.cell.Train;
import com.dravetia.app.game.sprite.ScalableSprite;
import com.dravetia.game.tile.Key;
import com.dravetia.game.tile.Tile;
import com.dravetia.game.element.underlay.Block;
import com.dravetia.game.element.underlay.Blocker;
import com.dravetia.game.element.underlay.BlockerTile;
import com.dravetia.game.element.underlay.SlingshotCoating;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Board extends BoardBase implements com.badlogic.gdx.l
{
	// map
	Cell[][] figures;
	Tile[][] jewels;
	
	n clipRect;
	// hint
	ArrowHint hintActor;

	private boolean autoMove = false;
	private boolean paused2 = false;
	private boolean animating2 = false;
	private boolean animating3 = false;
	private boolean paused3 = false;
	private int moveCount = 0;
	private int counter = 0;

	boolean autoPlay = false;

	boolean animating4 = false;

	boolean swapping = false;

	boolean dropping = false;

	boolean dirty = false; // Set to true if board contains slingshot coatings

	boolean dirty2 = false;	// Set to true if board contains stone paint shops

	boolean blocked = false;
	
	boolean active;

	enum Mode { NONE, CLASSIC, JUMP }

	enum Corner { UP_LEFT, UP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

	private float cellSize;
	float cellSize2 = boardWidth / 20f;
	int columns = 7;
	int rows = 9;
	
	float scale = 1f;

	class Offset {
		public float offsetX = 0.0f;
		public float offsetY = 0.0f;
		public boolean active = false;
	}

	/**
	 * Sized once from the initial columns and rows. Changing either later does not resize this
	 * array.
	 */
	MapItem[][] cells = new MapItem[columns][rows];
	ArrayList<Tile> blocks = new ArrayList<Tile>();
	int activeAnims = 0;
	int markedRow = -1;
	int markedCol = -1;

	float baseSpeed = 7f;
	float gravity = 20f;
	float originY = baseSpeed;
	float hintTimer = PixelGame.getInstance().getGameData().getConfig().time_before_show_moves;
	int scorePerJewel = PixelGame.getInstance().getGameData().getConfig().score_per_jewel;
   
	boolean animating = false;
	boolean paused = false;

	float lastComboTime = -100;
	int comboLevel = 1;
	int pendingCount = 0;
	int level = 1;
	int hintFromRow = -1;
	int hintCol = -1;
	int cascadeCount = -1;
	int fromRow = -1;
	
	int bonusCount = 0;
	int collected = 0;

	List<Stack<FontLabel>> columnStacks = new ArrayList<Stack<FontLabel>>();
   
	int pendingFalls = 0;
	float nextSpawnTime = 0f;

	boolean frozen = false;
	private TutorialScreen currentLevel = null;

	private interface CellPredicate
	{
		boolean test(int x, int y);
	}

	int matchMin = 10;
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
   
	private boolean finished = true;

	private Map<Integer, Offset> boundsById = new HashMap<Integer, Offset>();

	public Board(boolean active)
	{
		super();
		this.active = active;
		// ensureTexts in build uses indexes 0 and 1, so both stacks must exist first.
		columnStacks.add(new Stack<FontLabel>());
		columnStacks.add(new Stack<FontLabel>());
	}
   
	public void pauseBoard()
	{
		paused2 = true;
		markDirty();
	}
   
	public void resumeAfterDialog()
	{
		// Runs only when a listener is set. The listener is closed and cleared, so a second call
		// does nothing.
		if (currentLevel != null)
		{
			currentLevel.close();
			currentLevel = null;
			
			int levelId = PixelGame.getInstance().getStats().getLevelId();
			
			switch (levelId)
			{
			case 1:
			case 701:
			case 4:
			case 704:
			case 6:
			case 706:
				hintTimer = -1;
				markDirty();
				break;
			default:
				break;
			}
		}
	}
   
	public ArrayList<Marker> getStats()
	{
		ArrayList<Marker> result = new ArrayList<Marker>();
		int[] cells = new int[3];
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				// Every slot must be filled, so this needs build to have run.
				Block under = this.cells[i][j].getUnderlay();
				if (under instanceof BlockerTile)
					cells[((BlockerTile) under).getTier() - 1]++;
                
				// Each key adds its own marker with count 1. Keys are not summed.
				if (this.cells[i][j].getJewel() instanceof Key)
					result.add(new Marker("key", 1));
			}
		}
		// Counted tiers are reported highest first, as cell3, cell2, cell1. Tiers with no cells
		// are left out.
		for (int i = 2; i >= 0; i--)
		{
			if (cells[i] > 0)
				result.add(new Marker("cell" + (i + 1), cells[i]));
		}
		return result;
	}
   
	public void markDirty()
	{
		autoPlay = true;
	}
   
	public boolean isFinished()
	{
		return animating2;
	}
   
	public float getScale()
	{
		return zoom;
	}
   
	public float getCellSize()
	{
		return cellSize;
	}
   
	public float getBoardWidth()
	{
		// w is the column width after the cellSize2 margin on both sides. For example, boardWidth
		// 700 gives cellSize2 35, w = 630 / 7 = 90, and a result of 90 * 9 + 18 = 828.
		float w = (boardWidth - cellSize2 * 2f) / columns;
		return w * rows + (0.1f * w) * 2f;
	}

	public boolean isCompleted()
	{
		return animating;
	}
   
	public boolean isPaused()
	{
		return paused;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
   
	public void setListener(TutorialScreen currentLevel)
	{
		this.currentLevel = currentLevel;
	}

	private void layoutCells()
	{
		// Centres the grid in the gap and adds half a cell, so i * cellSize + startX is a cell
		// centre. For example, gapX 700 and cellSize 90 give (700 - 630) / 2 + 45 = 80 for column
		// 0.
		float startX = (gapX - cellSize * columns) / 2f + cellSize * 0.5f;
		float startY = (gapY - cellSize * rows) / 2f + cellSize * 0.5f;

		String[][] water = null;

		water = PixelGame.getInstance().getStats().getCellCodes();

		for (int i = 0; i < columns ; i++)
		{
			for (int j = 0; j < rows ; j++)
			{
				float x = i * cellSize + startX;
				float y = j * cellSize + startY;
				cells[i][j].setX(x);
				cells[i][j].setY(y);

				String str = null;
			   
				if (!active)
					str = water[i][j];
				else
				{
					str = PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].underlayDef;
					// A missing definition becomes blank, so the cell gets no background.
					if (str == null)
						str = "  ";
				}
			   
				if (str.trim().length() > 0)
				{
					// draw cell background
					String name = ((i + j) % 2 == 0) ? "cell_bg_a" : "cell_bg_b";
					ScalableSprite bg = new ScalableSprite(PixelGame.getInstance().getAtlas().getRegion(name));
					bg.setCount(10);
					bg.setScale(zoom);

					bg.setPosition(x, y, 1);
					removeItem(bg);
					cells[i][j].setBackground(bg);
				}
			}
		}
	}
	public void fillJewels()
	{
		// add jewels
		String[][] jewels = null;
		
		jewels = PixelGame.getInstance().getStats().getJewelCodes();

		ArrayList<String[][]> coatings = PixelGame.getInstance().getStats().getCoatingLayers();
		
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				MapItem item = cells[i][j];
				if (item.getCell() != null)
				{
					Tile tile = null;

					// possible upgrades
					if (!active)
					{
						int coatingCount = 0;
						for (String[][] cs : coatings)
							if (cs[i][j].trim().length() > 0)
								coatingCount++;
					   
						// Random bonuses replace only a plain J0 jewel that has no coating in any
						// layer. The draws are chained, so a later bonus is tried only when all
						// earlier ones fail. With joker 0.1 and time 0.1, the time bonus actually
						// appears with 0.9 * 0.1 = 0.09.
						if (jewels[i][j].equals("J0") && coatingCount == 0)
						{
							// generate jokers, etc.
							if (PixelGame.getInstance().getGameData().getConfig().bonus_random_from_level <= PixelGame.getInstance().getStats().getLevelNumber()
									&& !(this instanceof BoardLevel))
							{
								if (Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_joker_prob_on_screen)
								{
									tile = Tile.createTile("K0");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_time_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("Z0");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_mul2_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("M2");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_mul3_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("M3");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_flash_horiz_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("Lh");
								}
								else if (Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_flash_vert_prob_on_screen)
								{
									tile = Tile.createTile(jewels[i][j]);
									tile.addCoatingByCode("Lv");
								}
							}
						}
					}
				   
					if (tile == null)
					{
						if (!active)
							tile = Tile.createTile(jewels[i][j]);
						else
						{
							String tileDef = PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].jewelDef;
							// In active mode a missing jewel definition leaves the cell without a
							// tile.
							if (tileDef != null)
								tile = Tile.createTile(tileDef);
						}
					}

					if (tile != null)
					{
						tile.setCount(30);
						tile.setColumn(i);
						tile.setRow(j);
						tile.setSize(zoom);
						tile.setPosition(item.getCell().getX() + item.getCell().getWidth() * 0.5f, item.getCell().getY() + item.getCell().getHeight() * 0.5f, 1);
						removeItem(tile);
						item.setJewel(tile, 4);

						// add coating
						if (!active)
						{
							for (String[][] cs : coatings)
								tile.addCoatingByCode(cs[i][j]);
						}
						else
						{
							String[] coatingCodes = PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].coatingDefs;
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

	private void placeUnderlays()
	{
		String[][] ss = PixelGame.getInstance().getStats().getCellCodes();
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				Block block = null;
				MapItem item = cells[i][j];
				if (item.getCell() != null)
				{
					if (!active)
						block = Block.parse(ss[i][j]);
					else
					{
						String str = PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].underlayDef;
						if (str == null)
							str = "  ";
						block = Block.parse(str);
					}
				   
					if (block != null)
					{
						block.setCount(20);
						block.setScale(zoom);
						block.setPosition(item.getX(), item.getY(), 1);
						removeItem(block);
						item.setUnderlay(block);

						// A slingshot marks its left and right neighbours pending. The bounds
						// checks mean an edge column marks only one neighbour. The neighbours
						// exist even without a cell because build fills every slot.
						if (block instanceof SlingshotCoating)
						{
							dirty = true;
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
   
	private void placeOverlays()
	{
		String[][] ss = PixelGame.getInstance().getStats().getOverlayCodes();
		// In non-active mode with no overlay codes, the whole pass is skipped.
		if (ss != null || active)
		{
			for (int i = 0; i < columns; i++)
			{
				for (int j = 0; j < rows; j++)
				{
					Cell cell = null;
					MapItem item = cells[i][j];
					if (item.getCell() != null)
					{
						if (!active)
							cell = Cell.fromCode(ss[i][j]);
						else
						{
							String str = PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].overlayDef;
							if (str == null)
								str = "  ";
							cell = Cell.fromCode(str);
						}
					   
						if (cell != null)
						{
							cell.setScale(zoom);
							cell.setPosition(item.getX(), item.getY(), 1);
							// These use exact class checks, so a subclass of Teleport, PaintShop
							// or Train falls through to the generic branch.
							if (cell.getClass() == Teleport.class)
							{
								cell.setCount(25);
								triggerJokers(cell, 25);
							}
							else if (cell.getClass() == PaintShop.class && ((PaintShop)cell).getKind() == PaintShop.ShopKind.PIPE)
							{
								cell.setCount(26);
								triggerJokers(cell, 26);
							}
							else if (cell.getClass() == Train.class)
							{
								cell.setCount(27);
								triggerJokers(cell, 27);
							}
							else
							{
								cell.setCount(40);
								removeItem(cell);
							}
							if (cell instanceof PaintShop)
							{
								PaintShop.PaintItem measuredItem = ((PaintShop)cell).getItem();
								if (measuredItem == PaintShop.PaintItem.STONE_1 || measuredItem == PaintShop.PaintItem.STONE_2 || measuredItem == PaintShop.PaintItem.STONE_3 || measuredItem == PaintShop.PaintItem.STONE_CLONEABLE)
									dirty2 = true;
							}
							item.setOverlay(cell);

							// Needs placeUnderlays to have run first, so the Blocker is already
							// attached.
							if (cell.getClass() == Train.class)
							{
								// take the length from the underlying blocker
								Block block = item.getUnderlay();
								if (block != null && block.getClass() == Blocker.class)
									cell.setLength(((Blocker)block).getLength());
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
		// non-active mode an orientation with no codes is skipped.
		for (int orientation = 0; orientation <= 1; orientation++)
		{
			String[][] water = null;
			if (!active)
			{
				if (orientation == 0)
					water = PixelGame.getInstance().getStats().getBarrierBottomCodes();
				else
					water = PixelGame.getInstance().getStats().getBarrierRightCodes();

				if (water == null)
					continue;
			}

			for (int i = 0; i < columns; i++)
			{
				for (int j = 0; j < rows; j++)
				{
					MapItem item = cells[i][j];
					Barrier barrier;
					if (!active)
						barrier = Barrier.parse(water[i][j]);
					else
					{
						if (orientation == 0)
							barrier = Barrier.parse(PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].barrierBottomDef);
						else
							barrier = Barrier.parse(PixelGame.getInstance().getLevelManager().getLevelData().map[i][j].barrierRightDef);
					}

					if (barrier != null)
					{
						barrier.setCount(22);
						barrier.setScale(zoom);
						removeItem(barrier);

						if (orientation == 0)
						{
							item.setBarrierBottom(barrier);
							// Bottom barriers sit centred on the cell's lower edge. Right barriers
							// sit centred on the cell's right edge.
							barrier.setPosition(item.getX() - barrier.getWidth() * zoom * 0.5f, item.getY() - cellSize * 0.5f - barrier.getHeight() * zoom * 0.5f, 12);
						}
						else
						{
							item.setBarrierRight(barrier);
							barrier.setPosition(item.getX() + cellSize * 0.5f - barrier.getWidth() * zoom * 0.5f, item.getY() - barrier.getHeight() * zoom * 0.5f, 12);
						}
					}
				}
			}
		}
	}
   
	/**
	 * Order matters. cellSize and zoom must be set before layoutCells positions the cells, every
	 * later step reads those positions, and placeUnderlays must run before placeOverlays because a
	 * Train takes its length from the Blocker underneath.
	 */
	public void build()
	{
		// create map data
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				cells[i][j] = new MapItem();
		com.badlogic.gdx.graphics.g2d.n r = PixelGame.getInstance().getAtlas().getRegion("cell_bg_a");

		// The cell size is the smaller of the width and height fits. The extra 0.2 leaves a fifth
		// of a cell spare vertically. For example, gapX 700, cellSize2 35 and gapY 920 give
		// min(630 / 7, 920 / 9.2) = min(90, 100) = 90.
		cellSize = Math.min((gapX - cellSize2 * 2f) / columns, gapY / (rows + 0.2f));
		zoom = cellSize / r.r();

		layoutCells();
		computeBorders();
		placeUnderlays();
		fillJewels();
		placeOverlays();
		placeBarriers();
	   
		if (!(this instanceof BoardLevel))
			linkTeleports();

		ensureTexts(0, 15);
		ensureTexts(1, 5);

		if (!(this instanceof BoardLevel))
			optimizeLayout();
	   
		if (active)
			autoMove = PixelGame.getInstance().getLevelManager().getLevelData().chestAndKeyOnBoard;
	   
		blocked = true;
	}
   
	public void drawLowerBorder(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();
	   
		TextureActor border = new TextureActor("border1");
		removeItem(border);
		// Each end is pulled in by offsetX, and scaleX stretches the texture over the run's span
		// minus both insets. For example, centres 80 and 350 with cellSize 90 span 360 - 2 *
		// offsetX.
		float offsetX = border.getWidth() * 0.4f * zoom * 0.25f;
	   
		border.setZIndex(10);
		border.setPosition(-cellSize * 0.5f + firstX + offsetX, firstY - cellSize * 0.5f, 10);
		border.setScaleY(zoom);
		border.setScaleX((lastX - firstX + cellSize - offsetX * 2f) / border.getWidth());
	}
   
	public void drawUpperBorder(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();
	   
		TextureActor border = new TextureActor("border1");
		removeItem(border);
		// The upper border is lifted by the full inset. Its ends are pulled in by a quarter of it.
		float offsetY = border.getWidth() * 0.4f * zoom;
		float offsetX = 0.25f * offsetY;
	   
		border.setZIndex(10);
		border.setPosition(-cellSize * 0.5f + firstX + offsetX, firstY + cellSize * 0.5f + offsetY, 10);
		border.setScaleY(zoom);
		border.setScaleX((lastX - firstX + cellSize - offsetX * 2f) / border.getWidth());
	}

	public void drawLeftBorder(int firstColumn, int firstRow, int lastColumn, int lastRow)
	{
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();
	   
		TextureActor border = new TextureActor("border2");
		removeItem(border);
		float borderWidth = border.getWidth(); 
		// The left border is pushed out by the full inset. Its ends are pulled in by a quarter of
		// it.
		float o_offsetX = borderWidth * 0.4f * zoom;
		float o_offsetY = 0.25f * o_offsetX;
	   
		border.setZIndex(12);
		border.setPosition(firstX + -cellSize * 0.5f - o_offsetX, firstY - cellSize * 0.5f + o_offsetY, 12);
		border.setScaleX(zoom);
		border.setScaleY((lastY - firstY + cellSize - o_offsetY * 2f) / border.getHeight());
	}

	public void drawRightBorder(int firstColumn, int firstRow, int lastColumn, int lastRow)
	{
		float firstX = cells[firstColumn][firstRow].getX(); 
		float firstY = cells[firstColumn][firstRow].getY();
		float lastX = cells[lastColumn][lastRow].getX();
		float lastY = cells[lastColumn][lastRow].getY();

		TextureActor border = new TextureActor("border2");
		removeItem(border);
		float borderWidth = border.getWidth(); 
		float o_offsetY = borderWidth * 0.4f * zoom * 0.25f;

		border.setZIndex(12);
		border.setPosition(firstX + cellSize * 0.5f, firstY - cellSize * 0.5f + o_offsetY, 12);
		border.setScaleX(zoom);
		border.setScaleY((lastY - firstY + cellSize - o_offsetY * 2f) / border.getHeight());
	}

	private void computeBorders()
	{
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
				// The edge test always closes an open run at the last column, so m is back to -1
				// before the next row starts.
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
				// The run ends at the top edge, before an empty cell, or where the next cell up
				// has a cell on its left and so needs no left border.
				if (m > -1 && ((j + 1 == rows || cells[i][j + 1].getCell() == null) || (i > 0 && cells[i - 1][j + 1].getCell() != null)))
				{
					drawLeftBorder(i, m, i, j);
					m = -1;
				}

				// start of a run whose cells have no cell on the right
				if (n == -1 && cells[i][j].getCell() != null && (i + 1 == columns || cells[i + 1][j].getCell() == null))
					n = j;
				// The run ends at the top edge, before an empty cell, or where the next cell up
				// has a cell on its right.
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
				if (hasTileAt(i, j))
				{
					// A filled cell with no neighbour on either side of the corner, nor
					// diagonally, gets an outer corner.
					if (hasTileAt(i - 1, j) == false && hasTileAt(i - 1, j + 1) == false && hasTileAt(i, j + 1) == false)
						drawBorderCorner(i, j, true, Corner.UP_LEFT);

					if (hasTileAt(i, j + 1) == false && hasTileAt(i + 1, j + 1) == false && hasTileAt(i + 1, j) == false)
						drawBorderCorner(i, j, true, Corner.UP_RIGHT);

					if (hasTileAt(i - 1, j) == false && hasTileAt(i - 1, j - 1) == false && hasTileAt(i, j - 1) == false)
						drawBorderCorner(i, j, true, Corner.BOTTOM_LEFT);

					if (hasTileAt(i + 1, j) == false && hasTileAt(i + 1, j - 1) == false && hasTileAt(i, j - 1) == false)
						drawBorderCorner(i, j, true, Corner.BOTTOM_RIGHT);
				}
				else
				{
					// inner corners of an empty cell between two filled neighbours
					if (hasTileAt(i - 1, j) == true && hasTileAt(i, j + 1) == true)
						drawBorderCorner(i, j, false, Corner.UP_LEFT);
					if (hasTileAt(i, j + 1) == true && hasTileAt(i + 1, j) == true)
						drawBorderCorner(i, j, false, Corner.UP_RIGHT);
					if (hasTileAt(i - 1, j) == true && hasTileAt(i, j - 1) == true)
						drawBorderCorner(i, j, false, Corner.BOTTOM_LEFT);
					if (hasTileAt(i + 1, j) == true && hasTileAt(i, j - 1) == true)
						drawBorderCorner(i, j, false, Corner.BOTTOM_RIGHT);
				}
			}
		}
	}
}
