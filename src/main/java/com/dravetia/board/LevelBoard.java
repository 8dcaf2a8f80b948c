/*
 * Supplies the level editor's palette of placeable items and the actions around it. The
 * constructor fills `items` with MenuButtons, a digit counter, a pipe/generator toggle and three
 * action icons, and registers itself as the static instance. `layoutItems` then scales and places
 * every item in this group, so `areaHeight` must be set first. `select` records the chosen
 * button's kind and code template, and `getResolvedCode` fills in the counter digit. The toggle
 * calls `applyMode` through the static instance, which rewrites paint-shop codes and re-selects so
 * the stored template follows the rewrite.
 */
package com.dravetia.board;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.dravetia.app.PixelGame;
import com.dravetia.cell.PaintShop.ShopKind;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.EditorScreen;
import com.dravetia.screen.LevelScreen;

import java.util.ArrayList;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;

/**
 * Palette of editor items. List order is layout order, and the selected button's kind and
 * code become kind and codeTemplate.
 */
public class LevelBoard extends BoardBase {
	
	/**
	 * Holds the most recently constructed board and stays null until a constructor runs;
	 * `PipeToggle` reaches `applyMode` through this field rather than its enclosing instance.
	 */
	static LevelBoard instance;

	public static LevelBoard getInstance() {
		return instance;
	}
	
	/**
	 * Mixes MenuButtons with plain OrderedGroups (the counter holder, toggle and action icons),
	 * which is why `applyMode` checks each entry with instanceof before reading codes.
	 */
	ArrayList<OrderedGroup> items = new ArrayList(); 

	/**
	 * Used both to work out `rows` in `layoutItems` and as the divisor for each line's vertical
	 * position.
	 */
	int columns = 7;
	/**
	 * Supplies the digit that replaces '?' in paint-shop codes; it starts at 3 and cycles through
	 * 0 to 9 on clicks.
	 */
	private DigitCounter counter;
	
	/**
	 * Null until the first `select`; it keeps the enlarged button so the next selection can shrink
	 * it back to `zoom`.
	 */
	OrderedGroup selected;
	String kind;
	String codeTemplate;

	public String getKind() {
		return kind;
	}
	/**
	 * Returns null before any selection; otherwise it rewrites each '?' with the counter digit.
	 * For example, "P4?" with digit 3 gives "P43", and codes without '?' come back unchanged,
	 * including the literal string "null".
	 */
	public String getResolvedCode() {
		if (codeTemplate==null)
			return null;
		// '?' in the code template stands for the counter digit
		return codeTemplate.replace('?', (char) ('0'+counter.getDigit()));
	}
	/**
	 * Saves the current board's level before switching to a LevelScreen. The cast assumes the
	 * current screen holds a BoardLevel; any other board throws ClassCastException.
	 */
	void playLevel() {
		((BoardLevel)PixelGame.getInstance().getCurrentScreen().getGrid()).saveLevel();
		// The save runs first, so the new LevelScreen is built only after the board's level has
		// been written.
		EditorScreen.getInstance().transitionTo(new LevelScreen(false));
	}
	/**
	 * Any OK press clears the level, whatever text was typed, because `input` ignores its
	 * argument.
	 */
	void confirmClearLevel() {
		// The one-argument callback clears the current level in the level loader and reopens a fresh editor.
		// The no-argument one only logs, leaving the level untouched.
		Input.TextInputListener listener = new Input.TextInputListener() {
			@Override
			public void input(String text) {
				PixelGame.getInstance().getLevelLoader().clearLevel();
				EditorScreen.getInstance().transitionTo(new EditorScreen());
			}
			
			@Override
			public void canceled() {
				System.out.println("Aborted");
			}
		};
		// Builds a title such as "Clear level 5?" from the loader's current level number.
		String title = "Clear level " + PixelGame.getInstance().getLevelLoader().getLevelNumber() + "?";
		String message = "(Press OK to clear level)";
		Gdx.input.getTextInput(listener, title, message, "");
	}

	/**
	 * The instance is stored before any item is built, so later clicks on the toggle find this
	 * board; each `MenuButton.create` call passes the image, then the kind third and the code
	 * fourth, and these become the values `select` copies.
	 */
	public LevelBoard() {
		instance = this;
		
		// These first seven entries repeat the group kinds with the string "null" as code and a
		// lower alpha of 0.6.
		items.add(MenuButton.create("barrier", null, "BB", "null", 0.6f, 0, 0, -1).setOffset(.75f, 3));
		items.add(MenuButton.create("barrier", null, "BR", "null", 0.6f, 90, 0, -1).setOffset(.75f, 3));
		items.add(MenuButton.create("chain1", null, "C", "null", 0.6f, 0, 0, -1));
		items.add(MenuButton.create("jewel_red", null, "J", "null", 0.6f, 0, 0, -1));
		items.add(MenuButton.create("teleport1", null, "O", "null", 0.6f, 0, 0, -1));
		items.add(MenuButton.create("cell1", null, "U", "null", 0.6f, 0, 0, -1));
		items.add(MenuButton.create("cell_bg_a", null, "CELL", "null", 0.6f, 0, 0, -1));

		// Full-alpha entries start here; within each kind the code tells items apart, so the same
		// code (e.g. "C1" under "C" and "O") can appear under different kinds.
		items.add(MenuButton.create("barrier", null, "BB", "B1", 1, 0, 0, -1).setOffset(.75f, 3));
		items.add(MenuButton.create("barrier", "barrier", "BB", "B2", 1, 0, 30, -1).setOffset(.75f, 3));
		items.add(MenuButton.create("barrier", null, "BR", "R1", 1, 90, 0, -1).setOffset(.75f, 3));
		items.add(MenuButton.create("barrier", "barrier", "BR", "R2", 1, 90, 60, -1).setOffset(.75f, 3));
		items.add(MenuButton.create("chain1", null, "C", "C1", 1, 0, 0, -1));
		items.add(MenuButton.create("chain2", null, "C", "C2", 1, 0, 0, -1));
		items.add(MenuButton.create("ice1", null, "C", "I1", 1, 0, 0, -1));
		items.add(MenuButton.create("ice2", null, "C", "I2", 1, 0, 0, -1));
		items.add(MenuButton.create("fire_circle", null, "C", "F0", 1, 0, 0, -1));
		items.add(MenuButton.create("flash_icon", null, "C", "Lh", 1, 90, 0, -1));
		items.add(MenuButton.create("flash_icon", null, "C", "Lv", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "stone1", "C", "TS", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "stone2", "C", "Ts", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "joker1", "C", "TK", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "wall1", "C", "TW", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "wall2", "C", "Tw", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "ice1", "C", "TI", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "ice2", "C", "Ti", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "fire_circle", "C", "TF", 1, 0, 0, -1));
		items.add(MenuButton.create("thermometer1", "flash_icon", "C", "TL", 1, 0, 0, -1));
		items.add(MenuButton.create("spring", null, "C", "S1", 1, 0, 0, -1).setOffset(2,2));
		items.add(MenuButton.create("arrows", null, "C", "A1", 1, 0, 0, -1));
		items.add(MenuButton.create("multiplier1", "multiplier3", "C", "M2", 1, 0, 0, -1));
		items.add(MenuButton.create("multiplier1", "multiplier4", "C", "M3", 1, 0, 0, -1));
		items.add(MenuButton.create("time_bonus", null, "C", "Z1", 1, 0, 0, -1));
		items.add(MenuButton.create("tag2", null, "C", "g5", 1, 0, 0, -1));
		items.add(MenuButton.create("tag1", null, "C", "G5", 1, 0, 0, -1));
		
		items.add(MenuButton.create("stone1", null, "J", "S1", 1, 0, 0, -1));
		items.add(MenuButton.create("stone2", null, "J", "S2", 1, 0, 0, -1));
		items.add(MenuButton.create("stone3", null, "J", "S3", 1, 0, 0, -1));
		items.add(MenuButton.create("stone_cloneable1", null, "J", "s1", 1, 0, 0, -1));
		items.add(MenuButton.create("jewel_red", null, "J", "J0", 1, 180, 0, -1));
		items.add(MenuButton.create("jewel_red", null, "J", "J1", 1, 0, 0, -1));
		items.add(MenuButton.create("jewel_green", null, "J", "J2", 1, 0, 0, -1));
		items.add(MenuButton.create("jewel_blue", null, "J", "J3", 1, 0, 0, -1));
		items.add(MenuButton.create("jewel_yellow", null, "J", "J4", 1, 0, 0, -1));
		items.add(MenuButton.create("jewel_orange", null, "J", "J5", 1, 0, 0, -1));
		items.add(MenuButton.create("jewel_pink", null, "J", "J6", 1, 0, 0, -1));
		items.add(MenuButton.create("joker1", null, "J", "K0", 1, 0, 0, -1));
		
		items.add(MenuButton.create("teleport1", null, "O", "T1", 1, 0, 0, -1));
		items.add(MenuButton.create("teleport1", null, "O", "t1", 1, 180, 0, -1));
		items.add(MenuButton.create("teleport2", null, "O", "T2", 1, 0, 0, -1));
		items.add(MenuButton.create("teleport2", null, "O", "t2", 1, 180, 0, -1));
		items.add(MenuButton.create("teleport3", null, "O", "T3", 1, 0, 0, -1));
		items.add(MenuButton.create("teleport3", null, "O", "t3", 1, 180, 0, -1));
		items.add(MenuButton.create("teleport1", null, "O", "Q1", 1, 270, 0, -1));
		items.add(MenuButton.create("teleport1", null, "O", "q1", 1, 90, 0, -1));
		items.add(MenuButton.create("teleport2", null, "O", "Q2", 1, 270, 0, -1));
		items.add(MenuButton.create("teleport2", null, "O", "q2", 1, 90, 0, -1));
		// Paint-shop codes start with "P" and end with '?', so they get both the mode prefix swap
		// in `applyMode` and the digit substitution in `getResolvedCode`.
		items.add(MenuButton.create("paintshop1", "teleport1", "O", "P0?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "jewel_red", "O", "P1?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "jewel_green", "O", "P2?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "jewel_blue", "O", "P3?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "jewel_yellow", "O", "P4?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "jewel_orange", "O", "P5?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "jewel_pink", "O", "P6?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "stone1", "O", "PS?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "stone2", "O", "Pt?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "stone3", "O", "PT?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "stone_cloneable1", "O", "Ps?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "joker1", "O", "PK?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "arrows", "O", "PA?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "chain1", "O", "PC?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "fire_circle", "O", "PF?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "flash_icon", "O", "PL?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "flash_icon", "O", "Pl?", 1, 0, 90, -1));
		items.add(MenuButton.create("paintshop1", "ice1", "O", "PI?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "multiplier3", "O", "Pm?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "multiplier4", "O", "PM?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "spring", "O", "PP?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "tag2", "O", "Pg?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "tag1", "O", "PG?", 1, 0, 0, -1));
		items.add(MenuButton.create("paintshop1", "time_bonus", "O", "PZ?", 1, 0, 0, -1));
		items.add(MenuButton.create("wall1", null, "O", "W1", 1, 0, 0, -1));
		items.add(MenuButton.create("wall2", null, "O", "W2", 1, 0, 0, -1));
		items.add(MenuButton.create("wall3", null, "O", "W3", 1, 0, 0, -1));
		items.add(MenuButton.create("wall_cloneable1", null, "O", "w1", 1, 0, 0, -1));
		items.add(MenuButton.create("cage1", null, "O", "C1", 1, 0, 0, -1));
		items.add(MenuButton.create("cage2", null, "O", "C2", 1, 0, 0, -1));
		items.add(MenuButton.create("train1", null, "O", "R1", 1, 0, 0, -1));
		items.add(MenuButton.create("train_engine", null, "O", "R2", 1, 0, 0, -1));

		items.add(MenuButton.create("cell_bg_a", null, "CELL", "add", 0.6f, 0, 0, -1));
		
		items.add(MenuButton.create("cell1", null, "U", "P1", 1, 0, 0, -1));
		items.add(MenuButton.create("cell2", null, "U", "P2", 1, 0, 0, -1));
		items.add(MenuButton.create("cell3", null, "U", "P3", 1, 0, 0, -1));
		items.add(MenuButton.create("rail1", null, "U", "Ra", 1, 0, 0, 0));
		items.add(MenuButton.create("rail1", null, "U", "Rb", 1, 0, 0, 2));
		items.add(MenuButton.create("rail1", null, "U", "Rc", 1, 90, 0, 1));
		items.add(MenuButton.create("rail1", null, "U", "Rd", 1, 90, 0, 3));
		items.add(MenuButton.create("rail2", null, "U", "Re", 1, 180, 0, 3));
		items.add(MenuButton.create("rail2", null, "U", "Rf", 1, 90, 0, 1));
		items.add(MenuButton.create("rail2", null, "U", "Rg", 1, 270, 0, 3));
		items.add(MenuButton.create("rail2", null, "U", "Rh", 1, 0, 0, 1));
		items.add(MenuButton.create("rail2", null, "U", "Ri", 1, 180, 0, 2));
		items.add(MenuButton.create("rail2", null, "U", "Rj", 1, 270, 0, 0));
		items.add(MenuButton.create("rail2", null, "U", "Rk", 1, 90, 0, 2));
		items.add(MenuButton.create("rail2", null, "U", "Rl", 1, 0, 0, 0));
		items.add(MenuButton.create("slingshot", null, "U", "S ", 1, 0, 0, -1));

		items.add(MenuButton.create("key", null, "E", "K", 1, 0, 0, -1));
		items.add(MenuButton.create("chest1", null, "E", "C", 1, 0, 0, -1));
		
		// The counter is wrapped in a plain group so layout scales the group, and the counter's
		// own 1.5 scale multiplies on top; with a zoom of 0.5 it is drawn at 0.75.
		counter = new DigitCounter("paintshop_clock2");
		counter.setScale(1.5f);
		OrderedGroup group = new OrderedGroup();
		group.addActor(counter);
		items.add(group);
		
		// Starts in PIPE mode, which matches the initial "P" codes and paintshop1 images of the
		// buttons above.
		PipeToggle pipeToggle = new PipeToggle();
		items.add(pipeToggle);
		
		// Bottom action icons: the stone saves the board's level, the arrows save and play it,
		// and the cloneable stone asks before clearing the level.
		group = new OrderedGroup();
		// Shares the BoardLevel cast with `playLevel`, so it only works while the current screen's
		// grid is a BoardLevel.
		group.addActor(new TextureActor(PixelGame.getInstance().getAtlas().findRegion("stone1")));
		group.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
          		((BoardLevel)PixelGame.getInstance().getCurrentScreen().getGrid()).saveLevel();
            	
            }
        });
		items.add(group);
		
		group = new OrderedGroup();
		group.addActor(new TextureActor(PixelGame.getInstance().getAtlas().findRegion("arrows")));
		group.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
            	playLevel();
            }
        });
		items.add(group);
		
		group = new OrderedGroup();
		group.addActor(new TextureActor(PixelGame.getInstance().getAtlas().findRegion("stone_cloneable1")));
		group.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
            	confirmClearLevel();
            }
        });
		items.add(group);
		
		
	}

	/**
	 * Uses the screen height read when the board was constructed, so a 1080-pixel screen gives a
	 * 324-pixel margin.
	 */
	public float getMarginHeight() {
		return screenHeight * .3f;
	}
	
	/**
	 * Places items in lines of rows + 1 entries, because r wraps only after it exceeds rows. With
	 * 112 items and 7 columns, rows is 16, so 17 items share a line at steps of screenWidth / 17
	 * and seven lines are used.
	 */
	public void layoutItems() {
		int rows = (int)Math.ceil((float)items.size() / columns);
		float stepX = screenWidth / (rows + 1);
		// Sizes items so that `rows` unit-sized buttons span the width, capped at 1 so they are
		// never enlarged; with width 480 and a unit size of 40, 480 / (16 × 40) gives a zoom of
		// 0.75.
		zoom = screenWidth / (rows * MenuButton.getUnitSize());
		if (zoom > 1)
			zoom = 1;
		int r = 0;
		int c = 0;
		for (OrderedGroup item : items) {
			// The stored `zoom` is the base scale `select` restores, so selecting before layout
			// scales against the field's initial value.
			item.setScale(zoom);
			addActor(item);
			// Align.center puts each item's centre on the point; line c sits at areaHeight × (c /
			// 7 + 0.05), so the first line is at 5% and the seventh near 91% of the height.
			item.setPosition(stepX * 0.5f + r * stepX, areaHeight * ((float)c / columns + 0.05f), Align.center);
			r++;
			if (r > rows) {
				c++;
				r = 0;
			}
		}		
	}

	/**
	 * Shrinks the previous selection back to `zoom` before enlarging the new one by 1.5, so at
	 * most one button stays enlarged; re-selecting the same button leaves it enlarged.
	 */
	public void select(MenuButton button) {
		if (selected != null)
			selected.setScale(zoom);
		button.setScale(zoom * 1.5f);
		selected = button;
		kind = button.getKind();
		codeTemplate = button.getCode();
	}

	/**
	 * Clicking flips between PIPE and GENERATOR, swaps the shown image to match, and pushes the
	 * new mode to the board.
	 */
	private class PipeToggle extends OrderedGroup {
		TextureActor pipeImage;
		ShopKind mode = ShopKind.PIPE;

		public PipeToggle() {
			refreshImage();
			addListener(new ClickListener() {
	            @Override
	            public void clicked (InputEvent event, float x, float y) {
	            	if (mode == ShopKind.PIPE)
	            		mode = ShopKind.GENERATOR;
	            	else
	            		mode = ShopKind.PIPE;
	            	// The old image is removed before `refreshImage` adds a new one, keeping a
	            	// single image in the group.
	            	PipeToggle.this.removeActor(pipeImage);
	            	PipeToggle.this.refreshImage();
	            	LevelBoard.getInstance().applyMode(mode);
	            }
	        });
			
		}
		/**
		 * Adds a fresh image without removing any existing one, so callers other than the
		 * constructor must remove `pipeImage` first.
		 */
		private void refreshImage() {
			if (mode == ShopKind.PIPE)
				pipeImage = new TextureActor("paintshop1");
			else
				pipeImage = new TextureActor("paintshop2");
			// Centres the image on the group's origin.
			pipeImage.setPosition(0, 0, Align.center);
			addActor(pipeImage);
		}

	}

	private class DigitCounter extends TextureActor{
	
		/**
		 * Clicks step through 3, 4, …, 9, 0, 1, 2, so the value always stays a single digit for
		 * `getResolvedCode`.
		 */
		int digit = 3;
		BitmapFont font = PixelGame.getInstance().getFonts().buttonFont.getFont();
	
		public DigitCounter(String image) {
			super(image);
			addListener(new ClickListener() {
	            @Override
	            public void clicked (InputEvent event, float x, float y) {
	            	digit++;
	            	if (digit > 9)
	            		digit = 0;
	            }
	        });
		}
		
		public int getDigit() {
			return digit;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			// Scale and colour are set on every draw, replacing whatever settings the font object
			// held before.
			font.getData().setScale(1);
			font.setColor(1, 1, 1, 1);
			// A target width of 0 with Align.center centres the digit horizontally on the given x.
			font.draw(batch, "" + digit, getWidth() * 0.5f, getHeight() * 0.5f, 0, Align.center, false);
		}
	}
	// switches the paintshop codes between the pipe (P) and generator (G) prefixes
	public void applyMode(ShopKind mode) {
		// In PIPE mode, codes starting with "G" turn back to "P" with the paintshop1 image;
		// GENERATOR does the reverse, so "P3?" becomes "G3?" with paintshop2.
		String matchPrefix = "G";
		String replacePrefix = "P";
		String image = "paintshop1";
		if (mode == ShopKind.GENERATOR) {
			matchPrefix = "P";
			replacePrefix = "G";
			image = "paintshop2";
		}
		
		for (OrderedGroup o : items) {
			if (o instanceof MenuButton) {
				MenuButton button = (MenuButton)o;
				String code = button.getCode();
				// The kind check stops "C" entries such as "G5" from being rewritten.
				// Codes must be non-empty, or substring throws.
				if (code.substring(0, 1).equals(matchPrefix)
						&& button.getKind().equals("O")) {
					button.setCode(replacePrefix + code.substring(1));
					button.setImage(image);
				}
			}
		}
		// Re-selecting refreshes `kind` and `codeTemplate` from the rewritten code, so a selected
		// "P1?" resolves as "G13" with digit 3 after switching to GENERATOR.
		if (selected instanceof MenuButton) {
			select((MenuButton)selected);
		}
	}


}
