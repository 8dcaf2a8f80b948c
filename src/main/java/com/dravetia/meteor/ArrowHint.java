/*
 * A hint made of two arrow sprites, one above and one below the centre, with the lower one rotated
 * 180 degrees. Each slides sideways in an endless loop, and the two move in opposite directions.
 * The cell size and scale are read from the current screen's grid when the hint is created, so
 * that screen and grid must exist by then.
 */
package com.dravetia.meteor;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.TextureActor;

public class ArrowHint extends OrderedGroup {

    TextureActor upperArrow, lowerArrow;

    /**
     * Field initializers run before the constructor body, so these values are ready when it
     * positions the arrows. Later changes to the grid do not affect a hint that already exists.
     */
    float cellSize = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize();
    float scale = PixelGame.getInstance().getCurrentScreen().getGrid().getScale();

    public ArrowHint() {
        upperArrow = new TextureActor("arrow_hint");
        lowerArrow = new TextureActor("arrow_hint");

        lowerArrow.setRotation(180);

        // Each arrow sits 20% of a cell from centre: with cellSize 100, at y 20 and -20.
        upperArrow.setPosition(0, cellSize * 0.2f, Align.center);
        lowerArrow.setPosition(0, - cellSize * 0.2f, Align.center);

        upperArrow.setScale(scale);
        lowerArrow.setScale(scale);

        addActor(upperArrow);
        addActor(lowerArrow);

        upperArrow.addAction(createBounceAction(1));
        lowerArrow.addAction(createBounceAction(-1));

    }

    /**
     * direction is 1 or -1, so the two arrows mirror each other. With cellSize 100 and direction 1,
     * the offsets are 10, then -20 and 20 in each pass of the loop that never ends (repeat count
     * -1).
     */
    Action createBounceAction(int direction) {
        // Relative to where it started, an arrow with direction 1 goes to 10, then swings between
        // -10 and 10. The return leg of each pass uses exp5 easing.
        return Actions.sequence(
                Actions.moveBy(cellSize * 0.1f * direction, 0, 0.5f),
                Actions.repeat(-1,
                        Actions.sequence(
                                Actions.moveBy(- cellSize * 0.2f * direction, 0, 0.5f),
                                Actions.moveBy(cellSize * 0.2f * direction, 0, 0.5f, Interpolation.exp5)
                        )
                )
        );
    }

}
