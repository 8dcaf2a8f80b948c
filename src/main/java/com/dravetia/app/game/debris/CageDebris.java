package com.dravetia.app.game.debris;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.InterpolatedMoveAction;
import com.dravetia.graphics.TextureActor;

/**
 * Three debris pieces named cage_debris1 to cage_debris3. cellSize holds the board cell size
 * and scale the board scale; both are read on construction, so a current screen with a
 * board must exist by then.
 */
public class CageDebris extends OrderedGroup {
    float cellSize = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize();
    float scale = PixelGame.getInstance().getCurrentScreen().getGrid().getScale();

    public CageDebris() {
        spawnPiece("cage_debris"+1);
        spawnPiece("cage_debris"+2);
        spawnPiece("cage_debris"+3);
    }
    /**
     * Field initializers run before the constructor body, so this is 0 and both sizes are set
     * before the first spawnPiece call.
     */
    float swayOffset = 0;

    private void spawnPiece(String aName) {
        final TextureActor sprite = new TextureActor(aName);
        addActor(sprite);
        sprite.setScale(scale);
        // offsetAmount is in [0.3, 1.3), sizeFactor in [1.0, 3.5), and movementX is +1 or -1.
        float offsetAmount = (float) Math.random()*1.0f+0.3f;
        float sizeFactor = (float) Math.random()*2.5f+1.0f;
        float movementX= Math.random()>0.5?1:-1;

        swayOffset+=movementX;
        // reverse the direction once the pieces add up to three on one side
        if(Math.abs(swayOffset)==3) {
            movementX*=-1;
        }

        sprite.setPosition(0,0,Align.center);
        // Quadratic Bézier from (0,0) through the control point to an end below the start. With
        // cellSize 10, offsetAmount 0.5, sizeFactor 2 and movementX 1, the control is (5,20)
        // and the end is (10,-30). The 0.7 and 0.3 add up to the 1.0 passed with the curve.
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
                }))
            )
        );
        applyRandomSpin(sprite);
    }

    protected void applyRandomSpin(TextureActor aSprite) {
        // Random sign times a magnitude in [180, 540).
        float fullMove = ((Math.random() > 0.5 ? 1 : -1)) * ((float) Math.random() * 360.0f + 180.0f) ;
        aSprite.addAction(Actions.rotateBy(fullMove, 1.0f));
    }
}
