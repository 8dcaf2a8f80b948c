/*
 * Base board cell, built as a scene2d group. It keeps the level code, lock, hit, removed and solid
 * flags and a zoom scale, and answers movement and blocking queries with defaults that subclasses
 * override. fromCode turns a code string into the matching subclass. animateScale plays an entry
 * effect that grows from a shrunken size back to the zoom scale and then follows a curve.
 */
package com.dravetia.cell;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.PathActions;

public class Cell extends OrderedGroup {


    /**
     * Set by each subclass constructor to the string given to fromCode. getKey returns it unless
     * overridden, as Cage does.
     */
    protected String code;
    boolean locked = false;
    boolean hitFlag = false;
    boolean removed = false;

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    /**
     * Starts true. In these files only Cage clears it, when it breaks.
     */
    private boolean solid = true;

    /**
     * Remembered by setZoom so that animateScale and PaintShop.bounce can return to it. It is 0
     * until setZoom is called.
     */
    float scale;

    public String getCode() {
        return code;
    }

    public String getKey() {
        return code;
    }

    public void setZoom(float scale) {
        this.scale = scale;
        setScale(scale);

    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isHitFlag() {
        return hitFlag;
    }

    public boolean isRemoved() {
        return removed;
    }

    // The first character selects the cell type, the following ones carry its parameters.
    public static Cell fromCode(String code) {
        char letter = code.charAt(0);
        if (letter == 'T' || letter == 't') {
            // Digits are read by subtracting '0', so "T3" gives index 3. A non-digit gives some
            // other value, e.g. 'A' gives 17.
            int index = code.charAt(1) - '0';
            // Upper case selects TOP, lower case BOTTOM. 'Q' and 'q' do the same for LEFT and
            // RIGHT.
            Teleport.Side side = letter == 'T' ? Teleport.Side.TOP : Teleport.Side.BOTTOM;
            return new Teleport(side, index, code);
        }

        if (letter == 'Q' || letter == 'q') {
            int index = code.charAt(1) - '0';
            Teleport.Side side = letter == 'Q' ? Teleport.Side.LEFT : Teleport.Side.RIGHT;
            return new Teleport(side, index, code);
        }

        // Three-character form: "P25" gives a PIPE shop with item character '2' and level 5.
        if (letter == 'P' || letter == 'G') {
            char item = code.charAt(1);
            int level = code.charAt(2) - '0';
            PaintShop.ShopKind kind = letter == 'P' ? PaintShop.ShopKind.PIPE : PaintShop.ShopKind.GENERATOR;
            return new PaintShop(kind, item, level, code);
        }

        if (letter == 'W') {
            int level = code.charAt(1) - '0';
            return new Wall(level, code);
        }

        if (letter == 'w') {
            int level = code.charAt(1) - '0';
            return new SmallWall(level, code);
        }

        if (letter == 'C') {
            int count = code.charAt(1) - '0';
            return new Cage(count, code);
        }


        if (letter == 'R') {
            int type = code.charAt(1) - '0';
            // Only digit 1 selects VAGON. Every other digit selects ENGINE.
            Train.WagonType wagonType = (type == 1) ? Train.WagonType.VAGON : Train.WagonType.ENGINE;
            return new Train(wagonType, code);
        }

        if (letter == 'E') {
            return new Chest(code);
        }

        // Any other first letter yields null, so callers must handle a null cell.
        return null;
    }

    public void animateScale(float x, float y) {
        // Starts at 30% of the zoom scale. With scale 2 it begins at 0.6 and grows back to 2 over
        // 0.2s, then follows the curve from the position held at call time to (x, y).
        float scaleMin = scale * 0.3f;
        setScale(scaleMin);
        addAction(Actions.sequence(
                Actions.scaleTo(scale, scale, 0.2f),
                PathActions.buildCurve(getX(), getY(), x, y, 3, 0.5f)));
    }


    /**
     * Base defaults: impassable, movable, not fixed, not blocking, not teleportable, not hidden,
     * not a wall. Subclasses override these.
     */
    public boolean isPassable() {
        return false;
    }

    public boolean isFixed() {
        return false;
    }

    public boolean canMove() {
        return true;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isTeleportable() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public void onTouch() {

    }

    public boolean isWall() {
        return false;
    }

}
