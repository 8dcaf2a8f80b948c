/*
 * Splits a ring into two halves, named aPrefix plus 1 and 2. They fly from the group's origin in
 * opposite directions, each spinning, fading out between 0.7 s and 1.0 s and then removing itself.
 * Cell size and scale come from the current screen's board when the ring is built.
 */
package com.dravetia.app.game.debris;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.TextureActor;

public class WireRing extends OrderedGroup {
    float cellSize = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize();
    float scale = PixelGame.getInstance().getCurrentScreen().getGrid().getScale();

    public WireRing(String aPrefix) {
        // two halves flying apart in opposite directions
        float startAngle = (float) Math.random() * MathUtils.PI2;
        spawnWire(aPrefix+1, startAngle);
        // Adding MathUtils.PI turns the second half by half a turn, so the two fly in exactly
        // opposite directions.
        spawnWire(aPrefix+2,MathUtils.PI+startAngle);
    }

    float swayOffset = 0;

    private void spawnWire(String aName, float angle) {
        final TextureActor sprite = new TextureActor(aName);
        addActor(sprite);
        sprite.setScale(scale);
        sprite.setPosition(0,0, Align.center);
        // Each half travels five cell sizes, so a cell size of 16 gives 80.
        float distance = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize()*5.0f;
        sprite.addAction(
                Actions.parallel(
                        Actions.moveBy(((float)Math.cos(angle)*distance),((float)Math.sin(angle)*distance),1.0f),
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
        // The spin is 180 to 540 degrees in a random direction. For example, a random value of 0.5
        // gives 360 degrees, one full turn.
        float fullMove = ((Math.random() > 0.5 ? 1 : -1)) * ((float) Math.random() * 360.0f + 180.0f) ;
        aSprite.addAction(Actions.rotateBy(fullMove, 1.0f));
    }
}
