package com.dravetia.game.indicator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.utils.Align;

public class FlashTile extends Tile {

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    private Orientation direction;
    TextureActor icon;

    public Orientation getDirection() {
        return direction;
    }

    /**
     * Tile.create builds it for keys starting with 'L'. For HORIZONTAL the icon gets 90.
     */
    FlashTile(Orientation aDirection, String aKey) {
        direction = aDirection;
        key = aKey;
        icon = new TextureActor("flash_icon");
        icon.setPosition(0,0,Align.center);

        addActor(icon);

        icon.addAction(Actions.repeat(-1,
                Actions.sequence(
                        Actions.scaleTo(1.0f, 1.3f,0.7f, Interpolation.swingOut),
                        Actions.scaleTo(1.0f, 1.0f,0.7f))
        ));
        if(direction == Orientation.HORIZONTAL) {
            icon.setRotation(90);
        }
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public void onHit() {
        final com.dravetia.game.tile.Tile jewel = (com.dravetia.game.tile.Tile) getParent();

        // a column of seven flash segments
        final OrderedGroup group = new OrderedGroup();
        float height = 0;
        // Segments stack at multiples of height. All use the "flash" image, so the value left by
        // the last one holds for every segment.
        for(int i=0;i<7;i++) {
            TextureActor sprite = new TextureActor("flash");
            group.addActor(sprite);
            height = sprite.getTexture().getRegionHeight();
            sprite.setPosition(0, i*height, Align.center);
        }

        float factor = PixelGame.getInstance().getCurrentScreen().getGrid().getScale();
        int layer = 45;
        // 45 goes to both setZOrder and insertAtZIndex; ArrowTile and FireTile use 50.
        group.setZOrder(layer);
        PixelGame.getInstance().getCurrentScreen().getGrid().insertAtZIndex(group, layer);
        group.setScale(factor, factor *2);
        float startX = jewel.getX();
        // Half the stack height. For example, height 10 gives 35, so the start sits 35 below
        // jewel.getY().
        float offset = 7*height*0.5f;
        float startY = jewel.getY()-offset;
        float toX = startX;
        // One step is height*factor*2; with height 10 and factor 0.5 that is 10.
        float toY = startY+(height*factor*2);
        // For HORIZONTAL the same offset and step apply along x, and y stays at jewel.getY().
        if(direction == Orientation.HORIZONTAL) {
            startX = jewel.getX() - offset;
            toX = startX + (height * factor * 2);
            startY = jewel.getY();
            toY = startY;
            group.setRotation(270);
        }
        group.setPosition(startX, startY, Align.bottomLeft);

        // repeat(-1) does not end on its own.
        group.addAction(Actions.parallel(
                Actions.repeat(-1, Actions.sequence(Actions.moveTo(toX, toY, .2f), Actions.moveTo(startX, startY, 0.0f))),
                Actions.sequence(Actions.delay(0.40f), Actions.fadeOut(0.10f), Actions.run(new Runnable() {
                   public void run() {
                        group.getParent().removeActor(group);
                    }
                }))));
    }
}
