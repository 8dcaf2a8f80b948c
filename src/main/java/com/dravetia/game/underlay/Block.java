package com.dravetia.game.underlay;

import com.dravetia.board.OrderedGroup;

/**
 * The underlay of a field, drawn under its jewel. Built from the two-character U code of a level:
 * "P1".."P3" pebble cells, "Ra".."Rl" rails, "S " a slingshot. Base defaults are: not passable,
 * not clear, not marked, alive, and a hit does nothing. Subclasses override only what differs.
 */
public abstract class Block extends OrderedGroup {

    protected String code;
    boolean marked = false;

    /**
     * Returns null for ".." (background only), two spaces (no cell) and any other code that names
     * no underlay.
     */
    public static Block fromCode(String code) {
        char letter = code.charAt(0);
        if (letter == 'P') {
            int tier = code.charAt(1) - '0';
            return new BlockerTile(tier, code);
        }

        if (letter == 'R') {
            return new Blocker(code);
        }

        if (letter == 'S') {
            return new SlingshotCoating(code);
        }

        return null;
    }

    /**
     * The code as it would be written into a level now.
     */
    public String getCode() {
        return code;
    }

    /**
     * Whether the field still takes part in play with this underlay under it.
     */
    public boolean isPassable() {
        return false;
    }

    /**
     * Whether a jewel standing on this underlay may be moved.
     */
    public boolean isClear() {
        return false;
    }

    /**
     * Marked when a cleared neighbour or a meteor reached the field while it held no jewel; the
     * board hits it on its next pass and clears the mark.
     */
    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void hit() {

    }

    /**
     * Once false, the board drops the underlay from its field.
     */
    public boolean isAlive() {
        return true;
    }

}
