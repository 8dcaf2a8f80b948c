package com.dravetia.game.indicator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.game.tile.Tile;
import com.dravetia.graphics.TextureActor;

/**
 * Indicator that pairs a fixed sprite with a second sprite that pulses without end until reset
 * removes it.
 */
public class MultiplierIndicator extends Indicator {

    int variant;
    float size;
    final float scale = 0.66f;
    private Action pulse;

    MultiplierIndicator(Tile parent, int variant, String key) {
        this.variant  = variant;
        this.key = key;

        size = parent.getSpriteAlpha();

        mainSprite = new TextureActor("multiplier1");
        mainSprite.a(0, 0, 1);
        mainSprite.h(scale);
        c(mainSprite);

        // Only variant 3 gets "multiplier4"; every other value, including 0 or negatives, gets
        // "multiplier3".
        String textureName = variant == 3 ? "multiplier4" : "multiplier3";

        thirdSprite = new TextureActor(textureName);
        thirdSprite.a(0, 0, 1);
        thirdSprite.h(scale);
        c(thirdSprite);


        // The repeat count of -1 never ends, so the loop is kept in a field so that reset can
        // remove this same instance.
        pulse = Actions.repeat(-1
                , Actions.a(Actions.c(.99f, .99f, 1f, Interpolation.R), Actions.c(scale, scale, 1f)));


        thirdSprite.a(pulse);


    }

    public int getVariant() {
        return variant;
    }

    @Override
    public float getScaleX() {
        return size * 0.3f;
    }

    @Override
    public float getScaleY() {
        return -size * 0.2f;
    }

    @Override
    public void reset() {
        // The loop must be removed before the base reset runs, or it would keep playing on a
        // pooled or reused indicator.
        thirdSprite.b(pulse);
        h(1f);
        super.reset();
    }

    @Override
    public boolean isMovable() { return true; }

}
