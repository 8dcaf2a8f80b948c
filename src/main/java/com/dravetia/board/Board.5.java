package com.dravetia.board;

import com.badlogic.gdx.g.a.a.c;
import com.badlogic.gdx.g.a.a.f;
import com.badlogic.gdx.g.a.a.m;
import com.badlogic.gdx.g_2;
import com.badlogic.gdx.l;
import com.badlogic.gdx.math.n;
import com.dravetia.app.PixelGame;
import com.dravetia.data.MapItem;
import com.dravetia.data.ReusablePoint;
import com.dravetia.cell.Teleport;
import com.dravetia.meteor.Meteor;
import com.dravetia.meteor.Meteor.MeteorType;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Joker;
import com.dravetia.game.tile.Key;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.tile.Tile;

import java.util.ArrayList;

public class Board extends BoardBase implements l {
	boolean animating;
	boolean paused;

	private float cellSize;
	float cellSize2 = boardWidth / 20f;
	int columns = 7;
	int rows = 9;
	private boolean autoMove = false;
	private boolean animating2 = false;
	private boolean animating3 = false;
	boolean animating4 = false;
	boolean dropping = false;
	boolean blocked = false;
	private int lastMove = 0;
	MapItem cells[][];
	ArrayList<Tile> blocks;

	int activeAnims;

	private interface CellPredicate {
		boolean test(int column, int row);
	}

	enum MoveMode {
		NONE,
		CLASSIC,
		JUMP
	}
	
	class Offset {
		public float offsetX = 0;
		public float offsetY = 0;
		public boolean active = false;
	}
	
	enum Corner {
		UP_LEFT,
		UP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}
	
	int markedCol;

	float lastComboTime;
	int comboLevel;
	
	int hintCol;

	int bonusCount;
	int specialCount;

	boolean frozen;

	private Level currentLevel;

	int matchMin;

	/**
	 * Marks the cell inactive first, so the scans in openChests and triggerJokers skip it while
	 * the meteor is in flight. targetX/targetY is where the meteor starts, and it flies to cell
	 * x,y. The cell is stored as power/rank so the arrive callback can find it.
	 */
	private void launchMeteor(final int x, final int y, float delay, boolean shouldDamage, final float targetX, final float targetY, final MeteorType type) {
		cells[x][y].setInactive(true);
		final float startX = cells[x][y].getX();
		final float startY = cells[x][y].getY();
		// Stones get a 0.2 s pull-back before the flight, and every later step is shifted by
		// delay2.
		float delay2 = (type == MeteorType.SLINGSHOT_STONE1 || type == MeteorType.SLINGSHOT_STONE2 || type == MeteorType.SLINGSHOT_STONE3 || type == MeteorType.SLINGSHOT_STONE_CLONEABLE  ? 0.2f : 0);
		final  Meteor meteor = new Meteor(type);
		meteor.setPower(x);
		meteor.setRank(y);
		float totalTime;
		if (type != MeteorType.SKY) {
			meteor.b(targetX, targetY);
			float vx = startX - targetX;
			float vy = startY - targetY;
			// The angle in degrees points from the origin toward the cell. It is set as the
			// rotation before being moved into 0..360, because the trail branches below need that
			// range.
			float rot =  (float)(Math.atan2(vy, vx) * 180 / Math.PI);
			meteor.i(90 + rot);
			if (rot < 0) {
				rot += 360;
			}
			if(type == MeteorType.CHEST) {
				if(rot > 135) {
					meteor.getTrail().a(new n(m () + targetX - g_2.b.b()* 2 + cellSize * 0.5f, n() + targetY, g_2.b.b() * 2, g_2.b.c()));
				} else if(rot < 45) {
					meteor.getTrail().a(new n(m () + targetX - cellSize * 0.5f, n() + targetY, g_2.b.b() * 2, g_2.b.c()));					
				} else {
					meteor.getTrail().a(new n(m () + targetX - g_2.b.b(), n() + targetY, g_2.b.b() * 2, g_2.b.c()));
				}
			}
			if(type == MeteorType.JOKER) {
				if((rot >= 315 || rot < 45)) {
					meteor.getTrail().a(new n(m () + targetX, n() + targetY - g_2.b.c(), g_2.b.b(), g_2.b.c()* 2));
				} else if(rot >= 45 && rot < 135 )  {
					meteor.getTrail().a(new n(m() - g_2.b.b() + targetX, n() + targetY, g_2.b.b() * 2, g_2.b.c()));					
				} else if(rot >= 135 && rot < 225)  {
					meteor.getTrail().a(new n(m() + targetX - g_2.b.b(), n() + targetY - g_2.b.c(), g_2.b.b(), g_2.b.c()* 2));					
				} else {
					meteor.getTrail().a(new n(m() - g_2.b.b() + targetX, n() + targetY - g_2.b.c(), g_2.b.b()* 2, g_2.b.c() ));										
				}
			}

			// Flight time grows with distance: 0.4 s per gapY, so a distance of 5 gapY takes 2.0
			// s.
			totalTime = (float)Math.sqrt(vx * vx + vy * vy) / gapY * 0.4f;
			meteor.h(zoom * 0.1f);
			meteor.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay),
					com.badlogic.gdx.g.a.a.a.c(zoom, zoom, totalTime / 2)));
		} else {
			// Sky meteors fall diagonally from outside the board
			if (x > 3) {
				meteor.b(startX - gapX, startY + gapY);
				meteor.i(45);
			} else {
				meteor.b(startX + gapX, startY + gapY);
				meteor.i(-45);
			}
			meteor.h(zoom);
			totalTime = 0.7f;
		}
		// Meteors are drawn at z-index 59. collectActor lifts a joker to 60.
		meteor.setCount(59);
		insertAtZIndex (meteor, 59);

		final c temp = com.badlogic.gdx.g.a.a.a.e(delay);
		f down = com.badlogic.gdx.g.a.a.a.a(startX, startY, totalTime);
		// Placed before the flight in each sequence, so the impact sound plays at launch and not
		// on arrival.
		m hit = com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			public void run() {
				
				switch(type) {
				case SLINGSHOT_STONE1:
				case SLINGSHOT_STONE2:					
				case SLINGSHOT_STONE3:					
				case SLINGSHOT_STONE_CLONEABLE:					
					
					PixelGame.getInstance().getPlayer().stoneSound.a();
					break;
				case JOKER:		
					PixelGame.getInstance().getPlayer().jokerSound.a();
					break;
				default:
					PixelGame.getInstance().getPlayer().impactSound.a();
					break;
				}
			}
		});
		// Restores the cell and marks it, so the next resolveBoard clears it. This balances the
		// activeAnims++ at the end of this method.
		m arrive = com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			public void run() {
				MapItem cell = cells[meteor.getPower()][meteor.getRank()];
				cell.setInactive(false);
				cell.setMarked(true);
				activeAnims--;
				playCoinEffect(meteor);
				markDirty();
			}

		});
		meteor.a(false);
		m stopRotate = com.badlogic.gdx.g.a.a.a.a(new Runnable() {
			public void run() {
				meteor.a(true);
			}
		});
		if (type == MeteorType.SLINGSHOT_STONE1 || type == MeteorType.SLINGSHOT_STONE2 || type == MeteorType.SLINGSHOT_STONE3 || type == MeteorType.SLINGSHOT_STONE_CLONEABLE) {
			// Stones pull back a little before flying to the cell
			f inflate = com.badlogic.gdx.g.a.a.a.a((targetX-(startX-targetX)*0.2f), (targetY-(startY-targetY)*0.2f), delay2, com.badlogic.gdx.math.g.w);
			meteor.a(com.badlogic.gdx.g.a.a.a.a(temp, stopRotate, hit, inflate, down, arrive));
		} else {
			if (shouldDamage) {
				meteor.a(com.badlogic.gdx.g.a.a.a.a(temp, stopRotate, hit, down, arrive));
			} else {
				meteor.a(com.badlogic.gdx.g.a.a.a.a(temp, stopRotate, down, arrive));
			}
		}
		if (meteor.getTrail() != null) {
			meteor.getTrail().a(
					com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay),
						com.badlogic.gdx.g.a.a.a.c(1, 10, totalTime + delay2),
						com.badlogic.gdx.g.a.a.a.c(1, 0.2f, 0.4f)
					)
				);
		}
		// delay + totalTime + delay2 is the arrival time. The shadow and the meteor fade are timed
		// from that moment.
		meteor.getShadow().a(
			com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay + totalTime + delay2 + 0.10f), com.badlogic.gdx.g.a.a.a.c(0.2f))
		);
		
		meteor.getShadow().a(
			com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay + totalTime + delay2), com.badlogic.gdx.g.a.a.a.c(2, 2, 0.2f))
		);
		meteor.a(
			com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(delay + 0.2f + totalTime + delay2),
					com.badlogic.gdx.g.a.a.a.c(0.2f)
			)
		);
		activeAnims++;
	}
	public void activateCells(int requiredActive, final float targetX, final float targetY, MeteorType type) {
		
		// Sky meteors are dropped while animating2 or animating3 is set. Other types still launch.
		if(animating2 || animating3) {
			if(type == MeteorType.SKY)
				return;
		}

		if (autoMove) {
			// Bonuses are reset first so values from an earlier call don't carry over.
			for (int i = 0; i < columns; i++) {
				for (int j = 0; j < rows; j++) {
					cells[i][j].setPriorityBonus(0);
				}
			}
			Key key = findBonusActor();
			
			int goalRow = PixelGame.getInstance().getStats().getTargetRow();
			int goalColumn = PixelGame.getInstance().getStats().getTargetColumn();
			if(key != null) {
				// Prefer the cells between the key and its target
				int x = key.getColumn();
				boolean available = true;
				int min = goalRow;
				// Walks up the key's column from the row above the key to goalRow. Cells with an
				// activated jewel get 900 and the others 1000. A single non-activated cell on the
				// path cancels the extra bonuses below.
				for (int y = key.getRow() - 1; y >= min; y--) {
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
				if(available) {
					if(x != goalColumn) {
						cells[x][goalRow].setPriorityBonus(1100);
					}
					if(goalRow + 1 < rows) {
						cells[goalColumn][goalRow + 1].setPriorityBonus(1200);						
					}
				}
				
			}
			// Set last so it overrides any bonus given above. The goal cell is never preferred.
			cells[goalColumn][goalRow].setPriorityBonus(-10000); 
		}
		float delay = 0;
		while (requiredActive > 0) {
			requiredActive--;
			int bestCount = 0;
			// Starts at -1. If no cell has a priority above -1, bestCount stays 0 and nothing
			// launches this round.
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
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					if (cells[x][y].getPriority() == bestPriority) {
						// pick keeps counting below zero, so only one cell is launched per round.
						if (pick == 0) {
							launchMeteor(x, y, delay, true, targetX, targetY, type);
							delay += 0.1f;
						}
						pick--;
					}
				}
			}
		}
	}
	
	private void openChests(int chestsToOpen, int x, int y) {
		// matchMin acts as a budget: each chest meteor spends one, and nothing launches once it is
		// used up.
		if(matchMin <= 0) {
			return;
		}
		float delay = 0;
		float sourceX = cells[x][y].getX();
		float sourceY = cells[x][y].getY();
		// Coated jewels are opened first, and each one also counts against chestsToOpen. If there
		// are more of them than requested, chestsToOpen goes negative and the random pass is
		// skipped.
		for (int targetX = 0; targetX < columns; targetX++) {
			for (int targetY = 0; targetY < rows; targetY++) {
				if(cells[targetX][targetY].getJewel() != null && cells[targetX][targetY].getJewel().hasSpecialCoating() && !cells[targetX][targetY].isInactive()) {
					launchMeteor(targetX, targetY, delay, true, sourceX, sourceY, MeteorType.CHEST);
					delay += 0.5f;
					chestsToOpen--;
					matchMin--;
				}
				
			}
		}
		while(chestsToOpen > 0){
			chestsToOpen--;		

			// Cells hit earlier are now inactive, so the same jewel is not picked twice. If no
			// jewel is available, the round launches nothing.
			int avalible = 0;		
			for (int targetX = 0; targetX < columns; targetX++) {
				for (int targetY = 0; targetY < rows; targetY++) {
					if(cells[targetX][targetY].getJewel() != null && !cells[targetX][targetY].isInactive()) {
						avalible++;
					}
				}
			}
			int pick = (int) Math.floor(avalible * Math.random());

			for (int targetX = 0; targetX < columns; targetX++) {
				for (int targetY = 0; targetY < rows; targetY++) {
					if(cells[targetX][targetY].getJewel() != null && !cells[targetX][targetY].isInactive()) {
						if (pick == 0) {
							launchMeteor(targetX, targetY, delay, true, sourceX, sourceY, MeteorType.CHEST);
							delay += 0.5f;
							matchMin--;
						}
						pick--;
					}
				}
			}
		}

	}
	
	private Key findBonusActor() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				Tile tile = cells[x][y].getJewel();
				// Exact class match, so subclasses of Key are ignored. Board cells are searched
				// before the blocks list.
				if (tile != null && tile.getClass() == Key.class) {
					return (Key) tile;
				}
			}
		}
		for (Tile tile : blocks) {
			if (tile.getClass() == Key.class) {
				return (Key) tile;
			}
		}
		return null;
	}

	private float triggerJokers(Joker joker, int color) {
		int column = joker.getColumn();
		int row = joker.getRow();
		float delay = 0;
		// Search in growing squares around the joker for jewels of its color
		for (int radius = 1; radius <= Math.max(rows, columns); radius++) {
			for (int x = column - radius; x < column + radius; x++) {
				for (int y = row - radius; y < row + radius; y++) {
					if (x >= 0 && y >= 0 && x < columns && y < rows) {
						Tile tile = cells[x][y].getJewel();
						if (tile != null && tile instanceof ColorJewel && !cells[x][y].isInactive()
								&& ((ColorJewel) tile).getColor() == color) {
							launchMeteor(x, y, delay, true, joker.m(), joker.n(), MeteorType.JOKER);
							// Each target is launched 0.1 s after the previous one. The returned
							// delay is the total stagger.
							delay += 0.1;
						}
					}
				}
			}
		}
		animating4 = true;
		return delay;
	}
	
	public void collectActor(final Joker bonus, int color, final int x, final int y) {
		// The flag makes repeated calls for the same joker do nothing.
		if (bonus.isActivated2()) {
			return;
		}
		bonus.setActivated2(true);	
		bonusCount++;

		cells[x][y].setJewel(null, 32);
		d((com.badlogic.gdx.g.a.b_2) bonus);

		bonus.setCount(60);
		insertAtZIndex (bonus, 60);

		// Copied into a final local so the anonymous Runnable can read it.
		final int color2 = color;
		bonus.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.c(zoom * 2, zoom * 2, 0.2f), 
					com.badlogic.gdx.g.a.a.a.a(new Runnable() {
						public void run() {

							triggerJokers(bonus, color2);
							bonusCount--;
						}
					}),
					com.badlogic.gdx.g.a.a.a.e(countColor(color2) * 0.1f),
					com.badlogic.gdx.g.a.a.a.a(new Runnable() {
						public void run() {
							bonus.explodeCoatings();


							if (cells[x][y].getUnderlay() != null) {
								cells[x][y].getUnderlay().setHit(true);
							}

							unmarkNeighbors(x, y);
							clearMarks(x, y);
							markDirty();

						}
					})
				));
		
		bonus.trigger();
	}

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
				// A swapped tile whose partner has not finished its swap is left out until both
				// halves are swapped.
				if (tile != null && tile.isMatchable()
						&& (!tile.isSwapped() || tile.getSwapPartner() == null || tile.getSwapPartner().isSwapped())) {
					// A joker swapped with a jewel takes that jewel's color
					if (tile instanceof Joker && tile.isSwapped()) {
						Joker joker = (Joker) tile;
						Tile partner = tile.getSwapPartner();
						if (partner instanceof ColorJewel) {
							activateCell(partner.getColumn(), partner.getRow(), true);
							collectActor(joker, ((ColorJewel) partner).getColor(), x, y);
						}
					}
					if (tile.getClass() == ColorJewel.class) {
						int color = ((ColorJewel) tile).getColor();
						if (!matched[x][y]) {
							ArrayList<Tile> line = new ArrayList<Tile>();
							line.add(cells[x][y].getJewel());
							int nextX = x;
							int nextY = y;
							// Scans only forward from the start tile in the given direction, and
							// only from tiles not yet matched.
							while (true) {
								ReusablePoint next = nextPoint(nextX, nextY, direction);
								nextX = next.getX();
								nextY = next.getY();
								next.setFree(true);
								if (nextX >= columns || nextY >= rows || nextX < 0 || nextY < 0) {
									break;
								}
								Tile neighbor = cells[nextX][nextY].getJewel();
								if (neighbor == null) {
									// A matching jewel is still on its way into this cell
									Tile incoming = getIncomingTile(nextX, nextY);
									if (incoming != null && incoming.getClass() == ColorJewel.class
											&& ((ColorJewel) incoming).getColor() == color) {
										// The line is dropped so the match is found once the
										// incoming jewel has landed.
										line.clear();
										break;
									}
								}
								if (neighbor == null || neighbor.getClass() != ColorJewel.class
										|| ((ColorJewel) neighbor).getColor() != color || !neighbor.isMatchable()
										|| neighbor.isSwapped() && neighbor.getSwapPartner() != null && !neighbor.getSwapPartner().isSwapped()) {
									break;
								}
								line.add(neighbor);
							}
							if (line.size() >= 3) {
								int specials;
								// Four in a row gives an "F" special and five or more a "K".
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
								// When this pass already found a line, the shorter of the two gets
								// an L special.
								if (previous != null) {
									if (line.size() < previous.size()) {
										previous = line;
									}
									markForSpecial(previous, Math.random() < 0.5 ? "Lh" : "Lv");
								}
								// A matched tile that was swapped sets dropping.
								for (Tile matchedTile : line) {
									activateCell(matchedTile.getColumn(), matchedTile.getRow(), true);
									matched[matchedTile.getColumn()][matchedTile.getRow()] = true;
									if (matchedTile.isSwapped()) {
										dropping = true;
									}
								}
								specialCount += specials;
								increaseCombo();
								PixelGame.getInstance().getPlayer().playMatch(comboLevel);
								previous = line;
							}
						}
					}
				}
			}
		}
		return matched;
	}

	protected int countColor(int color) {
		int counter = 0;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				Tile tile = cells[x][y].getJewel();
				// Uses instanceof, so subclasses of ColorJewel count too, unlike the exact class
				// check in findMatches.
				if (tile != null && tile instanceof ColorJewel
						&& ((ColorJewel) tile).getColor() == color) {
					counter++;
				}
			}
		}
		return counter;
	}

	/**
	 * Picks the tile with the latest timestamp that has no coating, is a ColorJewel, sits under no
	 * overlay or a fixed one, and has no pending type yet. On a timestamp tie the earlier tile in
	 * the list wins. If none qualifies, nothing is marked.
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


	private void resolveBoard() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {

				if (cells[x][y].getCell() != null) {
					if (cells[x][y].isMarked()) {

						// A Stone is activated with naked false.
						final boolean naked = !(cells[x][y].getJewel() instanceof Stone);

						Tile triggered = cells[x][y].getJewel();
						// An uncoated joker on a marked cell fires with a random color instead of
						// being activated.
						if(triggered != null && triggered instanceof Joker &&
								triggered.getCoatingCount() == 0) {

							final int color = ColorJewel.randomColor();
							
							collectActor((Joker) cells[x][y].getJewel(), color, x, y);
						} else {
							activateCell(x, y, naked);
						}
						cells[x][y].setMarked(false);
						// Push the surrounding tiles away from the cleared cell
						for (int dx = x - 1; dx <= x + 1; dx++) {
							for (int dy = y - 1; dy <= y + 1; dy++) {
								if (dx >= 0 && dy >= 0 && dx < columns && dy < rows) {
									if(cells[dx][dy].getJewel() != null && (dx != x || dy != y)) {
										// Neighbors slide from the cleared cell back to their own
										// positions over 0.01 s.
										cells[dx][dy].getJewel().animateSlide(cells[x][y].getX(), cells[x][y].getY(), cells[dx][dy].getX(), cells[dx][dy].getY(), 0.01f);
									}
								}
							}
						}
					}
				}
				if (cells[x][y].getJewel() != null) {
					if (cells[x][y].getJewel().isPulsing()) {
						cells[x][y].getJewel().setPulsing(false);
						activateCell(x, y, false);
					}
				}

			}
		}
		// Runs only after all marked and pulsing cells are handled, so the matches see the updated
		// board.
		boolean hMatches[][] = findMatches(0);
		boolean vMatches[][] = findMatches(1);
		// A jewel matched in both directions gets an L-shaped special
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {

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
						if (x < columns - 2) {

							if (hMatches[x + 1][y]) {
								matches.add(cells[x + 1][y].getJewel());
							}
						}
						if (y > 0) {

							if (vMatches[x][y - 1]) {
								matches.add(cells[x][y - 1].getJewel());
							}
						}
						if (y < rows - 2) {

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
	
}
