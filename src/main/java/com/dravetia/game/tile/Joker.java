/*
 * Builds a joker tile: its base image spins 360 degrees every 2 seconds forever, with an unrotated
 * glow sprite drawn on top. trigger plays the joker sound once per instance, and later calls do
 * nothing. fired is a separate flag that only other code sets and reads.
 */
package com.dravetia.game.tile;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class Joker extends Tile {

    boolean fired = false;
    boolean triggered = false;

    public Joker(String typeCode) {


        this.typeCode = typeCode;
        image = new TextureActor("joker1");
        image.setPosition(0, 0, Align.center);
        addActor(image);

        image.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2f)));

        glow = new TextureActor("joker2");
        glow.setPosition(0, 0, Align.center);
        addActor(glow);

    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }

    public void trigger() {
        if (triggered) return;

        PixelGame.getInstance().getSounds().jokerSound.play();
        triggered = true;
    }


    @Override
    public boolean hasSpecialCoating() { return true; }

}
