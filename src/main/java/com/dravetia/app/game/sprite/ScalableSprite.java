package com.dravetia.app.game.sprite;

import com.badlogic.gdx.graphics.g2d.n;
import com.dravetia.graphics.TextureActor;

public class ScalableSprite extends TextureActor {
    float scale;

    /**
     * The value is also kept in scale, which stays 0 until the first call.
     */
    public void setScale(float aScale) {
        this.scale = aScale;
        h(aScale);
    }

    public ScalableSprite(n textureRegion) {
        super(textureRegion);
    }

    public ScalableSprite(String atlasName) {
        super(atlasName);
    }
}
