package com.dravetia.cell;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

/**
 * A wall ("W1".."W3", sprites wall1..wall3) filling its field: no jewel stands or falls there.
 * Each touch lowers its level by one, and a touch at level 1 breaks it.
 */
public class Wall extends Cell {

    int level;
    TextureActor image;

    public Wall(int level, String code) {
        this.code = code;
        this.level = level;
        image = new TextureActor("wall" + level);
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    /**
     * The current level, 1 to 3.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Follows the level, so a "W3" touched once is saved as "W2".
     */
    @Override
    public String getKey() {
        return "W" + level;
    }

    @Override
    public void onTouch() {
        if (level > 1) {
            level--;
            image.setTextureName("wall" + level);
            PixelGame.getInstance().getSounds().wallSound1.play();
        } else {
            // As with Cage, solid is cleared at once and the runnable marks it removed.
            setSolid(false);
            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Wall.this.removed = true;
                    Wall.this.remove();
                }
            })));
            PixelGame.getInstance().getSounds().wallSound2.play();
        }
    }

    @Override
    public boolean canMove() {
        return false;
    }

    @Override
    public boolean isWall() {
        return true;
    }

}
