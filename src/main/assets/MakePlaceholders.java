import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder assets of src/main/assets: the three atlases (480, 800, 1280) with one
 * solid shape per region, the backgrounds and world icons, the fonts (copies of libGDX's
 * lsans-15), silent sounds and music, and the level files.
 *
 * Run from the project root: java -Djava.awt.headless=true src/main/assets/MakePlaceholders.java
 * (the gdx jar is read from ~/.m2; another path may be given as the first argument).
 */
public class MakePlaceholders {

	static final Path ROOT = Paths.get("src/main/assets");

	// name  width height (at 480)  shape (R rectangle, C circle)  colour RRGGBB[AA]  [word]
	// "name#a-b" expands to name+a .. name+b; "%d" in the word is replaced by the number.
	static final String REGIONS = String.join("\n",
		"jewel_red 56 56 C e53935", "jewel_green 56 56 C 43a047", "jewel_blue 56 56 C 1e88e5",
		"jewel_yellow 56 56 C fdd835", "jewel_orange 56 56 C fb8c00", "jewel_pink 56 56 C ec407a",
		"joker1 56 56 C 212121", "joker2 24 24 C ffffff", "key 40 50 R ffd700",
		"stone1 56 56 R 8d6e63", "stone2 56 56 R 6d4c41", "stone3 56 56 R 4e342e", "stone_cloneable1 56 56 R 7e57c2",
		"cell_bg_a 60 60 R 37474f", "cell_bg_b 60 60 R 455a64",
		"cell1 60 60 R bdbdbd", "cell2 60 60 R 9e9e9e", "cell3 60 60 R 757575",
		"border1 12 6 R cfd8dc", "border2 6 12 R b0bec5",
		"border_corner1 6 6 R eceff1", "border_corner2 6 6 R e0e0e0", "border_corner3 6 6 R f5f5f5", "border_corner4 6 6 R d7ccc8",
		"barrier 60 10 R b71c1c",
		"wall1 60 60 R d84315", "wall2 60 60 R bf360c", "wall3 60 60 R 8d2a0b", "wall_cloneable1 60 60 R 827717",
		"cage#1-1 60 60 R 607d8b80", "cage#2-2 60 60 R 607d8ba8", "cage#3-3 60 60 R 607d8bd0",
		"cage_wire 60 6 R 90a4ae", "cage_debris1 14 14 R 78909c", "cage_debris2 14 14 R 607d8b", "cage_debris3 14 14 R 546e7a",
		"teleport#0-9 56 56 R 00acc1 %d", "tunnel#0-9 56 56 R 006064 %d",
		"paintshop1 60 60 R 6a1b9a", "paintshop2 60 60 R ad1457",
		"paintshop_clock1 30 30 C eeeeee", "paintshop_clock2 26 26 C ff7043", "paintshop_clock3 30 30 C 9ccc65",
		"rail1 60 24 R 795548", "rail2 40 40 R a1887f",
		"train1 50 40 R 2e7d32", "train_engine 50 40 R c62828", "slingshot 60 60 C 5d4037",
		"chest1 60 50 R 6d4c41", "chest2 60 50 R 8d6e63", "chest3 60 50 R a1887f", "chest4 60 50 R ffb300", "chest5 60 50 R ffd54f",
		"chain#1-1 56 56 R 9e9e9e80", "chain#2-3 56 56 R 616161b0",
		"ice#1-1 56 56 R b3e5fc90", "ice#2-2 56 56 R 81d4fac0",
		"fire_circle 26 26 C ff3d00", "flash_icon 30 14 R e0f7fa", "flash 60 20 R 80deeac0",
		"arrows 26 26 R e040fb", "spring 26 26 R 76ff03", "tag1 24 24 C 1de9b6", "tag2 24 24 C 00796b",
		"time_bonus 30 30 C 40c4ff",
		"multiplier1 48 48 C 263238", "multiplier2 44 44 C ff6f00",
		"multiplier3 26 26 C 7c4dff x2", "multiplier4 26 26 C c51162 x3",
		"thermometer1 20 50 R eeeeee", "thermometer_bar 8 40 R f44336",
		"explosion_ring 60 60 C ffffff80", "explosion_star 40 40 C fff176",
		"meteor_stone1 30 30 C ff7043", "meteor_stone2 30 30 C ffab91",
		"meteor_tail1 16 60 R ffcc80c0", "meteor_tail2 16 60 R ffe0b2c0", "meteor_tail3 16 60 R bcaaa4c0",
		"stone_debris1 14 14 R 8d6e63", "stone_debris2 14 14 R 6d4c41", "stone_debris3 14 14 R 5d4037",
		"stone_cloneable_debris1 14 14 R b39ddb", "stone_cloneable_debris2 14 14 R 9575cd", "stone_cloneable_debris3 14 14 R 7e57c2",
		"stone_rope_debris1 14 14 R a1887f", "stone_rope_debris2 14 14 R bcaaa4", "stone_rope_debris3 14 14 R d7ccc8",
		"chain_debris1 14 14 R bdbdbd", "chain_debris2 14 14 R 9e9e9e", "chain_debris3 14 14 R 757575",
		"arrow_hint 40 60 R ffff8de0", "strike 60 8 R ff1744",
		"logo 280 96 R 4a148c LOGO", "button1 240 64 R 1a237e",
		"button_back 96 64 R 5d4037 BACK", "button_pause 72 64 R 37474f PAUSE",
		"button_music1 104 64 R 2e7d32 MUSIC ON", "button_music2 104 64 R 616161 MUSIC OFF",
		"button_sounds1 104 64 R 00695c SOUND ON", "button_sounds2 104 64 R 757575 SOUND OFF",
		"glyph_play 64 40 R 43a047 PLAY", "glyph_end 64 40 R c62828 END", "glyph_later 64 40 R 8d6e63 LATER",
		"glyph_menu 64 40 R 5c6bc0 MENU", "glyph_rate 64 40 R c17900 RATE", "glyph_restart 64 40 R e65100 RESTART",
		"glyph_resume 64 40 R 00897b RESUME",
		"black_bg 64 64 R 000000", "gray_bg 64 64 R 424242", "gold_bg 64 64 R b8860b",
		"score_bg 480 72 R 263238",
		"progress_bar 360 32 R 212121", "progress_bar_fill1 352 24 R 43a047", "progress_bar_fill2 352 24 R fdd835",
		"progress_bar_fill3 352 24 R e53935",
		"progress_bar_fire1 24 36 R ff6d00", "progress_bar_fire2 24 36 R ff9100", "progress_bar_fire3 24 36 R ffab40",
		"star_bar 6 40 R 3e2723", "star_big1 64 64 C 9e9e9e", "star_big2 64 64 C ffc107",
		"icon_stars1 20 18 R ffc107", "icon_stars2 38 18 R ffc107", "icon_stars3 56 18 R ffc107",
		"level_icon1 72 72 R 1565c0", "level_icon2 72 72 R 2e7d32", "level_icon3 72 72 R 546e7a",
		"page_indicator1 20 20 C ffffff", "page_indicator2 20 20 C 757575",
		"padlock 36 44 R 4e342e", "icon_world_paper 200 240 R 5d4037",
		"info_bubble 128 64 R ef6c00 INFO", "new_levels_caption 160 64 R d81b60 NEW LEVELS",
		"new-items 300 72 R 311b92");

	static final int[] FOLDERS = {480, 800, 1280};

	public static void main(String[] args) throws Exception {
		String jar = args.length > 0 ? args[0] : System.getProperty("user.home")
			+ "/.m2/repository/com/badlogicgames/gdx/gdx/1.11.0/gdx-1.11.0.jar";
		for (int folder : FOLDERS) {
			float s = folder / 480f;
			Path dir = Files.createDirectories(ROOT.resolve(Integer.toString(folder)));
			writeAtlas(dir, folder == 1280 ? 2.5f : s); // 2.5 keeps the 1280 atlas on one 2048 page
			writeJpg(dir.resolve("background0.jpg"), 480 * s, 800 * s, 0x1a237e);
			int[] backgrounds = {0x1b5e20, 0x4a148c, 0x004d40, 0x3e2723};
			for (int i = 1; i <= 4; i++) writeJpg(dir.resolve("background" + i + ".jpg"), 480 * s, 800 * s, backgrounds[i - 1]);
			int[] icons = {0x43a047, 0x1e88e5, 0xfb8c00, 0x8e24aa, 0xe53935, 0x00897b};
			for (int i = 1; i <= 6; i++) writeJpg(dir.resolve("icon_world" + i + "_generic.jpg"), 200 * s, 200 * s, icons[i - 1]);
			writeFonts(dir, jar);
		}
		writeSounds(Files.createDirectories(ROOT.resolve("sounds")));
		MakeLevels.write(Files.createDirectories(ROOT.resolve("levels")));
	}

	// ---- atlas ----

	static final class Region {
		String name, word; int w, h; boolean circle; int argb; int x, y, page;
	}

	static List<Region> regions(float s) {
		List<Region> list = new ArrayList<>();
		for (String line : REGIONS.split("\n")) {
			String[] f = line.split(" ", 6);
			String name = f[0]; int from = 0, to = 0;
			if (name.contains("#")) {
				String[] r = name.substring(name.indexOf('#') + 1).split("-");
				from = Integer.parseInt(r[0]); to = Integer.parseInt(r[1]);
				name = name.substring(0, name.indexOf('#'));
			}
			for (int n = from; n <= to; n++) {
				Region r = new Region();
				r.name = name.equals(f[0]) ? name : name + n;
				r.w = Math.max(2, Math.round(Integer.parseInt(f[1]) * s));
				r.h = Math.max(2, Math.round(Integer.parseInt(f[2]) * s));
				r.circle = f[3].equals("C");
				long c = Long.parseLong(f[4], 16);
				r.argb = f[4].length() == 8 ? (int) (((c & 0xff) << 24) | (c >>> 8)) : (int) (0xff000000L | c);
				r.word = f.length > 5 ? f[5].replace("%d", Integer.toString(n)) : null;
				list.add(r);
			}
		}
		return list;
	}

	static void writeAtlas(Path dir, float s) throws IOException {
		List<Region> list = regions(s);
		List<Region> bySize = new ArrayList<>(list);
		bySize.sort((a, b) -> b.h - a.h);
		int size = s > 1 ? 2048 : 1024, pad = 2;
		// skyline packing: each region goes to the first page where it fits, where its top edge
		// stays lowest
		List<int[]> skies = new ArrayList<>();
		for (Region r : bySize) {
			int w = r.w + pad, h = r.h + pad, bestX = -1, bestY = size;
			for (r.page = 0; bestX < 0; r.page++) {
				if (r.page == skies.size()) skies.add(new int[size]);
				int[] sky = skies.get(r.page);
				for (int x = 0; x + w <= size; x++) {
					int y = 0;
					for (int i = x; i < x + w; i++) y = Math.max(y, sky[i]);
					if (y + h <= size && y < bestY) { bestY = y; bestX = x; }
				}
			}
			r.page--;
			r.x = bestX + pad; r.y = bestY + pad;
			for (int i = bestX; i < bestX + w; i++) skies.get(r.page)[i] = bestY + h;
		}
		int page = skies.size() - 1;
		StringBuilder atlas = new StringBuilder();
		for (int p = 0; p <= page; p++) {
			String file = p == 0 ? "packed.png" : "packed" + (p + 1) + ".png";
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			atlas.append('\n').append(file).append('\n').append("size: ").append(size).append(',').append(size)
				.append("\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n");
			for (Region r : list) {
				if (r.page != p) continue;
				draw(g, r);
				atlas.append(r.name).append("\n  rotate: false\n  xy: ").append(r.x).append(", ").append(r.y)
					.append("\n  size: ").append(r.w).append(", ").append(r.h)
					.append("\n  orig: ").append(r.w).append(", ").append(r.h)
					.append("\n  offset: 0, 0\n  index: -1\n");
			}
			g.dispose();
			ImageIO.write(img, "png", dir.resolve(file).toFile());
		}
		Files.writeString(dir.resolve("packed.atlas"), atlas.toString());
	}

	static void draw(Graphics2D g, Region r) {
		g.setColor(new Color(r.argb, true));
		if (r.circle) g.fill(new Ellipse2D.Float(r.x, r.y, r.w, r.h));
		else g.fillRect(r.x, r.y, r.w, r.h);
		if (r.word == null) return;
		float fs = r.h * 0.45f;
		Font font;
		FontMetrics m;
		do {
			font = new Font(Font.SANS_SERIF, Font.BOLD, Math.round(fs));
			m = g.getFontMetrics(font);
			fs -= 0.5f;
		} while (m.stringWidth(r.word) > r.w * 0.88f && fs > 4);
		g.setFont(font);
		g.setColor(Color.WHITE);
		g.drawString(r.word, r.x + (r.w - m.stringWidth(r.word)) / 2f, r.y + (r.h - m.getHeight()) / 2f + m.getAscent());
	}

	// ---- plain images, fonts, sounds ----

	static void writeJpg(Path file, float w, float h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(Math.round(w), Math.round(h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ImageIO.write(img, "jpg", file.toFile());
	}

	static void writeFonts(Path dir, String jar) throws IOException {
		try (ZipFile zip = new ZipFile(jar)) {
			String fnt = new String(zip.getInputStream(zip.getEntry("com/badlogic/gdx/utils/lsans-15.fnt")).readAllBytes(),
				StandardCharsets.UTF_8);
			byte[] png = zip.getInputStream(zip.getEntry("com/badlogic/gdx/utils/lsans-15.png")).readAllBytes();
			for (String name : new String[] {"font_button", "font_score", "font_score_red", "font_big", "font_big_red", "font_big_green"}) {
				Files.writeString(dir.resolve(name + ".fnt"), fnt.replace("file=\"lsans-15.png\"", "file=\"" + name + ".png\""));
				Files.write(dir.resolve(name + ".png"), png);
			}
		}
	}

	static final String[] SOUNDS = {"match4", "match5", "match6", "match7", "match8", "match9", "match10",
		"jewel_landed1", "jewel_landed2", "jewel_landed3", "score_bar1", "score_bar2", "score_bar3",
		"swap", "wrong_move", "jewels_mixed", "meteor", "bomb", "flash", "star", "score_bar_overflow", "barrier1",
		"chain", "ice", "thermometer_shoot", "thermometer_precloning", "spring", "arrows", "multiplier",
		"multiplier_disappear", "time_bonus", "time_ticking1", "time_ticking2", "time_ticking3", "time_out", "tag",
		"tag_jumpable", "stone1", "stone_cloneable_boing", "stone_cloneable_clone", "stone_cloneable_explode", "joker",
		"joker_shot", "paintshop", "paintshop_charged", "wall1", "wall2", "cage", "cage_wire", "train", "slingshot",
		"slingshot_landing", "chest_landing", "chest_open", "level_intro", "victory", "reshuffle", "click"};
	static final String[] MUSIC = {"happy-hour-ukulele", "magic-dreams", "funny-groove"};

	static void writeSounds(Path dir) throws IOException {
		// 0.05 s of silence: 16-bit mono PCM at 22050 Hz
		int samples = 1102, rate = 22050, bytes = samples * 2;
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(wav);
		d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + bytes)); d.writeBytes("WAVEfmt ");
		d.writeInt(Integer.reverseBytes(16)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1));
		d.writeInt(Integer.reverseBytes(rate)); d.writeInt(Integer.reverseBytes(rate * 2));
		d.writeShort(Short.reverseBytes((short) 2)); d.writeShort(Short.reverseBytes((short) 16));
		d.writeBytes("data"); d.writeInt(Integer.reverseBytes(bytes)); d.write(new byte[bytes]);
		for (String name : SOUNDS) Files.write(dir.resolve(name + ".wav"), wav.toByteArray());
		// about 0.5 s: 20 MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono, no CRC; zero side
		// information and main data decode as silence. Each frame is 144 * 32000 / 44100 = 104 bytes.
		byte[] mp3 = new byte[20 * 104];
		for (int i = 0; i < 20; i++) {
			mp3[i * 104] = (byte) 0xFF; mp3[i * 104 + 1] = (byte) 0xFB;
			mp3[i * 104 + 2] = (byte) 0x10; mp3[i * 104 + 3] = (byte) 0xC0;
		}
		for (String name : MUSIC) Files.write(dir.resolve(name + ".mp3"), mp3);
	}
}

/**
 * Writes levels/: levels.txt (one level per line), the level mapping, worlds and themes files named
 * by GameSettings' defaults. Each level below is drawn top row (row 8) first, columns 0..6 left to
 * right; the script turns the pictures into the column-major grids of the level line.
 * Tokens: ".." plain cell (U) / automatic (J: J0 where a jewel can stand) / none (other layers),
 * "--" no cell (U) or nothing, "S_" the slingshot "S ". "KT kc kr tc tr" gives key and chest.
 */
class MakeLevels {

	static final String LEVELS = String.join("\n",
		"L 1 tutorial 1 (pebbles): P1 under the three lowest rows",
		"KT 3 8 3 0",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. P1 P1 P1 P1 P1 ..", "U .. P1 P1 P1 P1 P1 ..",
		"U .. P1 P1 P1 P1 P1 ..",
		"L 2 fixed jewels J1..J6 in row 4, pebbles P2 and P3",
		"KT 2 8 2 0",
		"J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..",
		"J J1 J2 J3 .. J4 J5 J6", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..",
		"J .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. P2 P2 .. P2 P2 ..",
		"U .. P3 .. .. .. P3 ..",
		"L 3 stones S1 S2 S3, cloneable stone s1, joker K0, pebbles P1",
		"KT 3 8 3 0",
		"J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. K0 .. .. .. .. ..", "J .. .. .. .. .. .. ..",
		"J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J S1 .. S2 .. S3 .. ..", "J .. .. .. .. .. .. ..",
		"J s1 .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. P1 .. P1 .. ..",
		"L 4 tutorial 4 (4x and 5x bonuses): plain, P1 in the corners of row 0",
		"KT 3 8 3 0",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U P1 P1 .. .. .. P1 P1",
		"L 5 coatings C1 C2 I1 I2 F0 Lh Lv S1 A1 M2 M3 Z1 g5 G5 (C0) and a second layer I1, C1 (C1)",
		"KT 3 8 3 0",
		"C0 .. .. .. .. .. .. ..", "C0 C1 .. I1 .. F0 .. Lh", "C0 .. .. .. .. .. .. ..", "C0 Lv .. S1 .. A1 .. M2",
		"C0 .. .. .. .. .. .. ..", "C0 M3 .. Z1 .. g5 .. G5", "C0 .. .. .. .. .. .. ..", "C0 C2 .. I2 .. .. .. ..",
		"C0 .. .. .. .. .. .. ..",
		"C1 .. .. .. .. .. .. ..", "C1 .. .. .. .. I1 .. ..", "C1 .. .. .. .. .. .. ..", "C1 .. .. .. .. .. .. C1",
		"C1 .. .. .. .. .. .. ..", "C1 .. .. .. .. .. .. ..", "C1 .. .. .. .. .. .. ..", "C1 .. .. .. .. .. .. ..",
		"C1 .. .. .. .. .. .. ..",
		"L 6 tutorial 6 (flash from a double match): plain, two P1",
		"KT 3 8 3 0",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. P1 .. .. .. P1 ..",
		"L 7 thermometers TS Ts TK TW Tw TI Ti TF TL",
		"KT 3 8 3 0",
		"C0 .. .. .. .. .. .. ..", "C0 TS .. Ts .. TK .. ..", "C0 .. .. .. .. .. .. ..", "C0 .. TW .. .. .. Tw ..",
		"C0 .. .. .. .. .. .. ..", "C0 TI .. Ti .. TF .. TL", "C0 .. .. .. .. .. .. ..", "C0 .. .. .. .. .. .. ..",
		"C0 .. .. .. .. .. .. ..",
		"L 8 tutorial 8 (combining specials): plain, one Lh and one F0",
		"KT 3 8 3 0",
		"C0 .. .. .. .. .. .. ..", "C0 .. .. .. .. .. .. ..", "C0 .. .. .. .. .. .. ..", "C0 .. .. .. .. .. .. ..",
		"C0 .. Lh .. .. .. F0 ..", "C0 .. .. .. .. .. .. ..", "C0 .. .. .. .. .. .. ..", "C0 .. .. .. .. .. .. ..",
		"C0 .. .. .. .. .. .. ..",
		"L 9 teleports: T1/t1 and T2/t2 across a hole in columns 1 and 5, T3 (column 0) to t3 (column 6), Q1/q1 and Q2/q2",
		"KT 3 8 3 0",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. -- .. .. .. -- ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U -- .. .. .. .. .. ..",
		"O -- -- -- -- -- -- t3", "O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- T1 -- -- -- T2 --",
		"O -- -- -- -- -- -- --", "O -- t1 -- -- -- t2 --", "O -- -- -- -- -- -- --", "O T3 -- -- -- -- -- --",
		"O -- Q2 Q1 -- q1 q2 --",
		"L 10 walls W1 W2 W3 w1, cages C1 C2, barriers B1 B2 (bottom) and R1 R2 (right)",
		"KT 3 8 3 0",
		"O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --",
		"O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- C1 -- -- -- C2 --",
		"O W1 W2 -- -- -- W3 w1",
		"BB .. .. .. .. .. .. ..", "BB .. .. .. .. .. .. ..", "BB .. .. .. .. .. .. ..", "BB .. .. .. .. .. .. ..",
		"BB .. .. B1 .. B2 .. ..", "BB .. .. .. .. .. .. ..", "BB .. .. .. .. .. .. ..", "BB .. .. .. .. .. .. ..",
		"BB .. .. .. .. .. .. ..",
		"BR .. .. .. .. .. .. ..", "BR .. .. .. .. .. .. ..", "BR R1 .. .. .. .. R2 ..", "BR .. .. .. .. .. .. ..",
		"BR .. .. .. .. .. .. ..", "BR .. .. .. .. .. .. ..", "BR .. .. .. .. .. .. ..", "BR .. .. .. .. .. .. ..",
		"BR .. .. .. .. .. .. ..",
		"L 11 rails Ra..Rl in two loops (left clockwise, right anticlockwise), trains R2 (engine) + R1 (wagon), slingshot with stones S1 S2",
		"KT 3 8 3 0",
		"J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..",
		"J .. .. .. .. .. .. ..", "J S1 .. S2 .. .. .. ..", "J .. .. .. .. .. .. ..", "J .. .. .. .. .. .. ..",
		"J .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..", "U .. .. .. .. .. .. ..",
		"U .. .. .. .. .. .. ..", "U .. S_ .. .. .. .. ..", "U Rj Ra Re .. Rg Rb Ri", "U Rc -- Rd .. Rd -- Rc",
		"U Rh Rb Rk .. Rl Ra Rf",
		"O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --",
		"O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --", "O R1 R2 -- -- -- R2 R1",
		"O -- -- -- -- -- -- --", "O -- -- -- -- -- -- --");

	/** Paint shop items in palette order; levels 12..15 take six each. */
	static final String ITEMS = "0123456StTsKACFLlImMPgGZ";

	static String[][] grid(String fill) {
		String[][] g = new String[7][9];
		for (String[] c : g) Arrays.fill(c, fill);
		return g;
	}

	static void write(Path dir) throws IOException {
		List<String> lines = new ArrayList<>();
		Map<String, String[][]> layers = null;
		int[] kt = null;
		List<String> rows = new ArrayList<>(Arrays.asList(LEVELS.split("\n")));
		// levels 12..15: generators in row 8, pipes in row 5, every column but the key's
		int[] cols = {0, 1, 2, 4, 5, 6};
		for (int l = 0; l < 4; l++) {
			rows.add("L " + (12 + l) + " paint shops: generators G<item><clock> in row 8, pipes P<item><clock> in row 5");
			rows.add("KT 3 8 3 0");
			String[] o = new String[9];
			Arrays.fill(o, "O -- -- -- -- -- -- --");
			String[] g = "-- -- -- -- -- -- --".split(" "), p = g.clone();
			for (int i = 0; i < 6; i++) {
				int k = l * 6 + i;
				char item = ITEMS.charAt(k);
				// colours paint fast, stones and the joker slowly, coatings in between
				int pipe = k <= 6 ? k : k <= 11 ? 9 - (k % 2) : 3 + (k % 5);
				int gen = k <= 6 ? 1 + (k % 3) : k <= 11 ? 9 : 5 + (k % 3);
				g[cols[i]] = "G" + item + gen;
				p[cols[i]] = "P" + item + pipe;
			}
			o[0] = "O " + String.join(" ", g);
			o[3] = "O " + String.join(" ", p);
			rows.addAll(Arrays.asList(o));
		}
		StringBuilder notes = new StringBuilder();
		Map<String, Integer> given = new HashMap<>();
		for (String row : rows) {
			String[] t = row.split(" ");
			if (t[0].equals("L")) {
				if (layers != null) lines.add(line(lines.size() + 1, layers, kt));
				layers = new HashMap<>();
				given.clear();
				notes.append("- ").append(row.substring(2)).append('\n');
			} else if (t[0].equals("KT")) {
				kt = new int[] {Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4])};
			} else {
				// rows come top first: the n-th row given for a layer is row 8 - n
				String[][] g = layers.computeIfAbsent(t[0], k -> grid(".."));
				int r = 8 - given.merge(t[0], 1, Integer::sum) + 1;
				for (int c = 0; c < 7; c++) g[c][r] = t[c + 1];
			}
		}
		lines.add(line(lines.size() + 1, layers, kt));
		Files.writeString(dir.resolve("levels.txt"), String.join("\n", lines) + "\n");
		Files.writeString(dir.resolve("levels.md"), "# Levels (physical lines of levels.txt)\n\n"
			+ "Made by MakePlaceholders.java, in line order (line n is level n):\n\n" + notes);

		// 200 logical levels (two worlds of 100): 1..15 are the lines themselves, later ones
		// reuse the lines that have no tutorial.
		int[] reuse = {2, 3, 5, 7, 9, 10, 11, 12, 13, 14, 15};
		StringBuilder map = new StringBuilder("{\"map\":[");
		for (int n = 1; n <= 200; n++) {
			map.append(n <= lines.size() ? n : reuse[(n - lines.size() - 1) % reuse.length]).append(n < 200 ? "," : "]}\n");
		}
		Files.writeString(dir.resolve("levelmapping-dense10.json"), map.toString());
		Files.writeString(dir.resolve("worlds-dense10.txt"),
			"I:icon_world1_generic;N:Green Valley\nI:icon_world2_generic;N:Stone Hills\n");
		Files.writeString(dir.resolve("themes-dense10.txt"), String.join("\n",
			"I:S/cell1;I:S/stone1;N:Pebbles and stones",
			"I:S/fire_circle;I:S/flash_icon;I:S/thermometer1;N:Specials",
			"I:O/T1;I:O/W1;I:O/C1;N:Teleports walls and cages",
			"I:S/rail1;I:S/train_engine;I:S/slingshot;N:Trains",
			"I:O/P13;I:O/G25;N:Paint shops",
			"N:Welcome to world two",
			"I:S/joker1;N:Jokers",
			"I:S/ice1;I:S/chain1;I:S/tag1;I:S/spring;N:Coatings",
			"I:S/multiplier3/45;N:Multipliers",
			"N:More levels soon") + "\n");
	}

	/** One level line; J cells marked ".." get J0 where a jewel can stand. */
	static String line(int number, Map<String, String[][]> layers, int[] kt) {
		String[][] u = layers.getOrDefault("U", grid(".."));
		String[][] o = layers.getOrDefault("O", grid("--"));
		String[][] j = layers.getOrDefault("J", grid(".."));
		StringBuilder b = new StringBuilder("L:" + number + ",");
		StringBuilder us = new StringBuilder(), os = new StringBuilder(), js = new StringBuilder();
		for (int c = 0; c < 7; c++) {
			for (int r = 0; r < 9; r++) {
				String uc = u[c][r].equals("--") ? "  " : u[c][r].equals("S_") ? "S " : u[c][r];
				String oc = o[c][r].equals("--") || o[c][r].equals("..") ? "" : o[c][r];
				String jc = j[c][r];
				if (jc.equals("..")) {
					boolean cell = !uc.equals("  ");
					boolean rail = uc.charAt(0) == 'R' || uc.equals("S ");
					boolean train = oc.startsWith("R");
					boolean cage = oc.startsWith("C");
					jc = cell && (oc.isEmpty() ? !rail : (train || cage)) ? "J0" : "  ";
				}
				us.append(uc);
				os.append(String.format("%-3s", oc));
				js.append(jc);
			}
		}
		b.append("U:").append(us).append(',');
		if (!os.toString().isBlank()) b.append("O:").append(os).append(',');
		b.append("J:").append(js).append(',');
		for (String k : new String[] {"C0", "C1", "BB", "BR"}) {
			if (!layers.containsKey(k)) continue;
			StringBuilder s = new StringBuilder();
			for (int c = 0; c < 7; c++)
				for (int r = 0; r < 9; r++) s.append(layers.get(k)[c][r].equals("..") ? "  " : layers.get(k)[c][r]);
			b.append(k).append(':').append(s).append(',');
		}
		return b.append("KC:").append(kt[0]).append(",KR:").append(kt[1]).append(",TC:").append(kt[2]).append(",TR:").append(kt[3]).append(',').toString();
	}
}
