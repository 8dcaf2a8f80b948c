/*
 * A stone that can clone itself. Activation plays a wobble, and once the wobble completes the grid
 * is asked to relocate the stone; deactivation before then cancels it. onMove flies the stone
 * along a curve with a clone sound and keeps it busy until the grid has been asked to update. Hits
 * reuse the Stone weight logic with their own break sound.
 */
package com.dravetia.game.tile;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.data.InputListener;
import com.dravetia.data.PathActions;
import com.badlogic.gdx.utils.Align;

public class CloneableStone extends Stone implements InputListener {

    SequenceAction effect = null;
    boolean busy = false;

    public CloneableStone(int weight, String typeCode) {
        super(weight, typeCode);

        this.typeCode = typeCode;

        // This replaces the texture picked by the Stone constructor from the weight.
        image.setTexture(PixelGame.getInstance().getAtlas().findRegion("stone_cloneable1"));

    }

    @Override
    public void onActivate() {

        // A new wobble is built on each activation. Its closing runnable clones the stone and clears
        // effect, so a deactivation after that skips the restore.
        effect = PathActions.buildWobble(image.getWidth());
        effect.addAction(Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        PixelGame.getInstance().getCurrentScreen().getGrid().relocateStone(CloneableStone.this);
                        effect = null;
                    }
                }
        ));
        image.addAction(effect);


    }


    @Override
    public void onDeactivate() {

        // A non-null effect means the wobble has not finished, so it is stopped and the image gets
        // its normal scale and centred position back.
        if (effect != null) {
            image.removeAction(effect);
            image.setScale(1f, 1f);
            image.setPosition(0, 0, Align.center);

        }
    }

    @Override
    public String getLabel() {
        // The label is fixed and does not change with weight, unlike Stone's "S" plus weight.
        return "s1";
    }

    @Override
    public void onMove(float x, float y) {

        // busy stays true from the start of the move until the curve finishes and the board
        // is asked to update.
        busy = true;
        addAction(Actions.sequence(
                PathActions.buildCurve(getX(), getY(), x, y, 1, 0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
                        busy = false;
                    }
                })));
        // The clone sound plays as the move starts, not when the curve ends.
        PixelGame.getInstance().getSounds().stoneCloneableCloneSound.play();
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    protected void playBreakSound() {
        // This replaces Stone's break sound for every hit on this stone.
        PixelGame.getInstance().getSounds().stoneCloneableExplodeSound.play();
    }

}
