/*
 * Drives world select and the level page at 480×800 through taps and drags at fixed stage points.
 * The centred world card is tapped at (240, 400), and swipe drags across that point. The screens'
 * card and button classes are found by numbered, which matches the simple class name and reads the
 * number field by reflection. Locked-world and locked-level dialogs are LevelSelectMenu groups,
 * found by dialog and named by their first FontLabel through title.
 */
package com.dravetia.screen;

import static com.dravetia.screen.MainMenuTest.image;
import static com.dravetia.screen.MainMenuTest.region;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.GameRun;
import com.dravetia.board.LevelSelectMenu;
import com.dravetia.data.GameSettings;
import com.dravetia.data.SettingsManager;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** World select and the level page: paging, entering, locked dialogs, stars and going back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SelectScreensTest {

	static GameRun worldSelect() {
		GameRun run = GameRun.start();
		run.tap(run.button("New game"));
		run.waitFor(WorldSelectScreen.class);
		return run;
	}

	/** Taps the middle of the screen, where the centred world card is, and returns the level page it opens. */
	static LevelPageScreen enterCentredWorld(GameRun run) {
		run.tap(240, 400);
		return run.waitFor(LevelPageScreen.class);
	}

	/** A quick horizontal drag across the middle of the screen (negative: to the left), then the pager settles. */
	static void swipe(GameRun run, float dx) {
		// The drag is centred on x 240, so a dx of -300 runs from 390 to 90, a swipe to the left.
		run.drag(240 - dx / 2, 400, 240 + dx / 2, 400);
		run.frames(40);
	}

	static void tapBackButton(GameRun run) {
		run.tap(run.find(a -> a instanceof TextureActor && "button_back".equals(region((TextureActor) a))));
	}

	/** A card or button of a private class of the screen, by the number it keeps. */
	static Group numbered(GameRun run, String type, String field, int number) {
		// && keeps intField from being called on actors of other classes, whose missing field
		// would make it throw.
		return (Group) run.find(a -> a.getClass().getSimpleName().equals(type) && intField(a, field) == number);
	}

	static int intField(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the actor's own class, not inherited
			// ones, and a missing field is rethrown unchecked.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Group levelButton(GameRun run, int level) {
		return numbered(run, "LevelButton", "level", level);
	}

	static boolean onScreen(Actor actor) {
		// An actor counts as shown when its centre, in stage coordinates, lies strictly between 0
		// and 480 on x. The height is not checked.
		float x = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)).x;
		return x > 0 && x < 480;
	}

	static LevelSelectMenu dialog(GameRun run) {
		return (LevelSelectMenu) run.find(a -> a instanceof LevelSelectMenu);
	}

	static String title(Group dialog) {
		// The first FontLabel found inside the dialog is taken as its title.
		return GameRun.label((FontLabel) GameRun.find(dialog, a -> a instanceof FontLabel));
	}

	@Test
	public void swipeBetweenWorldsEnterTheCentredOneAndGoBack() {
		GameRun run = worldSelect();
		// A left swipe centres world 2 and a right swipe brings world 1 back. Each tap on the back
		// button steps back one screen.
		swipe(run, -300);
		assertEquals(2, enterCentredWorld(run).world);
		tapBackButton(run);
		run.waitFor(WorldSelectScreen.class);
		swipe(run, 300);
		assertEquals(1, enterCentredWorld(run).world);
		tapBackButton(run);
		run.waitFor(WorldSelectScreen.class);
		tapBackButton(run);
		run.waitFor(MainMenuScreen.class);
	}

	@Test
	public void lockedWorldShowsTheLockedDialogAndBackClosesItFirst() {
		GameRun run = GameRun.start();
		// lockable_worlds is set before the world select is built, and world 2's card then shows a
		// padlock.
		run.game().getGameData().getSettings().lockable_worlds = true;
		run.tap(run.button("New game"));
		WorldSelectScreen screen = run.waitFor(WorldSelectScreen.class);
		assertNull(image(numbered(run, "WorldButton", "worldNumber", 1), "padlock"));
		assertNotNull(image(numbered(run, "WorldButton", "worldNumber", 2), "padlock"));
		swipe(run, -300);
		// Tapping the locked world keeps the screen and opens the WORLD LOCKED dialog. Both the
		// dialog's Back button and the back key close it, and only the next back leaves the
		// screen.
		run.tap(240, 400);
		run.frames(20);
		assertSame(screen, run.screen());
		assertEquals("WORLD LOCKED", title(dialog(run)));
		run.tap(run.button("Back"));
		assertNull(dialog(run));
		run.tap(240, 400);
		assertNotNull(dialog(run));
		run.back();
		assertNull(dialog(run));
		assertSame(screen, run.screen());
		run.back();
		run.waitFor(MainMenuScreen.class);
	}

	@Test
	public void levelPageChangesPageBySwipeAndByDot() {
		GameRun run = worldSelect();
		LevelPageScreen screen = enterCentredWorld(run);
		// After a swipe, level 21 shows and level 1 is off screen, and tapping dot index 4 moves
		// to the page holding level 81. The current page's dot shows page_indicator2 and the
		// others page_indicator1.
		assertTrue(onScreen(levelButton(run, 1)));
		swipe(run, -300);
		assertTrue(onScreen(levelButton(run, 21)));
		assertFalse(onScreen(levelButton(run, 1)));
		assertEquals("page_indicator1", region(screen.pageIndicators.get(0)));
		assertEquals("page_indicator2", region(screen.pageIndicators.get(1)));
		run.tap(screen.pageIndicators.get(4));
		run.frames(40);
		assertTrue(onScreen(levelButton(run, 81)));
		assertFalse(onScreen(levelButton(run, 21)));
		assertEquals("page_indicator1", region(screen.pageIndicators.get(1)));
		assertEquals("page_indicator2", region(screen.pageIndicators.get(4)));
	}

	@Test
	public void starsComeFromTheBestScore() {
		GameRun run = worldSelect();
		SettingsManager data = run.game().getGameData();
		GameSettings settings = data.getSettings();
		// A score of exactly score_stars_1 gives one star and score_stars_3 gives three.
		// score_stars_2 - 1 still gives one star, while a score below score_stars_1 shows no star
		// image, as for level 5 with no score.
		data.updateBestScore(1, settings.score_stars_1);
		data.updateBestScore(2, settings.score_stars_3);
		data.updateBestScore(3, settings.score_stars_2 - 1);
		data.updateBestScore(4, settings.score_stars_1 - 1);
		enterCentredWorld(run);
		assertEquals("icon_stars1", starImage(run, 1));
		assertEquals("icon_stars3", starImage(run, 2));
		assertEquals("icon_stars1", starImage(run, 3));
		assertNull(starImage(run, 4));
		assertNull(starImage(run, 5));
	}

	static String starImage(GameRun run, int level) {
		// String.valueOf turns a null region into the text "null", so images without an atlas
		// region do not throw here.
		Actor stars = GameRun.find(levelButton(run, level), a -> a instanceof TextureActor && String.valueOf(region((TextureActor) a)).startsWith("icon_stars"));
		return stars == null ? null : region((TextureActor) stars);
	}

	@Test
	public void lockedLevelListsOpenLevelsEachStartingItsLevel() {
		GameRun run = worldSelect();
		enterCentredWorld(run);
		// With one open level in 20 below 201 (count_open_levels 1, unlock_level_lower_than 201),
		// the dialog lists the first three: 1, 21 and 41.
		for (int level : new int[] {1, 21, 41}) {
			// Each round reopens the dialog on locked level 2, which holds four LabeledButton
			// children.
			run.tap(levelButton(run, 2));
			assertEquals("LEVEL 2 LOCKED", title(dialog(run)));
			int buttons = 0;
			for (Actor a : dialog(run).getChildren()) if (a instanceof LabeledButton) buttons++;
			assertEquals(4, buttons);
			run.tap(run.button("LEVEL " + level));
			run.waitFor(LevelScreen.class);
			assertEquals(level, run.game().getLevelLoader().getLevelNumber());
			// Back inside a level opens the pause menu, and Quit level returns to the level page
			// for the next round.
			run.back();
			run.tap(run.button("Quit level"));
			run.waitFor(LevelPageScreen.class);
		}
		run.tap(levelButton(run, 2));
		// The first back closes the dialog, and the second back leaves for world select.
		run.back();
		assertNull(dialog(run));
		run.back();
		run.waitFor(WorldSelectScreen.class);
	}
}
