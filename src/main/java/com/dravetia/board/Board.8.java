package com.dravetia.board;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.dravetia.app.PixelGame;
import com.dravetia.data.MapItem;
import com.dravetia.data.MapItemDefinition;
import com.dravetia.data.SaveData;
import com.dravetia.app.game.blocker.Blocker;
import com.dravetia.cell.Cell;
import com.dravetia.cell.Train;
import com.dravetia.game.indicator.ArrowTile;
import com.dravetia.app.game.indicator.Coating;
import com.dravetia.app.game.tile.Tile;
import com.dravetia.screen.BaseScreen;

import java.util.ArrayList;

public class Board extends BoardBase implements InputProcessor {

	int level;
	Cell[][] figures;

	float cellSize2 = boardWidth / 20F;

	int columns = 7;
	int rows = 9;
	private boolean autoMove = false;
	private boolean paused2 = false;
	private boolean animating2 = false;
	private boolean animating3 = false;
	private boolean paused3 = false;

	private int moveCount = 0;
	boolean swapping = false;
	boolean dirty = false;
	boolean dirty2 = false;
	boolean blocked = false;
	boolean paused;
	int counter;
	int secondaryCounter;

	private int lastMove = 0;
	Rectangle clipRect;

	private boolean hasSupportAbove(int col, int row) {
		// Column 0 always counts as supported; other columns check the neighbour at col - 1.
		if(col == 0) return true;
		if(cells[col - 1][row].getBarrierRight() != null) {
			return true;
		}
		Cell aboveOverlay = cells[col - 1][row].getOverlay();

		return aboveOverlay != null && !aboveOverlay.isFixed();
	}

	private boolean hasSupportRight(int col, int row) {
		// The last row never has support, because there is no row + 1 to check.
		if(row == rows - 1) return false;
		if(cells[col][row + 1].getBarrierBottom() != null)  {
			return true;
		}
		Cell aboveOverlay = cells[col][row + 1].getOverlay();

		return aboveOverlay != null && !aboveOverlay.isFixed();
	}


	// whether a tile can be placed in this cell
	public boolean isPlaceable(int col, int row) {
		// Only the column is range-checked; the row must already be within 0 to rows - 1.
		if(col >= columns) return false;
		if(col < 0) return false;
		if(cells[col][row].getBarrierBottom() != null) {
			return false;
		}
		// A blocking overlay still allows placement; any other overlay prevents it.
		if(cells[col][row].getOverlay() != null && !(cells[col][row].getOverlay().isBlocking())) {
			return false;
		}
		if(cells[col][row].getJewel() != null && cells[col][row].getJewel().hasBlockingCoating()) {
			return false;
		}
		// A Blocker underlay rejects placement unless a wagon overlay sits on top of it.
		return !(cells[col][row].getUnderlay() instanceof Blocker) || isWagonAt(col, row);
	}

	private boolean isWagonAt(int col, int row) {
		Cell overlay = cells[col][row].getOverlay();
		if(overlay != null) { // is cell and is wagon
			// Any non-null overlay is cast to Train, so a non-Train overlay throws
			// ClassCastException.
			return (((Train)overlay).getWagonType() == Train.WagonType.VAGON);
		}
		return false;
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {

		// The scissor rectangle is computed once and reused, so later changes to position or size
		// won't move the clip.
		if(clipRect == null) {
			Camera camera = ((BaseScreen) ((Game) Gdx.a.a()).f()).getStage().h().a();
			clipRect = new Rectangle();
			Rectangle bounds2 = new Rectangle(m(), n(), gapX, gapY);
			ScissorStack.calculateScissors(camera, batch.g(), bounds2, clipRect);
		}
		batch.f();

		ScissorStack.pushScissors(clipRect);
		super.draw(batch, parentAlpha);
		batch.f();

		// The pop can throw if the scissor stack is empty; this is logged so drawing doesn't
		// crash.
		try {
			ScissorStack.a();
		} catch(IllegalStateException e) {
			PixelGame.getInstance().getGameData().log("NoScis;");
		}

	}

	public MapItem getMapItem(int col, int row) {
		return cells[col][row];
	}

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

	class Offset {
		public float offsetX = 0f;
		public float offsetY = 0f;
		public boolean active = false;
	}

	enum Corner {
		UP_LEFT,
		UP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	MapItem cells[][];
	ArrayList<Tile> blocks;

	private interface CellPredicate {
		boolean test(int col, int row);
	}

	enum Mode {
		NONE,
		CLASSIC,
		JUMP
	}

	public void applyShot(Tile oldTile, Tile newTile) {
		// replace in the map
		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				if(cells[col][row].getJewel() == oldTile) {
					// The old tile is cleared before the new one is set, both as a resting jewel
					// and as a moving jewel.
					cells[col][row].setJewel(null, 18); // remove existing jewel
					cells[col][row].setJewel(newTile, 19);
				}
				if(cells[col][row].getJewelOnTheWay() == oldTile) {
					cells[col][row].setJewelOnTheWay(null); // remove moving jewel
					cells[col][row].setJewelOnTheWay(newTile);
				}
			}
		}
		// replace in blocks array
		int index = blocks.indexOf(oldTile);
		// If oldTile is not in blocks, the list stays unchanged and newTile is not added.
		if(index > -1) blocks.set(index, newTile);
	}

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
		// Only the first occurrence is removed; an absent item is a no-op.
		blocks.remove(item);
	}

	public void spreadFromCell(int col, int row) {
		MapItem cell = cells[col][row];
		// The cell must hold a jewel; a null jewel throws here.
		Coating coating = cell.getJewel().peekCoating();
		if(coating instanceof ArrowTile) {
			ArrowTile arrow = (ArrowTile) coating;
			// The arrow is marked as pointing before its coating is removed, so this cell spreads
			// at most once per arrow.
			if(!arrow.isPointing()) { // can spread
				arrow.setPointing(true);
				cell.getJewel().removeTopCoating();

				// Tiles spread up to two steps along each diagonal. From (3,4) the targets are
				// (4,5), (2,3), (2,5), (4,3), then (5,6), (1,2), (1,6), (5,2).
				final int DISTANCE = 2;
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

							newTile.b_(30);
							newTile.setSize(zoom);
							addTile(newTile, 30);
							newTile.a(cell.getX(), cell.getY(), 1);
							newTile.animateTo(destCell.getX(), destCell.getY());

							// Only the removal callback below clears this flag, and that callback
							// exists only when a tile was replaced.
							swapping = true;
							if(oldTile != null) {
								// shrink the replaced tile away, then remove it
								oldTile.a(Actions.a(Actions.e(0.3f), Actions.c(0, 0, 0.5f), Actions.run(new Runnable() {
									@Override
									public void run() {
										Board.this.d((com.badlogic.gdx.g.a.b_2) oldTile);
										swapping = false;
										markDirty();

									}
								})));
							}
						}
					}

				}
			}
		}
	}


	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	float scale = 1f;

	public void startLevel() {
		markDirty();
		PixelGame.getInstance().getCurrentScreen().getHud().setHidden(true);
		PixelGame.getInstance().getGameData().getProgress().games_started_without_ads++;
		PixelGame.getInstance().getGameData().save(false);
	}

	public boolean isWon() {
		return dirty;
	}

	public boolean isStuck() {
		return dirty2;
	}

	public void lockBoard() {
		// This acts as a counter, so every lockBoard needs a matching unlockBoard.
		lastMove++;
	}

	public void unlockBoard() {
		lastMove--;
	}

	boolean active = false;

	public boolean isLevelComplete() {
		if(!blocked) return false;
		if(blocks.size() > 0) return false;
		if(animating2 || paused || animating3) return false;
		if(PixelGame.getInstance().getCurrentScreen().getHud().isBusy()) return false;

		// Empty cells are skipped; any jewel that is still unavailable blocks completion.
		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				if(cells[col][row].getJewel() != null && !cells[col][row].getJewel().isAvailable()) return false;
			}
		}
		return true;
	}

	public void saveMap() {
		SaveData data = PixelGame.getInstance().getLevelManager().getCurrentSave();
		// A fresh columns by rows array replaces the previous saved map.
		data.map = new MapItemDefinition[columns][rows];
		for(int col = 0; col < columns; col++) {
			for(int row = 0; row < rows; row++) {
				data.map[col][row] = cells[col][row].toDefinition();
			}
		}
		data.chestAndKeyOnBoard = autoMove;
	}

	public int getMoveCount() {
		return moveCount;
	}

	public boolean isTutorial() {
		return active;
	}
}
