package com.dravetia.game.underlay;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

/**
 * A grey pebble cell ("P1".."P3", sprites cell1..cell3) that the player has to clear. Each hit
 * lowers its tier by one; at tier 0 it is gone.
 */
public class BlockerTile extends Block {

    int tier;
    TextureActor image;

    public BlockerTile(int tier, String code) {
        this.code = code;
        this.tier = tier;
        image = new TextureActor("cell" + tier);
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    public int getTier() {
        return tier;
    }

    /**
     * Follows the tier, so a "P3" hit once is saved as "P2".
     */
    @Override
    public String getCode() {
        return "P" + tier;
    }

    @Override
    public boolean isPassable() {
        return true;
    }

    @Override
    public boolean isClear() {
        return true;
    }

    /**
     * The last hit shrinks the tile away and takes it off its parent.
     */
    @Override
    public void hit() {
        if (tier <= 0)
            return;
        tier--;
        if (tier > 0) {
            image.setTextureName("cell" + tier);
        } else {
            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f), Actions.removeActor()));
        }
    }

    @Override
    public boolean isAlive() {
        return tier > 0;
    }

}
