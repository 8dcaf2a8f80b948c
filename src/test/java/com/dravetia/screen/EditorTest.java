/*
 * Drives the level editor by taps. The main menu's LEVEL EDITOR prompt opens it on a level.
 * Palette buttons pick a tile kind and code, which a cell tap writes into the LevelLoader maps and
 * the board, and action icons save, clear or test-play the level. Saves go over HTTP to the server
 * that ServerJobsTest.startServer runs on port 8080, which writes levels/level-N.txt in the
 * temporary folder. openEditor stores the GameRun in the run field, so tapCell and grid may only
 * be called after it. aFailedSaveOffersRetryThatSendsTheLevelAgain starts the server only after
 * the first save has failed.
 */
package com.dravetia.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.GameRun;
import com.dravetia.board.Board;
import com.dravetia.board.MenuButton;
import com.dravetia.board.OrderedGroup;
import com.dravetia.cell.PaintShop;
import com.dravetia.data.ProgressTest;
import com.dravetia.data.ServerJobsTest;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Stone;
import com.dravetia.graphics.TextureActor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The level editor, opened from the main menu's debug button or the pause menu, with the stand-in server for its saves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class EditorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	StandInServer server;
	GameRun run;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Starts the game with the debug overlay and opens the editor on the level through the main menu's prompt. */
	EditorScreen openEditor(int level) {
		GameRun run = ServerJobsTest.debugStart();
		run.tap(run.button("LEVEL EDITOR"));
		// The menu asks for the level number through a text prompt, and answering it with the
		// number opens the editor.
		assertEquals("Level: ", run.prompt());
		run.answer(Integer.toString(level));
		this.run = run;
		return run.waitFor(EditorScreen.class);
	}

	/**
	 * Finds the palette button whose kind (the level-line key such as J or O) and code both match.
	 * It returns null when the palette does not show that button, as happens to P1? once the pipe
	 * toggle is on.
	 */
	static MenuButton tool(GameRun run, String kind, String code) {
		return (MenuButton) run.find(a -> a instanceof MenuButton && kind.equals(((MenuButton) a).getKind()) && code.equals(((MenuButton) a).getCode()));
	}

	/** The image of one of the palette's action icons (a plain group holding only that image). */
	static Actor icon(GameRun run, String region) {
		// Matches only an image whose parent is exactly OrderedGroup, not a subclass, and holds no
		// other child. Any other image showing the same region is skipped.
		return run.find(a -> a instanceof TextureActor && a.getParent().getClass() == OrderedGroup.class && a.getParent().getChildren().size == 1
				&& region.equals(ServerJobsTest.region(a)));
	}

	void tapCell(Board board, int col, int row) {
		// ProgressTest.cell gives the stage coordinates of the board cell, which the tap then
		// uses.
		Vector2 p = ProgressTest.cell(board, col, row);
		run.tap(p.x, p.y);
	}

	/** The grid of the given key (J:, O:, ...) in a level line, as the game's loader reads it. */
	String[][] grid(String line, String key) {
		// A level line is made of comma-separated key:value parts. The first part with the key has
		// its value, without the key and colon, passed to the loader's parseGrid. For key J and
		// part J:S1…, substring(2) drops the J: prefix.
		for (String part : line.split(",")) {
			if (part.startsWith(key + ":")) return run.game().getLevelLoader().parseGrid(part.substring(key.length() + 1));
		}
		return null;
	}

	@Test
	public void paletteToolsEditCellsDigitAndToggleShapePaintShopsAndSaveSendsTheLine() throws Exception {
		Path folder = temp.getRoot().toPath();
		server = ServerJobsTest.startServer(folder);
		EditorScreen editor = openEditor(3);
		// Answering the prompt with 3 records it as last_edited_level and loads level 3.
		assertEquals(3, run.game().getGameData().getSettings().last_edited_level);
		assertEquals(3, run.game().getLevelLoader().getLevelNumber());

		// Selecting a jewel tool and tapping a cell writes the code into the jewel map at
		// [col][row] and rebuilds that board cell, here as a Stone.
		run.tap(tool(run, "J", "S1"));
		tapCell(editor.getGrid(), 2, 0);
		assertEquals("S1", run.game().getLevelLoader().getJewelMap()[2][0]);
		assertTrue(editor.getGrid().getMapItem(2, 0).getJewel() instanceof Stone);

		// The counter starts at 3; two taps make 5. The toggle turns pipes (P) into generators (G).
		Actor counter = ServerJobsTest.image(run, "paintshop_clock2");
		run.tap(counter);
		run.tap(counter);
		// Placing P1? stores P15, so the ? is filled with the counter's value, 5 after the two
		// taps.
		run.tap(tool(run, "O", "P1?"));
		tapCell(editor.getGrid(), 4, 4);
		// The toggle is found by its simple class name. Afterwards the pipe tool is gone from the
		// palette, and the next cell tap writes a G code, G15, without a new tool being picked.
		run.tap(run.find(a -> a.getClass().getSimpleName().equals("PipeToggle")));
		assertNull(tool(run, "O", "P1?"));
		tapCell(editor.getGrid(), 5, 4);
		assertEquals("P15", run.game().getLevelLoader().getOverlayMap()[4][4]);
		assertEquals("G15", run.game().getLevelLoader().getOverlayMap()[5][4]);
		assertTrue(editor.getGrid().getMapItem(5, 4).getOverlay() instanceof PaintShop);

		// The stone1 action icon saves the level: the server stores the line as
		// levels/level-3.txt, and a toast confirms the save.
		run.tap(icon(run, "stone1"));
		Path saved = folder.resolve("levels/level-3.txt");
		ServerJobsTest.await(run, () -> ShadowToast.showedToast("Level 3 saved"));
		String line = Files.readString(saved);
		assertEquals("S1", grid(line, "J")[2][0]);
		// The overlay cells are compared after trim, so spaces around the parsed value do not
		// matter.
		assertEquals("P15", grid(line, "O")[4][4].trim());
		assertEquals("G15", grid(line, "O")[5][4].trim());
		// The editor's local copy of the levels file holds the line as well.
		assertEquals(line, GameRun.local("levels-local.txt").readString().split("\r\n")[2]);
	}

	@Test
	public void aFailedSaveOffersRetryThatSendsTheLevelAgain() throws Exception {
		// No server is running yet, so this first save fails and the editor offers a retry prompt.
		openEditor(3);
		run.tap(icon(run, "stone1"));
		ServerJobsTest.await(run, () -> "SAVING LEVEL 3 FAILED. Retry?".equals(run.prompt()));
		ServerJobsTest.await(run, () -> ShadowToast.showedToast("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat"));
		// The server is started before the prompt is answered, so the retry reaches it. An empty
		// answer accepts the prompt, while null cancels in the other tests.
		server = ServerJobsTest.startServer(temp.getRoot().toPath());
		run.answer("");
		ServerJobsTest.await(run, () -> ShadowToast.showedToast("Level 3 saved"));
		assertTrue(Files.exists(temp.getRoot().toPath().resolve("levels/level-3.txt")));
	}

	@Test
	public void testPlayStartsTheEditedLevelAndThePauseMenuReopensTheEditor() throws Exception {
		server = ServerJobsTest.startServer(temp.getRoot().toPath());
		EditorScreen editor = openEditor(3);
		run.tap(tool(run, "J", "S1"));
		tapCell(editor.getGrid(), 2, 0);
		// The arrows icon test-plays the edited level. The wait needs the exact LevelScreen class
		// and the end of the screen transition, within the limit of 300 given to run.until.
		run.tap(icon(run, "arrows"));
		run.until(() -> run.screen().getClass() == LevelScreen.class && !BaseScreen.isTransitioning(), 300);
		LevelScreen level = (LevelScreen) run.screen();
		assertEquals(3, run.game().getLevelLoader().getLevelNumber());
		assertTrue(level.getGrid().getMapItem(2, 0).getJewel() instanceof Stone);

		// Back opens the pause menu, whose Level Editor button builds a new EditorScreen that
		// still holds the placed stone.
		run.back();
		run.tap(run.button("Level Editor"));
		run.until(() -> run.screen() instanceof EditorScreen && run.screen() != editor && !BaseScreen.isTransitioning(), 300);
		assertTrue(((EditorScreen) run.screen()).getGrid().getMapItem(2, 0).getJewel() instanceof Stone);
	}

	@Test
	public void clearAndBackAskFirst() throws Exception {
		EditorScreen editor = openEditor(3);
		run.tap(tool(run, "J", "S1"));
		tapCell(editor.getGrid(), 2, 0);
		// The stone_cloneable1 icon clears the level after asking. A null answer cancels it,
		// keeping the same screen and the jewel map.
		run.tap(icon(run, "stone_cloneable1"));
		assertEquals("Clear level 3?", run.prompt());
		run.answer(null);
		run.frames(10);
		assertSame(editor, run.screen());
		assertEquals("S1", run.game().getLevelLoader().getJewelMap()[2][0]);

		run.tap(icon(run, "stone_cloneable1"));
		// An empty answer confirms, and the editor is rebuilt as a new screen on the default
		// level.
		run.answer("");
		run.until(() -> run.screen() instanceof EditorScreen && run.screen() != editor && !BaseScreen.isTransitioning(), 300);
		EditorScreen cleared = (EditorScreen) run.screen();
		// The default level: plain P1 cells, random jewels.
		assertEquals("P1", run.game().getLevelLoader().getUnderlayMap()[2][0]);
		assertTrue(cleared.getGrid().getMapItem(2, 0).getJewel() instanceof ColorJewel);

		// Back asks before quitting. Cancel keeps the same screen, and a confirm goes to the main
		// menu.
		run.back();
		assertEquals("Quit editor? (level=3)", run.prompt());
		run.answer(null);
		run.frames(10);
		assertSame(cleared, run.screen());
		run.back();
		run.answer("");
		MainMenuScreen menu = run.waitFor(MainMenuScreen.class);
		// Cancel on the main menu's prompt keeps the menu.
		run.tap(run.button("LEVEL EDITOR"));
		assertEquals("Level: ", run.prompt());
		run.answer(null);
		run.frames(10);
		assertSame(menu, run.screen());
	}
}
