package com.dravetia.game.indicator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class TagIndicator extends com.dravetia.game.indicator.Tile {

    float size;
    int index;
    boolean jumpable;
    Action animation;


    TagIndicator(Tile parent, boolean jumpable, int index, String key) {

        this.key = key;
        this.index = index;
        this.jumpable = jumpable;
        size = parent.getSpriteWidth();

        // A jumpable tag gets "tag1" and any other "tag2".
        String textureName = !jumpable ? "tag2" : "tag1";
        mainSprite = new TextureActor(textureName);
        mainSprite.setPosition(0, 0, Align.center);
        addActor(mainSprite);

        // The offset is a fixed fraction of the texture's getRegionWidth() and getRegionHeight(); for example, 100 and 80
        // give 83.5 and 60.
        mainSprite.setOrigin(mainSprite.getTexture().getRegionWidth() * 0.835000f, mainSprite.getTexture().getRegionHeight() * 0.750000f);

        startPulse();

    }

    private void startPulse() {

        // This is an endless loop of four steps, and it is stored so that resetPulse can remove
        // this exact instance.
        animation = Actions.repeat(-1
                , Actions.sequence(Actions.rotateTo(15f, 3f, Interpolation.pow2)
                , Actions.rotateTo(-15f, 3f, Interpolation.pow2)
                , Actions.rotateTo(10f, 3f, Interpolation.pow2)
                , Actions.rotateTo(-5f, 3f, Interpolation.pow2))
        );

        mainSprite.addAction(animation);
    }

    /**
     * The running loop (or an unfinished reset) is removed first, then a one-off sequence is
     * queued and kept in animation, and its closing runnable calls startPulse, which stores a
     * fresh loop in animation.
     */
    public void resetPulse() {
        if (animation != null) {
            mainSprite.removeAction(animation);
            animation = null;
        }

        mainSprite.addAction(animation = Actions.sequence(Actions.rotateBy(720f, 1f), Actions.rotateTo(0f)
                , Actions.run(new Runnable() {
            @Override
            public void run() {
                startPulse();
            }
        })));

    }

    @Override
    public float getOffsetX() {
        // Both offsets are the same negative fraction of size; for example, size 100 gives -20 and
        // -20.
        return -size * 0.2f;
    }

    @Override
    public float getOffsetY() {
        return -size * 0.2f;
    }

    @Override
    public void reset() {
        setScale(1f);
        super.reset();
    }

    public boolean isJumpable() {
        return jumpable;
    }

    @Override
    public boolean isInteractive() { return false; }

    @Override
    public boolean isMovable() { return true; }

}
