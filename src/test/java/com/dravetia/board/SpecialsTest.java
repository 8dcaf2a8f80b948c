package com.dravetia.board;

import static com.dravetia.board.SwapMatchTest.*;
import static org.junit.Assert.*;

import com.dravetia.GameRun;
import com.dravetia.game.indicator.ChainTile;
import com.dravetia.game.indicator.IceTile;
import com.dravetia.game.indicator.TagIndicator;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Joker;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.tile.Tile;
import com.dravetia.meteor.Meteor;
import com.dravetia.screen.LevelScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Specials at work: each coating on a jewel of a run (or beside it) does its job when the run goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SpecialsTest {

	/** Row 0 starts 6 6 3 with a 6 above the 3: dragging (2,1) down makes a run of three at (0..2, 0). A second move: (1,7) left makes 3 3 3 in column 0 (one row lower once row 0 has gone). */
	static final String[] BOARD = {".......", ".3....W", "3......", "3......", ".......", ".......", ".......", ".......", "66....."};

	/** The line with a key at (6,8) kept off the chest at (6,1) by the wall under it: sky meteors need a chest to aim by. */
	static String withChest(String line) {
		return line.replace("KC:-1,KR:-1,TC:-1,TR:-1", "KC:6,KR:8,TC:6,TR:1");
	}

	GameRun run;
	Board board;

	Board start(String... coatings) {
		run = GameRun.start();
		return board = play(run, withChest(line(BOARD, coatings)));
	}

	void matchRow0() {
		drag(run, board, 2, 1, 0, -1);
		run.until(() -> score(run) > 0, 60);
	}

	void settle() {
		ObstaclesTest.settle(run, board);
	}

	LevelScreen screen() {
		return (LevelScreen) run.screen();
	}

	boolean gone(List<Tile> list) {
		for (Tile t : list) if (tiles(board).contains(t)) return false;
		return true;
	}

	@Test
	public void flashesClearTheirRowAndColumn() {
		start("Lh 1 0", "Lv 0 0");
		List<Tile> row0 = new ArrayList<>(), col0 = new ArrayList<>();
		for (int i = 0; i < 7; i++) if (i != 2) row0.add(tile(board, i, 0)); // (2,0) is swapped out
		for (int j = 0; j < 9; j++) col0.add(tile(board, 0, j));
		matchRow0();
		settle();
		assertTrue(gone(row0));
		assertTrue(gone(col0));
		assertTrue("15 jewels scored", score(run) >= 15 * 30);
	}

	@Test
	public void aFireCircleClearsTheCellsAroundIt() {
		start("F0 1 0");
		List<Tile> block = new ArrayList<>();
		for (int i = 0; i < 3; i++) for (int j = 0; j < 2; j++) block.add(tile(board, i, j));
		matchRow0();
		settle();
		assertTrue(gone(block));
		assertTrue(score(run) >= 6 * 30);
	}

	@Test
	public void arrowsCopyTheJewelOnItsDiagonals() {
		start("A1 1 0");
		List<Tile> before = tiles(board);
		matchRow0();
		settle();
		// (0,1) and (2,1) fell into row 0; (3,2) stood.
		for (int[] c : new int[][] {{0, 0}, {2, 0}, {3, 2}}) {
			Tile t = tile(board, c[0], c[1]);
			assertTrue(t instanceof ColorJewel && ((ColorJewel) t).getColorId() == 6 && !before.contains(t));
		}
	}

	/** The arrow at (0,0) has one cell to fill, (1,1), empty under three walls; the copy falls into row 0 and the board plays on. */
	@Test
	public void anArrowFillsAnEmptyCell() {
		run = GameRun.start();
		board = play(run, withChest(line(new String[] {".......", "......W", ".......", ".......", ".......", ".......", "WWW....", ".-.....", "66....."}, "A1 0 0")));
		Tile arrowed = tile(board, 0, 0);
		matchRow0();
		settle();
		Tile t = tile(board, 1, 0);
		assertTrue(t instanceof ColorJewel && ((ColorJewel) t).getColorId() == 6 && t != arrowed);
	}

	@Test
	public void multipliersDoubleThenTripleTheScore() {
		start("M2 0 0", "M3 0 5");
		matchRow0();
		assertEquals("the run with the x2 scores double already", 3 * 30 * 2, score(run));
		// Past combo_time_ms, so that the next run is no combo.
		run.seconds(4);
		assertEquals(2, screen().getScoreHud().getMultiplier());
		// The new jewels of row 8 may have made a run of their own by now.
		settle();
		int before = score(run);
		drag(run, board, 1, 6, -1, 0);
		run.until(() -> score(run) > before, 60);
		assertEquals(before + 3 * 30 * 3, score(run));
		assertEquals(3, screen().getScoreHud().getMultiplier());
	}

	@Test
	public void aTimeBonusAddsThirtySeconds() {
		start("Z1 0 0");
		float before = screen().getTimeBar().getTimeLeft();
		matchRow0();
		run.seconds(2);
		assertEquals(before + 30 - 2, screen().getTimeBar().getTimeLeft(), 0.5f);
	}

	@Test
	public void aTagScoresItsRunTenfoldAndJumpsToAnotherJewel() {
		start("G5 0 0");
		Tile tagged = tile(board, 0, 0);
		matchRow0();
		assertEquals("3 jewels x 30 x level 10", 900, score(run));
		settle();
		Tile now = null;
		for (Tile t : tiles(board)) if (t != null && t.getCoatingOfClass(TagIndicator.class) != null) now = t;
		assertTrue(now != null && now != tagged);
	}

	@Test
	public void springJewelsJumpAfterAMatch() {
		start("S1 4 4", "S1 5 6");
		Tile a = tile(board, 4, 4), b = tile(board, 5, 6);
		matchRow0();
		settle();
		assertTrue(tiles(board).contains(a) && tiles(board).contains(b));
		assertFalse(tile(board, 4, 4) == a && tile(board, 5, 6) == b);
	}

	@Test
	public void aMatchBesideThemPeelsALayerOffIceAndChains() {
		start("I2 0 1", "C2 1 1");
		Tile iced = tile(board, 0, 1), chained = tile(board, 1, 1);
		matchRow0();
		settle();
		assertEquals(1, ((IceTile) iced.getCoatingOfClass(IceTile.class)).getLayers());
		assertEquals("C1", ((ChainTile) chained.getCoatingOfClass(ChainTile.class)).getName());
	}

	@Test
	public void aFullThermometerShoots() {
		start("TS 4 4");
		run.until(() -> find(board, t -> t instanceof Stone) != null, 1100);
	}

	@Test
	public void aRunOfFiveMakesAJokerThatSwappedWithAColourSendsMeteorsAtIt() {
		run = GameRun.start();
		board = play(run, withChest(line(new String[] {".......", "......W", ".......", ".......", "511.115", ".......", ".......", ".......", "......."})));
		List<Tile> run5 = new ArrayList<>();
		for (int col = 1; col < 6; col++) run5.add(tile(board, col, col == 3 ? 5 : 4));
		drag(run, board, 3, 5, 0, -1);
		settle();
		// The tile that made way for the joker and the other tiles of the run are off the board.
		run.until(() -> run5.stream().noneMatch(t -> board.getChildren().contains(t, true)), 60);
		Tile joker = null;
		for (Tile t : tiles(board)) if (t instanceof Joker) joker = t;
		assertNotNull(joker);
		int col = joker.getColumn(), row = joker.getRow(), side = col < 6 ? 1 : -1;
		int colour = ((ColorJewel) tile(board, col + side, row)).getColorId();
		List<Tile> ofColour = new ArrayList<>();
		for (Tile t : tiles(board)) if (t instanceof ColorJewel && ((ColorJewel) t).getColorId() == colour) ofColour.add(t);
		drag(run, board, col, row, side, 0);
		settle();
		assertTrue(gone(ofColour));
		assertFalse(tiles(board).contains(joker));
		Tile used = joker;
		run.until(() -> !board.getChildren().contains(used, true) && ofColour.stream().noneMatch(t -> board.getChildren().contains(t, true)) && run.find(a -> a instanceof Meteor) == null, 60);
	}
}
