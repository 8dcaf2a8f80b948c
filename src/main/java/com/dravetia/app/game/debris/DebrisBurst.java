/*
 * Plays a one-second burst of three pieces named aType followed by 1, 2 and 3, such as
 * chain_debris1. Each piece arcs from the origin along a random quadratic Bézier that rises and
 * then falls below its start, while it spins and fades out, and it removes itself at the end. Cell
 * size and scale come from the current screen's board when the burst is built.
 */
package com.dravetia.app.game.debris;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.InterpolatedMoveAction;
import com.dravetia.graphics.TextureActor;

public class DebrisBurst extends OrderedGroup {
    float cellSize = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize();
    float scale = PixelGame.getInstance().getCurrentScreen().getGrid().getScale();

    public DebrisBurst(String aType) {
        spawnPiece(aType+1);
        spawnPiece(aType+2);
        spawnPiece(aType+3);
    }

    /**
     * Sums the ±1 directions picked so far across the three pieces.
     */
    float swayOffset = 0;

    private void spawnPiece(String aName) {
        final TextureActor sprite = new TextureActor(aName);
        addActor(sprite);
        sprite.setScale(scale);
        // offsetAmount lies in [0.3, 1.3) and scales the sideways reach. sizeFactor lies in [1,
        // 3.5) and scales the rise and the drop.
        float offsetAmount = (float) Math.random()*1.0f+0.3f;
        float sizeFactor = (float) Math.random()*2.5f+1.0f;
        float movementX= Math.random()>0.5?1:-1;

        swayOffset+=movementX;
        // reverse the direction once the pieces add up to three on one side
        if(Math.abs(swayOffset)==3) {
            movementX*=-1;
        }

        sprite.setPosition(0,0, Align.center);
        // Bézier points: start (0,0), control (cellSize*offsetAmount*movementX,
        // cellSize*sizeFactor), and an end at twice that x and -1.5 times that y. The last
        // value is in [-360, 360).
        sprite.addAction(
                Actions.parallel(
                        InterpolatedMoveAction.obtain( new Bezier<Vector2>(new Vector2[] {
                                new Vector2(0,0),
                                new Vector2(cellSize*offsetAmount*movementX,cellSize*sizeFactor),
                                new Vector2(cellSize*offsetAmount*2*movementX,-cellSize*sizeFactor*1.5f)
                        }),1.0f),
                        Actions.sequence(Actions.delay(0.7f),Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                sprite.remove();
                            }
                        })),
                        Actions.rotateBy(((float) Math.random() - 0.5f) * 360.0f * 2.0f, 1.0f)
                )
        );
    }
}
