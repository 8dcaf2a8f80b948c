package com.dravetia.game.indicator;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.game.tile.Tile;
import com.dravetia.graphics.TextureActor;

public class TimeBonusIndicator extends Indicator {

    float size;
    int seconds;

    TimeBonusIndicator(Tile parent, int seconds, String key) {

        this.key = key;
        this.seconds = seconds;

        String textureName = "time_bonus";
        size = parent.getSpriteAlpha();

        // For example, size 100 gives x = 10 and y = -20.
        float x = size * 0.1f, y = -size * 0.2f;

        mainSprite = new TextureActor(textureName);
        mainSprite.a(x, y, 1);
        c(mainSprite);

        mainSprite.f(1f, 1f);
        mainSprite.e(x, 0);


        Action pulse = Actions.repeat(-1
                , Actions.a(Actions.c(1.2f, 1.2f, 2f), Actions.c(1f, 1f, 2f)));

        mainSprite.a(pulse);

     }

    /**
     * This only moves the sprite to the negated constructor offsets (size 100 gives -10 and 20)
     * and leaves the scale loop running.
     */
    public void pulse() {


        float size = this.size;

        float x = -size * 0.1f, y = size * 0.2f;

        mainSprite.a(x, y, 1);

    }

    @Override
    public boolean isMovable() { return true; }

}
