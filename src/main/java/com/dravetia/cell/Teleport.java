/*
 * A teleport or tunnel endpoint on one of four sides. The index picks the sprite as "teleport" or
 * "tunnel" plus the index. The pair coordinates stay at -1 until other code sets them through the
 * setters. The sprite is rotated by side, and setTunnel rebuilds it whenever the mode changes.
 */
package com.dravetia.cell;

import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class Teleport extends Cell {

    public enum Side {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    int index;
    TextureActor image;
    Side side;

    /**
     * -1 means not paired yet.
     */
    int pairColumn = -1;
    int pairRow = -1;

    /**
     * Changed only through setTunnel, which also swaps the sprite.
     */
    boolean tunnel = false;

    public int getPairColumn() {
        return pairColumn;
    }

    public void setPairColumn(int pairColumn) {
        this.pairColumn = pairColumn;
    }

    public int getPairRow() {
        return pairRow;
    }

    public void setPairRow(int pairRow) {
        this.pairRow = pairRow;
    }

    public int getIndex() {
        return index;
    }

    public Side getSide() {
        return side;
    }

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
        // Only a BOTTOM endpoint that is not a tunnel blocks. TOP, LEFT and RIGHT never block, and
        // a BOTTOM tunnel does not.
        return side == Side.BOTTOM && !tunnel;
    }

    @Override
    public boolean isTeleportable() {
        return true;
    }

    public Teleport(Side side, int index, String code) {
        this.code = code;
        this.index = index;
        this.side = side;
        image = new TextureActor("teleport" + index);
        // TOP keeps rotation 0. BOTTOM turns 180 degrees, LEFT 270 and RIGHT 90.
        if (side == Side.BOTTOM)
            image.setRotation(180);
        if (side == Side.LEFT)
            image.setRotation(270);
        if (side == Side.RIGHT)
            image.setRotation(90);
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    public boolean isTunnel() {
        return tunnel;
    }

    /**
     * Even when the value is unchanged, the sprite is rebuilt.
     */
    public void setTunnel(boolean tunnel) {

        this.tunnel = tunnel;

        // The old sprite is removed first so only one image child remains. The rotation steps
        // below repeat the constructor's and must stay in step with it.
        removeActor(image);

        String imageName = tunnel ? "tunnel" : "teleport";

        image = new TextureActor(imageName + index);
        if (side == Side.BOTTOM)
            image.setRotation(180);
        if (side == Side.LEFT)
            image.setRotation(270);
        if (side == Side.RIGHT)
            image.setRotation(90);
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }
}
