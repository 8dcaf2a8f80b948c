package com.dravetia.board;

import static com.dravetia.board.ObstaclesTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dravetia.GameRun;
import com.dravetia.game.tile.Key;
import com.dravetia.graphics.FontLabel;
import com.dravetia.screen.LevelResultScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GoalsTest {

	static Actor text(GameRun run, String text) {
		return run.find(a -> a instanceof FontLabel && text.equals(GameRun.label((FontLabel) a)));
	}

	/** The key falls into the cell a match clears, reaches the chest below it, opens it and wins: the result screen says so.
	 * On the way no falling jewel was given a cell another jewel holds or is falling into. */
	@Test
	public void keyReachesChestAndWins() {
		GameRun run = GameRun.start();
		Board b = keyAboveChest(run, cells("  "));
		assertTrue(b.cells[3][2].getJewel() instanceof Key);
		assertTrue(b.cells[3][0].getOverlay() instanceof com.dravetia.cell.Chest);
		drag(run, b, 4, 2, 4, 1);
		run.until(() -> text(run, "VICTORY") != null, 300);
		run.waitFor(LevelResultScreen.class);
		assertNotNull(text(run, "LEVEL 2 COMPLETE!"));
		assertFalse(GameRun.printed().contains("over another"));
	}

	/** A key at (3,2) over the chest at (3,0); dragging (4,2) down clears row 1 under it. */
	static Board keyAboveChest(GameRun run, String[][] coatings) {
		String[][] j = jewels();
		j[2][1] = "J1"; j[3][1] = "J1"; j[4][1] = "J2"; j[4][2] = "J1";
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "C0:", coatings, "KC:3,KR:2,TC:3,TR:0"));
		settle(run, b);
		return b;
	}

	/** The open chest sends its budget of ten meteors, here at twelve chained jewels. */
	@Test
	public void anOpenChestSendsTenMeteorsAtMost() {
		GameRun run = GameRun.start();
		String[][] c = cells("  ");
		for (int r = 3; r < 9; r++) c[0][r] = c[1][r] = "C1";
		Board b = keyAboveChest(run, c);
		drag(run, b, 4, 2, 4, 1);
		java.util.Set<Actor> meteors = new java.util.HashSet<>();
		run.until(() -> {
			for (Actor a : b.getChildren()) if (a instanceof com.dravetia.meteor.Meteor) meteors.add(a);
			return run.screen() instanceof LevelResultScreen;
		}, 1200);
		assertEquals(10, meteors.size());
	}

	/** A key on a board with no chest (TC:-1) flies in with no arrow to show, and a flash goes off with no chest to aim by. */
	@Test
	public void aKeyWithoutAChest() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), c = cells("  ");
		columnMove(j, 1);
		c[1][0] = "Lh";
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "C0:", c, "KC:3,KR:8,TC:-1,TR:-1"));
		settle(run, b);
		run.seconds(2);
		drag(run, b, 2, 2, 1, 2);
		settle(run, b);
		assertSame(b, ((com.dravetia.screen.LevelScreen) run.screen()).getGrid());
		assertEquals(1, count(b, Key.class));
	}

	/** While a grey pebble cell is left, no key comes; the match that clears the last one brings key and chest. */
	@Test
	public void pebblesMustAllGo() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), u = cells("..");
		columnMove(j, 1);
		u[1][1] = "P1";
		Board b = play(run, 2, line("U:", u, "J:", j, "KC:3,KR:8,TC:3,TR:0"));
		settle(run, b);
		assertEquals(0, count(b, Key.class));
		drag(run, b, 2, 2, 1, 2);
		settle(run, b);
		assertEquals(0, count(b, com.dravetia.game.underlay.BlockerTile.class));
		assertEquals(1, count(b, Key.class));
	}

	/** A board with no move reshuffles ("NO MORE MOVES"), and the board's own hint then shows a move. */
	@Test
	public void noMoveReshuffles() {
		GameRun run = GameRun.start();
		run.game().getGameData().getSettings().time_before_show_moves = 1;
		String[][] j = jewels();
		j[6][6] = "J1"; // no spare move: no move at all
		// A chest for the sky meteors of any flash or fire circle that the shuffled jewels make and set off.
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "KC:-1,KR:-1,TC:6,TR:8"));
		run.until(() -> text(run, "NO MORE MOVES") != null, 200);
		assertFalse(b.isHintShown());
		run.until(b::isHintShown, 600);
	}

	/** After time_before_show_moves idle seconds an arrow shows the one move, between its two cells. */
	@Test
	public void hintAfterIdleTime() {
		GameRun run = GameRun.start();
		run.game().getGameData().getSettings().time_before_show_moves = 3;
		String[][] j = jewels();
		j[6][6] = "J1"; // no spare move: the one below is the only one
		columnMove(j, 1);
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, NO_KEY));
		run.seconds(2);
		assertFalse(b.isHintShown());
		run.seconds(2.5f);
		assertTrue(b.isHintShown());
		Actor arrow = run.find(a -> a instanceof com.dravetia.meteor.ArrowHint);
		assertEquals((b.cells[1][2].getX() + b.cells[2][2].getX()) / 2, arrow.getX(Align.center), 1);
		assertEquals(b.cells[1][2].getY(), arrow.getY(Align.center), 1);
	}
}
