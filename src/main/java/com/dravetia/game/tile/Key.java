package com.dravetia.game.tile;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.InterpolatedMoveAction;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class Key extends Tile {


    /**
     * A key is never enabled and never ready for action.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    public Key(String typeCode) {

        this.typeCode = typeCode;

        image = new TextureActor("key");
        image.setPosition(0, 0, Align.center);
        addActor(image);


    }

    public void flyIn() {


        addActor(image);

        // The start point divides getX() by getScaleX() and getY() by getScaleY(); for example, getX() = 200 and getScaleX() = 2
        // give startX = -100.
        float startY = -(getY() / getScaleY());
        float startX = -(getX() / getScaleX());

        float preferredHeight = (PixelGame.getInstance().getCurrentScreen().getGrid().getPreferredHeight() / getScaleX());
        float screenHeight = (PixelGame.getInstance().getCurrentScreen().getGrid().getScreenHeight() / getScaleY());

        image.setPosition(startX, startY);

        // The curve passes through a point 1.2 preferred board heights and 0.5 screen heights from
        // the start, and it ends at (0, 0), where the constructor placed the image.
        Vector2[] points = new Vector2[]{
                new Vector2(startX, startY),
                new Vector2(startX + (preferredHeight) * 1.2f, startY + (screenHeight) * 0.5f),
                new Vector2(0, 0)
        };

        Bezier curve = new Bezier(points);


        // This move runs alongside the flyIn sequence added below, because both are added to the
        // image.
        InterpolatedMoveAction action = InterpolatedMoveAction.obtain(curve, 1f);
        image.addAction(action);


        Action flyIn = Actions.sequence(Actions.scaleTo(3f, 3f, 0.2f), Actions.delay(0.5f), Actions.scaleTo(1f, 1f, 0.8f, Interpolation.bounceOut), Actions.run(new Runnable() {
            @Override
            public void run() {

                // This cast expects an OrderedGroup parent. If the parent is null, the z-order
                // change and onKeyLanded are skipped.
                OrderedGroup group = (OrderedGroup) getParent();
                if (group != null) {
                    // The key is removed and then inserted again at z-index 30, so it draws at
                    // that layer after arriving.
                    group.removeActor(Key.this);
                    group.insertAtZIndex(Key.this, 30);
                    PixelGame.getInstance().getCurrentScreen().getGrid().onKeyLanded();
                } else {
                    System.out.println("Parent is null at the end of key fly in animation");
                }

            }

        }));


        image.addAction(flyIn);

    }

    @Override
    public boolean isReadyForAction() { return false;}

    @Override
    public boolean hasExplodingTopCoating() { return false; }

}
