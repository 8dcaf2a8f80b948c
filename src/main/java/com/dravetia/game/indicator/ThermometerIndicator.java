/*
 * Attaches a timed thermometer to a jewel. When it is activated outside the editor, a bar fills
 * for 10 seconds, a flag makes isBusy true, and the grid then gets four shots 0.5 seconds apart
 * before the jewel is finished. In parallel, after 8 seconds an alarm sound starts and the whole
 * indicator shakes faster and faster while growing. onDeactivate undoes this state, so the two
 * calls are meant as a pair. A mark character picks the type, and the type chooses the icon,
 * whether the thermometer is hot, and what the shots carry.
 */
package com.dravetia.game.indicator;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.app.PixelGame;
import com.dravetia.data.InputListener;
import com.dravetia.game.tile.Tile;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.EditorScreen;
import com.badlogic.gdx.utils.Align;

public class ThermometerIndicator extends com.dravetia.game.indicator.Tile implements InputListener {

    /**
     * This jewel's sprite width sets every position here, and the jewel is also the target passed
     * to applyShot and finishJewel.
     */
    Tile jewel;
    ThermometerType type;

    public enum ThermometerType {STONE, STONE2, JOKER, WALL, WALL2, ICE, ICE2, FIRE_CIRCLE, FLASH;

        /**
         * FLASH picks one of its two names with even odds on each call, so repeated calls can
         * differ; types without an overlay give null.
         */
        public static String getOverlayName(ThermometerType type) {
            switch (type) {
                case ICE:
                    return "I1";
                case ICE2:
                    return "I2";
                case FIRE_CIRCLE:
                    return "F1";
                case FLASH:
                    return Math.random() < 0.5f ? "Lh" : "Lv";
                default:
                    return null;
            }
        }
    }

    ThermometerIndicator(Tile jewel, char mark, String key) {

        this.key = key;
        this.jewel = jewel;
        type = typeOf(mark);

        float size = jewel.getSpriteWidth();

        float x = size * 0.3f, y = 0f;

        mainSprite = new TextureActor("thermometer1");
        mainSprite.setPosition(x, y, Align.center);
        addActor(mainSprite);

        secondSprite = new TextureActor("thermometer_bar");
        // The bar is bottom-aligned just below the main sprite's centre, and its bottom origin
        // makes the y scale grow it upward from there.
        secondSprite.setPosition(x, -mainSprite.getHeight() * 0.09f, Align.bottom);
        secondSprite.setOrigin(Align.bottom);
        addActor(secondSprite);

        // The third sprite shows the icon for the chosen type, drawn at 55% scale below the
        // thermometer.
        thirdSprite = new TextureActor(getSpriteName(type));
        thirdSprite.setPosition(x, -size * 0.28f, Align.center);
        thirdSprite.setScale(0.55f);
        addActor(thirdSprite);


        // onDeactivate sets the same values again, so the bar starts from this state each time.
        secondSprite.setScale(1, 0);


    }

    @Override
    public void onMove(float screenX, float screenY) {
        // Moving is not supported, so this only reports an error through the game instance.
        PixelGame.getInstance().reportError("Not implemented for Thermometer");
    }

    @Override
    public boolean isBusy() {
        // This becomes true only after the bar's first step finishes, before any applyShot
        // call.
        return ready;
    }

    /**
     * The mapping is case-sensitive, for example 'I' gives ICE and 'i' gives ICE2; any character
     * not listed falls back to STONE.
     */
    private ThermometerType typeOf(char mark) {

        switch (mark) {
            case 'S': return ThermometerType.STONE;
            case 's': return ThermometerType.STONE2;
            case 'W': return ThermometerType.WALL;
            case 'w': return ThermometerType.WALL2;
            case 'i': return ThermometerType.ICE2;
            case 'I': return ThermometerType.ICE;
            case 'K': return ThermometerType.JOKER;
            case 'F': return ThermometerType.FIRE_CIRCLE;
            case 'L': return ThermometerType.FLASH;
            default:return ThermometerType.STONE;

        }

    }

    /**
     * All nine constants are listed, so the default branch is not reached by any of them.
     */
    String getSpriteName(ThermometerType type) {
        switch (type) {
            case STONE: return "stone1";
            case STONE2: return "stone2";
            case JOKER: return "joker1";
            case WALL: return "wall1";
            case WALL2: return "wall2";
            case ICE: return "ice1";
            case ICE2: return "ice2";
            case FIRE_CIRCLE: return "fire_circle";
            case FLASH: return "flash_icon";
            default: return "wall1";
        }
    }

    /**
     * Only FIRE_CIRCLE and FLASH count as hot.
     */
    public boolean isHot() {
        switch (type) {
            case FIRE_CIRCLE:
            case FLASH:
                return true;
            default:
                return false;
        }
    }

    /**
     * The heat action's first runnable sets this, onDeactivate clears it, and isBusy reports it.
     */
    boolean ready = false;

    /**
     * Both actions are kept so that onDeactivate can remove them; they stay null until the first
     * activation outside the editor.
     */
    private Action heatAction = null;
    private Action pulseAction = null;

    @Override
    public void onActivate() {

        float size = jewel.getSpriteWidth();
        // This x is the same column the constructor used, and it becomes the group's rotation
        // origin so the shake pivots at the thermometer's bottom.
        float x = size * 0.3f;

        // This ratio makes the bar reach 58% of the main sprite's getHeight(); for example, 100 and 20
        // give 2.9.
        float scale = (mainSprite.getHeight() * 0.580000f) / secondSprite.getHeight();

        if (!(PixelGame.getInstance().getCurrentScreen() instanceof EditorScreen)) {

            // The order matters: ready is set after the first step, then applyShot runs
            // exactly four times with a delay(0.5f) after each, and finishJewel runs last.
            heatAction = Actions.parallel(Actions.sequence(Actions.scaleTo(1f, scale, 10f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ready = true;
                        }
                    }),
                    Actions.repeat(4, Actions.sequence(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Timed from activation, with a 10-second fill, the shots land
                                    // at 10, 10.5, 11 and 11.5 seconds.
                                    PixelGame.getInstance().getCurrentScreen().getGrid().applyShot(jewel, type);
                                }
                            }),
                            Actions.delay(0.5f))),

                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // This runs at 12 seconds, after the delay that follows the fourth
                            // shot.
                            PixelGame.getInstance().getCurrentScreen().getGrid().finishJewel(jewel);
                        }

                    })));


            secondSprite.addAction(heatAction);

            // The origin is set here, before the shake and the 1.2 growth start, so both pivot at
            // the thermometer's column.
            setOrigin(x, 0);

            // after a delay: start the alarm, shake with rising speed and grow
            pulseAction = Actions.sequence(Actions.delay(8f),
                    Actions.sequence(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The sound starts 8 seconds after activation, about 2 seconds before
                            // the bar is full. It is stopped only by onDeactivate or onHit.
                            PixelGame.getInstance().getSounds().thermometerPreCloningSound.play();
                        }
                    }), Actions.parallel(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.rotateTo(-10f, 0.100000f),
                                    Actions.rotateTo(10f, 0.10000f))),
                            Actions.repeat(3, Actions.sequence(Actions.rotateTo(-10f, 0.07f),
                                    Actions.rotateTo(10f, 0.07f))),
                            Actions.repeat(-1, Actions.sequence(Actions.rotateTo(-10f, 0.04f),
                                    Actions.rotateTo(10f, 0.04f)))

                    ), Actions.scaleTo(1.2f, 1.2f, 2f)
                    )));

            // The last shake stage repeats without end, so this action runs until onDeactivate removes
            // it.
            addAction(pulseAction);
        }

    }

    @Override
    public void onDeactivate() {

        // Both actions and the alarm sound are stopped before the bar is reset, so a later onActivate
        // starts fresh.
        secondSprite.removeAction(heatAction);
        removeAction(pulseAction);
        PixelGame.getInstance().getSounds().thermometerPreCloningSound.stop();
        secondSprite.setScale(1, 0);
        // The shake leaves the group at an angle, so rotation is cleared here along with the ready
        // flag.
        setRotation(0);
        ready = false;


    }

    @Override
    public void onHit() {

        // The base hit handling runs first, then the alarm is silenced.
        super.onHit();

        PixelGame.getInstance().getSounds().thermometerPreCloningSound.stop();
    }

    @Override
    public boolean isInteractive() { return false; }


}
