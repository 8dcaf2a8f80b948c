package com.dravetia.cell;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.dravetia.app.PixelGame;
import com.dravetia.data.InputListener;
import com.dravetia.data.PathActions;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

/**
 * The cloneable wall ("w1", sprite wall_cloneable1). Like the cloneable stone it wobbles when the
 * board picks it and then clones itself into a free field nearby. One touch breaks it.
 */
public class SmallWall extends Cell implements InputListener {

    TextureActor image;
    SequenceAction effect = null;
    boolean busy = false;

    public SmallWall(int level, String code) {
        this.code = code;
        image = new TextureActor("wall_cloneable1");
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    @Override
    public void onActivate() {
        // The wobble's closing runnable asks the board for the clone and clears effect, so a deactivation
        // after that skips the restore.
        effect = PathActions.buildWobble(image.getWidth());
        effect.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                PixelGame.getInstance().getCurrentScreen().getGrid().relocateOverlay(SmallWall.this);
                effect = null;
            }
        }));
        image.addAction(effect);
    }

    @Override
    public void onDeactivate() {
        if (effect != null) {
            image.removeAction(effect);
            image.setScale(1f, 1f);
            image.setPosition(0, 0, Align.center);
        }
    }

    /**
     * A clone flies from its source's position to its own field.
     */
    @Override
    public void onMove(float x, float y) {
        busy = true;
        addAction(Actions.sequence(
                PathActions.buildCurve(getX(), getY(), x, y, 1, 0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                })));
        PixelGame.getInstance().getSounds().stoneCloneableCloneSound.play();
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onTouch() {
        setSolid(false);
        addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                SmallWall.this.removed = true;
                SmallWall.this.remove();
            }
        })));
        PixelGame.getInstance().getSounds().wallSound2.play();
    }

    @Override
    public boolean canMove() {
        return false;
    }

    @Override
    public boolean isWall() {
        return true;
    }

}
