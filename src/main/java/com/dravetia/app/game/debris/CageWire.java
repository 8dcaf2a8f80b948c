/*
 * Bursts three cage_wire sprites from the group's origin outward at three evenly spaced random
 * angles. Each one spins, fades out and removes itself within one second. Cell size and scale are
 * read from the current screen's board when the object is built, so that board must already exist.
 */
package com.dravetia.app.game.debris;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.TextureActor;

public class CageWire extends OrderedGroup {
    float cellSize = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize();
    float scale = PixelGame.getInstance().getCurrentScreen().getGrid().getScale();

    public CageWire() {
        // three wires, a third of a turn apart
        float startAngle = (float) Math.random() * MathUtils.PI2;
        // 2.0943952 radians is 120 degrees, so the third wire sits at startAngle plus 240 degrees.
        float secondAngle = (startAngle+2.0943952f);
        spawnWire(startAngle);
        spawnWire(secondAngle);
        spawnWire(secondAngle+2.0943952f);
    }

    float swayOffset = 0;

    private void spawnWire(float angle) {
        final TextureActor sprite = new TextureActor("cage_wire");
        addActor(sprite);
        sprite.setScale(scale);
        sprite.setPosition(0,0, Align.center);
        // The end point lies distance away from the start; with a cell size of 20 that is 100 along the
        // angle.
        float distance = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize()*5.0f;
        // The move and the fade run side by side. The fade starts at 0.7 s and ends at 1.0 s,
        // together with the move, and then the sprite removes itself.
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
        // The spin is 20 to 110 degrees in a random direction. For example, a random value of 0.5
        // gives 65 degrees.
        float fullMove = ((Math.random() > 0.5 ? 1 : -1)) * ((float) Math.random() * 90.0f + 20.0f) ;
        aSprite.addAction(Actions.rotateBy(fullMove, 1.0f));
    }
}
