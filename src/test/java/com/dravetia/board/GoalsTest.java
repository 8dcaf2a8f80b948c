package com.dravetia.board;

import static com.dravetia.board.ObstaclesTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dravetia.GameRun;
import com.dravetia.data.GameSettings;
import com.dravetia.game.tile.Key;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;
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

	static Actor image(GameRun run, String region) {
		return run.find(a -> a instanceof TextureActor && ((TextureActor) a).getTexture() instanceof TextureAtlas.AtlasRegion
				&& region.equals(((TextureAtlas.AtlasRegion) ((TextureActor) a).getTexture()).name));
	}

	/** The key falls into the cell a match clears, reaches the chest below it, opens it and wins: the result screen says so.
	 * On the way no falling jewel was given a cell another jewel holds or is falling into. */
	@Test
	public void keyReachesChestAndWins() {
		GameRun run = GameRun.start();
		String[][] j = jewels();
		j[2][1] = "J1"; j[3][1] = "J1"; j[4][1] = "J2"; j[4][2] = "J1";
		Board b = play(run, 2, line("U:", cells(".."), "J:", j, "KC:3,KR:2,TC:3,TR:0"));
		run.seconds(2);
		assertTrue(b.cells[3][2].getJewel() instanceof Key);
		assertTrue(b.cells[3][0].getOverlay() instanceof com.dravetia.cell.Chest);
		drag(run, b, 4, 2, 4, 1);
		run.until(() -> text(run, "VICTORY") != null, 300);
		run.waitFor(LevelResultScreen.class);
		assertNotNull(text(run, "LEVEL 2 COMPLETE!"));
		assertFalse(GameRun.printed().contains("over another"));
	}

	/** While a grey pebble cell is left, no key comes; the match that clears the last one brings key and chest. */
	@Test
	public void pebblesMustAllGo() {
		GameRun run = GameRun.start();
		String[][] j = jewels(), u = cells("..");
		columnMove(j, 1);
		u[1][1] = "P1";
		Board b = play(run, 2, line("U:", u, "J:", j, "KC:3,KR:8,TC:3,TR:0"));
		run.seconds(2);
		assertEquals(0, count(b, Key.class));
		drag(run, b, 2, 2, 1, 2);
		run.seconds(2);
		assertEquals(0, count(b, com.dravetia.game.underlay.BlockerTile.class));
		assertEquals(1, count(b, Key.class));
	}

	/** Time running out shows TIME OUT and loses the level; the result lists the pebble cell still missing. */
	@Test
	public void timeOutLoses() {
		GameRun run = GameRun.start();
		GameSettings settings = run.game().getGameData().getSettings();
		settings.level_times_base = new float[] { 3, 3 };
		settings.level_times_sub = new float[] { 0, 0 };
		String[][] u = cells("..");
		u[0][0] = "P1";
		String[][] j = jewels();
		columnMove(j, 4);
		play(run, 2, line("U:", u, "J:", j, "KC:3,KR:8,TC:3,TR:0"));
		run.until(() -> text(run, "TIME OUT") != null, 500);
		run.waitFor(LevelResultScreen.class);
		assertNotNull(text(run, "LEVEL 2 FAILED"));
		assertNotNull(text(run, "1x"));
		assertNotNull(image(run, "cell1"));
	}

	/** A board with no move reshuffles ("NO MORE MOVES") into one that has a move. */
	@Test
	public void noMoveReshuffles() {
		GameRun run = GameRun.start();
		Board b = play(run, 2, line("U:", cells(".."), "J:", jewels(), NO_KEY));
		assertNull(findMove(b));
		run.until(() -> text(run, "NO MORE MOVES") != null, 200);
		// Looked for as the jewels land: a run among them brings new random jewels, which may leave no move again.
		run.until(() -> findMove(b) != null, 125);
	}

	/** When no layout of the jewels gives a move, the level is lost with NO SPACE. */
	@Test
	public void noLayoutLosesWithNoSpace() {
		GameRun run = GameRun.start();
		String[][] u = cells("  "), j = cells("  ");
		for (int i = 0; i < 4; i++) {
			u[i][0] = "..";
			j[i][0] = "J" + (i + 1);
		}
		play(run, 2, line("U:", u, "J:", j, NO_KEY));
		run.until(() -> text(run, "NO SPACE") != null, 300);
		run.waitFor(LevelResultScreen.class);
		assertNotNull(text(run, "LEVEL 2 FAILED"));
	}

	/** After time_before_show_moves idle seconds an arrow shows the one move, between its two cells. */
	@Test
	public void hintAfterIdleTime() {
		GameRun run = GameRun.start();
		run.game().getGameData().getSettings().time_before_show_moves = 3;
		String[][] j = jewels();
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
