/*
 * Base for indicators attached to a jewel. create turns a key into a concrete subclass chosen by
 * its first character. The base class forwards shadow, ghost-offset and clip settings to whichever
 * sprite fields are set. The capability queries return defaults that subclasses override where
 * they differ, and the default onHit clears alive and flies the tile off screen before removing
 * it.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.Counter;
import com.dravetia.graphics.TextureActor;

/**
 * Base for tile indicators. zIndex is what the Counter methods read and write. The three sprite
 * fields may be null, and every forwarding method skips the null ones.
 */
public abstract class Tile extends OrderedGroup implements Counter {

    TextureActor mainSprite;
    TextureActor secondSprite;
    TextureActor thirdSprite;

    int zIndex;

    public boolean isAlive() {
        return alive;
    }

    /**
     * The key given to create. getName returns it unless a subclass overrides that, as ChainTile
     * does with its current link count.
     */
    protected String key;

    public String getKey() {
        return key;
    }

    public String getName() {
        return key;
    }

    // the first character of the key selects the kind, the second one carries its parameter
    public static Tile create(String aKey, com.dravetia.game.tile.Tile aTile) {
        if(aKey.charAt(0)=='C') {
            // Subtracting '0' gives 0 to 9 only for digit characters, so '4' gives 4 links.
            int links = (aKey.charAt(1))-'0';
            return new ChainTile(links, aKey);
        }
        if(aKey.charAt(0)=='I') {
            int layers = (aKey.charAt(1))-'0';
            return new IceTile(layers, aKey);
        }
        if(aKey.charAt(0)=='F') {
            return new FireTile(aKey);
        }
        if(aKey.charAt(0)=='L') {
            FlashTile.Orientation dir = aKey.charAt(1)=='h'? FlashTile.Orientation.HORIZONTAL : FlashTile.Orientation.VERTICAL;
            return new FlashTile(dir, aKey);
        }
        if(aKey.charAt(0)=='T') {
            return new ThermometerIndicator(aTile, aKey.charAt(1), aKey);
        }
        if(aKey.charAt(0)=='S') {
            return new SpringIndicator( aTile, aKey);
        }
        if(aKey.charAt(0)=='A') {
            return new ArrowTile(aKey);
        }
        if(aKey.charAt(0)=='M') {
            int multiplier = (aKey.charAt(1))-'0';
            return new MultiplierIndicator( aTile, multiplier, aKey);
        }
        if(aKey.charAt(0)=='Z') {
            int seconds = (aKey.charAt(1))-'0';
            return new TimeBonusIndicator( aTile, seconds, aKey);
        }
        if(aKey.charAt(0)=='G') {
            int index = (aKey.charAt(1))-'0';
            return new TagIndicator(aTile, true,index, aKey);
        }
        if(aKey.charAt(0)=='g') {
            int index = (aKey.charAt(1))-'0';
            return new TagIndicator(aTile, false,index, aKey);
        }
        return null;
    }

    /**
     * Despite the name, this switches each sprite's shadow and leaves the group's own visibility
     * unchanged.
     */
    public void setVisible(boolean shadowEnabled) {
        if(mainSprite !=null) mainSprite.setShadowEnabled(shadowEnabled);
        if(secondSprite !=null) secondSprite.setShadowEnabled(shadowEnabled);
        if(thirdSprite !=null) thirdSprite.setShadowEnabled(shadowEnabled);
    }

    /**
     * These stay 0 here, because setGhostOffsetX and setGhostOffsetY write to the sprites, not to
     * these fields.
     */
    float offsetX = 0;
    float offsetY = 0;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setGhostOffsetX(float ghostOffsetX) {
        if(mainSprite !=null) mainSprite.setOffsetX(ghostOffsetX);
        if(secondSprite !=null) secondSprite.setOffsetX(ghostOffsetX);
        if(thirdSprite !=null) thirdSprite.setOffsetX(ghostOffsetX);
    }

    public void setGhostOffsetY(float ghostOffsetY) {
        if(mainSprite !=null) mainSprite.setOffsetY(ghostOffsetY);
        if(secondSprite !=null) secondSprite.setOffsetY(ghostOffsetY);
        if(thirdSprite !=null) thirdSprite.setOffsetY(ghostOffsetY);
    }

    public void setScissors(Rectangle scissors) {
        if(mainSprite !=null) mainSprite.setClipArea(scissors);
        if(secondSprite !=null) secondSprite.setClipArea(scissors);
        if(thirdSprite !=null) thirdSprite.setClipArea(scissors);
    }

    public void setGhostScissors(Rectangle scissors) {
        if(mainSprite !=null) mainSprite.setShadowClipArea(scissors);
        if(secondSprite !=null) secondSprite.setShadowClipArea(scissors);
        if(thirdSprite !=null) thirdSprite.setShadowClipArea(scissors);
    }


    boolean alive = true;

    public void onHit() {
        // The tile moves to twice the screen width and height over 2 s and then leaves its parent.
        // alive is cleared right away, before the move finishes.
        addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth()*2, Gdx.graphics.getHeight()*2, 2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                getParent().removeActor(Tile.this);
            }
        })));
        alive = false;
    }

    @Override
    public int getZOrder() {
        return zIndex;
    }

    @Override
    public void setZOrder(int zOrder) {
        zIndex = zOrder;
    }

    /**
     * Empty in the base class.
     */
    public void reset() {

    }

    public void shake(float aX, float aY) {
        // The tile jumps to scale 0.3 and grows back to 1.0 over 0.2 s, then follows the
        // PathActions curve from its position at the time of the call to (aX, aY).
        setScale(0.3f);
        addAction(Actions.sequence(
                Actions.scaleTo(1.0f,1.0f,0.20f),
                com.dravetia.data.PathActions.buildCurve(getX(), getY(), aX, aY, 3.0f, 0.5f)
        ));
    }

    public boolean isInteractive() {
        return true;
    }
    public boolean isFrozen() {
        return false;
    }
    public boolean isDestructible() {
        return false;
    }
    public boolean isMovable() {
        return false;
    }
    public boolean isBreakable() {
        return false;
    }
}
