package com.dravetia.board;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.GameRun;
import com.dravetia.data.GameSettings;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;
import com.dravetia.screen.WorldSelectScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Swaps by drags between cells, and matches of 3, 4, 5 and crosses, on a board given through the editor override. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SwapMatchTest {

	/** A level line from a picture: 9 rows from the top, 7 cells each; digits are fixed colours, K a joker, '.' the no-match base pattern; coatings as "code col row". */
	static String line(String[] rows, String... coatings) {
		StringBuilder j = new StringBuilder(), u = new StringBuilder(), c = new StringBuilder();
		String[][] coat = new String[7][9];
		for (String s : coatings) {
			String[] p = s.split(" ");
			coat[Integer.parseInt(p[1])][Integer.parseInt(p[2])] = p[0];
		}
		for (int col = 0; col < 7; col++) {
			for (int row = 0; row < 9; row++) {
				char ch = rows[8 - row].charAt(col);
				u.append("..");
				j.append(ch == '.' ? "J" + (1 + (col + 3 * row) % 6) : ch == 'K' ? "K0" : "J" + ch);
				c.append(coat[col][row] == null ? "  " : coat[col][row]);
			}
		}
		return "L:2,U:" + u + ",J:" + j + ",C0:" + c + ",KC:-1,KR:-1,TC:-1,TR:-1,";
	}

	/** Starts level 2 from the level page with the given board, no random bonuses, and waits until it runs. */
	static Board play(GameRun run, String line) {
		GameSettings settings = run.game().getGameData().getSettings();
		settings.count_open_levels = 20;
		settings.bonus_random_from_level = 1000;
		run.game().getStats().setLevelOverride(2, line);
		run.tap(run.find(a -> a instanceof LabeledButton));
		run.waitFor(WorldSelectScreen.class);
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("WorldButton")));
		run.waitFor(LevelPageScreen.class);
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("LevelButton") && "2".equals(text(((Group) a).getChildren().peek()))));
		LevelScreen screen = run.waitFor(LevelScreen.class);
		run.seconds(2.5f);
		return screen.getGrid();
	}

	/** The centre of a cell in screen pixels. */
	static Vector2 at(Board board, float col, float row) {
		Vector2 p = board.localToStageCoordinates(new Vector2(board.cells[0][0].getX() + col * board.getCellSize(), board.cells[0][0].getY() + row * board.getCellSize()));
		return board.getStage().stageToScreenCoordinates(p);
	}

	/** Drags from the centre of a cell by (dc, dr) cells. */
	static void drag(GameRun run, Board board, int col, int row, float dc, float dr) {
		Vector2 a = at(board, col, row), b = at(board, col + dc, row + dr);
		run.drag(a.x, a.y, b.x, b.y);
	}

	static Tile tile(Board board, int col, int row) {
		return board.cells[col][row].getJewel();
	}

	static int color(Board board, int col, int row) {
		Tile t = tile(board, col, row);
		return t instanceof ColorJewel ? ((ColorJewel) t).getColorId() : -1;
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

	static void dump(Board board) {
		for (int j = 8; j >= 0; j--) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				Tile t = tile(board, i, j);
				sb.append(t == null ? "." : t instanceof ColorJewel ? "" + ((ColorJewel) t).getColorId() : t.getClass().getSimpleName().substring(0, 1)).append(' ');
			}
			System.out.println(sb);
		}
	}

	static final String[] BASE = {
		".......",
		".......",
		".......",
		".......",
		".......",
		".......",
		".......",
		"......5",
		".....5.",
	};

	@Test
	public void explore() {
		GameRun run = GameRun.start();
		Board board = play(run, line(BASE));
		dump(board);
		drag(run, board, 6, 0, 0, 1);
		for (int i = 0; i < 6; i++) {
			run.seconds(0.5f);
			System.out.println("t=" + i + " score " + ((LevelScreen) run.screen()).getTiles().getScore() + " blocks " + board.blocks.size());
			dump(board);
		}
	}
}
