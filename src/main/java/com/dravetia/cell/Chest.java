/*
 * A chest cell with two effects that callers trigger. open flies the chest image along a quadratic
 * Bezier, from a point offset by the grid's sizes back to the cell centre. While it flies, a
 * separate action sequence pulses the image's scale, and at the end the chest is re-inserted into
 * its parent at z-index 27. animateChest swaps the image for a five-frame opening animation and
 * plays a sound.
 */
package com.dravetia.cell;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.InterpolatedMoveAction;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class Chest extends Cell {

    TextureActor chestImage;

    public Chest(String code) {
        this.code = code;
        chestImage = new TextureActor("chest1");
        chestImage.setPosition(0, 0, Align.center);
        addActor(chestImage);
    }

    public void open() {
        // scene2d's addActor first detaches an actor that already has a parent, so this moves the
        // image to the end of the child list and it draws last.
        addActor(chestImage);

        // Worked example: position (100, 200), getScaleX() and getScaleY() both 2, preferred height and screen height (300, 400). This
        // gives x1 = -50, y1 = -100, x2 = 100, y2 = 100 and control point (-80, 0). The image
        // starts at (x2, y2) and the curve ends at (0, 0).
        float y1 = - getY() / getScaleY();
        float x1 = -  getX() / getScaleX();

        // Both grid sizes are divided by this cell's scale because the image is a child of the
        // scaled chest, so its coordinates are in unscaled local units.
        float offsetX = PixelGame.getInstance().getCurrentScreen().getGrid().getPreferredHeight() / getScaleX();
        float offsetY = PixelGame.getInstance().getCurrentScreen().getGrid().getScreenHeight() / getScaleY();

        float x2 = x1 + offsetX;
        float y2 = y1 + offsetY;

        // The image is placed on the curve's first point so it does not jump when the move action
        // starts.
        chestImage.setPosition(x2,  y2);

        // The middle control point lies 20% of offsetX left of the parent-origin point and halfway
        // up offsetY, which bends the path before it reaches the centre.
        Vector2[] bezPoints = new Vector2[] {
                new Vector2(x2, y2),
                new Vector2(x1 - offsetX * 0.2f, y1 + offsetY * 0.5f),
                new Vector2(0, 0)
        };

        // The move lasts 1s and runs alongside the scale sequence below, which lasts 0.2 + 0.5 +
        // 0.8 = 1.5s. The re-insertion therefore happens half a second after the image lands.
        InterpolatedMoveAction move = InterpolatedMoveAction.obtain(new Bezier(bezPoints), 1);
        chestImage.addAction(move);
        chestImage.addAction(Actions.sequence(
                Actions.scaleTo(3, 3, 0.2f),
                Actions.delay(0.5f),
                Actions.scaleTo(1, 1, 0.8f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires the parent to be an OrderedGroup. Removing and
                        // re-inserting reorders the chest within the same parent at z-index 27.
                        OrderedGroup parent = (OrderedGroup) Chest.this.getParent();
                        parent.removeActor(Chest.this);
                        parent.insertAtZIndex(Chest.this, 27);
                    }
                })
        ));
    }


    /**
     * Five atlas frames at 0.1s each, so one pass takes 0.5s.
     */
    public void animateChest() {
        TextureRegion[] frames = {
                PixelGame.getInstance().getAtlas().findRegion("chest1"),
                PixelGame.getInstance().getAtlas().findRegion("chest2"),
                PixelGame.getInstance().getAtlas().findRegion("chest3"),
                PixelGame.getInstance().getAtlas().findRegion("chest4"),
                PixelGame.getInstance().getAtlas().findRegion("chest5")
        };

        Animation animation = new Animation<>(0.1f, frames);

        chestImage.setAnimation(animation);
        PixelGame.getInstance().getSounds().chestOpenSound.play();


    }

    /**
     * Unlike the Cell default, a chest cannot move.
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

}
