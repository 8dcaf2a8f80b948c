package com.dravetia.board;

import com.badlogic.gdx.InputProcessor;
import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;
import com.dravetia.data.MapItem;
import com.dravetia.data.PathActions;
import com.dravetia.data.ReusablePoint;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;
import com.dravetia.game.level.blocker.Blocker;
import com.dravetia.cell.Teleport;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Joker;
import com.dravetia.game.tile.Tile;

import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Board extends BoardBase implements InputProcessor {

	private final int[][] colourPattern;
	float c_pieceSize = boardWidth / 20.0F;
	private float cellSize;
	float hintTimer;
	int hintRow, moveCounter;
	private Map<Integer, Offset> boundsById;
	MapItem[][] cells;
	
	List<Stack<FontLabel>> columnStacks;
	
	private boolean animating3 = false;
	boolean active, paused, animating, frozen;
	
	boolean autoPlay = false;
	
	int columns = 7;
	int rows = 9;
	
	enum Corner {UP_LEFT, UP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};
	private interface CellPredicate {
		public boolean test(int i, int j);
	}
	
	boolean animating4 = false;

	private boolean hasTileAt(int i, int j) {
		// Out-of-range coordinates count as no tile. The test is on the cell, not the tile.
		if (i >= 0 && j >= 0 && i < columns && j < rows)
			return cells[i][j].getCell() != null;
		else
			return false;
	}
	
	private void drawBorderCorner(int i, int j, boolean addOffset, Corner corner) {
		
		float x = cells[i][j].getX();
		float y = cells[i][j].getY();
	
		TextureActor newImage = null;
		float o;
		// alignment flags: top 2, bottom 4, left 8, right 16
		switch (corner) {
			case BOTTOM_LEFT:
				newImage = new TextureActor("border_corner2");
				// This pushes the corner piece diagonally outward by 0.4 of o() times zoom, only
				// when addOffset is set.
				o = addOffset ? newImage.o()*0.4f*zoom : 0;
				// 12 is bottom (4) plus left (8), per the flags above.
				newImage.e(12);
				newImage.a(x -  cellSize*0.5f - o, 
							   y -  cellSize*0.5f - o, 
							   12);
				break;
			case BOTTOM_RIGHT:
				newImage = new TextureActor("border_corner1");
				o = addOffset ? newImage.o()*0.4f*zoom : 0;
				newImage.e(20);
				newImage.a(x +  cellSize*0.5f + o, 
							   y -  cellSize*0.5f - o, 
							   20);
				break;
			case UP_LEFT:
				newImage = new TextureActor("border_corner3");
				o = addOffset ? newImage.o()*0.4f*zoom : 0;
				newImage.e(10);
				newImage.a(x -  cellSize*0.5f - o, 
							   y +  cellSize*0.5f + o, 
							   10);
				break;
			case UP_RIGHT:
				newImage = new TextureActor("border_corner4");
				o = addOffset ? newImage.o()*0.4f*zoom : 0;
				newImage.e(18);
				newImage.a(x +  cellSize*0.5f + o, 
							   y +  cellSize*0.5f + o, 
							   18);
				break;
			
		}
		newImage.h(zoom);
		c(newImage);

	}

	/**
	 * Link each unpaired teleport to a teleport with the same pair id placed on the opposite side.
	 */
	private void linkTeleports() {
		for (int i=0; i<columns; i++) {
			for (int j=0; j<rows; j++) {
				MapItem location = cells[i][j];
				
				//gather and init teleports
				if (location.getFeature() != null && location.getFeature().getClass() == Teleport.class) {
					Teleport teleport = (Teleport) location.getFeature();
					// if there is a blocker on a side occupied by a teleport, make teleport blocked too.
					switch (teleport.getSide()) {
						case BOTTOM:
							if (j > 0 && cells[i][j-1].getCover() instanceof Blocker)
								teleport.setBlocked(true);
							break;
						case TOP:
							if (j < rows-1 && cells[i][j+1].getCover() instanceof Blocker)
								teleport.setBlocked(true);
							break;
						case LEFT:
							if (i < columns-1 && cells[i+1][j].getCover() instanceof Blocker)
								teleport.setBlocked(true);
							break;
						case RIGHT:
							if (i > 0 && cells[i-1][j].getCover() instanceof Blocker)
								teleport.setBlocked(true);
							break;
						default:
							break;
					}
					
					//if already paired, skip
					if (teleport.getPairColumn() >= 0)
						continue;
					
					int pairId = teleport.getPairId();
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
					boolean paired = false;
					//find a paired teleport with proper pair id
					for (int i2=i; i2<columns; i2++) {
						for (int j2=0; j2<rows; j2++) {
							if (location == cells[i2][j2])
								continue;
							
							//if not a teleport, skip
							if (cells[i2][j2].getFeature() == null || cells[i2][j2].getFeature().getClass() != Teleport.class)
								continue;
							//if not correct pair id, skip
							Teleport pairedTeleport = (Teleport)cells[i2][j2].getFeature();
							if (pairedTeleport.getPairId() != pairId)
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
					// Only BoardLevel tolerates an unpaired teleport.
					if (!paired && !(this instanceof BoardLevel))
						throw new RuntimeException("Unpairable teleport found at "+i+", "+j);

				}
			}
		}
	}

	private boolean purgeMatches(int direction) {
		boolean found = false;
		ReusablePoint neighbor;
		for (int i=0; i<columns; i++) {
			for (int j=0; j<rows; j++) {
				
				Tile currentTile = cells[i][j].getTile();
				if (currentTile != null && currentTile.getClass() == ColorJewel.class) {
					ColorJewel currentJewel = (ColorJewel)currentTile;
					int matchTypeId = currentJewel.getColorId();
					int dstCount = 1;
					int ri = i, rj = j;
					
					//count matches in the given direction
					while (true) {
						// Each run is walked one way only, from its first jewel, so every run of
						// three is seen from the jewel where it starts.
						neighbor = getNeighbor(ri, rj, direction);
						ri = neighbor.getX();
						rj = neighbor.getY();
						neighbor.setFree(true);
						
						//if oob or not same type, break
						if (ri >= columns || rj >= rows || ri < 0 || rj < 0)
							break;
						
						Tile t = cells[ri][rj].getTile();
						if (t == null || t.getClass() != ColorJewel.class)
							break;
						
						ColorJewel j1 = (ColorJewel)t;
						if (j1.getColorId() != matchTypeId)
							break;
						
						dstCount++;
						// Only the starting jewel is re-rolled, and only when its colour is
						// random. found is set only when a re-roll happened.
						if (dstCount == 3 && currentJewel.hasRandomColor()) {
							//found match, break it by re-rolling the colour
							if (currentJewel.hasRandomColor())
								currentJewel.randomizeColor();
							found = true;
						}
					}
				}
			}
		}
		return found;
	}
	
	private void purgeUntilStable() {
		// This caps the rounds at 50, so a board that keeps forming new matches still stops.
		int safety = 50;
		boolean found;
		
		do {
			// purge horizontally, and vertically only if nothing was found horizontally
			found = purgeMatches(0) || purgeMatches(1);
		} while(found && --safety > 0);
	}

	private void purgeReadyPieces() {
		for (int i=0; i<columns; i++) {
			for (int j=0; j<rows; j++) {
				Tile currentTile = cells[i][j].getTile();
				if (currentTile != null && currentTile.getClass() == ColorJewel.class) {
					ColorJewel currentJewel = (ColorJewel)currentTile;
					if (currentJewel.hasRandomColor())
						currentJewel.randomizeColor();
				}
			}
		}
		
	}

	/**
	 * try several random colour layouts and keep the one with the most available moves.
	 */
	private void optimizeLayout() {
		int iterations = 3;
		// Starting below zero means the first layout is always recorded.
		int maxMoves = -1;
		int colourData[][] = new int[columns][rows];
		int currentMoves = 0;
		
		for (int i=0; i<iterations; i++) {
			
			//don't change layout on first iteration
			if (i > 0) {
				//re-roll the colours of all random jewels
				purgeReadyPieces();
			}
			
			if (PixelGame.getInstance().getGameData().getConfig().purge_immediate_matches)
				purgeUntilStable();
			
			// count moves
			currentMoves = countMoves(false, false);

			// A tie keeps the earlier layout, because only a strict gain replaces it.
			if (currentMoves > maxMoves) {
				
				for (int ci=0; ci<columns; ci++) {
					for (int cj=0; cj<rows; cj++) {
						if (!(cells[ci][cj].getTile() instanceof ColorJewel))
							continue;
						ColorJewel cellj = (ColorJewel)cells[ci][cj].getTile();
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
			for (int cj=0; cj<rows; cj++) {
				if (!(cells[ci][cj].getTile() instanceof ColorJewel))
					continue;
				
				((ColorJewel)cells[ci][cj].getTile()).setColorId(colourData[ci][cj]);
			}
		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// One Offset per pointer is created on first touch and reused after that.
		if (boundsById.get(pointer) == null) {
			Offset offset = new Offset();
			boundsById.put(pointer, offset);
		}
		boundsById.get(pointer).offsetX = x;
		boundsById.get(pointer).offsetY = y;
		boundsById.get(pointer).active = false;
		restartMoveTimer();
		// Returning false leaves the event unhandled, so other processors still receive it.
		return false;
	}

	private void restartMoveTimer() {
		clearHint();
		hintTimer = PixelGame.getInstance().getGameData().getConfig().time_before_show_moves;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (boundsById.get(pointer) != null) {
			boundsById.get(pointer).offsetX = 0;
			boundsById.get(pointer).offsetY = 0;
			boundsById.get(pointer).active = false;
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
		Offset offset = boundsById.get(pointer);
		if (offset == null)
			return false;
		
		if (paused || animating3 || offset.active)
			return false;

		float x1 = offset.offsetX-m();
		// y is flipped against boardHeight, so an upward drag gives a positive dy and a higher
		// row.
		float y1 = boardHeight-offset.offsetY-n();
		float x2 = x - m();
		float y2 = boardHeight - y - n();
		float dx = x2 - x1;
		float dy = y2 - y1;
		
		float threshold = cellSize*0.6f;
		// A drag counts once it passes 0.6 of a cell on either axis. active then stays set, so one
		// gesture swaps at most once until the next touchDown.
		if (Math.abs(dx) > threshold || Math.abs(dy) > threshold) {
			offset.active = true;
			// The cell is taken from where the touch started, not where it is now.
			ReusablePoint cell = cellAt(x1, y1);
			// A tie between the axes is treated as vertical.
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
	public void swapCells(int u, int v, int e, int f) {
		boolean moveMade = false;
		// Any swap attempt, even a rejected one, restarts the hint countdown.
		moveCounter = 0;
		hintTimer = PixelGame.getInstance().getGameData().getConfig().time_before_show_moves;
		
		// An empty first cell is swapped with the second, so mi1 holds a tile whenever either cell
		// does and only mi2 may be empty.
		if (cells[u][v].getTile() == null) {
			int tmp0 = e; e = u; u = tmp0;
			int tmp1 = f; f = v; v = tmp1;
		}
		MapItem mi1 = cells[u][v];
		MapItem mi2 = cells[e][f];
		
		if (mi1.getTile() != null && 
			mi1.getCell() != null && mi2.getCell() != null &&
			mi1.isSwappable() && mi2.isSwappable() &&
			mi1.getTile().isMovable() && (mi2.getTile() == null || mi2.getTile().isMovable()) && 
			mi2.getLock() == null &&
			!hasWallBetween(u, v, e, f)) 
		{
			mi1.getTile().swapTo(mi2.getX(), mi2.getY(), mi2.getTile());
			mi1.getTile().setColumn(e);
			mi1.getTile().setRow(f);
			mi1.getTile().setPreviousColumn(u);
			mi1.getTile().setPreviousRow(v);
			
			if (mi2.getTile() != null) {
				mi2.getTile().swapTo(mi1.getX(), mi1.getY(), mi1.getTile());
				mi2.getTile().setColumn(u);
				mi2.getTile().setRow(v);
				mi2.getTile().setPreviousColumn(e);
				mi2.getTile().setPreviousRow(f);
			} else {
				// When the target is empty, only mi1's tile moves; mi1 gives it up here before the
				// tiles are exchanged below.
				mi1.releaseTile(mi1.getTile());
			}
			
			// Each cell is cleared before it gets its new tile; the tile is kept in tmpTile
			// because mi1 is overwritten first.
			Tile tmpTile = mi1.getTile();
			mi1.setTile(null, 24);
			mi1.setTile(mi2.getTile(), 25);

			mi2.setTile(null, 26);
			mi2.setTile(tmpTile, 27);
			
			PixelGame.getInstance().getPlayer().sounds.play();
			
			//joker logic
			if (mi1.getTile() instanceof Joker && mi2.getTile() instanceof ColorJewel)
				((Joker)mi1.getTile()).activate();
			if (mi2.getTile() instanceof Joker && mi1.getTile() instanceof ColorJewel)
				((Joker)mi2.getTile()).activate();
			
			moveMade = true;
		}
		
		if (!moveMade) {
			PixelGame.getInstance().getPlayer().feedback.play();
			if (mi1.getTile() != null)
				mi1.getTile().playRejectAnimation();
			if (mi2.getTile() != null)
				mi2.getTile().playRejectAnimation();
		}
	}

	/**
	 * score a swap of two cells by the jewels it would match; 0 if the swap is not possible.
	 */
	private int countSwapMatches(int u, int v, int e, int f) {
		Tile tf = cells[u][v].getTile(); 
		Tile te = cells[e][f].getTile();
		int score = 0;
		
		if (tf == null && te == null)
			return 0;
		
		if ((te == null && !tf.isMovable()) || (tf == null && !te.isMovable()))
			return 0;
		
		//if we select an empty space
		if ((tf == null && cells[u][v].getCell() == null) ||
			(te == null && cells[e][f].getCell() == null))
		{
			return 0;
		}
		
		if (cells[u][v].getFeature() != null && !cells[u][v].getFeature().allowsSwap())
			return 0;
		
		if (cells[e][f].getFeature() != null && !cells[e][f].getFeature().allowsSwap())
			return 0;
		
		if (hasWallBetween(u, v, e, f))
			return 0;
		
		//special joker logic
		boolean jokerA = tf instanceof Joker;
		
		// A joker swapped with a matchable non-joker always scores exactly 3.
		if (jokerA && te != null && te.isMatchable() && !(te instanceof Joker))
			return 3;
		if (te instanceof Joker && tf != null && tf.isMatchable() && !jokerA)
			return 3;
		
		ColorJewel jf = tf instanceof ColorJewel ? (ColorJewel) tf : null;
		ColorJewel je = te instanceof ColorJewel ? (ColorJewel) te : null;
		int e1, e2, f1, f2, cScore;

		// Combo 0 puts je into (u,v) and counts from there; combo 1 puts jf into (e,f). The other
		// swap cell is excluded because it will hold the other tile after the swap.
		for (int combo=0; combo<2; combo++) {
			int matchTypeId;
			switch (combo) {
				case 0:
					if (je == null || !je.isMatchable())
						continue;
					matchTypeId = je.getColorId();
					e1 = u; e2 = v; f1 = e; f2 = f; break;
				case 1:
					if (jf == null || !jf.isMatchable())
						continue;
					matchTypeId = jf.getColorId();
					e1 = e; e2 = f; f1 = u; f2 = v; break;
				default:
					matchTypeId = -1;
					e1 = -1; e2 = -1;
					f1 = -1; f2 = -1; break;
			}
			
			// Directions d and d+2 are counted as the two opposite halves of one line. For
			// example, two matching jewels on one side and none on the other give 1+2+0 = 3, which
			// counts.
			for (int direction=0; direction<2; direction++) {
				cScore = 1;
				cScore += countRun(e1, e2, matchTypeId, direction, f1, f2);
				cScore += countRun(e1, e2, matchTypeId, direction+2, f1, f2);
				// Runs shorter than three add nothing; both axes and both tiles add to the score.
				if (cScore >= 3)
					score+=cScore;
			}
		}
		
		return score;
		
	}

	/**
	 * count jewels of the given type from cell (i, j) in given direction, stopping at the excluded cell (ni, nj).
	 * @return count result
	 */
	int countRun(int i, int j, int matchTypeId, int direction, int ni, int nj) {
		
		ReusablePoint neighbor;
		int score = 0;
		
		// The default combo case sets -1, so it counts nothing.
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
			
			// Counting stops at the excluded cell, because after the swap it holds the moved tile.
			if (j == nj && i == ni)
				break;
			
			Tile currentCell = cells[i][j].getTile();
			if (currentCell == null || !currentCell.isMatchable() || !(currentCell instanceof ColorJewel) || ((ColorJewel)currentCell).getColorId() != matchTypeId)
				return score;
			score++;
		}
		return score;
	}

	/**
	 * A horizontal wall is stored as the right wall of the lower-column cell, and a vertical one
	 * as the bottom wall of the higher-row cell. The two cells are expected to be neighbours.
	 */
	protected boolean hasWallBetween(int e, int f, int u, int v) {
		if (f == v && e < u) {
			return cells[e][f].getRightWall() != null;
		}
	
		if (f == v && e > u) {
			return cells[u][v].getRightWall() != null;
		}
	
		if (e == u && f < v) {
			return cells[u][v].getBottomWall() != null;
		}
	
		if (e == u && f > v) {
			return cells[e][f].getBottomWall() != null;
		}
	
		return false;
	}

	/**
	 * find closest cells from point of contact
	 */
	protected ReusablePoint cellAt(float x, float y) {
		
		int matchI = -1;
		int matchJ = -1;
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
				// Squared distance is enough to compare. Ties keep the first cell scanned, and
				// -1,-1 comes back only when there are no cells.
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
	
	class Offset {
		public float offsetX = 0;
		public float offsetY = 0;
		public boolean active = false;
	}

	enum Mode { NONE, CLASSIC, JUMP};
	
	public boolean shuffleBoard(Mode mode, boolean force, float delay) {
		Tile tmp;
		int tries = 50;
		int owi = columns - 1;
		int ohe = rows - 1;
		
		do {
			int sx = -1, sy = -1;

			//cells asking for items
			boolean [][] takenCells = new boolean[columns][rows];
			
			// items found and how they are redistributed
			Tile [][] stash = new Tile[columns][rows];

			// reset stash and find shufflable tiles
			for (int i=0; i<columns; i++) {
				for (int j=0; j<rows; j++) {
					stash[i][j] = null;
					takenCells[i][j] = !cells[i][j].isShufflable(force);
				}
			}
			
			int animCount = 0;
			for (int i=0; i<=owi; i++) {
				for (int j=0; j<=ohe; j++) {
					if (!cells[i][j].isShufflable(force))
						continue;
					
					// count shuffle movements and find a random spot to place the piece
					animCount++;
					// The index ranges over 0..owi. For example, with owi=6, 0..6.999 floors to
					// 0..6.
					int k = (int)Math.floor(Math.random()*(owi+0.999));
					int l = (int)Math.floor(Math.random()*(ohe+0.999));
					int retries = 3;
					
					// if our random spot is taken (or is the piece's own cell), move to the next one
					while ((takenCells[k][l] && retries>0) || 
						   (retries > 1 && (k == i && l == j))) 
					{
						if (++k > owi) {
							k = 0;
							l++;
						}
						if (l > ohe) {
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
							stash[sx][sy] = cells[i][j].getTile();
						}
						continue;
					}
					
					// register stashed piece and create a random spot
					takenCells[k][l] = true;
					stash[k][l] = cells[i][j].getTile();
					sx = k; sy = l;
				}
			}
			
			// don't shuffle if not enough movements
			if (animCount <= 1 && force) {
				return false;
			}
			
			//apply stash to cells
			for (int i=0; i<=owi; i++) {
				for (int j=0; j<=ohe; j++) {
					tmp = stash[i][j];
					if (tmp != null) {
						cells[i][j].setTile(null, 20);
						cells[i][j].setTile(tmp, 21);
						stash[i][j].setColumn(i);
						stash[i][j].setRow(j);
					}
				}
			}
			tries--;
		} while(countMoves(false, true) == 0 && tries > 0);
		
		if (tries <= 0 && !force) {
			// The message appears after one second, and the board stays paused.
			a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(1f), com.badlogic.gdx.g.a.a.a.a(new Runnable() {
				
				@Override
				public void run() {
					PixelGame.getInstance().getCurrentScreen().showMessage("NO SPACE");
				}
			})));
			paused = true;
			return false;
		}

		int animCount = 0;
		for (int i=0; i<=owi; i++) {
			for (int j=0; j<=ohe; j++) {
				
				final Tile tile = stash[i][j];
				
				if (tile == null)
					continue;
				
				// remove and re-add the tile
				if (force) {
					d((com.badlogic.gdx.g.a.b_2) tile);
					c((com.badlogic.gdx.g.a.b_2) tile);
				}
				
				if (mode != Mode.NONE) {
					float animTime = 0.5f;
					if (mode == Mode.JUMP)
						stash[i][j].a(PathActions.buildCurve(tile.m(), tile.n(), cells[i][j].getX(), cells[i][j].getY(), 3, animTime));
					else {
						animTime = 1f;
						stash[i][j].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay), PathActions.buildArc(tile.m(), tile.n(), cells[i][j].getX(), cells[i][j].getY(), animTime)));
					}
					// animate and finish
					animCount++;
					animating = true;
					// The finish runs at delay + animTime + 0.2. For example, CLASSIC with delay 0
					// finishes at 1.2 s.
					stash[i][j].a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay+animTime+0.2f), com.badlogic.gdx.g.a.a.a.a(new Runnable() {
						
						@Override
						public void run() {
							animating = false;
							markDirty();
							if (force) {
								d((com.badlogic.gdx.g.a.b_2) tile);
								// With force, every stashed tile is cast to Counter.
								registerCounter((Counter) tile, tile.getCount());
							}
						}
					})));
				} else {
					// align center
					stash[i][j].a(cells[i][j].getX(), cells[i][j].getY(), 1);
				}
			}
		}
		
		if (animCount > 0 && force)
			PixelGame.getInstance().getPlayer().flash.play();
		
		return true;
	}
	
}
