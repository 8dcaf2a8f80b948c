/*
 * A chain indicator whose chainN image shows how many links are left. A hit with more than one
 * link left drops a link, swaps the image and spawns a chain_debris burst at the tile's place. The
 * last hit marks the tile dead and flies it off screen over two seconds before it is removed.
 * Every hit plays the chain sound.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.app.game.debris.DebrisBurst;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class ChainTile extends Tile {
    protected int links;

    /**
     * Follows the current count, for example "C3" dropping to "C2" after a hit, while getKey keeps
     * the key given to the constructor.
     */
    public String getName() {
        return "C" + links;
    }

    public ChainTile(int aLinkCount, String aKey) {
        links = aLinkCount;
        key = aKey;
        mainSprite = new TextureActor("chain" + aLinkCount);
        mainSprite.setPosition(0,0,Align.center);

        addActor(mainSprite);
    }

    public void onHit() {
        if(links >1) {
            links--;
            mainSprite.setTextureName("chain"+ links);

            DebrisBurst burst = new DebrisBurst("chain_debris");
            // The burst is added to the parent, so getX and getY, which are in the parent's
            // coordinates, place it over the tile.
            getParent().addActor(burst);
            burst.setPosition(getX(),getY(), Align.center);
        } else {
            alive = false;
            addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth()*2, Gdx.graphics.getHeight()*2, 2.0f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    getParent().removeActor(ChainTile.this);
                }
            })));
        }
        PixelGame.getInstance().getSounds().chainSound.play();
    }

    @Override
    public boolean isDestructible() {
        return true;
    }
    @Override
    public boolean isBreakable() {
        return true;
    }
}
