package com.dravetia.game.tile;

import com.badlogic.gdx.g.a.a.o;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.data.InputListener;
import com.dravetia.data.PathActions;

public class CloneableStone extends Stone implements InputListener {

    o effect = null;
    boolean paused = false;

    public CloneableStone(int weight, String typeCode) {
        super(weight, typeCode);

        this.typeCode = typeCode;

        // This replaces the texture the Stone constructor set.
        image.a(PixelGame.getInstance().getAtlas().a("stone_cloneable1"));

    }

    @Override
    public void onEnter() {

        // A new wobble is built on each enter. Its closing runnable clones the stone and clears
        // effect, so an exit after that skips the restore.
        effect = PathActions.buildWobble(image.o());
        effect.a(Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        PixelGame.getInstance().getCurrentScreen().getGrid().cloneStone(CloneableStone.this);
                        effect = null;
                    }
                }
        ));
        image.a(effect);


    }


    @Override
    public void onExit() {

        // Only while the wobble is still running is it removed and the image's scale and position
        // restored.
        if (effect != null) {
            image.b(effect);
            image.f(1f, 1f);
            image.a(0, 0, 1);

        }
    }

    @Override
    public String getLabel() {
        // The label is "s1" for any weight.
        return "s1";
    }

    @Override
    public void onMove(float screenX, float screenY) {

        // paused stays true from the start of the move until the curve finishes and onStoneMoved
        // has run.
        paused = true;
        a(Actions.a(
                PathActions.buildCurve(m(), n(), screenX, screenY, 1, 0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PixelGame.getInstance().getCurrentScreen().getGrid().onStoneMoved();
                        paused = false;
                    }
                })));
        // The sound starts when the move begins, not when the stone arrives.
        PixelGame.getInstance().getPlayer().stoneMoveSound.a();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void playBreakSound() {
        PixelGame.getInstance().getPlayer().cloneableStoneBreakSound.a();
    }

}
