package com.dravetia.board;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dravetia.GameRun;
import com.dravetia.cell.Cell;
import com.dravetia.cell.Train;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.tile.Tile;
import com.dravetia.game.underlay.Blocker;
import com.dravetia.graphics.TextureActor;
import com.dravetia.meteor.ArrowHint;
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

	/** Opens the level from the level page (levels 1..15 unlocked by scores), with its own line if given, without random bonuses. */
	static Board play(GameRun run, int level, String line) {
		if (line != null) run.game().getLevelLoader().setLevelOverride(level, line);
		run.game().getGameData().getSettings().bonus_random_from_level = 1000;
		for (int i = 1; i < 15; i++) run.game().getGameData().updateBestScore(i, 1);
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		run.tap(240, 400);
		run.waitFor(LevelPageScreen.class);
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("LevelButton") && levelOf(a) == level));
		return run.waitFor(LevelScreen.class).getGrid();
	}

	static int levelOf(Actor a) {
		try {
			java.lang.reflect.Field f = a.getClass().getDeclaredField("level");
			f.setAccessible(true);
			return f.getInt(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A board of fixed colours (i + 2j) % 6 + 1: no match, and only one move, kept aside so that the board never runs
	 * out of moves and reshuffles: in column 6, the 3 of row 4 swapped up makes 3 3 3 in rows 5 to 7. */
	static String[][] jewels() {
		String[][] g = new String[7][9];
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) g[i][j] = "J" + ((i + 2 * j) % 6 + 1);
		g[6][6] = "J3";
		return g;
	}

	static String[][] cells(String code) {
		String[][] g = new String[7][9];
		for (String[] col : g) java.util.Arrays.fill(col, code);
		return g;
	}

	/** A level line: "KEY", grid, ... pairs, then what follows as it is (e.g. "KC:-1"). */
	static String line(Object... parts) {
		StringBuilder sb = new StringBuilder("L:2,");
		for (int k = 0; k < parts.length; k++) {
			if (parts[k] instanceof String[][]) {
				for (String[] col : (String[][]) parts[k]) for (String c : col) sb.append(c);
				sb.append(',');
			} else sb.append(parts[k]).append(parts[k].toString().endsWith(":") ? "" : ",");
		}
		return sb.toString();
	}

	static final String NO_KEY = "KC:-1,KR:-1,TC:-1,TR:-1";


	static Vector2 screen(Board b, int i, int j) {
		Vector2 v = b.localToStageCoordinates(new Vector2(b.cells[i][j].getX(), b.cells[i][j].getY()));
		return b.getStage().stageToScreenCoordinates(v);
	}

	static void drag(GameRun run, Board b, int i1, int j1, int i2, int j2) {
		Vector2 p = screen(b, i1, j1), q = screen(b, i2, j2);
		run.drag(p.x, p.y, q.x, q.y);
	}

	/** Runs frames until the level has started and the board has been idle for 10 frames: no pass pending, nothing
	 * swapping, falling, exploding or flying. */
	static void settle(GameRun run, Board b) {
		int[] calm = {0};
		run.until(() -> (calm[0] = b.getReadiness() > 0 && idle(b) ? calm[0] + 1 : 0) >= 10, 1500);
	}

	static boolean idle(Board b) {
		if (b.updateRequested || b.shuffling || b.jokerMeteorsFlying || b.replacingTiles || b.activeAnims > 0 || b.firingJokers > 0 || b.slingshotPulls > 0 || !b.isLevelComplete()) return false;
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) {
			Tile t = b.cells[i][j].getJewel();
			if (t != null && (t.isMoving() || t.isReturning() || t.isActivated())) return false;
		}
		return true;
	}

	/** Waits for the board's hint and drags the move it shows: the arrow lies between the two cells, turned for a vertical pair. */
	static void playHint(GameRun run, Board b) {
		run.until(b::isHintShown, 1500);
		Actor arrow = run.find(a -> a instanceof ArrowHint);
		float h = b.getCellSize() / 2, dx = arrow.getRotation() == 0 ? h : 0, x = arrow.getX(Align.center), y = arrow.getY(Align.center);
		Vector2 p = b.localToStageCoordinates(new Vector2(x - dx, y - h + dx)), q = b.localToStageCoordinates(new Vector2(x + dx, y + h - dx));
		b.getStage().stageToScreenCoordinates(p);
		b.getStage().stageToScreenCoordinates(q);
		run.drag(p.x, p.y, q.x, q.y);
	}

	/** Level 11: the slingshot pulls both stones next to it and shoots them; a matching swap moves each train one rail step. */
	@Test
	public void railsTrainsAndSlingshot() {
		GameRun run = GameRun.start();
		run.game().getGameData().getSettings().time_before_show_moves = 1;
		Board b = play(run, 11, null);
		Tile s1 = b.cells[0][3].getJewel(), s2 = b.cells[2][3].getJewel();
		assertTrue(s1 instanceof Stone && s2 instanceof Stone);
		run.until(() -> run.find(a -> a instanceof Meteor) != null, 200);
		assertNull(s1.getParent());
		assertNull(s2.getParent());
		settle(run, b);
		List<Cell> trains = new ArrayList<>();
		List<int[]> next = new ArrayList<>();
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) if (b.cells[i][j].getOverlay() instanceof Train) {
			Blocker rail = (Blocker) b.cells[i][j].getUnderlay();
			trains.add(b.cells[i][j].getOverlay());
			next.add(new int[] { i + rail.getDirX(), j + rail.getDirY() });
		}
		assertEquals(4, trains.size());
		playHint(run, b);
		settle(run, b);
		for (int k = 0; k < 4; k++) assertSame(trains.get(k), b.cells[next.get(k)[0]][next.get(k)[1]].getOverlay());
	}

	/** Stones S2 and S1 next to a match lose a layer each (S1 is gone); the cloneable stone and the cloneable wall each wobble and clone themselves. */
	@Test
	public void stonesAndCloneables() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), o = cells("   ");
		// The cloneable stone away from the spare move in column 6, which its clones would take.
		j[0][0] = "J1"; j[1][0] = "J1"; j[2][0] = "J2"; j[2][1] = "J1"; j[3][0] = "S2"; j[0][1] = "S1"; j[3][8] = "s1";
		j[0][8] = "  "; o[0][8] = "w1 ";
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "O:", o, NO_KEY));
		Tile s2 = b.cells[3][0].getJewel(), s1 = b.cells[0][1].getJewel();
		assertEquals(2, s2.getWeight());
		// The clones first, before the match brings new random jewels that may make a run beside the cloneable stone.
		run.until(() -> count(b, com.dravetia.game.tile.CloneableStone.class) > 1 && count(b, com.dravetia.cell.SmallWall.class) > 1, 2500);
		drag(run, b, 2, 1, 2, 0);
		settle(run, b);
		assertEquals(1, s2.getWeight());
		assertSame(s2, b.cells[3][0].getJewel());
		assertFalse(onBoard(b, s1));
	}

	static boolean onBoard(Board b, Tile t) {
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) if (b.cells[i][j].getJewel() == t) return true;
		return false;
	}

	static int count(Board b, Class<?> type) {
		int n = 0;
		for (int i = 0; i < 7; i++) for (int j = 0; j < 9; j++) {
			if (type.isInstance(b.cells[i][j].getJewel()) || type.isInstance(b.cells[i][j].getOverlay()) || type.isInstance(b.cells[i][j].getUnderlay())) n++;
		}
		return n;
	}

	/** A wall takes no jewel, a barrier refuses the swap across it, a match beside a barrier breaks it (one of three hits takes one), a cage in a match breaks. */
	@Test
	public void wallsBarriersAndCages() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), o = cells("   "), br = cells("  ");
		j[0][0] = "J1"; j[1][0] = "J1"; j[2][0] = "J2"; j[2][1] = "J1"; j[3][0] = "J1";
		j[6][8] = "  "; o[6][8] = "W1 "; o[3][0] = "C1 ";
		br[2][0] = "R1"; br[4][4] = "R2"; br[1][0] = "R3";
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "O:", o, "BR:", br, NO_KEY));
		settle(run, b);
		Tile a = b.cells[5][8].getJewel(), c = b.cells[4][4].getJewel(), d = b.cells[5][4].getJewel();
		drag(run, b, 5, 8, 6, 8);
		drag(run, b, 4, 4, 5, 4);
		settle(run, b);
		assertSame(a, b.cells[5][8].getJewel());
		assertNull(b.cells[6][8].getJewel());
		assertSame(c, b.cells[4][4].getJewel());
		assertSame(d, b.cells[5][4].getJewel());
		Cell cage = b.cells[3][0].getOverlay();
		drag(run, b, 2, 1, 2, 0);
		settle(run, b);
		assertNull(b.cells[2][0].getBarrierRight());
		assertEquals("R2", b.cells[1][0].getBarrierRight().getKey());
		assertNotNull(b.cells[4][4].getBarrierRight());
		run.until(() -> cage.getParent() == null, 120);
	}

	/** Sets a vertical run of three in column c, rows 0..2, that a drag from (c + 1, 2) to (c, 2) completes. */
	static void columnMove(String[][] j, int c) {
		j[c][0] = "J1"; j[c][1] = "J1"; j[c][2] = "J2"; j[c + 1][2] = "J1";
	}

	/** A grey pebble cell P2 under a matched jewel loses a tier. */
	@Test
	public void pebbleLosesATier() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), u = cells("..");
		columnMove(j, 1);
		u[1][1] = "P2";
		Board b = play(run, 2, line("U:", u, "J:", j, NO_KEY));
		com.dravetia.game.underlay.BlockerTile pebble = (com.dravetia.game.underlay.BlockerTile) b.cells[1][1].getUnderlay();
		settle(run, b);
		drag(run, b, 2, 2, 1, 2);
		settle(run, b);
		assertEquals(1, pebble.getTier());
		assertSame(pebble, b.cells[1][1].getUnderlay());
	}

	/** Jewels above a hole fall through the teleport pair T1 (upper part) / t1 (lower part). */
	@Test
	public void teleportPassesFallingJewels() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), u = cells(".."), o = cells("   ");
		columnMove(j, 0);
		u[0][4] = "  "; j[0][3] = "  "; j[0][4] = "  "; j[0][5] = "  ";
		o[0][5] = "T1 "; o[0][3] = "t1 ";
		Board b = play(run, 2, line("U:", u, "J:", j, "O:", o, NO_KEY));
		settle(run, b);
		Tile above = b.cells[0][6].getJewel();
		drag(run, b, 1, 2, 0, 2);
		settle(run, b);
		assertTrue(above.getRow() < 3 && b.cells[0][above.getRow()].getJewel() == above);
	}

	/** Rails running into the teleport pair T1/t1 turn both into tunnels; after a matching swap the train and its jewel come out below t1. */
	@Test
	public void trainRidesThroughTunnel() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), u = cells(".."), o = cells("   ");
		columnMove(j, 3);
		u[0][8] = "Rg"; u[1][8] = "Ri"; u[1][7] = "Rc"; u[1][6] = "Rc"; u[1][5] = "Rf"; u[0][5] = "Rl";
		o[0][8] = "R2 "; o[0][7] = "T1 "; o[0][6] = "t1 ";
		for (int r = 5; r < 9; r++) { j[1][r] = "  "; if (r < 8) j[0][r] = "  "; }
		Board b = play(run, 2, line("U:", u, "J:", j, "O:", o, NO_KEY));
		Object tunnel = run.game().getAtlas().findRegion("tunnel1");
		for (int r = 6; r < 8; r++) assertNotNull(GameRun.find(b.cells[0][r].getOverlay(), a -> a instanceof TextureActor && ((TextureActor) a).getTexture() == tunnel));
		Cell train = b.cells[0][8].getOverlay();
		Tile carried = b.cells[0][8].getJewel();
		settle(run, b);
		drag(run, b, 4, 2, 3, 2);
		settle(run, b);
		assertSame(train, b.cells[0][5].getOverlay());
		assertSame(carried, b.cells[0][5].getJewel());
	}

	/** A generator makes its joker into the column under it; a pipe turns each jewel falling through it into a stone (three after a match of three below). */
	@Test
	public void paintShops() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), o = cells("   ");
		columnMove(j, 1);
		// Not column 4: there the first move's J2 made a run in row 2 too, and its random new jewels could make runs by the pipe.
		columnMove(j, 5);
		j[1][8] = "  "; o[1][8] = "GK1";
		j[5][5] = "  "; o[5][5] = "PS0";
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "O:", o, NO_KEY));
		settle(run, b);
		assertEquals(0, count(b, com.dravetia.game.tile.Joker.class));
		drag(run, b, 2, 2, 1, 2);
		settle(run, b);
		assertEquals(1, count(b, com.dravetia.game.tile.Joker.class));
		int stones = count(b, Stone.class);
		drag(run, b, 6, 2, 5, 2);
		settle(run, b);
		assertEquals(stones + 3, count(b, Stone.class));
	}
}
