package com.dravetia.board;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.GameRun;
import com.dravetia.cell.Cell;
import com.dravetia.cell.Train;
import com.dravetia.data.MapItem;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.tile.Tile;
import com.dravetia.game.underlay.Blocker;
import com.dravetia.meteor.Meteor;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.WorldSelectScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ObstaclesTest {

	/** Opens the level from the level page (levels 1..15 unlocked by scores), with its own line if given. */
	static Board play(GameRun run, int level, String line) {
		if (line != null) run.game().getStats().setLevelOverride(level, line);
		for (int i = 1; i < 15; i++) run.game().getGameData().updateBestScore(i, 1);
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		run.tap(240, 400);
		run.waitFor(LevelPageScreen.class);
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("LevelButton") && a.toString().equals(levelButton(a, level))));
		return run.waitFor(LevelScreen.class).getGrid();
	}

	static String levelButton(Actor a, int level) {
		try {
			java.lang.reflect.Field f = a.getClass().getDeclaredField("level");
			f.setAccessible(true);
			return f.getInt(a) == level ? a.toString() : "";
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A grid value of a level line from rows given top row first, each cell w characters. */
	static String grid(int w, String... rows) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < 7; c++)
			for (int r = 8; r >= 0; r--)
				sb.append(rows[r].substring(c * w, c * w + w));
		return sb.toString();
	}

	static Vector2 screen(Board b, int i, int j) {
		Vector2 v = b.localToStageCoordinates(new Vector2(b.cells[i][j].getX(), b.cells[i][j].getY()));
		return b.getStage().stageToScreenCoordinates(v);
	}

	static void drag(GameRun run, Board b, int i1, int j1, int i2, int j2) {
		Vector2 p = screen(b, i1, j1), q = screen(b, i2, j2);
		run.drag(p.x, p.y, q.x, q.y);
	}

	static int color(Board b, int i, int j) {
		Tile t = b.cells[i][j].getJewel();
		return t instanceof ColorJewel && b.cells[i][j].getOverlay() == null ? ((ColorJewel) t).getColorId() : -1;
	}

	static boolean run3(int[][] c, int i, int j) {
		int v = c[i][j];
		if (v < 0) return false;
		int h = 1, k;
		for (k = i - 1; k >= 0 && c[k][j] == v; k--) h++;
		for (k = i + 1; k < 7 && c[k][j] == v; k++) h++;
		int n = 1;
		for (k = j - 1; k >= 0 && c[i][k] == v; k--) n++;
		for (k = j + 1; k < 9 && c[i][k] == v; k++) n++;
		return h >= 3 || n >= 3;
	}

	/** Finds a swap of two plain jewels that makes a match and drags it: {i1, j1, i2, j2}. */
	static int[] swapMatch(GameRun run, Board b) {
		int[][] c = new int[7][9];
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) c[i][j] = color(b, i, j);
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) for (int d = 0; d < 2; d++) {
			int i2 = i + 1 - d, j2 = j + d;
			if (i2 > 6 || j2 > 8 || c[i][j] < 0 || c[i2][j2] < 0 || b.hasWallBetween(i, j, i2, j2)) continue;
			int t = c[i][j]; c[i][j] = c[i2][j2]; c[i2][j2] = t;
			boolean m = run3(c, i, j) || run3(c, i2, j2);
			c[i2][j2] = c[i][j]; c[i][j] = t;
			if (m) {
				drag(run, b, i, j, i2, j2);
				return new int[] { i, j, i2, j2 };
			}
		}
		throw new AssertionError("no matching swap");
	}

	static void dump(Board board) {
		for (int j = board.rows - 1; j >= 0; j--) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < board.columns; i++) {
				MapItem m = board.cells[i][j];
				Tile t = m.getJewel();
				sb.append(t == null ? "." : t instanceof ColorJewel ? "" + ((ColorJewel) t).getColorId() : t.getClass().getSimpleName().substring(0, 2));
				sb.append(m.getOverlay() == null ? "" : "/" + m.getOverlay().getClass().getSimpleName().substring(0, 2));
				sb.append(m.getUnderlay() == null ? "" : "_" + m.getUnderlay().getCode());
				sb.append('\t');
			}
			System.out.println(sb);
		}
	}

	/** Level 11: the slingshot pulls both stones next to it and shoots them; a matching swap moves each train one rail step. */
	@Test
	public void railsTrainsAndSlingshot() {
		GameRun run = GameRun.start();
		Board b = play(run, 11, null);
		Tile s1 = b.cells[0][3].getJewel(), s2 = b.cells[2][3].getJewel();
		assertTrue(s1 instanceof Stone && s2 instanceof Stone);
		boolean meteor = false;
		for (int f = 0; f < 200 && !meteor; f++) {
			run.frames(1);
			meteor = run.find(a -> a instanceof Meteor) != null;
		}
		assertTrue("a stone is shot", meteor);
		assertNull(s1.getParent());
		assertNull(s2.getParent());
		run.seconds(3);
		dump(b);
		List<Cell> trains = new ArrayList<>();
		List<int[]> next = new ArrayList<>();
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) if (b.cells[i][j].getOverlay() instanceof Train) {
			Blocker rail = (Blocker) b.cells[i][j].getUnderlay();
			trains.add(b.cells[i][j].getOverlay());
			next.add(new int[] { i + rail.getDirX(), j + rail.getDirY() });
		}
		assertEquals(4, trains.size());
		int[] s = swapMatch(run, b);
		System.out.println("swap " + java.util.Arrays.toString(s));
		run.seconds(2);
		dump(b);
		for (int k = 0; k < 4; k++) assertSame(trains.get(k), b.cells[next.get(k)[0]][next.get(k)[1]].getOverlay());
	}
}
