package com.dravetia.game.underlay;

import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

/**
 * A rail piece ("Ra".."Rl") that trains run on. The letter picks the piece as the editor's palette
 * shows it: a..d straight (rail1), e..l curved (rail2), its rotation, and the side a train leaves
 * it by (0 right, 1 up, 2 left, 3 down).
 */
public class Blocker extends Block {

    static final String[] SPRITES = { "rail1", "rail1", "rail1", "rail1", "rail2", "rail2", "rail2", "rail2", "rail2", "rail2", "rail2", "rail2" };
    static final int[] ROTATIONS = { 0, 0, 90, 90, 180, 90, 270, 0, 180, 270, 90, 0 };
    static final int[] EXITS = { 0, 2, 1, 3, 3, 1, 3, 1, 2, 0, 2, 0 };
    /**
     * Degrees a train turns while it crosses the piece: 0 on a straight rail, 90 for a left
     * (counter-clockwise) and -90 for a right curve.
     */
    static final float[] TURNS = { 0, 0, 0, 0, -90, 90, 90, -90, 90, -90, -90, 90 };

    int piece;
    TextureActor image;

    public Blocker(String code) {
        this.code = code;
        piece = code.charAt(1) - 'a';
        image = new TextureActor(SPRITES[piece]);
        image.setRotation(ROTATIONS[piece]);
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    /**
     * Column step to the next rail.
     */
    public int getDirX() {
        return EXITS[piece] == 0 ? 1 : EXITS[piece] == 2 ? -1 : 0;
    }

    /**
     * Row step to the next rail; rows count upwards.
     */
    public int getDirY() {
        return EXITS[piece] == 1 ? 1 : EXITS[piece] == 3 ? -1 : 0;
    }

    /**
     * The turn of the piece in degrees (see TURNS): a wagon crossing it turns by this much, half
     * of it before the middle of the cell and half after.
     */
    public float getTurn() {
        return TURNS[piece];
    }

    /**
     * The number of steps a train starting on this rail runs before it is done. A rail code
     * carries no such count, so this is 0: the train runs without end.
     */
    public int getLength() {
        return 0;
    }

    /**
     * Ticks the side the train leaves by with a small marker, as the editor's palette does.
     */
    public void tick() {
        TextureActor marker = new TextureActor("jewel_orange");
        marker.setScale(0.3f);
        float unit = image.getWidth() * 0.4f;
        marker.setPosition(getDirX() * unit, getDirY() * unit, Align.center);
        addActor(marker);
    }

}
