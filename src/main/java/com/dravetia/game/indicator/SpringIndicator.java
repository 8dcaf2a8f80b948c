/*
 * Builds a spring badge placed at 30% of the parent tile's width to the right and 20% below its
 * centre. The spring starts squashed to 70% height and then bounces between 1.3 and 0.7 height
 * forever, with 0.3 seconds for each half.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class SpringIndicator extends com.dravetia.game.indicator.Tile {

    SpringIndicator(Tile parent, String key) {

        this.key = key;

        float size = parent.getSpriteWidth();

        float x = size * 0.3f, y = -size * 0.2f;

        mainSprite = new TextureActor("spring");
        mainSprite.setPosition(x, y, Align.center);
        addActor(mainSprite);

        mainSprite.setScale(1f, 0.7f);
        // The origin is (x, 0) in the sprite's own coordinates, so the vertical scaling is
        // anchored on the sprite's bottom edge.
        mainSprite.setOrigin(x, 0);


        Action pulse = Actions.repeat(-1
                    , Actions.sequence(Actions.scaleTo(1f, 1.3f, 0.3f), Actions.scaleTo(1f, 0.7f, 0.3f)));

        mainSprite.addAction(pulse);

    }

}
