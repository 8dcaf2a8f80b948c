/*
 * Checks that each atlas region name the game looks up exists in the packed atlas of each of the
 * three size folders. regionNames builds the expected list from REGIONS plus the reward-item
 * regions named in the themes file. The test then reads each folder's atlas region list and fails
 * if any expected name is absent.
 */
package com.dravetia.data;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The assets the game loads: every region the code asks for is in each folder's atlas. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	/** The region names the code looks up: its literal names, then the names it builds as a prefix and a
	 * number ("name1-3" stands for name1, name2, name3). */
	static final String REGIONS = "arrow_hint arrows barrier black_bg border1-2 border_corner1-4 button1 button_back"
		+ " button_music1-2 button_pause button_sounds1-2 cage_wire cell_bg_a cell_bg_b chest1-5 explosion_ring"
		+ " explosion_star fire_circle flash flash_icon glyph_end glyph_later glyph_menu glyph_play glyph_rate"
		+ " glyph_restart glyph_resume gold_bg gray_bg icon_world_paper info_bubble jewel_blue jewel_green"
		+ " jewel_orange jewel_pink jewel_red jewel_yellow joker1-2 key logo meteor_stone1-2 meteor_tail1-3"
		+ " multiplier1-4 new-items new_levels_caption padlock page_indicator1-2 paintshop1-2 paintshop_clock1-3"
		+ " progress_bar progress_bar_fill1-3 progress_bar_fire1-3 rail1-2 score_bg slingshot spring star_bar"
		+ " star_big1-2 stone_cloneable1 strike tag1-2 thermometer1 thermometer_bar time_bonus train1"
		+ " train_engine wall1-3 wall_cloneable1"
		+ " stone1-3 teleport0-9 tunnel0-9 cage1-3 chain1-3 ice1-2 level_icon1-3 icon_stars1-3 cell1-3"
		+ " stone_debris1-3 stone_cloneable_debris1-3 stone_rope_debris1-3 chain_debris1-3 cage_debris1-3";

	static List<String> regionNames() throws Exception {
		List<String> names = new ArrayList<>();
		for (String name : REGIONS.split(" ")) {
			// The prefix is matched lazily and each bound is a single digit, so "border_corner1-4"
			// gives border_corner1 to border_corner4. A name with no digit-dash-digit ending, such
			// as "new-items", is added as written.
			Matcher range = Pattern.compile("(.*?)(\\d)-(\\d)").matcher(name);
			if (!range.matches()) names.add(name);
			else for (int i = Integer.parseInt(range.group(2)); i <= Integer.parseInt(range.group(3)); i++) names.add(range.group(1) + i);
		}
		// The level pages' reward items name regions in the themes file: I:S/<region>[/degrees].
		String themes = new String(Files.readAllBytes(Paths.get(AssetsTest.class.getResource("/levels/" + new GameSettings().themes_file).toURI())), "UTF-8");
		// Captures the text after "I:S/" up to the next '/' or ';', so an optional degrees suffix
		// is dropped from the region name.
		Matcher item = Pattern.compile("I:S/([^/;]+)").matcher(themes);
		while (item.find()) names.add(item.group(1));
		return names;
	}

	@Test
	public void everyRegionTheCodeAsksForIsInEachAtlas() throws Exception {
		List<String> names = regionNames();
		for (String folder : new String[] {"480", "800", "1280"}) {
			FileHandle pack = new FileHandle(new File(AssetsTest.class.getResource("/" + folder + "/packed.atlas").toURI()));
			Set<String> regions = new HashSet<>();
			// TextureAtlasData only parses the region entries of the .atlas file and does not load
			// the page images; false means the regions are not flipped.
			for (TextureAtlas.TextureAtlasData.Region region : new TextureAtlas.TextureAtlasData(pack, pack.parent(), false).getRegions()) {
				regions.add(region.name);
			}
			// Each folder starts from a fresh copy of the full list, and removeAll also drops
			// duplicate names.
			List<String> missing = new ArrayList<>(names);
			missing.removeAll(regions);
			// Comparing against "[]" makes a failure print the missing names, labelled with the
			// folder.
			assertEquals(folder, "[]", missing.toString());
		}
	}
}
