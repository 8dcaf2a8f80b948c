package com.dravetia.board;
import com.dravetia.app.PixelGame;
import com.dravetia.data.FontAsset;
import com.dravetia.data.MapItem;
import com.dravetia.data.PathActions;
import com.dravetia.data.ReusablePoint;
import com.dravetia.app.game.barrier.Barrier;
import com.dravetia.game.indicator.ArrowTile;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.game.model.indicator.Indicator;
import com.dravetia.game.indicator.MultiplierIndicator;
import com.dravetia.game.indicator.TagIndicator;
import com.dravetia.game.indicator.TimeBonusIndicator;
import com.dravetia.cell.Cell;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Joker;
import com.dravetia.game.model.tile.Tile;
import com.dravetia.game.model.underlay.Block;
import com.dravetia.graphics.FontLabel;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Board extends BoardBase implements com.badlogic.gdx.l {

	private float cellSize;
	float cellSize2 = boardWidth / 20.0f;
	int columns = 7;
	int rows = 9;

	private boolean paused2 = false;
	private boolean animating3 = false;
	private int moveCount = 0;
	boolean autoPlay = false;
	boolean swapping = false;
	boolean dropping = false;

	boolean dirty2 = false;
	boolean blocked = false;
	private int lastMove = 0;
	float scale = 1.0f;
	/**
	 * Indexed as cells[column][row], so the first index must stay below columns and the second
	 * below rows.
	 */
	MapItem[][] cells;
	ArrayList<Tile> blocks;
	float baseSpeed;
	float hintTimer;
	int scorePerJewel;
	boolean animating;
	boolean paused;
	float lastComboTime;
	int comboLevel;
	int settledCount;
	int level;
	int hintFromRow;
	int hintCol;
	int cascadeCount;
	int fromRow;
	int bonusCount;
	int collected;
	/**
	 * Pools of reusable popup labels, one stack per index. Index 1 is filled with the bonus font
	 * and every other index with the score font.
	 */
	List<Stack<FontLabel>> columnStacks;
	float stateTime;
	private BoardListener listener;
	private final int[][] offsets;
	private boolean finished;
	boolean locked;

	private interface CellPredicate {
		boolean test(int whichColumn, int whichRow);
	}

	enum Mode {
		NONE, CLASSIC, JUMP
	}

	class Offset {
		public float offsetX = 0.0f;
		public float offsetY = 0.0f;
		public boolean active = false;
	}

	enum Corner {
		UP_LEFT, UP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/**
	 * Linear search over blocks. Returns the first block at (x, y), or null.
	 */
	protected Tile getBlock(int x, int y) {
		for (Tile block : blocks) {
			if (block.getColumn() == x && block.getRow() == y)
				return block;

		}
		return null;
	}

	/**
	 * Activates the jewel at (x, y) and applies its coatings. If there is no jewel, or it is
	 * already activated, disabled, moving or returning, the overlay is locked instead, or the
	 * underlay marked when there is no overlay. The activated check is what ends the recursion
	 * when a flash or fire coating re-activates its own cell.
	 */
	void activateCell(int x, int y, boolean wonMove) {
		if (wonMove) {
			unmarkNeighbors(x, y);
		}
		// Runs whether or not the cell holds a jewel, so barriers at the cell are passed either
		// way.
		clearMarks(x, y);
		if (cells[x][y].getJewel() != null && !cells[x][y].getJewel().isActivated() && cells[x][y].getJewel().isEnabled() && !cells[x][y].getJewel().isMoving() && !cells[x][y].getJewel().isReturning()) {

			// Set before the coatings run so that recursive calls that reach this cell again take
			// the else branches.
			cells[x][y].getJewel().setActivated(true);


			// Coatings are walked from last to first. The first breakable one stops the walk, and
			// the jewel stays activated.
			for (int i = cells[x][y].getJewel().getCoatingCount() - 1; i >= 0; i--) {

				Indicator coating = cells[x][y].getJewel().getCoating(i);

				if (coating != null) {

					if (coating.isBreakable()) {
						return;
					}

					if (coating instanceof FlashTile) {

						FlashTile flash = (FlashTile) coating;

						// Jokers are collected with this power: 1, or the colour value for a
						// ColorJewel.
						int power = 1;
						if (cells[x][y].getJewel() instanceof ColorJewel) {
							power = ((ColorJewel) cells[x][y].getJewel()).getColor();
						}

						if (flash.getDirection() == FlashTile.Orientation.VERTICAL) {
							for (int i2 = 0; i2 < rows; i2++) {
								if (cells[x][i2].getJewel() instanceof Joker && !cells[x][i2].getJewel().hasExplodingCoating()) {
									collectActor((Joker) cells[x][i2].getJewel(), power, x, i2);
								} else {
									activateCell(x, i2, false);
								}
								// Jewels up to two columns either side get a short slide from the
								// line toward their own cell.
								for (int i3 = x - 2; i3 <= x + 2; i3++) {
									if (i3 >= 0 && i3 < columns) {
										if (cells[i3][i2].getJewel() == null) {
											continue;
										}
										if (i3 == x) {
											continue;
										}
										// For example, y = 2 and i2 = 7 give 9 / 2 = 4.
										int middleY = Math.round((y + i2) / 2);
										cells[i3][i2].getJewel().animateSlide(cells[x][middleY].getX(), cells[x][middleY].getY(), cells[i3][i2].getX(), cells[i3][i2].getY(), 0.02f);
									}
								}
							}
						} else {

							for (int i2 = 0; i2 < columns; i2++) {
								if (cells[i2][y].getJewel() instanceof Joker && !cells[i2][y].getJewel().hasExplodingCoating()) {
									collectActor((Joker) cells[i2][y].getJewel(), power, i2, y);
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

						// Sound and collected are counted once per flash coating, not per cleared
						// cell.
						PixelGame.getInstance().getPlayer().lineSound.a();
						collected++;
					}

					if (coating instanceof FireTile) {

						int power = 1;
						if (cells[x][y].getJewel() instanceof ColorJewel) {
							power = ((ColorJewel) cells[x][y].getJewel()).getColor();
						}
						// 3x3 block clipped at the edges. A corner cell reaches only 4 cells.
						for (int i2 = x - 1; i2 <= x + 1; i2++) {
							for (int i3 = y - 1; i3 <= y + 1; i3++) {
								if (i2 >= 0 && i3 >= 0 && i2 < columns && i3 < rows) {
									if (cells[i2][i3].getJewel() instanceof Joker && !cells[i2][i3].getJewel().hasExplodingCoating()) {
										collectActor((Joker) cells[i2][i3].getJewel(), power, i2, i3);
									} else {
										activateCell(i2, i3, false);
									}
								}
							}
						}

						// Every other jewel on the board slides from the blast centre back to its
						// cell.
						for (int i2 = 0; i2 < columns; i2++) {
							for (int i3 = 0; i3 < rows; i3++) {
								if (cells[i2][i3].getJewel() != null && (i2 != x || i3 != y)) {
									cells[i2][i3].getJewel().animateSlide(cells[x][y].getX(), cells[x][y].getY(), cells[i2][i3].getX(), cells[i2][i3].getY(), 0.01f);
								}
							}
						}

						PixelGame.getInstance().getPlayer().blastSound.a();
						collected++;
					}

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
	 * Counts swaps that make a match. Only directions 0 and 1 are tried, so each adjacent pair is
	 * checked once. With oneHit the scan returns 1 at the first move and shows no hint.
	 */
	private int countMoves(boolean showHint, boolean oneHit) {
		int selectedX = 0;
		int selectedY = 0;
		int selectedOffsetX = 0;
		int selectedOffsetY = 0;
		int maxScore = 0;
		int totalMoves = 0;

		for (int row = 0; row < columns; row++) {
			for (int col = 0; col < rows; col++) {
				for (int dir = 0; dir < 2; dir++) {
					if (cells[row][col].isOpen()) {
						ReusablePoint neighbor = getNeighbor(row, col, dir);
						int nx = neighbor.getX();
						int ny = neighbor.getY();
						// The pooled point is released right after its coordinates are read. It
						// must not be used after this.
						neighbor.setFree(true);

						if (ny >= 0 && ny < rows && nx >= 0 && nx < columns && cells[nx][ny].isOpen()) {
							int hits = countSwapMatches(row, col, nx, ny);
							if (hits > 0) {
								if (showHint && hits > maxScore) {
									maxScore = hits;
									selectedX = row;
									selectedY = col;
									selectedOffsetX = nx;
									selectedOffsetY = ny;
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

		// maxScore only rises when showHint is set. On equal scores the first swap found is kept.
		if (maxScore > 0) {
			showHint(selectedX, selectedY, selectedOffsetX, selectedOffsetY);
		}

		return totalMoves;
	}

	/**
	 * Same scan as countMoves, but it plays the best swap. The delay is 3.0 for 0 moves, 2.0 for 6
	 * and 0.5 for 15.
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
					if (cells[x][y].isOpen()) {
						ReusablePoint neighbor = getNeighbor(x, y, dir);
						int neighborX = neighbor.getX();
						int neighborY = neighbor.getY();
						neighbor.setFree(true);

						if (neighborY >= 0 && neighborY < rows && neighborX >= 0 && neighborX < columns && cells[neighborX][neighborY].isOpen()) {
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
		scale = 3.0f - ((float) possibleMoves * 2.5f / 15);
		System.out.println("Count moves:" + possibleMoves + "; Delay: " + scale);
	}

	/**
	 * Calls activate() on each of the four orthogonal neighbours inside the board, unless a wall
	 * lies between.
	 */
	private void unmarkNeighbors(int x, int y) {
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
	 * Flags the barriers around the cell as passed: its own bottom and right barriers, the bottom
	 * barrier of row y + 1 and the right barrier of column x - 1. advanceCells hits them later.
	 */
	private void clearMarks(int x, int y) {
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
	 * Directions: 0 is x + 1, 1 is y + 1, 2 is x - 1, 3 is y - 1. The point may lie outside the
	 * board, and the caller must check it and setFree it.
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
	 * A match within combo_time_ms of the previous one raises the combo; otherwise it restarts at
	 * 1. With score_combo_bonus 50, level 4 pays (4 - 2) * 50 = 100.
	 */
	private void updateCombo() {
		float now = PixelGame.getInstance().getCurrentScreen().getGameTime();
		float window = PixelGame.getInstance().getGameData().getConfig().combo_time_ms / 1000.0f;
		if (now - lastComboTime < window) {
			comboLevel++;
		} else {
			comboLevel = 1;
		}
		lastComboTime = now;
		// Combo bonus popup at level 3+
		if (comboLevel >= 3 && PixelGame.getInstance().getGameData().getConfig().score_combo_bonus > 0) {
			showComboBonus((comboLevel - 2) * PixelGame.getInstance().getGameData().getConfig().score_combo_bonus);
		}
	}

	/**
	 * A worldX of -1 adds the score with no popup. colIndex picks the label stack and so the font.
	 */
	private void showScorePopup(int score, float worldX, float worldY, int colIndex) {
		PixelGame.getInstance().getCurrentScreen().getScoreHud().setScore(PixelGame.getInstance().getCurrentScreen().getScoreHud().getScore() + score, true);
		if (worldX == -1)
			return;

		// Guarantees the stack is not empty before pop().
		ensureTexts(colIndex, 1);
		final FontLabel label = columnStacks.get(colIndex).pop();
		label.setAlignment(worldX, worldY, 1);
		label.setText(Integer.toString(score));
		label.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.d(0.0f),
				com.badlogic.gdx.g.a.a.a.b(com.badlogic.gdx.g.a.a.a.a(worldX, worldY + cellSize, 1, 1.0f),
						com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.8f), com.badlogic.gdx.g.a.a.a.c(0.2f))),
				com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			@Override
			public void run() {
				label.setText("");
				// The label goes back to its stack only when its animation ends, so popups shown
				// at the same time use separate labels.
				columnStacks.get(colIndex).push(label);
			}
		})));
	}

	/**
	 * Uses stack 0, shared with score popups, so the 1.5x scale is put back to zoom before the
	 * label is returned.
	 */
	private void showComboBonus(int bonus) {
		PixelGame.getInstance().getCurrentScreen().getScoreHud().setScore(PixelGame.getInstance().getCurrentScreen().getScoreHud().getScore() + bonus, true);

		int colIndex = 0;
		ensureTexts(colIndex, 1);
		float centerX = gapX * 0.5f;
		float centerY = gapY * 0.5f;
		final FontLabel label = columnStacks.get(colIndex).pop();
		label.setText("COMBO BONUS " + Integer.toString(bonus));
		label.setAlignment(centerX, centerY, 1);
		label.setScale(zoom * 1.5f);
		label.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.d(0.0f),
				com.badlogic.gdx.g.a.a.a.b(com.badlogic.gdx.g.a.a.a.a(centerX, centerY + cellSize, 1, 1.0f),
						com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.8f), com.badlogic.gdx.g.a.a.a.c(0.2f))),
				com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			@Override
			public void run() {
				label.setText("");
				label.setScale(zoom);
				columnStacks.get(colIndex).push(label);
			}
		})));
	}

	private void ensureTexts(int column, int requiredCount) {
		// Negative when the stack already holds enough labels, and then nothing is created.
		int needed = requiredCount - columnStacks.get(column).size();
		FontAsset font = PixelGame.getInstance().getAnalytics().scoreFont;
		if (column == 1) {
			font = PixelGame.getInstance().getAnalytics().bonusFont;
		}
		for (int i = 0; i < needed; i++) {
			final FontLabel label = new FontLabel(font);
			setupLabel(label, 70);
			label.setScale(zoom);
			label.setText("");
			columnStacks.get(column).push(label);
		}
	}



	/**
	 * Both tiles need a movable coating. Each tile then gets the other's movable coatings it
	 * lacks. M3 replaces M2 and blocks a new M2; G5 and g5 behave the same way. Returns true if
	 * anything was copied.
	 */
	private boolean combineBlocks(Tile blockA, Tile blockB) {
		boolean combined = false;
		if (blockA == null || blockB == null) {
			return false;
		}

		Tile sourceB = null;
		Tile targetB = null;

		// both blocks need at least one movable coating
		for (int s = 0; s <= 1; s++) {
			Tile source = s == 1 ? blockB : blockA;
			boolean hasMovable = false;
			for (int i = 0; i < source.getCoatingCount(); i++) {
				Indicator c = source.getCoating(i);
				if (c.isMovable()) {
					hasMovable = true;
				}
			}
			if (!hasMovable)
				return false;
		}

		// copy each movable coating to the other block unless it already has it
		for (int s = 0; s <= 1; s++) {
			targetB = s == 1 ? blockA : blockB;
			sourceB = s == 1 ? blockB : blockA;

			for (int i = 0; i < sourceB.getCoatingCount(); i++) {

				Indicator c = sourceB.getCoating(i);
				if (c.isMovable()) {
					if (targetB.getCoatingByType(c.getKey()) != null)
						continue;
				} else
					continue;

				String key = c.getKey();
				if (key.equals("M2") && targetB.getCoatingByType("M3") != null) continue;
				if (key.equals("M3") && targetB.getCoatingByType("M2") != null) {
					targetB.removeCoating(targetB.getCoatingByType("M2"));
				}
				if (key.equals("g5") && targetB.getCoatingByType("G5") != null) continue;
				if (key.equals("G5") && targetB.getCoatingByType("g5") != null) {
					targetB.removeCoating(targetB.getCoatingByType("g5"));
				}
				Indicator c2 = Indicator.create(key, targetB);
				targetB.addCoating(c2);
				c2.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.c(2.0f, 2.0f, 0.2f),
						com.badlogic.gdx.g.a.a.a.c(1.0f, 1.0f, 0.5f, com.badlogic.gdx.math.g.L)));
				combined = true;
			}

		}

		return combined;
	}

	/**
	 * Once a moving jewel and its target have both arrived, the swap is committed if neither is
	 * activated; otherwise both are reset and finished is cleared.
	 */
	private void completeSwaps() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

				if (cells[x][y].getJewel() != null && cells[x][y].getJewel().hasArrived() && (cells[x][y].getJewel().getTarget() == null || cells[x][y].getJewel().getTarget().hasArrived())) {

					// Coatings merge before the commit-or-reset decision, so they merge even when
					// the swap is reset. The result also picks the sound.
					boolean combined = combineBlocks(cells[x][y].getJewel(), cells[x][y].getJewel().getTarget());

					if (!(cells[x][y].getJewel().isActivated()) && (cells[x][y].getJewel().getTarget() == null || !cells[x][y].getJewel().getTarget().isActivated())) {

						int targetX = cells[x][y].getJewel().getOffsetX();
						int targetY = cells[x][y].getJewel().getOffsetY();


						cells[x][y].getJewel().setColumn(targetX);
						cells[x][y].getJewel().setRow(targetY);

						if (cells[x][y].getJewel().getTarget() != null) {
							cells[x][y].getJewel().getTarget().setColumn(x);
							cells[x][y].getJewel().getTarget().setRow(y);
						}


						if (cells[x][y].getJewel().getTarget() != null)
							cells[x][y].getJewel().getTarget().returnToGrid();
						cells[x][y].getJewel().returnToGrid();


						// Holds the moving jewel, because cells[x][y] is overwritten before the
						// target cell receives it.
						Tile temp = cells[x][y].getJewel();

						cells[x][y].setJewel(null, 28);
						cells[x][y].setJewel(cells[targetX][targetY].getJewel(), 29);
						cells[targetX][targetY].setJewel(null, 30);
						cells[targetX][targetY].setJewel(temp, 31);

						cells[x][y].hasEffect(null);
						cells[targetX][targetY].hasEffect(null);

						if (!combined)
							PixelGame.getInstance().getPlayer().swapSound.a();
						else
							PixelGame.getInstance().getPlayer().mergeSound.a();
					} else {
						if (cells[x][y].getJewel().getTarget() != null)
							cells[x][y].getJewel().getTarget().reset();
						cells[x][y].hasEffect(null);
						cells[cells[x][y].getJewel().getOffsetX()][cells[x][y].getJewel().getOffsetY()].hasEffect(null);
						cells[x][y].getJewel().reset();
						finished = false;
					}
				}
			}
		}
	}

	/**
	 * When isfullDeactivation is true the cell must hold a jewel. The underlay and overlay are hit
	 * on every call and removed once no longer alive or solid.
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
	 * underlays and barriers marked by activateCell. level falls back to 1 afterwards, so a raised
	 * level counts for one pass only.
	 */
	private void advanceCells() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				Tile jewel = cells[x][y].getJewel();
				// jewel activation + scoring
				if (jewel != null && jewel.isActivated()) {
					float labelX = cells[x][y].getX();
					float labelY = cells[x][y].getY();
					int priority = 0;
					// Stack 1, the bonus font, is used when the level or the multiplier is above
					// 1.
					if (level > 1 || PixelGame.getInstance().getCurrentScreen().getScoreHud().getMultiplier() > 1) {
						priority = 1;
					}
					// For example, 10 per jewel, combo 2, multiplier 3 and level 1 give 60.
					showScorePopup(scorePerJewel * comboLevel * PixelGame.getInstance().getCurrentScreen().getScoreHud().getMultiplier() * level, labelX, labelY, priority);

					if (!jewel.hasExplodingCoating()) {
						if (jewel.getCoatingOfClass(TimeBonusIndicator.class) != null) {
							playCoinEffect(jewel);
						}
						if (jewel.getCoatingOfClass(MultiplierIndicator.class) != null) {
							spinAndRemove(jewel);
						}
						if (jewel.getCoatingOfClass(TagIndicator.class) != null && !animating3) {
							applyTargetEffect(jewel);
						}
					}
					// A pending special keeps the jewel on the board, clears its activation and
					// marks the board dirty.
					if (jewel.getPendingType() != null) {
						jewel.applyPendingSpecial();
						updateCell(x, y, false);
						jewel.setActivated(false);
						markDirty();
					} else {
						updateCell(x, y, true);
					}
					settledCount++;
				}
				// overlay cleanup
				Cell overlay = cells[x][y].getOverlay();
				// If the overlay stays solid after the touch, it is unlocked so the next pass does
				// not touch it again.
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
				// Clearing passed right after the hit limits each barrier to one hit per pass.
				if (barBottom != null && barBottom.isPassed()) {
					barBottom.hit();
					barBottom.setPassed(false);
					if (!barBottom.isActive()) {
						cells[x][y].setBarrierBottom(null);
					}
				}
				Barrier barRight = cells[x][y].getBarrierRight();
				if (barRight != null && barRight.isPassed()) {
					barRight.hit();
					barRight.setPassed(false);
					if (!barRight.isActive()) {
						cells[x][y].setBarrierRight(null);
					}
				}
			}
		}
		level = 1;
	}


	/**
	 * Moves the coating off the tile and onto the screen's effect layer, at the tile's position.
	 */
	private void attachEffect(Tile block, Indicator effect) {
		block.removeCoating(effect);
		effect.e(1);
		effect.reset();
		effect.a(m() + block.m(), n() + block.n(), 1);

		PixelGame.getInstance().getCurrentScreen().getEffectLayer().b(effect);
		effect.h(zoom);

	}

	/**
	 * The time bar stays frozen during the flight. Only the completion callback adds the 30
	 * seconds and unfreezes it.
	 */
	private void playCoinEffect(final Tile block) {
		final TimeBonusIndicator bonus = (TimeBonusIndicator) block.getCoatingOfClass(TimeBonusIndicator.class);
		attachEffect(block, bonus);
		final TimeBar timeBar = PixelGame.getInstance().getCurrentScreen().getTimeBar();
		timeBar.setFrozen(true);
		bonus.a(com.badlogic.gdx.g.a.a.a.a(PathActions.buildPulse(timeBar.m() + timeBar.R(), timeBar.n() + timeBar.aq() * 0.5f, zoom),
				com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			@Override
			public void run() {
				PixelGame.getInstance().getCurrentScreen().getTimeBar().addTime(30.0f);
				timeBar.setFrozen(false);

				bonus.h().d(bonus);
			}
		})));
		PixelGame.getInstance().getPlayer().timeSound.a();
	}

}
