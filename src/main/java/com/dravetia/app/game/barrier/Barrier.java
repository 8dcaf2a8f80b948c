/*
 * A board barrier that takes a set number of hits, built from a two-character definition such as
 * "R2" through parse. Each hit plays the barrier sound. While more than one hit remains, a hit
 * throws the extra sprite off screen and springs the main sprite back to its base angle. The last
 * hit marks the barrier inactive and flies the whole group off screen, and it is then removed from
 * its parent. passed is only stored here, through setPassed and isPassed.
 */
package com.dravetia.app.game.barrier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.TextureActor;

/**
 * Holds one sprite, or two crossed sprites for a hit count of 2 or more. passed starts false and
 * active starts true.
 */
public class Barrier extends OrderedGroup {
    boolean passed = false;
    boolean active = true;
    float rotation = 0;
    protected String id;

    TextureActor mainSprite;
    TextureActor extraSprite;
    BarrierSide side;
    int hits;

    public Barrier(BarrierSide aSide, int hitCount,  String anId) {
        id = anId;
        // RIGHT turns the sprites by 90 degrees, while BOTTOM keeps 0.
        if(aSide == BarrierSide.RIGHT) {
            rotation = 90;
        }
        mainSprite = new TextureActor("barrier");
        // The group takes the texture region's size, so centering at half width and half height
        // puts each sprite in the middle of the group.
        setWidth(mainSprite.getTexture().getRegionWidth());
        setHeight(mainSprite.getTexture().getRegionHeight());
        addActor(mainSprite);
        mainSprite.setPosition(getWidth()*0.5f, getHeight()*0.5f, Align.center);
        // A count of 2 or more builds extraSprite. The two sprites sit at rotation-15 and
        // rotation+15, e.g. 75 and 105 for RIGHT.
        if(hitCount>=2) {
            extraSprite = new TextureActor("barrier");
            addActor(extraSprite);
            extraSprite.setPosition(getWidth()*0.5f, getHeight()*0.5f, Align.center);
            mainSprite.setRotation(rotation-15);
            extraSprite.setRotation(rotation+15);
        } else {
            mainSprite.setRotation(rotation);
        }
        side = aSide;
        hits = hitCount;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getId() {
        return id;
    }

    /**
     * Rebuilds the definition format that parse reads, with B for BOTTOM. Because onHit lowers
     * hits, a RIGHT barrier built from "R2" reports "R1" after one hit, while getId still returns
     * "R2".
     */
    public String getKey() {
        return (side == BarrierSide.RIGHT?"R":"B")+hits;
    }

    float position;
    /**
     * This one-argument overload only stores the value and passes it to setScale, so it changes
     * the scale and never moves the actor.
     */
    public void setPosition(float anYPosition) {
        position = anYPosition;
        setScale(anYPosition);
    }

    // the first character gives the side, the second the number of hits
    public static Barrier parse(String aDefinition) {
        if(aDefinition==null) return null;

        BarrierSide side = null;
        if(aDefinition.charAt(0)=='R') {
            side = BarrierSide.RIGHT;
        }
        if(aDefinition.charAt(0)=='B') {
            side = BarrierSide.BOTTOM;
        }
        if(side!=null) {
            // Subtracting 48, the code of '0', turns a digit character into its value, so "B3"
            // gives 3 hits.
            int hits = aDefinition.charAt(1)-48;
            return new Barrier(side, hits, aDefinition);
        }
        return null;
    }

    public void onHit() {
        // With more than one hit left, the extra sprite flies to 1.2 times the screen width and
        // the full screen height while spinning three turns in 1.5 s, then removes itself. The
        // main sprite settles back to the base angle with an elastic ease over 2.5 s.
        if(hits>1) {
            extraSprite.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(Gdx.graphics.getWidth()*1.2f, Gdx.graphics.getHeight(),1.5f), Actions.rotateBy(360*3.0f,1.5f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    extraSprite.remove();
                }
            })));
            mainSprite.addAction(Actions.rotateTo(rotation, 2.5f, Interpolation.elasticOut));
            hits--;
        } else {
            // The origin is centered so that the three-turn spin turns the group around its
            // middle.
            setOrigin(Align.center);
            // active is cleared right away, so isActive already returns false while the fly-off
            // animation is still running.
            active = false;

            addAction(Actions.sequence(Actions.parallel(Actions.moveTo(Gdx.graphics.getWidth()*1.2f, Gdx.graphics.getHeight(),1.5f), Actions.rotateBy(360*3.0f,1.5f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    getParent().removeActor(Barrier.this);
                }
            })));
        }
        // Runs after both branches, so every hit makes a sound.
        PixelGame.getInstance().getSounds().barrierSound.play();
    }
}
