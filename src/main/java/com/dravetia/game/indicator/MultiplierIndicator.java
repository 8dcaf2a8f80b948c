/*
 * Builds a badge that sits on a board tile and shows a multiplier as two stacked sprites, both
 * drawn at 0.66 scale. The top sprite runs an endless pulse from the constructor until reset
 * removes it. The parent tile's sprite width, read once in the constructor, sets the fixed offsets
 * this badge reports.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class MultiplierIndicator extends com.dravetia.game.indicator.Tile {

    /**
     * The multiplier only chooses the top texture and is read back through getMultiplier; nothing
     * else here uses it.
     */
    int multiplier;
    float size;
    final float scale = 0.66f;
    private Action pulse;

    MultiplierIndicator(Tile parent, int multiplier, String key) {
        this.multiplier  = multiplier;
        this.key = key;

        // The parent's width is read once here, so later changes to the parent's size do not move
        // the offsets.
        size = parent.getSpriteWidth();

        mainSprite = new TextureActor("multiplier1");
        mainSprite.setPosition(0, 0, Align.center);
        mainSprite.setScale(scale);
        addActor(mainSprite);

        // Only multiplier 3 gets "multiplier4"; every other value, including 0 or negatives, gets
        // "multiplier3".
        String textureName = multiplier == 3 ? "multiplier4" : "multiplier3";

        thirdSprite = new TextureActor(textureName);
        thirdSprite.setPosition(0, 0, Align.center);
        thirdSprite.setScale(scale);
        addActor(thirdSprite);


        // A repeat count of -1 loops forever: each cycle grows to 0.99 with a bounce over 1
        // second, then eases back to 0.66 over 1 second.
        pulse = Actions.repeat(-1
                , Actions.sequence(Actions.scaleTo(.99f, .99f, 1f, Interpolation.bounceOut), Actions.scaleTo(scale, scale, 1f)));


        thirdSprite.addAction(pulse);


    }

    public int getMultiplier() {
        return multiplier;
    }

    @Override
    public float getOffsetX() {
        // For example, a parent width of 100 gives an offset of 30 here and -20 in getOffsetY.
        return size * 0.3f;
    }

    @Override
    public float getOffsetY() {
        return -size * 0.2f;
    }

    @Override
    public void reset() {
        // The pulse is removed before the base reset, and the group's own scale is set back to 1.
        thirdSprite.removeAction(pulse);
        setScale(1f);
        super.reset();
    }

    @Override
    public boolean isMovable() { return true; }

}
