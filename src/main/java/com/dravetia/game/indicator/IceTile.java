package com.dravetia.game.indicator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

/**
 * layers counts the remaining hits and the image is "ice" plus that count. getName follows layers
 * while key stays as it was given.
 */
public class IceTile extends Tile {
    protected int layers;

    public int getLayers() {
        return layers;
    }

    public String getName() {
        return "I" + layers;
    }

    public IceTile(int aLayersCount, String aKey) {
        layers = aLayersCount;
        key = aKey;
        iceSprite = new TextureActor("ice" + aLayersCount);
        iceSprite.setPosition(0,0,Align.center);

        addActor(iceSprite);
    }

    TextureActor iceSprite;

    public void onHit() {
        // Every hit but the last lowers layers and puts a fresh "ice2" sprite in the inherited
        // secondSprite field, so setVisible and the offset setters reach it. The Runnable removes
        // the sprite made on its own hit, even when a later hit has replaced the field.
        if(layers>1) {
            layers--;
            iceSprite.setTextureName("ice"+layers);

            final TextureActor sprite = secondSprite = new TextureActor("ice2");
            secondSprite.setPosition(0,0,Align.center);

            addActor(secondSprite);

            secondSprite
                    .addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth()*2, Gdx.graphics.getHeight()*2, 2.0f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    sprite.remove();
                }
            })));
        } else {
            // Only the last hit sets alive to false and calls requestUpdate.
            alive = false;
            addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth()*2, Gdx.graphics.getHeight()*2, 2.0f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    getParent().removeActor(IceTile.this);
                }
            })));
            PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
        }
        // The sound plays on every hit.
        PixelGame.getInstance().getSounds().iceSound.play();
    }

    @Override
    public boolean isFrozen() {
        return true;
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
