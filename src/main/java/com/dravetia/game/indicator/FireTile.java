/*
 * A fire indicator with a fire_circle ring that turns by -360 degrees every three seconds,
 * forever, and it reports itself as movable. On hit it leaves its parent jewel and joins the board
 * at layer 50, centered on the jewel. It then scales from the jewel's scale to three times that in
 * 0.3 s while fading during the last 0.1 s, and finally removes itself.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.board.Board;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class FireTile extends Tile {

    /**
     * Kept in its own field rather than in mainSprite, so Tile's shadow, offset and clip
     * forwarding never reaches it.
     */
    TextureActor ring;

    FireTile(String aName) {
        key = aName;
        ring = new TextureActor("fire_circle");
        ring.setPosition(0,0,Align.center);

        addActor(ring);

        ring.addAction(Actions.repeat(-1,
                Actions.rotateBy(-360,3.0f)));
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public void onHit() {
        // getParent() must return a com.dravetia.game.tile.Tile here, or the cast throws
        // ClassCastException.
        com.dravetia.game.tile.Tile jewel = (com.dravetia.game.tile.Tile) getParent();
        // The jewel stays in a local variable, so its position and scale can still be read after
        // this tile leaves it.
        jewel.removeActor(this);
        int layer = 50;
        this.setZOrder(layer);
        Board board = PixelGame.getInstance().getCurrentScreen().getGrid();
        // The same 50 goes to both setZOrder and insertAtZIndex; FlashTile uses 45.
        board.insertAtZIndex(this, layer);
        setPosition(jewel.getX(), jewel.getY(), Align.center);
        float scale = jewel.getScaleX();
        setScale(scale);
        // Three times the jewel's value, e.g. 0.5 grows to 1.5.
        scale = scale*3.0f;
        // scaleTo has no interpolation here, so the growth is linear. The runnable then removes
        // the tile from the board.
        addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale,scale, 0.30f), Actions.sequence(Actions.delay(0.20f),Actions.fadeOut(0.10f))), Actions.run(new Runnable() {
            public void run() {
                FireTile.this.getParent().removeActor(FireTile.this);
            }
        })));
    }
}
