/*
 * Shows a time-bonus badge that holds a number of seconds and pulses between scale 1 and 1.2,
 * taking 2 seconds each way. It is placed at 10% right and 20% below the parent's centre.
 * moveAside mirrors that to 10% left and 20% above, so a width of 100 moves it from (10, -20) to
 * (-10, 20).
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class TimeBonusIndicator extends com.dravetia.game.indicator.Tile {

    float size;
    int seconds;

    TimeBonusIndicator(Tile parent, int seconds, String key) {

        this.key = key;
        this.seconds = seconds;

        size = parent.getSpriteWidth();

        float x = size * 0.1f, y = -size * 0.2f;

        mainSprite = new TextureActor("time_bonus");
        mainSprite.setPosition(x, y, Align.center);
        addActor(mainSprite);

        mainSprite.setScale(1f, 1f);
        // The origin is (x, 0) in the sprite's own coordinates, so the pulse is anchored at that
        // point on its bottom edge.
        mainSprite.setOrigin(x, 0);


        Action pulse = Actions.repeat(-1
                , Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 2f), Actions.scaleTo(1f, 1f, 2f)));

        mainSprite.addAction(pulse);

     }

    public void moveAside() {


        float x = -size * 0.1f, y = size * 0.2f;

        // Only the sprite moves; the pulse keeps running and its origin is not changed.
        mainSprite.setPosition(x, y, Align.center);

    }

    @Override
    public boolean isMovable() { return true; }

}
