/*
 * A TextureActor that keeps the last uniform scale given to setScale(float) in its own field
 * before passing it on to the superclass.
 */
package com.dravetia.app.game.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.graphics.TextureActor;

public class ScalableSprite extends TextureActor {
    float scale;

    public void setScale(float aScale) {
        this.scale = aScale;
        super.setScale(aScale);
    }

    public ScalableSprite(TextureRegion textureRegion) {
        super(textureRegion);
    }

    public ScalableSprite(String textureName) {
        super(textureName);
    }
}
