package com.dravetia.board;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.GameRun;
import com.dravetia.data.GameSettings;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.WorldSelectScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Swaps by drags between cells, and matches, combos and the specials that runs make, on level 2 given its own board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SwapMatchTest {

	/**
	 * A level line from a picture of 9 rows, top row first: a digit is a jewel of that colour, '.' the base
	 * pattern (no runs, no moves), K a joker, '-' an empty cell, W a wall with no jewel, c a cage over a jewel.
	 * Coatings are given as "code col row". No key and no chest, so the level never ends by itself.
	 */
	static String line(String[] rows, String... coatings) {
		StringBuilder j = new StringBuilder(), u = new StringBuilder(), o = new StringBuilder(), c = new StringBuilder();
		String[][] coat = new String[7][9];
		for (String s : coatings) {
			String[] p = s.split(" ");
			coat[Integer.parseInt(p[1])][Integer.parseInt(p[2])] = p[0];
		}
		for (int col = 0; col < 7; col++) {
			for (int row = 0; row < 9; row++) {
				char ch = rows[8 - row].charAt(col);
				u.append("..");
				j.append(ch == '-' || ch == 'W' ? "  " : ch == 'K' ? "K0" : "J" + (ch == '.' || ch == 'c' ? 1 + (col + 3 * row) % 6 : ch - '0'));
				o.append(ch == 'W' ? "W3 " : ch == 'c' ? "C2 " : "   ");
				c.append(coat[col][row] == null ? "  " : coat[col][row]);
			}
		}
		return "L:2,U:" + u + ",J:" + j + ",O:" + o + ",C0:" + c + ",KC:-1,KR:-1,TC:-1,TR:-1,";
	}

	/** Starts level 2 from the level page on the given board, without random bonuses, and waits until it runs and is idle. */
	static Board play(GameRun run, String line) {
		GameSettings settings = run.game().getGameData().getSettings();
		settings.count_open_levels = 20;
		settings.bonus_random_from_level = 1000;
		run.game().getLevelLoader().setLevelOverride(2, line);
		run.tap(run.find(a -> a instanceof LabeledButton));
		run.waitFor(WorldSelectScreen.class);
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("WorldButton")));
		run.waitFor(LevelPageScreen.class);
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("LevelButton") && "2".equals(text(((Group) a).getChildren().peek()))));
		Board board = run.waitFor(LevelScreen.class).getGrid();
		ObstaclesTest.settle(run, board);
		return board;
	}

	/** Drags from the centre of a cell by (dc, dr) cells, converting board positions to screen pixels. */
	static void drag(GameRun run, Board board, int col, int row, float dc, float dr) {
		float size = board.getCellSize();
		Vector2 a = board.localToStageCoordinates(new Vector2(board.cells[col][row].getX(), board.cells[col][row].getY()));
		Vector2 b = new Vector2(a.x + dc * size, a.y + dr * size);
		board.getStage().stageToScreenCoordinates(a);
		board.getStage().stageToScreenCoordinates(b);
		run.drag(a.x, a.y, b.x, b.y);
	}

	static Tile tile(Board board, int col, int row) {
		return board.cells[col][row].getJewel();
	}

	static int score(GameRun run) {
		return ((LevelScreen) run.screen()).getScoreHud().getScore();
	}

	static String text(Actor label) {
		try {
			Field f = FontLabel.class.getDeclaredField("text");
			f.setAccessible(true);
			return (String) f.get(label);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the labels the board shows (score popups, combo bonus). */
	static List<String> popups(Board board) {
		List<String> texts = new ArrayList<>();
		GameRun.find(board, a -> {
			if (a instanceof FontLabel && text(a) != null && !text(a).isEmpty()) texts.add(text(a));
			return false;
		});
		return texts;
	}

	static List<Tile> tiles(Board board) {
		List<Tile> all = new ArrayList<>();
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) all.add(tile(board, i, j));
		return all;
	}

	@Test
	public void dragSwapsNeighboursAndARunOfThreeClearsScoresAndRefills() {
		GameRun run = GameRun.start();
		Board board = play(run, line(new String[] {".......", ".3.....", "3......", "3......", ".......", ".......", ".......", "......5", ".....5."}));
		List<Tile> before = tiles(board);
		Tile a = tile(board, 0, 4), b = tile(board, 1, 4);

		drag(run, board, 0, 4, 0.5f, 0);
		assertTrue(tile(board, 0, 4) == a && !a.isMoving() && !b.isMoving());

		drag(run, board, 0, 4, 1, 0);
		assertTrue("a swap that makes no run moves both tiles", a.isMoving() || a.isReturning());
		ObstaclesTest.settle(run, board);
		assertTrue("and puts them back", tile(board, 0, 4) == a && tile(board, 1, 4) == b && a.getX() == board.cells[0][4].getX());
		assertEquals(0, score(run));

		Tile above4 = tile(board, 4, 1), above5 = tile(board, 5, 1), moved = tile(board, 6, 0);
		drag(run, board, 6, 1, 0, -1);
		run.until(() -> score(run) > 0, 60);
		assertEquals("3 jewels x score_per_jewel 30", 90, score(run));
		assertEquals(List.of("30", "30", "30"), popups(board));
		ObstaclesTest.settle(run, board);
		assertSame(above4, tile(board, 4, 0));
		assertSame(above5, tile(board, 5, 0));
		assertSame("the tile swapped up falls back", moved, tile(board, 6, 0));
		for (int col = 4; col <= 6; col++) assertFalse("a new jewel dropped in", before.contains(tile(board, col, 8)));
	}

	@Test
	public void aRefusedSwapShakesAndMovesNothingAndATileMovesIntoAnEmptyNeighbour() {
		GameRun run = GameRun.start();
		Board board = play(run, line(new String[] {"....WWW", ".3...4-", "3.....4", "3......", "..c....", ".......", ".......", ".3.334.", "......."}, "C2 1 1"));
		Tile a = tile(board, 2, 4), caged = tile(board, 3, 4);
		drag(run, board, 2, 4, 1, 0);
		assertTrue("both tiles shake", a.getRotation() != 0 && caged.getRotation() != 0);
		ObstaclesTest.settle(run, board);
		assertTrue(tile(board, 2, 4) == a && tile(board, 3, 4) == caged && a.getX() == board.cells[2][4].getX());
		assertEquals(0, score(run));
		Tile chained = tile(board, 1, 1), next = tile(board, 2, 1);
		drag(run, board, 1, 1, 1, 0);
		ObstaclesTest.settle(run, board);
		assertTrue("a chained jewel stays, though the swap would make a run", tile(board, 1, 1) == chained && tile(board, 2, 1) == next && chained.getX() == board.cells[1][1].getX());
		assertEquals(0, score(run));

		Tile m = tile(board, 5, 7);
		assertNull(tile(board, 6, 7));
		drag(run, board, 5, 7, 1, 0);
		run.until(() -> score(run) > 0, 60);
		assertEquals("moved under the two 4s, it made a run of three", 90, score(run));
		ObstaclesTest.settle(run, board);
		assertFalse(tiles(board).contains(m));
	}

	@Test
	public void chainedMatchesRaiseTheComboAndPayItsBonus() {
		GameRun run = GameRun.start();
		// The first run drops the second into place, and that one the third; new jewels drop in on top only.
		Board board = play(run, line(new String[] {".......", ".3.....", "3......", "3......", "....3..", "...3...", "....66.", "..16..5", ".....5."}));
		drag(run, board, 6, 1, 0, -1);
		run.until(() -> popups(board).contains("COMBO BONUS 100"), 120);
		assertTrue("the first run paid at combo 1", popups(board).contains("30"));
		assertTrue("90 + 3 x 60 + 3 x 90 + COMBO BONUS 100, more if the new jewels match too", score(run) >= 640);
	}

	static Tile find(Board board, java.util.function.Predicate<Tile> test) {
		for (Tile t : tiles(board)) if (t != null && test.test(t)) return t;
		return null;
	}

	@Test
	public void aRunOfFourMakesAFireCircleAndACrossAFlash() {
		GameRun run = GameRun.start();
		Board board = play(run, line(new String[] {".......", ".......", "....3.3", ".......", ".....3.", ".....2.", ".......", ".......", "66.6..."}));
		List<Tile> four = java.util.Arrays.asList(tile(board, 0, 0), tile(board, 1, 0), tile(board, 2, 1), tile(board, 3, 0));
		drag(run, board, 2, 1, 0, -1);
		run.until(() -> score(run) > 0, 60);
		assertEquals("4 x 30", 120, score(run));
		ObstaclesTest.settle(run, board);
		// Looked for among the four: new jewels may have made a run of four of their own.
		Tile fire = four.stream().filter(t -> t.getCoatingOfClass(FireTile.class) != null).findFirst().orElse(null);
		assertNotNull("one of the four stays, with a fire circle", fire);
		assertTrue(fire.getRow() == 0 && fire.getColumn() < 4 && tile(board, fire.getColumn(), 0) == fire);

		drag(run, board, 5, 7, 0, -1);
		// Looked for as the runs go: new jewels may later make a run with it and set it off.
		run.until(() -> find(board, t -> t.getCoatingOfClass(FlashTile.class) != null) != null, 60);
		assertEquals("the jewel where the two runs cross keeps a flash", 5, find(board, t -> t.getCoatingOfClass(FlashTile.class) != null).getColumn());
	}
}
