package com.dravetia.board;

import com.dravetia.app.PixelGame;
import com.dravetia.data.Counter;
import com.dravetia.data.MapItem;
import com.dravetia.data.Movement;
import com.dravetia.data.Movement.MovementKind;
import com.dravetia.data.PathActions;
import com.dravetia.cell.Cell;
import com.dravetia.cell.PaintShop;
import com.dravetia.cell.PaintShop.ShopKind;
import com.dravetia.cell.Teleport;
import com.dravetia.app.game.coating.SlingshotCoating;
import com.dravetia.game.indicator.MultiplierIndicator;
import com.dravetia.game.indicator.TagIndicator;
import com.dravetia.app.game.sprite.ScalableSprite;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Stone;
import com.dravetia.app.game.tile.Tile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Board grid of MapItem indexed [column][row], plus the jewels in motion in blocks. The fill
 * search scans from a row toward higher row indices, and a new jewel is spawned only when that
 * scan runs past the last row (rows).
 */
public class Board extends BoardBase implements com.badlogic.gdx.l {
	private float cellSize;

	/**
	 * Derived from the board width, e.g. boardWidth 800 gives 40.
	 */
	float cellSize2 = boardWidth / 20f;

	/*
	 * Number of columns
	 */
	int columns = 7;

	/*
	 * Number of rows
	 */
	int rows = 9;

	boolean animating4 = false;

	boolean swapping = false;

	boolean dropping = false;

	boolean dirty = false;

	boolean dirty2 = false;

	boolean blocked = false;

	private int stepCount = 0;

	float factor = 1.0F;

	/*
	 * Contains all cells
	 */
	MapItem[][] cells;

	/*
	 * Jewels currently in motion
	 */
	ArrayList<Tile> blocks;

	int spawnCount;

	boolean frozen;

	boolean active;

	/**
	 * The tile must carry a MultiplierIndicator, since the result is used without a null check.
	 * The indicator leaves its parent only when the pulse path ends, but the sound plays at once.
	 */
	private void spinAndRemove(final Tile tile) {
		final MultiplierIndicator indicator =  ((MultiplierIndicator) tile.getCoatingOfClass(MultiplierIndicator.class));
		attachEffect(tile, indicator);

		final ScoreHud scoreHud = PixelGame.getInstance().getCurrentScreen().getScoreHud();

		// fly the indicator to the score display, then remove it
		indicator.addAction(com.badlogic.gdx.g.a.a.a.a(
				PathActions.buildPulse(scoreHud.getX() + scoreHud.getWidth(), scoreHud.getY() + scoreHud.getHeight() * .5f, scale), com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			@Override
			public void run() {
				scoreHud.showMultiplier(360.0F);
				indicator.getParent().removeActor(indicator);
			}
		})));
		PixelGame.getInstance().getPlayer().multiplierSound.play();
	}

	private void applyTargetEffect(Tile tile) {
		TagIndicator tagIndicator = (TagIndicator) tile.getCoatingOfClass(TagIndicator.class);
		boolean foundTarget = false;

		// move the tag to a random plain jewel
		if (tagIndicator.isTagOne()) {
			int r1 = -1;
			int r2 = -1;
			// After 100 random picks with no match the tag stays where it is and the miss sound
			// plays.
			int timeout = 100;
			boolean found = false;

			while (timeout-- > 0) {
				// Subtracting .01 and clamping at 0 keeps r1 within 0..columns-1. With 7 columns a
				// random value near 1 gives floor(6.98) = 6, and 0 gives floor(-0.01) = -1,
				// clamped to 0.
				r1 = (int) Math.floor(Math.random() * columns - .01f);
				r1 = (int) Math.max(0, r1);

				r2 = (int) Math.floor(Math.random() * rows - .01f);
				r2 = (int) Math.max(0, r2);

				Tile t = cells[r1][r2].getJewel();
				if (t instanceof ColorJewel && t.getCoatingCount() == 0 && !t.isBusy() && !t.isActivated()) {
					found = true;
					break;
				}
			}

			if (found) {
				Tile t = cells[r1][r2].getJewel();
				if (t != null) {
					// If reordering throws, the error is reported and the tag is not moved.
					try {
						swapOrder((Counter) t);
						foundTarget = true;
					} catch (NullPointerException e) {
						PixelGame.getInstance().reportError("Null on updateZIndex.");
						found = false;
					}

					if (foundTarget) {
						tile.removeCoating(tagIndicator);
						t.addCoating(tagIndicator);

						// Starts the shake from the old position in local units: the distance
						// divided by scale, plus the current scale.
						tagIndicator.shake((tile.getX()-t.getX()) / scale + tagIndicator.getScaleX(), (tile.getY()-t.getY()) / scale + tagIndicator.getScaleY(), 1);

						tagIndicator.addAction(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.b(PathActions.buildPulse(tagIndicator.getScaleX(), tagIndicator.getScaleY(), 1.0F))));
						tagIndicator.resetPulse();
						PixelGame.getInstance().getPlayer().tagSound.play();
					}
				} else {
					PixelGame.getInstance().reportError("Null foundTarget");
					found = false;
				}
			}
		}

		// The miss sound plays both for tags that are not tag one and when no target could be
		// tagged.
		if (!tagIndicator.isTagOne() || !foundTarget) {
			PixelGame.getInstance().getPlayer().tagMissSound.play();
		}
	}

	/**
	 * Returns the first cell after the given row that is not free to move, or null if every one up
	 * to the last row is free.
	 */
	private MapItem findNextFreeCell(int column, int row) {
		for (int i = row + 1; i < rows; i++) {
			if (!cells[column][i].isFreeToMove()) {
				return (cells[column][i]);
			}
		}
		return null;
	}

	private Tile findJewelAbove(int column, int row) {
		MapItem nextFreeTarget = findNextFreeCell(column, row);
		// With no blocking cell there is no upper limit on the candidate's y.
		float nextFreeTargetY = (nextFreeTarget != null) ? nextFreeTarget.getY() : Float.MAX_VALUE;

		Tile closestTarget = null;
		// -1 means nothing found yet. Among tiles above the cell, the one with the smallest y
		// wins.
		float closestTargetY = -1;

		for (Tile tile : blocks) {
			if (tile.getColumn() == column && !tile.isHighlighted() && tile.getY() > cells[column][row].getY()) {
				if (tile.getY() <= closestTargetY || closestTargetY == -1) {
					// Skips bouncing tiles whose row is already below the cell being filled.
					if (tile.isBouncing() && tile.getRow() < row) {
						continue;
					}
					// don't move if higher than possible
					if (tile.getY() < nextFreeTargetY) {
						closestTargetY = tile.getY();
						closestTarget = tile;
					}
				}
			}
		}

		if (closestTarget != null) {
			// The chosen tile's queued moves are dropped so the new target replaces them.
			closestTarget.clearPendingMoves();
		}
		return closestTarget;
	}

	/**
	 * Only the cell directly after this row is used. Its jewel is returned unless it has a
	 * blocking coating, and if the cell is empty the scan continues through findSlingTarget
	 * without shop spawning.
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
	 * Scans the column after the given row. An underlay, a blocking coating or a cell that is not
	 * free to move ends the scan with null. An empty free cell lets the scan continue, and an
	 * occupied free cell yields its jewel with its moves cleared.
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

			if (c.getOverlay() != null && c.getOverlay().getClass() == Teleport.class && c.getBarrierBottom() == null) {
				Teleport iq = (Teleport) c.getOverlay();
				if (iq.getSide() == Teleport.Side.BOTTOM && !iq.isDisabled()) {
					Tile jj = findSlingTarget(iq.getTargetColumn(), iq.getTargetRow(), false);
					if (jj != null) {

						MapItem cda = cells[iq.getTargetColumn()][iq.getTargetRow()];
						MapItem cdb = cells[iq.getTargetColumn()][iq.getTargetRow() + 1];

						// The order of this queue is the animation: fall to the exit's neighbour
						// and then into the exit under clipping, with a ghost at the entry. Then
						// clipping and ghost are removed and the jewel jumps to the cell one row
						// before the teleport in this column.
						jj.addPendingMove(new Movement(MovementKind.FALL, cdb.getX(), cdb.getY()));
						jj.addPendingMove(new Movement(MovementKind.SHOW_GHOST, (c.getX() - cdb.getX()) / scale, (c.getY() - cdb.getY()) / scale));
						jj.addPendingMove(new Movement(MovementKind.SET_SCISSORS, cda.getX() - cellSize / 2 + getOffsetX(), cda.getY() + cellSize * 0.3f + getOffsetY(), cellSize, 2 * cellSize));
						jj.addPendingMove(new Movement(MovementKind.SET_SCISSORS_FOR_GHOST, c.getX() - cellSize / 2 + getOffsetX(), c.getY() - cellSize * 0.3f - 2 * cellSize + getOffsetY(), cellSize, 2 * cellSize));
						jj.addPendingMove(new Movement(MovementKind.FALL, cda.getX(), cda.getY()));
						jj.addPendingMove(new Movement(MovementKind.REMOVE_ALL_SCISSORS, 0, 0));
						jj.addPendingMove(new Movement(MovementKind.HIDE_GHOST, 0, 0));
						jj.addPendingMove(new Movement(MovementKind.IMMEDIATE_MOVE, cells[col][i - 1].getX(), cells[col][i - 1].getY()));
						jj.addPendingMove(new Movement(MovementKind.ENABLE_UPDATE_TARGET_POSITION, 0, 0));
					}
					return jj;
				}
				// A teleport that is not an enabled bottom exit stops the scan. Because i stays
				// below rows, the result is null.
				break;
			}

			if (c != null && (c.getOverlay() != null && c.getOverlay().getClass() == PaintShop.class) && (c.getBarrierBottom() == null)) {
				// A shop met after a sling whose source was not a Stone ends the search.
				if (firstFound) {
					return null;
				}
				PaintShop pp = (PaintShop) c.getOverlay();

				// Pipes
				if (pp.getKind() == ShopKind.PIPE) {
					Tile pipeSon = findPipeTarget(col, i);
					if (pipeSon != null) {
						pipeSon.addPendingMove(new Movement(MovementKind.SET_SCISSORS, c.getX() - cellSize / 2 + getOffsetX(), c.getY() + cellSize * 0.3f + getOffsetY(), cellSize, 2 * cellSize));
						pipeSon.addPendingMove(new Movement(MovementKind.FALL, cells[col][i].getX(), cells[col][i + 1].getY()));

						// animate shop
						pipeSon.addPendingMove(new Movement(MovementKind.ANIMATE_PAINTSHOP, col, i));
						pipeSon.addPendingMove(new Movement(MovementKind.FALL, cells[col][i].getX(), cells[col][i].getY()));
						pipeSon.addPendingMove(new Movement(MovementKind.APPLY_PAINTSHOP_EFFECT, col, i));

						pipeSon.addPendingMove(new Movement(MovementKind.SET_SCISSORS, c.getX() - cellSize / 2 + getOffsetX(), c.getY() - cellSize * .5f - 20 * cellSize + getOffsetY(), cellSize, cellSize * 20));
						pipeSon.addPendingMove(new Movement(MovementKind.FALL, cells[col][row].getX(), cells[col][row].getY()));
						pipeSon.addPendingMove(new Movement(MovementKind.ENABLE_UPDATE_TARGET_POSITION, 0, 0));
						pipeSon.addPendingMove(new Movement(MovementKind.REMOVE_ALL_SCISSORS, 0, 0));
					}
					return pipeSon;
				}

				// A non-pipe shop makes a new jewel only when it is not bouncing, its cell is
				// empty and spawning is allowed. Otherwise the scan goes on past it.
				if (!pp.isBouncing()) {
					if (cells[col][i].getJewel() == null) {
						if (allowShopSpawnSon) {
							float ch = cells[col][i].getX();
							float cv = cells[col][i].getY();

							son = pp.getItem((Tile) null);

							// Effetto drop
							son.setSize(scale);
							placeTile(son, 30);
							son.placeAt(ch, cv, 1);

							son.setColumn(col);
							son.setRow(i);
							cells[col][i].setJewel(son, 8);
							pp.bounce();
							return son;
						}
					}
				}
			}

			// se sling
			if (c != null && (c.getCoating() instanceof SlingshotCoating || c.isPending())) {
				Tile jj = findPipeTarget(col, i);
				if (jj instanceof Stone) {

					// scegli la cella da cui tirare fuori il jewel
					int tcol = col;
					int trow = i;
					// A slingshot on this cell shoots from one row further. A pending cell shoots
					// from the left neighbour if that neighbour has the slingshot, and otherwise
					// from the right one, which is always the case in column 0.
					if ((c.getCoating() instanceof SlingshotCoating)) {
						trow++;
					} else {
						if (col > 0) {
							if (cells[col - 1][i].getCoating() instanceof SlingshotCoating) {
								tcol--;
							} else {
								tcol++;
							}
						} else {
							tcol++;
						}
					}

					// STEP 1 - Fall to the ground
					jj.addPendingMove(new Movement(MovementKind.FALL, cells[col][trow].getX(), cells[col][trow].getY()));
					// STEP 2 - Make a little prepare-for-shooting animation
					jj.addPendingMove(new Movement(MovementKind.ANIMATE_SLINGSHOT, tcol, i));
					// STEP 3 - Make the jewel fall right next to the slingshot
					jj.addPendingMove(new Movement(MovementKind.FALL, cells[tcol][i].getX(), cells[col][i].getY()));
					// STEP 4 - Animate and shoot the jewel
					jj.addPendingMove(new Movement(MovementKind.SHOOT_FROM_SLINGSHOT, tcol, i));
					// STEP 5 - Re-enable updating jewel target position
					jj.addPendingMove(new Movement(MovementKind.ENABLE_UPDATE_TARGET_POSITION, 0, 0));
					return jj;
				}
				if (jj != null) {
					jj.clearPendingMoves();
				}
				firstFound = true;
			}

			if (c.isFreeToMove()) {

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
		// Running past the last row spawns a fresh jewel for this column, only when spawning is
		// allowed.
		if (i == rows && allowShopSpawnSon) {
			return spawnFallingJewel(col);
		}
		return null;
	}

	private Tile findMoveSource(int column, int row) {
		// Tries the left diagonal and then the right one. A highlighted cell reverses this order.
		for (int i2 = 0; i2 <= 1; i2++) {
			boolean allow = false;
			int offset = -1;

			int nKay = i2;
			if (cells[column][row].isHighlighted()) {
				nKay = 1 - i2;
			}

			switch (nKay) {

				case 0:
					offset = column - 1;
					allow = canPlaceLeft(offset, row + 1);
					break;
				case 1:
					offset = column + 1;
					allow = canPlaceRight(offset, row + 1);
					break;
			}

			// Only still jewels within the board may slide in.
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
	 * Either tile may be null. A tile that is neither falling nor bouncing is measured at its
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
		ya = (!a.isFalling() && !a.isBouncing() && a.getRow() >= 0) ? cells[a.getColumn()][a.getRow()].getY() : ya;
		yb = (!b.isFalling() && !b.isBouncing() && b.getRow() >= 0) ? cells[b.getColumn()][b.getRow()].getY() : yb;

		return (ya < yb) ? a : b;
	}

	private Tile findMoveSourceWithSling(int column, int row, boolean canGetFromSling) {

		Tile bel = findJewelAbove(column, row);
		// Shop spawning is allowed only when no jewel was found above.
		Tile slo = canGetFromSling ? findSlingTarget(column, row, bel == null) : null;
		Tile zz = pickNearer(bel, slo);

		if (zz != slo && slo != null) {
			// when found but not used
			slo.clearPendingMoves();
		}

		// A sling source that is still is lifted off the grid into blocks. One that is not still
		// gives null, even when a jewel above was found.
		if (zz == slo && slo != null) {
			if (slo.isStill()) {
				int xx = slo.getColumn();
				int yy = slo.getRow();

				// A row of -1 has no cell to clear.
				if (yy > -1) {
					if (cells[xx][yy].getJewel() == null) {

						PixelGame.getInstance().reportError("Debug: Added null jewel to jewelsInMove 2 - [" + xx + "," + yy + "]");
					} else {
						blocks.add(cells[xx][yy].getJewel());
					}

					cells[xx][yy].setJewel(null, 7);
				}
			} else {
				// jewel tirato non fermo in volo, ignora
				zz = null;
			}
		} else {
			zz = bel;
		}

		return zz;
	}

	private Tile takeFromSide(int x, int y) {

		Tile g = findMoveSource(x, y);
		if (g != null && g.isStill()) {
			int xx = g.getColumn();
			int yy = g.getRow();

			if (cells[xx][yy].getJewel() == null) {

				PixelGame.getInstance().reportError("Debug: Added null jewel to jewelsInMove 3");
			} else {
				blocks.add(cells[xx][yy].getJewel());
			}

			cells[xx][yy].setJewel(null, 6);
			return g;
		}

		return null;
	}

	/**
	 * Highlight marks a jewel already claimed in this pass, so it is reset first. Returns true if
	 * any jewel was given a new cell.
	 */
	private boolean applyGravity() {
		boolean conti = false;

		Iterator<Tile> it = blocks.iterator();
		while (it.hasNext()) {
			Tile o = it.next();
			o.setHighlighted(false);
		}

		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

				if (cells[x][y].getJewel() != null) {
					cells[x][y].getJewel().setHighlighted(false);
					cells[x][y].getJewel().clearPendingMoves();
				}
			}
		}

		// Rows go from 0 upward within each column, so lower gaps claim sources before higher
		// ones.
		for (int x = 0; x < columns; x++) {

			for (int y = 0; y < rows; y++) {
				MapItem c = cells[x][y];

				if (c.getJewel() == null && c.isPlayable() && c.isFillable()) {

					Tile son = findMoveSourceWithSling(x, y,
							c.getUnderlay() == null);

					if (son != null) {
						if (c.getUnderlay() == null) {
							if (son.isSettled()
									&& (son.getRow() != y || son.getColumn() != x)) {
								if (!son.isBouncing()) {
									if (c.getUnderlay() == null) {
										if (!son.isHighlighted()) {

											if (son.getRow() >= 0) {
												cells[son.getColumn()][son.getRow()]
														.setJewel((Tile) null);
											}

											son.setRow(y);
											son.setColumn(x);
											son.animateFalldown(c.getX(), c.getY(),
													-1, 0);

											cells[x][y].setJewel(son);
											conti = true;
										}
									}
								}
							}
						}
						// The jewel is marked even when it did not move, so no other cell claims
						// it in this pass.
						son.setHighlighted(true);
					}
				}
			}
		}
		return conti;
	}

	/**
	 * Returns after the first row in which any jewel moved, so each call slides at most one row.
	 */
	private boolean applyHorizontalFall() {
		boolean conti = false;

		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (cells[x][y].getJewel() != null) {
					cells[x][y].getJewel().setHighlighted(false);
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
						if (!son.isHighlighted()) {

							// Remembers that the jewel came from the left, so this cell tries the
							// right side first next time.
							cells[x][y].setHighlighted((son.getColumn() < x));
							son.setRow(y);
							son.setColumn(x);

							son.animateLand(c.getX(), c.getY(), -1, 0);
							cells[x][y].setJewel(son);
							conti = true;
						}
						son.setHighlighted(true);
					}
				}
			}
			if (conti) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Check on the cell at col,row.
	 */
	private interface CellCheck {
		boolean check(int col, int row);
	}

	enum Mode {
		NONE,
		CLASSIC,
		JUMP,
	}

	class Offset {
		public float offsetX = 0f;
		public float offsetY = 0f;
		public boolean active = false;
	}

	enum Corner {
		UP_LEFT, UP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/**
	 * True at the last row. Otherwise it follows open cells and bottom teleports from row to row,
	 * and it is false as soon as the next row is not open.
	 */
	protected boolean isBlockedBelow(int col, int row) {

		// controlla ultima riga
		if (row == rows - 1) {
			return true;
		}

		int row2 = row + 1;

		if (isOpenCell(col, row2)) {
			if (row2 < rows && (cells[col][row].getCell() == null || cells[col][row2].getCell() == null)) {
				return isBlockedBelow(col, row2);
			} else if (row2 == rows && cells[col][row].getCell() == null) {
				return true;
			}

			MapItem c = cells[col][row];
			if (c.getOverlay() != null && c.getOverlay().getClass() == Teleport.class) {
				Teleport iq = (Teleport) c.getOverlay();
				if (iq.getSide() == Teleport.Side.BOTTOM) {
					return isBlockedBelow(iq.getTargetColumn(), iq.getTargetRow());
				}
			}

			if (row == rows - 1) {
				return true;
			}
			return isOpenCell(col, row2) && isBlockedBelow(col, row2);
		}
		return false;
	}

	/*
	 * Returns the cell sprite at col/row.
	 */
	public ScalableSprite getBlocker(int col, int row) {
		return cells[col][row].getCell();
	}

     /*
     * Checks whether the jewel at col,row can slide diagonally down to the right.
     */

	public boolean canPlaceLeft(int col, int row) {
		// The checks read column col+1 and row row-1, so both must be inside the board.
		if (col < 0) {
			return false;
		}		

		if (col + 1 >= columns) {
			return false;
		}

		if (row <= 0) {
			return false;
		}

		if (hasLeftBarrier(col, row) && hasBottomBarrier(col, row)) {
			return false;
		}

		if (hasSupportRight(col + 1, row - 1) && hasSupportAbove(col + 1, row - 1)) {
			return false;
		}

		if (hasBottomBarrier(col, row) && hasBottomBarrier(col + 1, row)) {
			return false;
		}

		if (hasLeftBarrier(col, row) && hasLeftBarrier(col, row - 1)) {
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

		// The checks read column col-1 and row row-1, so col must be at least 1 and row at least
		// 1.
		if (col >= columns) {
			return false;
		}

		if (col <= 0) {
			return false;
		}

		if (row <= 0) {
			return false;
		}

		if (hasSupportRight(col, row) && hasBottomBarrier(col, row)) {
			return false;
		}

		if (hasLeftBarrier(col - 1, row - 1) && hasSupportAbove(col - 1, row - 1)) {
			return false;
		}

		if (hasBottomBarrier(col, row) && hasBottomBarrier(col - 1, row)) {
			return false;
		}

		if (hasSupportRight(col, row) && hasSupportRight(col, row - 1)) {
			return false;
		}

		if (cells[col][row].getJewel() != null && cells[col][row].getJewel().hasBlockingCoating()) {
			return false;
		}

		return cells[col][row].getOverlay() == null ? true : cells[col][row].getOverlay().isFixed();
	}

	/**
	 * A barrier on this cell's right side counts, and so does a non-fixed overlay on the next
	 * column.
	 */
	private boolean hasLeftBarrier(int col, int row) {
		if (cells[col][row].getBarrierRight() != null) {
			return true;
		}

		if (col < columns - 1) {
			Cell bb = cells[col + 1][row].getOverlay();
			if (bb != null && !bb.isFixed()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A non-fixed overlay on the cell at row-1 also counts. In row 0 only the cell's own barrier
	 * does.
	 */
	private boolean hasBottomBarrier(int col, int row) {
		if (cells[col][row].getBarrierBottom() != null) {
			return true;
		}

		if (row > 0) {
			Cell bb = cells[col][row - 1].getOverlay();
			if (bb != null && !bb.isFixed()) {
				return true;
			}
		}

		return false;
	}

}
