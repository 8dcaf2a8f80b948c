package com.dravetia.game.underlay;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.game.tile.CloneableStone;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.dravetia.meteor.Meteor.MeteorType;
import com.badlogic.gdx.utils.Align;

/**
 * A slingshot ("S "). The board pulls uncoated stones from the neighbouring fields onto it, and
 * each one is shot from here as a meteor at the field the board ranks highest.
 */
public class SlingshotCoating extends Block {

    TextureActor image;

    public SlingshotCoating(String code) {
        this.code = code;
        image = new TextureActor("slingshot");
        image.setPosition(0, 0, Align.center);
        addActor(image);
    }

    /**
     * A stone has come in: the band is pulled back and stays so until launch.
     */
    public void charge() {
        image.clearActions();
        image.addAction(Actions.scaleTo(1f, 0.8f, 0.3f));
        PixelGame.getInstance().getSounds().slingshotLandingSound.play();
    }

    /**
     * Lets the band go and shoots the stone, which has already left the board, from this field.
     * Its meteor shows the stone's weight, or the cloneable stone.
     */
    public void launch(Tile stone) {
        MeteorType type;
        if (stone instanceof CloneableStone)
            type = MeteorType.SLINGSHOT_STONE_CLONEABLE;
        else if (stone.getWeight() == 1)
            type = MeteorType.SLINGSHOT_STONE1;
        else if (stone.getWeight() == 2)
            type = MeteorType.SLINGSHOT_STONE2;
        else
            type = MeteorType.SLINGSHOT_STONE3;

        image.clearActions();
        image.addAction(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut));
        PixelGame.getInstance().getSounds().slingshotSound.play();
        PixelGame.getInstance().getCurrentScreen().getGrid().activateCells(1, getX(), getY(), type);
    }

}
