/*
 * A cell that converts tiles into one configured item, either as a PIPE or as a GENERATOR. The
 * constructor decodes the item character and level, then builds the shop sprite, a clock (with a
 * hand group only when the level has a recharge), a half-size item preview and, on editor screens,
 * a level/time counter. paint is the main entry: it recolours a jewel, replaces the tile, or adds
 * an indicator coating. Each success calls startClock, which blocks painting until the hand's
 * timed action completes. canAccept and canPlace filter tiles for pipes only, and bounce is an
 * independent squash animation that asks the grid to update when it ends.
 */
package com.dravetia.cell;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.actions.ActionFactory;
import com.dravetia.board.OrderedGroup;
import com.dravetia.game.indicator.ArrowTile;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.game.indicator.MultiplierIndicator;
import com.dravetia.game.indicator.SpringIndicator;
import com.dravetia.game.indicator.TagIndicator;
import com.dravetia.game.indicator.TimeBonusIndicator;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Key;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.EditorScreen;
import com.badlogic.gdx.utils.Align;

/**
 * Paints items onto tiles. After a successful paint, a shop with a non-zero recharge time waits for its
 * clock before painting again.
 */
public class PaintShop extends Cell {

    /**
     * PIPE shows "paintshop1" and is filtered by canAccept and canPlace. GENERATOR shows
     * "paintshop2" and passes both checks.
     */
    public enum ShopKind {
        PIPE,
        GENERATOR
    }
    /**
     * Each value comes from one code character in itemFromCode. paint maps it either to a tile
     * code (colours, stones, joker) or to an indicator code (all the rest).
     */
    public enum PaintItem {
        COLOR_RANDOM,
        COLOR_1,
        COLOR_2,
        COLOR_3,
        COLOR_4,
        COLOR_5,
        COLOR_6,
        STONE_1,
        STONE_CLONEABLE,
        STONE_2,
        STONE_3,
        JOKER,
        ARROWS,
        CHAIN,
        FIRE_CIRCLE,
        FLASH_VERTICAL,
        FLASH_HORIZONTAL,
        ICE,
        MULTIPLIER_X2,
        MULTIPLIER_X3,
        SPRING,
        TAG,
        TAG_JUMPABLE,
        TIME_BONUS
    }

    // Clock duration for each shop level
    static final int rechargeTimes[] = {
            0, 1, 2, 3, 5, 8, 12, 17, 25, 35
    };

    /**
     * Cleared by startClock and set again only by the runnable queued there. paint consults it
     * only when rechargeTime is non-zero.
     */
    boolean ready = true;
    /**
     * True from the start of bounce until its final runnable runs. Read through isBouncing.
     */
    boolean animating = false;

    ShopKind kind;
    PaintItem item;

    /**
     * A single digit from the code. It indexes rechargeTimes and appears in the editor counter.
     */
    int  level;

    int rechargeTime;


    /**
     * Set only on editor screens, together with counterFont. draw relies on that pairing.
     */
    boolean showCounter = false;

    TextureActor shopImage;
    TextureActor clockImage;
    TextureActor clockHand;
    OrderedGroup clockHandGroup;

    BitmapFont counterFont;

    TextureActor itemImage;

    /**
     * Case matters here: 'S' is STONE_1 but 's' is STONE_CLONEABLE, and 'T' is STONE_3 but 't' is
     * STONE_2. Any character not listed falls back to COLOR_1 instead of failing.
     */
    private PaintItem itemFromCode(char code) {
        switch (code) {
            case '0': return PaintItem.COLOR_RANDOM;
            case '1': return PaintItem.COLOR_1;
            case '2': return PaintItem.COLOR_2;
            case '3': return PaintItem.COLOR_3;
            case '4': return PaintItem.COLOR_4;
            case '5': return PaintItem.COLOR_5;
            case '6': return PaintItem.COLOR_6;
            case 'I': return PaintItem.ICE;
            case 'S': return PaintItem.STONE_1;
            case 'T': return PaintItem.STONE_3;
            case 'K': return PaintItem.JOKER;
            case 't': return PaintItem.STONE_2;
            case 's': return PaintItem.STONE_CLONEABLE;
            case 'A': return PaintItem.ARROWS;
            case 'L': return PaintItem.FLASH_VERTICAL;
            case 'l': return PaintItem.FLASH_HORIZONTAL;
            case 'F': return PaintItem.FIRE_CIRCLE;
            case 'G': return PaintItem.TAG_JUMPABLE;
            case 'g': return PaintItem.TAG;
            case 'C': return PaintItem.CHAIN;
            case 'M': return PaintItem.MULTIPLIER_X3;
            case 'm': return PaintItem.MULTIPLIER_X2;
            case 'P': return PaintItem.SPRING;
            case 'Z': return PaintItem.TIME_BONUS;
        }

        return PaintItem.COLOR_1;
    }

    /**
     * Returns an atlas region name. Both flash items share "flash_icon"; the constructor rotates
     * the horizontal one by 90 degrees to tell them apart.
     */
    String itemImageName(PaintItem item) {
        switch(item) {
            case SPRING: return "spring";
            case TIME_BONUS: return "time_bonus";
            case FLASH_VERTICAL: return "flash_icon";
            case FLASH_HORIZONTAL: return "flash_icon";
            case ARROWS: return  "arrows";
            case COLOR_RANDOM: return "teleport1";
            case COLOR_1: return ColorJewel.getSpriteName(1);
            case COLOR_2: return ColorJewel.getSpriteName(2);
            case COLOR_3: return ColorJewel.getSpriteName(3);
            case COLOR_4: return ColorJewel.getSpriteName(4);
            case COLOR_5: return ColorJewel.getSpriteName(5);
            case COLOR_6: return ColorJewel.getSpriteName(6);
            case STONE_1: return "stone1";
            case STONE_2: return "stone2";
            case STONE_3: return "stone3";
            case STONE_CLONEABLE: return "stone_cloneable1";
            case JOKER: return "joker1";
            case CHAIN: return "chain1";
            case ICE: return "ice1";
            case MULTIPLIER_X2: return "multiplier3";
            case MULTIPLIER_X3: return "multiplier4";
            case FIRE_CIRCLE: return "fire_circle";
            case TAG_JUMPABLE: return "tag1";
            case TAG: return "tag2";


            default: return "wall1";
        }

    }
    /**
     * itemCode is the item character. code becomes the cell's code.
     */
    public PaintShop(ShopKind kind, char itemCode, int level, String code) {
        this.code = code;
        this.kind = kind;
        this.item = itemFromCode(itemCode);
        this.level = level;
        // level indexes rechargeTimes directly. Values outside 0..9 throw here. Level 0 gives rechargeTime 0,
        // and such a shop never waits.
        this.rechargeTime = rechargeTimes[level];

        if (kind == ShopKind.PIPE) {
            shopImage = new TextureActor("paintshop1");
        } else {
            shopImage = new TextureActor("paintshop2");
        }
        shopImage.setPosition(0, 0, Align.center);
        addActor(shopImage);

        // The clock, the hand group and the item preview all sit at this point, 10% of the shop
        // height below centre. A height of 60 gives -6.
        float clockRelativeY = (- shopImage.getHeight() * 0.1f);

        // With rechargeTime 0, clockHand and clockHandGroup stay null. startClock only touches them when
        // rechargeTime > 0.
        if (rechargeTime == 0) {
            clockImage = new TextureActor("paintshop_clock3");
            clockImage.setPosition(0, clockRelativeY, Align.center);
            addActor(clockImage);
        } else {
            clockImage = new TextureActor("paintshop_clock1");
            clockImage.setPosition(0, clockRelativeY, Align.center);
            addActor(clockImage);

            clockHand = new TextureActor("paintshop_clock2");
            clockHand.setPosition(0, 0, Align.center);
            clockHand.setFillAngle(0);
            clockHandGroup = new OrderedGroup();
            clockHandGroup.addActor(clockHand);
            clockHandGroup.setRotation(180);
            clockHandGroup.setPosition(0, clockRelativeY, Align.center);
            addActor(clockHandGroup);
        }

        // Only editor screens draw the counter. The font is fetched once here and reused on every
        // draw.
        if (PixelGame.getInstance().getCurrentScreen() != null && PixelGame.getInstance().getCurrentScreen() instanceof EditorScreen) {
            showCounter = true;
            counterFont = PixelGame.getInstance().getFonts().buttonFont.getFont();
        }

        itemImage = new TextureActor(itemImageName(item));
        itemImage.setPosition(0, clockRelativeY, Align.center);
        // The preview is drawn at half size over the clock. Only FLASH_HORIZONTAL is rotated.
        itemImage.setScale(0.5f);
        if (item == PaintItem.FLASH_HORIZONTAL)
            itemImage.setRotation(90);
        addActor(itemImage);

    }

    public ShopKind getKind() {
        return kind;
    }

    /**
     * ready is cleared even when rechargeTime is 0. paint ignores ready in that case. Otherwise ready
     * returns only through the runnable queued after ActionFactory.valueTo(0, rechargeTime).
     */
    public void startClock() {
        ready = false;

        if (rechargeTime > 0) {

            clockHand.setFillAngle(360);
            // rechargeTime goes to ActionFactory.valueTo (level 4 gives 5). After it, ready
            // returns and the charged sound plays, then the hand pops to 1.3x and swings back over
            // 0.2s.
            clockHand.addAction(Actions.sequence(
                    ActionFactory.valueTo(0, rechargeTime),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            PaintShop.this.ready = true;
                            PixelGame.getInstance().getSounds().paintshopChargedSound.play();
                        }
                    }),
                    Actions.scaleTo(1.3f, 1.3f, 0.1f),
                    Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.swingOut)
            ));


        }

    }


    public void bounce() {
        // Runs in 0.25s in all. It settles at scale, stretches to 1.2x width and 1.1x height,
        // returns, then clears animating and asks the grid to update. It uses the scale stored by
        // setZoom.
        animating = true;
        addAction(Actions.sequence(
                Actions.scaleTo(scale, scale, 0.05f),
                Actions.scaleTo(scale * 1.2f, scale * 1.1f, 0.1f),
                Actions.scaleTo(scale, scale, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
                    }
                })
        ));
    }

    public boolean isBouncing() {
        return animating;
    }

    /**
     * Keys come back untouched. While a shop with rechargeTime > 0 is waiting, null becomes a fresh "J0"
     * and any other tile is returned unchanged. After that, the random-colour, stone and indicator
     * paths are tried in order. If none applies, the input is returned.
     */
    public Tile paint(Tile tile) {

        // Keys pass through every shop unchanged and never start the clock, even when the shop is
        // ready.
        if (tile instanceof Key)
            return tile;

        // While recharging, nothing is painted. A null input still comes back as a new "J0" tile.
        if (!ready && rechargeTime != 0) {
            if (tile == null)
                return Tile.createTile("J0");
            return tile;
        }

        // getClass() == ColorJewel.class matches only exact ColorJewel instances, not subclasses,
        // which fall through to the code paths below. The loop redraws until the colour differs:
        // if the jewel has colour 3, a draw of 3 is rejected and drawn again.
        if (item == PaintItem.COLOR_RANDOM && tile != null && tile.getClass() == ColorJewel.class) {

            int colorId;

            ColorJewel colorJewel = (ColorJewel) tile;

            do {
                colorId = ColorJewel.randomColor();
            } while (colorId == colorJewel.getColorId());
            colorJewel.setColorId(colorId);

            // The jewel is changed in place and the same object is returned.
            startClock();

            PixelGame.getInstance().getSounds().paintshopSound.play();

            return tile;

        }

        // COLOR_RANDOM reaches this switch only for a null tile or a non-exact jewel, and gets
        // "J0". Items not listed leave tileCode null and go on to the indicator step.
        String tileCode = null;

        switch (item) {
            case COLOR_1: tileCode = "J1"; break;
            case COLOR_2: tileCode = "J2"; break;
            case COLOR_3: tileCode = "J3"; break;
            case COLOR_4: tileCode = "J4"; break;
            case COLOR_5: tileCode = "J5"; break;
            case COLOR_6: tileCode = "J6"; break;
            case COLOR_RANDOM: tileCode = "J0"; break;
            case STONE_1: tileCode = "S1"; break;
            case STONE_2: tileCode = "S2"; break;
            case STONE_3: tileCode = "S3"; break;
            case STONE_CLONEABLE: tileCode = "s1"; break;
            case JOKER: tileCode = "K"; break;
        }

        // canAccept receives the tile even when it is null. For a GENERATOR it returns true before
        // touching the tile, so a null input yields a brand new tile.
        if (tileCode != null && canAccept(tile, tileCode)) {

            Tile newTile = Tile.createTile(tileCode);
            // transferTo is called only when an old tile exists. A generator fed null returns the
            // fresh tile with nothing transferred.
            if (tile != null)
                tile.transferTo(newTile);
            startClock();
            PixelGame.getInstance().getSounds().paintshopSound.play();
            return newTile;
        }


        // Several codes share a first character that canPlace checks against existing coatings:
        // "Lh" and "Lv" both use 'L', while "G5" and "g5" differ by case.
        String indicatorCode = null;

        switch (item) {
            case ARROWS: indicatorCode = "A"; break;
            case ICE: indicatorCode = "I1"; break;
            case TAG_JUMPABLE: indicatorCode = "G5"; break;
            case TAG: indicatorCode = "g5"; break;
            case MULTIPLIER_X2: indicatorCode = "M2"; break;
            case MULTIPLIER_X3: indicatorCode = "M3"; break;
            case FIRE_CIRCLE: indicatorCode = "F"; break;
            case FLASH_HORIZONTAL: indicatorCode = "Lh"; break;
            case FLASH_VERTICAL: indicatorCode = "Lv"; break;
            case CHAIN: indicatorCode = "C1"; break;
            case SPRING: indicatorCode = "S1"; break;
            case TIME_BONUS: indicatorCode = "Z1"; break;
        }

        if (indicatorCode != null && canPlace(tile, indicatorCode)) {

            // Only a generator gets here with null, because canPlace returns true for it before
            // reading the tile. The empty slot becomes a "J0" tile that then takes the coating.
            if (tile == null) {
                tile = Tile.createTile("J0");
            }

            com.dravetia.game.indicator.Tile coating = com.dravetia.game.indicator.Tile.create(indicatorCode, tile);

            // When the tile already has a coating of the same class, nothing changes: no clock, no
            // sound, and the tile is returned as is.
            if (tile.getCoatingOfClass(coating.getClass()) == null) {
                tile.addCoating(coating);
                startClock();
                PixelGame.getInstance().getSounds().paintshopSound.play();
            }

        }

        // Either the input tile or the "J0" tile created for the coating.
        return tile;
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        super.draw(spriteBatch, parentAlpha);

        if (showCounter) {

            counterFont.setColor(1, 1, 1, 1);
            counterFont.getData().setScale(0.5f);

            // Text such as "4:5S" for level 4. It is drawn 10% of the shop width left of and 30%
            // of the width above this cell's position. Colour and scale are set on each draw
            // because the font object comes from the shared font set.
            counterFont.draw(spriteBatch, level + ":" +  rechargeTime + "S", getX() - shopImage.getWidth() * 0.1f, getY() + shopImage.getWidth() * 0.3f, 0, 1, false);
        }
    }

    public PaintItem getItem() {
        return item;
    }

    /**
     * Generators accept everything. Pipes refuse tiles carrying any of seven indicator coatings.
     * They then refuse an 'S' code on a label starting with 'S', and any other code on a label
     * starting with 'K': "S2" onto "S1" is refused, "J3" onto "J1" is allowed, and the lower-case
     * "s1" follows the second rule.
     */
    public boolean canAccept(Tile tile, String code) {

        if (kind == ShopKind.GENERATOR) {
            return true;
        }

        if (tile.getCoatingOfClass(ArrowTile.class) != null)
            return false;


        if (tile.getCoatingOfClass(FireTile.class) != null)
            return false;

        if (tile.getCoatingOfClass(FlashTile.class) != null)
            return false;



        if (tile.getCoatingOfClass(MultiplierIndicator.class) != null)
            return false;

        if (tile.getCoatingOfClass(SpringIndicator.class) != null)
            return false;

        if (tile.getCoatingOfClass(TagIndicator.class) != null)
            return false;

        if (tile.getCoatingOfClass(TimeBonusIndicator.class) != null)
            return false;

        String label = tile.getLabel();

        if (code.charAt(0) == 'S')
            return label.charAt(0) != 'S';
        else
            return label.charAt(0) != 'K';
    }

    /**
     * Pipes need a ColorJewel, subclasses included since this uses instanceof, with no coating
     * matching the code's first character. A vertical flash therefore also blocks a horizontal
     * one.
     */
    public boolean canPlace(Tile tile, String code) {

        if (kind == ShopKind.GENERATOR) {
            return true;
        }

        if (tile.getCoatingByChar(code.charAt(0)) != null)
            return false;

        if (!(tile instanceof ColorJewel))
            return false;

        return true;
    }


    /**
     * A shop is neither movable, fixed nor passable, but it blocks, unlike the Cell defaults.
     */
    @Override
    public boolean canMove() {
        return false;
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public boolean isPassable() {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
