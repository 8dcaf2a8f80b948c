/*
 * A stone that takes several hits according to its weight, and whose texture name is "stone" plus
 * the weight. Each explode plays a break sound and adds a debris burst to the parent at the
 * stone's position. Above weight 1 a hit only lowers the weight and swaps the texture; at weight 1
 * the base Tile explosion runs.
 */
package com.dravetia.game.tile;

import com.dravetia.app.PixelGame;
import com.dravetia.app.game.debris.DebrisBurst;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class Stone extends Tile {

    @Override
    public String getLabel() {
        return "S" + weight;
    }

    public Stone(int weight, String typeCode) {

        this.typeCode = typeCode;

        image = new TextureActor("stone" + weight);
        image.setPosition(0, 0, Align.center);
        addActor(image);

        this.weight = weight;



    }

    @Override
    protected void explode() {

        // The debris name is chosen before the weight drops, so a weight-3 stone shows rope debris
        // on the hit that takes it to 2.
        String explosionSpriteName = "stone_debris";

        if (this instanceof CloneableStone) {
            explosionSpriteName = "stone_cloneable_debris";
        } else if (weight == 3) {
            explosionSpriteName = "stone_rope_debris";
        }


        if (weight > 1) {
            weight--;
            image.setTextureName("stone" + weight);
        } else {
            super.explode();
        }

        playBreakSound();


        DebrisBurst debris = new DebrisBurst(explosionSpriteName);
        // This needs a parent at the time of the hit, because the debris is added to the parent
        // beside the stone.
        getParent().addActor(debris);
        debris.setPosition(getX(), getY(), Align.center);

   }

   protected void playBreakSound() {
        // Subclasses override this; CloneableStone plays its own explosion sound instead.
        PixelGame.getInstance().getSounds().stoneSound.play();

   }

   @Override
   public boolean isReadyForAction() { return false;}

    @Override
    public boolean hasExplodingTopCoating() { return true; }

}
