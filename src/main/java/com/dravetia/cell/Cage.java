/*
 * A cage cell that needs several touches to break, one layer per touch. While more than one layer
 * remains, a touch spawns wire debris, plays a sound, lowers the count and swaps the texture to
 * match. The last touch makes the cage non-solid, shrinks it to nothing over 0.3s and then flags
 * and detaches it, while spawning cage debris. getKey follows the live count, so the key changes
 * as the cage weakens.
 */
package com.dravetia.cell;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.app.game.debris.CageDebris;
import com.dravetia.app.game.debris.CageWire;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class Cage extends Cell {

    /**
     * Remaining layers. It picks both the "cage"+count texture and the key. fromCode passes a
     * single digit, so a count of 0 or 1 breaks on the first touch.
     */
    int count;

    @Override
    public String getKey() {
        // Unlike Cell.getKey, which returns code, this reflects the current count: a cage built
        // from "C3" reports "C2" after one touch.
        return "C" + count;
    }

    TextureActor cageImage;

    public Cage(int count, String code) {
        this.code = code;
        cageImage = new TextureActor("cage" + count);
        cageImage.setPosition(0, 0, Align.center);
        addActor(cageImage);

        this.count = count;

    }

    @Override
    public void onTouch() {
        if (count > 1) {
            CageWire cageWire = new CageWire();
            // Debris joins the parent rather than this group, at the cage's own parent
            // coordinates, so the cage's later shrink and removal do not carry it away.
            getParent().addActor(cageWire);
            cageWire.setPosition(getX(), getY(), Align.center);
            PixelGame.getInstance().getSounds().cageWireSound.play();
            count--;

            cageImage.setTextureName("cage" + count);
        } else {
            // Cleared at once, not when the shrink finishes, so isSolid is already false for the
            // whole 0.3s animation.
            setSolid(false);
            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Runs only after the scale reaches 0. Both flags are set before the cage
                    // leaves its parent.
                    Cage.this.hitFlag = false;
                    Cage.this.removed = true;
                    Cage.this.getParent().removeActor(Cage.this);
                }
            })));

            CageDebris cageDebris = new CageDebris();
            getParent().addActor(cageDebris);
            cageDebris.setPosition(getX(), getY(), Align.center);
            PixelGame.getInstance().getSounds().cageSound.play();
        }
    }

    @Override
    public boolean isPassable() {
        return false;
    }

    @Override
    public boolean canMove() {
        return true;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public boolean isTeleportable() {
        return false;
    }


}
