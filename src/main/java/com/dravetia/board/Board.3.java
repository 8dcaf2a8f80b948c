package com.dravetia.board;

import com.dravetia.app.PixelGame;
import com.dravetia.game.actor.indicator.JewelIndicator;
import com.dravetia.game.actor.indicator.Thermometer;
import com.dravetia.game.actor.jewel.BaseJewel;
import com.dravetia.meteor.ArrowHint;
import com.dravetia.meteor.Meteor;
import com.dravetia.game.actor.overlay.Overlay;
import com.dravetia.data.Counter;
import com.dravetia.data.InputListener;
import com.dravetia.data.MapItem;
import com.dravetia.data.ReusablePoint;
import com.dravetia.graphics.FontLabel;
import com.dravetia.screen.LevelScreen;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Cells are indexed cells[x][y] with x below columns and y below rows.
 */
public class Board extends BoardBase implements com.badlogic.gdx.l
{
    BaseJewel[][] jewelGrid;
    ArrowHint hintActor;
    private float cellSize;

    /**
     * markedRow -1 means no cell is marked.
     */
    int markedRow;
	int markedCol;
    float hintTimer;
	boolean animating;
	boolean paused;


    /**
     * This initializer runs after the BoardBase constructor, so it uses boardWidth as that
     * constructor left it.
     */
    float cellSize2 = boardWidth / 20.0F;
	int columns = 7;
	int rows = 9;

	private boolean animating2 = false;
	private boolean animating3 = false;
    private boolean actStarted = false;
	private int tickCount = 0;
	boolean autoPlay = false;
	boolean animating4 = false;
	boolean swapping = false;
    boolean dropping = false;
	boolean dirty = false;
	boolean blocked = false;
	private int lastMove = 0;
	float baseSpeed = 1.0F;

	MapItem[][] cells;

	ArrayList<BaseJewel> blocks;

    int activeAnims;

    float scale;
	float gravity;
	float originY;
	int comboLevel;
	int praiseLevel;
	int hintFromRow;
	int hintCol;
	int cascadeCount;
	int fromRow;
	int bonusCount;
	int collected;

	List<Stack<FontLabel>> columnStacks;

	int pendingFalls;

	boolean frozen;

	private BoardLevel currentLevel;

	int pendingCount;

	private boolean finished;

	boolean initialized;

	/**
	 * Test used by findNearbyCell to pick a target; arguments follow the cells[column][row] order.
	 */
	private interface CellPredicate {
		boolean test(int column, int row);
	}

	enum Mode {
		NONE,
		CLASSIC,
		JUMP
	}

	enum Corner {
		UP_LEFT,
		UP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	@Override
	public void a(float delta)
    {

        super.a(delta);

        // dbg records the last step reached so the NullPointerException handler can report where
        // the frame failed; keep the values distinct when adding steps.
        int dbg = 10;
        // Upper bound on gravity passes per frame.
        int safety = 100;
        try {

            if( PixelGame.getInstance() == null ||
                PixelGame.getInstance().getScreenManager() == null) {
                dbg = 13;
                PixelGame.getInstance().reportException("BoardGroup act() uninitialized call.", "");
                return;
            }

            if( PixelGame.getInstance().getScreenManager().isBusy()) return;

            dbg = 20;
            // autoPlay is cleared first, so this pass runs once per request and only when not
            // animating.
            if (autoPlay && ! animating) {
                autoPlay = false;

                dbg = 30;
                dropReadyJewels();

                dbg = 40;
                resolveBoard();

                dbg = 50;
                swapCells();

                dbg = 60;
                if (!swapping) {
                    dbg = 70;
                    advanceCells();
                }

                dbg = 80;
                int count = countMarkedJewels();
                dbg = 90;
                // Spawns are refreshed only on a fully idle board. Setting autoMove keeps this
                // from repeating until it is cleared.
                if ( ! hasBlockerTile() && ! autoMove && count == 0 && blocks.size() == 0 && countActiveJewels() == 0) {
                    dbg = 100;
                    refreshSpawns();
                    dbg = 110;
                    autoMove = true;
                }
                dbg = 120;
                if (activeAnims <= 0) animating4 = false;

                dbg = 130;
                if(bonusCount == 0 && !animating4 && !swapping && lastMove == 0){
                    dbg = 150;
                    boolean moved;
                    // Vertical and horizontal falls alternate until neither moves anything, since
                    // one kind of fall can open room for the other; safety caps this at 100
                    // passes.
                    do {
                        safety--;
                        moved = applyGravity();
                        dbg = 160;
                        moved |= applyHorizontalFall();
                        dbg = 170;
                    } while (moved && safety > 0);

                    if(safety <= 0){
                        dbg = 170;
                        PixelGame.getInstance().reportError("BUG DETECTED. SAFETY=0.");
                    }
                }

                dbg = 180;
                // finished latches, so onBoardSettled runs once even if the board stays idle for
                // many frames.
                if (blocks.size() == 0 && count == 0 && !finished && bonusCount == 0 && !animating4 && activeAnims == 0 && lastMove == 0 && !hasPendingActions()) {
                    dbg = 190;
                    finished = true;
                    onBoardSettled();
                }
                dbg = 200;
                autoMoveTrain();

                dbg = 210;
                activateSwitches();

                dbg = 220;
                if (markedRow > -1) openChests(0, markedRow, markedCol);

                dbg = 230;
                // paused is set after the level end is shown, so this branch cannot show it twice.
                if (activeAnims == 0 && count == 0 && blocks.size() == 0 && !paused) {

                    dbg = 240;
                    // dropping is consumed only when a jump is not blocked; otherwise it waits for
                    // a later frame.
                    if (dropping && ! isJumpBlocked()) {
                        dbg = 250;
                        dropping = false;
                        shuffleBoard(Mode.JUMP, true, 0.0f);
                    }

                    dbg = 260;
                    if (animating3)	{
                        PixelGame.getInstance().getScreenManager().showLevelEnd();
                        dbg = 270;
                        paused = true;
                    } else {
                        if (PixelGame.getInstance().getConfig().getValues().great_labels == 1){
                            PixelGame.getInstance().getScreenManager().showPraise(praiseLevel);
                        }

                        dbg = 280;
                        praiseLevel = 0;
                    }
                }

                dbg = 290;
                // The hint fields hold the two cells of the shown hint; once that swap no longer
                // matches, hintTimer is set below zero so the hint step below recomputes it this
                // frame.
                if (hintFromRow > -1 && countSwapMatches(hintFromRow, hintCol, cascadeCount, fromRow) == 0)
                {
                    dbg = 300;
                    hintTimer = -1.0f;
                }

                dbg = 310;
                if (collected > 0) {

                    dbg = 320;
                    activateCells(collected, -1.0f, -1.0f, Meteor.Type.SKY);
                    collected = 0;
                }

                dbg = 330;
                if(bonusCount == 0 && ! animating4 && ! swapping && !animating2 && !animating3 && !paused && pendingFalls == 0 && lastMove == 0) {

                    dbg = 340;
                    if(blocks.size() == 0 && countActiveJewels() == 0) {

                        dbg = 350;
                        if (countMoves(false, true) == 0 && !animating && activeAnims == 0)
                        {

                            dbg = 360;
                            if (!hasBusyTile())  {
                                dbg = 370;
                                // shuffleBoard reports whether it shuffled. Only then is the
                                // shuffle shown, animating set and the move timer restarted.
                                if ( shuffleBoard(Mode.CLASSIC, false, 0.7f)) {

                                    dbg = 380;
                                    PixelGame.getInstance().getScreenManager().showShuffle();

                                    dbg = 390;
                                    animating = true;
                                    restartMoveTimer();

                                    dbg = 400;
                                    refreshTiles();

                                    dbg = 410;
                                }
                            }
                        }
                    }
                }

                // tickCount counts frames only after the first full pass has run.
                actStarted = true;
            }

            if (actStarted) ++tickCount;
            dbg = 420;
            // originY is a countdown. activateTile reloads it from scale or gravity, so a random
            // trigger tile fires each time it runs out while not animating.
            originY -= delta;
            if (originY < 0 && !animating) activateRandomTile();

            dbg = 430;
            if(bonusCount == 0 && !animating4 && !swapping && !animating && !animating3 && currentLevel == null){

                dbg = 440;
                hintTimer -= delta;
                if (hintTimer < 0) {

                    dbg = 450;
                    // Float.MAX_VALUE stops the countdown from firing again until something resets
                    // hintTimer.
                    hintTimer = Float.MAX_VALUE;
                    clearHint();

                    dbg = 460;
                    countMoves(true, false);
                }
            }

            dbg = 480;
            // frozen latches, so the arrow hints show once and only on stage 1.
            if( autoMove && PixelGame.getInstance().getProgress().getStage() == 1 && !frozen && blocks.size() == 0 && paused2 ) {

                dbg = 490;
                showArrowHints();

                dbg = 500;
                frozen = true;
            }

            // While blocks exist, the hint delay is held at its configured value, so it only
            // starts counting once blocks are gone.
            if(blocks.size() > 0) { hintTimer = PixelGame.getInstance().getConfig().getValues().time_before_show_moves; }

            dbg = 510;
            if(PixelGame.getInstance().isAutoPlay()) {

                dbg = 520;
                if( blocks.size() == 0 && ! animating2 && ! animating3 && ! animating4 && activeAnims == 0) {
                    // The autoplay countdown advances only while no blocks or animations are
                    // active.
                    baseSpeed -= delta;
                    dbg = 530;
                    if (baseSpeed <= 0) {

                        dbg = 540;
                        autoPlayMove();
                    }
                }
            }
        }
        catch (NullPointerException e) {
            // After reporting, the level screen is recreated.
            PixelGame.getInstance().reportException("BoardGroup act() NullPointerException. dbg: "+ dbg, Arrays.toString(e.getStackTrace()));
            PixelGame.getInstance().getScreenManager().setScreen(new LevelScreen(false));
        }

	}

    private boolean autoMove = false;
	private boolean paused2 = false;

    class Offset
	{
		public float offsetX = 0f;
		public float offsetY = 0f;
		public boolean active = false;
	}

	private void showHint(int row1, int col1, int row2, int col2) {
		clearHint();
		hintActor = new ArrowHint();

		if (col1 != col2) hintActor.i(90.0f);
		float x1 = cells[row1][col1].getX();
		float y1 = cells[row1][col1].getY();
		float x2 = cells[row2][col2].getX();
		float y2 = cells[row2][col2].getY();

		// The hint sits midway between the two cells. For x 100 and 160 it is placed at 130.
		hintActor.a(x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2, 1);
		c(hintActor);

		// These four fields are read back by the validity check in the frame update and reset to
		// -1 by clearHint.
		hintFromRow = row1;
		hintCol = col1;
		cascadeCount = row2;
		fromRow = col2;
		hintActor.b(1.0f, 1.0f, 1.0f, 0.0f);
		hintActor.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.d(0.25f)));
	}

	private void clearHint() {

		if (hintActor != null) {

			// The arrow is captured in a final local because hintActor is nulled below while the
			// deferred runnable still needs it.
			final ArrowHint arrow = hintActor;
			hintActor.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.c(0.25f),
					com.badlogic.gdx.g.a.a.a.a(new Runnable() {
						@Override
						public void run() {
							arrow.a();
						}
					})));

			hintActor = null;
		}

		// -1 in these fields means no hint is shown.
		hintFromRow = -1;
		hintCol = -1;
		cascadeCount = -1;
		fromRow = -1;
	}

	protected void activateRandomTile() {
		int active = 0;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (cells[x][y].isTrigger() && hasAdjacentJewel(x, y))
					active++;
			}
		}

		// r is uniform in [0, active), and the second pass activates the r-th eligible tile. With
		// active 3 and Math.random 0.5, r is 1 and the second eligible tile fires. With active 0,
		// r is 0 and nothing matches.
		int r = (int)Math.floor(active * Math.random());
		for(int x = 0; x < columns; x++){
			for(int y = 0; y < rows; y++){
				if(cells[x][y].isTrigger() && hasAdjacentJewel(x, y)){
					if(r == 0) activateTile(x, y);
					--r;
				}
			}
		}
	}

    public void activateTile(int x, int y) {
		MapItem t = cells[x][y];
		if (t.getOverlay() != null && t.getOverlay() instanceof InputListener){
			bringToFront((Counter)t.getOverlay());
			((InputListener)t.getOverlay()).activate();
			originY = scale;
		}
		if (t.getJewel() != null && t.getJewel() instanceof InputListener){
			bringToFront((Counter)t.getJewel());
			((InputListener)t.getJewel()).activate();
			originY = scale;
		}
		if (t.getJewel() != null && t.getJewel().getIndicator() != null) {
			bringToFront((Counter)t.getJewel());
			t.getJewel().getIndicator().activate();
			// The indicator branch runs last, so its reload value from gravity wins over scale
			// when both apply.
			originY = gravity;
		}
	}

	public void refreshTiles() {
		for(int x = 0; x < columns; ++x)
			for(int y = 0; y < rows; ++y)
			{
				if (cells != null) {
					MapItem t = cells[x][y];
					if (t != null) {
						if (t.getOverlay() != null && t.getOverlay() instanceof InputListener)
							((InputListener)t.getOverlay()).refresh();
						if (t.getJewel() != null && t.getJewel() instanceof InputListener)
							((InputListener)t.getJewel()).refresh();
						if (t.getJewel() != null && t.getJewel().getIndicator() != null)
							t.getJewel().getIndicator().refresh();
					}
				}
			}
	}

	public boolean hasBusyTile() {
		for(int x = 0; x < columns; ++x)
		for(int y = 0; y < rows; ++y)
		{
			MapItem t = cells[x][y];

			// instanceof is false for null, so overlay and jewel need no null check. The indicator
			// check still needs a non-null jewel.
			if (t.getOverlay() instanceof InputListener)
			if (((InputListener)t.getOverlay()).isBusy())
			return true;
			if (t.getJewel() instanceof InputListener)
			if (((InputListener)t.getJewel()).isBusy())
			return true;
			if (t.getJewel() != null && t.getJewel().getIndicator() instanceof InputListener)
			if (t.getJewel().getIndicator().isBusy())
			return true;
		}

		return false;
	}


    public void relocateOverlay(Overlay overlay) {

		try{
			for(int x = 0; x < columns; ++x)
			for(int y = 0; y < rows; ++y)
			{

				if(cells[x][y] == null) PixelGame.getInstance().reportError("onPreCloningAnimationFinished(Overlay overlay): Null map item at "+ x +", "+ y);

				// The scan continues after a match, so every cell holding this overlay gets a
				// clone in a free cell within distance 4.
				if(cells[x][y].getOverlay() == overlay) {

					ReusablePoint rp = findNearbyCell(x, y, 4, new CellPredicate() {
						@Override
						public boolean test(int column, int row) {
							MapItem cell = cells[column][row];

							if(cell.canTakeJewel()) return true;
							else return false;
						}
					});

					if(rp != null){

						// The clone is built from the overlay's code and takes over its layer,
						// zoom and position before moving to the new cell.
						Overlay overlay2 = Overlay.fromCode(overlay.getCode());
						MapItem cell2 = cells[rp.getX()][rp.getY()];

						cell2.setOverlay(overlay2);
						overlay2.setLayer(overlay.getLayer());
						overlay2.setZoom(zoom);
						b(overlay, overlay2);
						overlay2.a(overlay.m(), overlay.n(), 1);
						((InputListener)overlay2).onMove(cell2.getX(), cell2.getY());

						// A jewel already in the target cell is removed after a delay.
						final BaseJewel tmpJewel = cell2.getJewel();
						if (tmpJewel != null) {
							cell2.setJewel(null, 15);
							tmpJewel.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(2.0f),
																	com.badlogic.gdx.g.a.a.a.a(new Runnable() {
																		@Override
																		public void run() {
																			d((com.badlogic.gdx.g.a.b) tmpJewel);
																		}
																	})));
						}

					}
				}
			}
		}
		catch (NullPointerException e) {
			PixelGame.getInstance().reportException("BoardGroup onPreCloningAnimationFinished(Overlay overlay) NullPointerException.", Arrays.toString(e.getStackTrace()));
		}
	}

    public void relocateStone(BaseJewel stone) {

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
								if(cell.canTakeJewel()) return true;
								else return false;
							}
						});

						dbg = 40;
						if(rp != null){

							dbg = 50;
							// The replacement stone is a fresh tile of the same type code, placed
							// in the nearest free cell within distance 4.
							BaseJewel stone2 = BaseJewel.createTile(stone.getTypeCode());

							dbg = 60;
							stone2.setColumn(rp.getX());
							stone2.setRow(rp.getY());

							dbg = 70;
							MapItem cell2 = cells[rp.getX()][rp.getY()];

							dbg = 80;
							final BaseJewel tmpJewel = cell2.getJewel();

							dbg = 90;
							// The cell is emptied before the new stone is set. The previous jewel
							// is kept in tmpJewel so it can be removed after 0.3 seconds.
							cell2.setJewel(null, 10);

							dbg = 100;
							cell2.setJewel(stone2, 11);

							dbg = 110;
							stone2.setLayer(stone.getLayer());

							dbg = 120;
							stone2.applyZoom(zoom);

							dbg = 130;
							b((com.badlogic.gdx.g.a.b) stone, (com.badlogic.gdx.g.a.b) stone2);

							dbg = 140;
							stone2.a(stone.m(), stone.n(), 1);

							dbg = 150;
							((InputListener)stone2).onMove(cell2.getX(), cell2.getY());

							dbg = 160;
							if (tmpJewel != null) {

								dbg = 170;
								tmpJewel.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.3f),
																		com.badlogic.gdx.g.a.a.a.c(0f, 0f, 0.5f),
																		com.badlogic.gdx.g.a.a.a.a(new Runnable() {
																			@Override
																			public void run() {
																				d((com.badlogic.gdx.g.a.b) tmpJewel);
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

    public void applyShot(BaseJewel parentJewel, final Thermometer.ShotType shotType) {

		try {
			int x = parentJewel.getColumn();
			int y = parentJewel.getRow();

            BoardPiece hitTile = null;

			// Stones
			if(shotType == Thermometer.ShotType.STONE || shotType == Thermometer.ShotType.STONE2 || shotType == Thermometer.ShotType.JOKER){

				ReusablePoint rp = findNearbyCell(x, y, 8, new CellPredicate() {
					@Override
					public boolean test(int column, int row) {
						MapItem cell = cells[column][row];
						if(cell.canTakeJewel() && !cell.hasShotType(shotType)) return true;
						else return false;
					}
				});

				if (rp != null) {

					// JOKER yields "K0", STONE yields "S1" and STONE2 yields "S2".
					String sType = shotType == Thermometer.ShotType.JOKER ? "K"+ 0 : "S"+ (shotType == Thermometer.ShotType.STONE ? "1" : "2");
					BaseJewel jewel3 = BaseJewel.createTile(sType);

					jewel3.setColumn(rp.getX());
					jewel3.setRow(rp.getY());

					MapItem mi = cells[rp.getX()][rp.getY()];

                    hitTile = mi.getJewel();

					mi.setJewel(null, 12);

					mi.setJewel(jewel3, 13);

					jewel3.setLayer(30);

					jewel3.applyZoom(zoom);

					addToLayer(jewel3, 30);

					// The shot starts 0.4 cell right of and below the parent. With cellSize 50,
					// that is +20 and -20, before it slides to the target.
					jewel3.a(parentJewel.m() + cellSize*0.4f, parentJewel.n() + cellSize*-0.4f, 1);
					jewel3.slideTo(mi.getX(),mi.getY());

					PixelGame.getInstance().getSounds().shotSound.a();
				}
			}

			// Walls
			if(shotType == Thermometer.ShotType.WALL || shotType == Thermometer.ShotType.WALL2 ){

				ReusablePoint rp = findNearbyCell(x, y, 8, new CellPredicate() {
					@Override
					public boolean test(int column, int row) {
						MapItem mi = cells[column][row];
						if(mi.canTakeWall() && !mi.hasShotType(shotType)) return true;
						else return false;
					}
				});

				if (rp != null) {

					// WALL yields "W1" and WALL2 yields "W2". Any jewel in the target cell is
					// cleared before the wall overlay is set.
					String sType = "W"+ (shotType == Thermometer.ShotType.WALL ? "1" : "2");
					Overlay overlay = Overlay.fromCode(sType);

					MapItem mi = cells[rp.getX()][rp.getY()];

                    hitTile = mi.getJewel();

					mi.setJewel(null, 14);

					mi.setOverlay(overlay);

					overlay.setZoom(zoom);

					addToLayer(overlay, 40);

					overlay.a(parentJewel.m() + cellSize*0.4f, parentJewel.n() + cellSize*-0.4f, 1);
					overlay.slideTo(mi.getX(),mi.getY());

					PixelGame.getInstance().getSounds().shotSound.a();
				}
			}

			String overlayName;
			if((overlayName = Thermometer.ShotType.getOverlayName(shotType)) != null) {

				ReusablePoint rp = findNearbyCell(x, y, 8, new CellPredicate() {
					@Override
					public boolean test(int column, int row) {
						MapItem mi = cells[column][row];
						if(mi.canTakeIndicator() && !mi.hasShotType(shotType)) return true;
						else return false;
					}
				});

				if (rp != null) {

					MapItem mi = cells[rp.getX()][rp.getY()];

					BaseJewel target = mi.getJewel();

					JewelIndicator ind = JewelIndicator.create(overlayName, target);

					target.setIndicator(ind);

					bringToFront((Counter) target);

					// The offset is divided by zoom so the indicator starts at the parent's spot,
					// then animates back to zero over the target jewel.
					ind.setOffset(
                        ((parentJewel.m() - mi.getX()) / zoom) + cellSize * 0.4f,
                        ((parentJewel.n() - mi.getY()) / zoom) + cellSize * -0.4f
                    );

					ind.moveOffsetTo(0f, 0f);

					PixelGame.getInstance().getSounds().shotSound.a();
				}
			}

			// The displaced jewel is removed after a 0.7 second delay, so it stays visible while
			// the shot lands.
			if(hitTile != null) {

				final BoardPiece j = hitTile;

				hitTile.a(com.badlogic.gdx.g.a.a.a.a(com.badlogic.gdx.g.a.a.a.e(0.7f),
													com.badlogic.gdx.g.a.a.a.c(0f, 0f, 0.5f),
													com.badlogic.gdx.g.a.a.a.a(new Runnable() {
														@Override
														public void run() {
															d((com.badlogic.gdx.g.a.b) j);
														}
													})));
			}
		}
        catch (NullPointerException e) {
			PixelGame.getInstance().reportException("BoardGroup onPreCloningAnimationFinished(BaseJewel parentJewel, final Thermometer.ShotType shotType) NullPointerException. ", Arrays.toString(e.getStackTrace()));
		}


	}

    public void finishJewel(BaseJewel parentJewel) {
		parentJewel.setPulsing(true);
		markDirty();
	}
}
