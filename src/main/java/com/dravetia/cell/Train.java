package com.dravetia.cell;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

/**
 * A wagon ("R1", carries a jewel) or an engine ("R2", carries none) standing on a rail. The board
 * moves every train one rail step at a time, and a jewel in a wagon rides along.
 */
public class Train extends Cell {

    public enum WagonType {
        VAGON,
        ENGINE
    }

    /**
     * Seconds a train takes for one rail step.
     */
    static final float STEP_TIME = 0.5f;

    WagonType wagonType;
    TextureActor image;
    /**
     * Steps to run before the train is done; 0 runs without end.
     */
    int length = 0;
    int steps = 0;

    public Train(WagonType wagonType, String code) {
        this.code = code;
        this.wagonType = wagonType;
        image = new TextureActor(wagonType == WagonType.VAGON ? "train1" : "train_engine");
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    public WagonType getWagonType() {
        return wagonType;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isDone() {
        return length > 0 && steps >= length;
    }

    /**
     * Moves this train one rail step to x, y. turnFrom and turnTo are the turns of the rail it
     * leaves and of the one it reaches (Blocker.getTurn): the train turns by half of each, so it
     * lies along the rail in the middle of every cell. Through a teleport, via is the train and
     * the path is that of createStepAction.
     */
    public void moveStep(float x, float y, float turnFrom, float turnTo, Teleport.Side side, Actor via,
            float c1x, float c1y, float c2x, float c2y, float cBx, float cBy) {
        steps++;
        Action turn;
        if (via == null) {
            float angle = MathUtils.atan2(y - getY(), x - getX()) * MathUtils.radiansToDegrees;
            setRotation(angle - turnFrom / 2);
            turn = Actions.rotateBy((turnFrom + turnTo) / 2, STEP_TIME);
        } else {
            float angle1 = MathUtils.atan2(c2y - c1y, c2x - c1x) * MathUtils.radiansToDegrees;
            float angle2 = MathUtils.atan2(y - cBy, x - cBx) * MathUtils.radiansToDegrees;
            setRotation(angle1 - turnFrom / 2);
            turn = Actions.sequence(
                    Actions.rotateBy(turnFrom / 2, STEP_TIME),
                    Actions.rotateTo(angle2),
                    Actions.rotateBy(turnTo / 2, STEP_TIME));
        }
        addAction(Actions.parallel(createStepAction(x, y, side, via, c1x, c1y, c2x, c2y, cBx, cBy, this), turn));
    }

    /**
     * The path of one rail step to x, y, for a train or the jewel it carries. With no teleport on
     * the way (via null) it goes straight there. Through a teleport it goes to the entry
     * teleport's cell (c2), vanishes, comes out at the exit teleport's cell (cB) and goes on to
     * x, y; c1 is the cell it starts from.
     */
    public static Action createStepAction(float x, float y, Teleport.Side side, Actor via,
            float c1x, float c1y, float c2x, float c2y, float cBx, float cBy, Actor jewel) {
        if (via == null)
            return Actions.moveToAligned(x, y, Align.center, STEP_TIME);
        return Actions.sequence(
                Actions.moveToAligned(c2x, c2y, Align.center, STEP_TIME),
                Actions.hide(),
                Actions.moveToAligned(cBx, cBy, Align.center),
                Actions.show(),
                Actions.moveToAligned(x, y, Align.center, STEP_TIME));
    }

    /**
     * A wagon holds its jewel like a cage; an engine holds none.
     */
    @Override
    public boolean isFixed() {
        return wagonType == WagonType.VAGON;
    }

    @Override
    public boolean canMove() {
        return wagonType == WagonType.VAGON;
    }

    @Override
    public boolean isBlocking() {
        return wagonType == WagonType.VAGON;
    }

}
