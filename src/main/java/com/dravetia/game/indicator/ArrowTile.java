/*
 * An arrow indicator whose arrows sprite pulses between scale 1.0 and 1.3 every second, forever,
 * and which reports itself as not interactive. When hit, it leaves its parent jewel and joins the
 * board at layer 50, centered on the jewel. It then grows from the jewel's scale to double that
 * while fading out over 0.3 s, removes itself, and plays the arrows sound.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.board.Board;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class ArrowTile extends Tile {

    /**
     * Only stored and returned through its accessors. No code in this class reads it.
     */
    boolean pointing;

    ArrowTile(String aName) {
        key = aName;
        mainSprite = new TextureActor("arrows");
        mainSprite.setPosition(0,0,Align.center);

        addActor(mainSprite);

        // repeat(-1) repeats forever. The grow half eases with exp5 over 0.5 s, and the shrink
        // back is linear over 0.5 s.
        addAction(Actions.repeat(-1,Actions.sequence(
                Actions.scaleTo(1.3f, 1.3f,0.5f, Interpolation.exp5),
                Actions.scaleTo(1.0f, 1.0f,0.5f))
        ));
    }

    public boolean isPointing() {
        return pointing;
    }

    public void setPointing(boolean aPointed) {
        pointing = aPointed;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onHit() {
        // getParent() must return a com.dravetia.game.tile.Tile here, or the cast throws
        // ClassCastException.
        com.dravetia.game.tile.Tile jewel = (com.dravetia.game.tile.Tile) getParent();
        // The jewel stays in a local variable, so its position and scale can still be read after
        // the arrow leaves it.
        jewel.removeActor(this);
        // The same 50 goes to both setZOrder and insertAtZIndex.
        int layer = 50;
        this.setZOrder(layer);
        Board board = PixelGame.getInstance().getCurrentScreen().getGrid();
        board.insertAtZIndex(this, layer);
        setPosition(jewel.getX(), jewel.getY(), Align.center);
        // The final size is twice the jewel's value, e.g. 0.5 grows to 1.0.
        float scale = jewel.getScaleX();
        setScale(scale);
        scale = scale*2.0f;
        // The fade starts 0.2 s in and ends together with the 0.3 s swingOut scale. After that the
        // runnable removes the arrow from the board.
        addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale,scale, 0.30f, Interpolation.swingOut), Actions.sequence(Actions.delay(0.20f),Actions.fadeOut(0.10f))), Actions.run(new Runnable() {
            public void run() {
                ArrowTile.this.getParent().removeActor(ArrowTile.this);
            }
        })));
        PixelGame.getInstance().getSounds().arrowsSound.play();
    }
}
