/*
 * Shows a centred percentage label on the main background while each render call advances the
 * asset manager. Once the manager reports that loading has finished, it starts the music and moves
 * to the main menu, and the started flag keeps that from happening twice.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;

/**
 * Loading screen shown while the game assets load.
 */
public class LoadingScreen extends BaseScreen {

    /**
     * render keeps running after loading completes, until the transition replaces the screen, so
     * this flag limits the switch to a single time.
     */
    boolean started = false;
    FontLabel progressLabel;

    public LoadingScreen() {
        progressLabel = new FontLabel( PixelGame.getInstance().getFonts().buttonFont );
    }

    @Override
    public void show() {
        System.out.println("MyLoader: Loading screen loading");
        super.setUpScreen( PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite() );
        progressLabel.setPosition( Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f, Align.center);
        progressLabel.setText("Loading 0%");
        stage.addActor(progressLabel);
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Switch screens when all assets are loaded

        if ( PixelGame.getInstance().getAssetManager().update() ) {
            PixelGame.getInstance().setMenuOpen(true);
            if ( ! started) {
                PixelGame.getInstance().getSounds().registerTrackListeners();
                PixelGame.getInstance().getSounds().playNextTrack();
                transitionTo( new MainMenuScreen() );
                started = true;
            }
        }

        // Progress runs from 0 to 1 and is shown as a rounded percentage, e.g. 0.456 shows
        // "Loading 46%".
        float progress = PixelGame.getInstance().getAssetManager().getProgress();

        progressLabel.setText( "Loading " + Math.round( progress * 100 ) + "%" );
    }

    @Override
    public void limitFrameRate(int targetFps) {

    }


}
