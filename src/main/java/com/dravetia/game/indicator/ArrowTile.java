package com.dravetia.game.indicator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.board.Board;
import com.dravetia.graphics.TextureActor;

public class ArrowTile extends Tile {

    boolean pointing;

    /**
     * Package-private; Tile.create builds it for keys starting with 'A'. pointing starts false.
     */
    ArrowTile(String aName) {
        key = aName;
        mainSprite = new TextureActor("arrows");
        mainSprite.a(0,0,1);

        c(mainSprite);

        // repeat(-1) keeps the pulse running with no end.
        a(Actions.repeat(-1,Actions.a(
                Actions.c(1.3f, 1.3f,0.5f, Interpolation.D),
                Actions.c(1.0f, 1.0f,0.5f))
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
        // h() must return a com.dravetia.app.game.tile.Tile here, or the cast throws
        // ClassCastException.
        com.dravetia.app.game.tile.Tile cell = (com.dravetia.app.game.tile.Tile) h();
        cell.d(this);
        // The same 50 goes to both setCount and addOrdered.
        int spendding = 50;
        PixelGame.getInstance().getCurrentScreen().getBoard();
        int minutes = spendding;
        this.setCount(minutes);
        Board board = PixelGame.getInstance().getCurrentScreen().getBoard();
        PixelGame.getInstance().getCurrentScreen().getBoard();
        board.addOrdered(this, minutes);
        a(cell.m(), cell.n(), 1);
        // The final size is twice the cell's value, e.g. 0.5 grows to 1.0.
        float scale = cell.y();
        h(scale);
        scale = scale*2.0f;
        a(Actions.a(Actions.b(Actions.c(scale,scale, 0.30f, Interpolation.O), Actions.a(Actions.e(0.20f),Actions.c(0.10f))), Actions.run(new Runnable() {
            public void run() {
                ArrowTile.this.h().d(ArrowTile.this);
            }
        })));
        PixelGame.getInstance().getPlayer().arrowSound.a();
    }
}
