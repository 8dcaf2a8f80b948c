/*
 * Builds the main menu and sets the global UI scale that later screens read through getScale.
 * Buttons are stacked from top to bottom in equal slots. A resume button is added only for save
 * data with a positive level, and the pulse animation goes on resume when it exists, otherwise on
 * play. Extra level, editor and screenshot shortcuts appear only in auto-play or debug-overlay
 * mode.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OptionsPanel;
import com.dravetia.data.SaveData;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;

public class MainMenuScreen extends BaseScreen {

    @Override
    public void show() {

        super.setUpScreen( PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite() );

        float jewelSize = PixelGame.getInstance().getAtlas().findRegion("jewel_red").getRegionWidth();
        // Scales the UI so that eight jewels span the screen, e.g. 480 / 60 / 8 = 1.
        // LevelPageScreen reads this value back with getScale.
        scale = screenWidth / jewelSize / 8f;
        PixelGame.getInstance().setScale(scale);

        TextureActor logo = new TextureActor("logo");
        logo.setPosition( Gdx.graphics.getWidth() * 0.5f, bottomInset + topInset + ( contentHeight * 0.85f ), Align.center);
        stage.addActor(logo);
        logo.setScale(scale);

        SaveData continue_data = PixelGame.getInstance().getSaveManager().getSaveData();

        // A save whose level is zero or negative is treated as having no save.
        if ( continue_data != null && continue_data.level <= 0 )
            continue_data = null;

        // The slots are play, rate, exit and options, plus resume when a save exists.
        int nbItems = ( ( continue_data != null ) ? 5: 4 );
        float ypadding = bottomInset + topInset + ( contentHeight * 0.12f );
        // Divides the span between 12% and 80% of the content height into equal slots. With zero
        // insets and a content height of 1000, a resume button gives a slot size of 680 / 5 = 136,
        // placing play at 664, resume at 528, rate at 392, exit at 256 and options at 120.
        float deltaY = ( bottomInset + topInset + ( contentHeight * 0.8f ) - ypadding ) / nbItems;

        LabeledButton play = new LabeledButton("New game", "glyph_play", true);
        play.setScale(scale);
        stage.addActor(play);
        play.setPosition(Gdx.graphics.getWidth() * 0.5f, ypadding + (deltaY * (nbItems - 1)), Align.center);
        play.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                MainMenuScreen.this.transitionTo(new WorldSelectScreen());

            }
        });

        if ( PixelGame.getInstance().getGameData().getSettings().new_levels_caption ) {
            float xx = Gdx.graphics.getWidth() * 0.75f;
            // Places the caption to the right of the play button and a little above its centre.
            float yy = ypadding + ( (nbItems - 1) * deltaY ) + deltaY * 0.30f;
            TextureActor infoBubble = new TextureActor("new_levels_caption");
            infoBubble.setPosition(xx, yy, Align.center);
            stage.addActor(infoBubble);
            infoBubble.setScale(scale);

            //Add pulse animation
            infoBubble.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.delay(0.3f),
                            Actions.parallel( Actions.sequence(
                                    Actions.moveToAligned( xx, yy + deltaY * 0.80f, Align.center, 0.2f, Interpolation.pow2Out),
                                    Actions.moveToAligned( xx, yy, Align.center, 0.2f, Interpolation.pow2In)
                            ), Actions.rotateBy( - 360, 0.4f ) ),
                            Actions.delay(4)
                    )
            ));
        }

        // Counts the slots used from the top. Each ++decal moves the next button down one slot
        // before it is placed, and the options panel ends in slot 0.
        int decal = 1;

        if ( continue_data != null ) {
            LabeledButton resume = new LabeledButton("Load " + continue_data.level, "glyph_resume", true);
            resume.setScale(scale);
            stage.addActor(resume);
            resume.setPosition( Gdx.graphics.getWidth() * 0.5f, ypadding + (deltaY * ( nbItems - ++decal ) ), Align.center );
            resume.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The save is read again at click time, and nothing is loaded if it has become
                    // null.
                    SaveData sd = PixelGame.getInstance().getSaveManager().getSaveData();
                    if ( sd != null ) {
                        PixelGame.getInstance().getLevelLoader().loadLevel(sd.level);
                        MainMenuScreen.this.transitionTo(new LevelScreen(true));
                    }
                    else {
                        System.out.println("GameSave data are null.");
                    }
                }
            });
            resume.addAction( LabeledButton.createPulseAction(scale) );
        } else {
            play.addAction( LabeledButton.createPulseAction(scale) );
        }

        LabeledButton rate = new LabeledButton("Rate", "glyph_rate", false);
        rate.setScale(scale);
        stage.addActor(rate);
        rate.setPosition( Gdx.graphics.getWidth() * 0.5f, ypadding + (deltaY * ( nbItems - ++decal ) ), Align.center );
        rate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The rating flag is cleared and saved before the rating request is made.
                PixelGame.getInstance().getGameData().getSettings().rating_enabled = false;
                PixelGame.getInstance().getGameData().saveSettings(false);
                PixelGame.getInstance().rateGame();
            }
        });

        LabeledButton exit = new LabeledButton("Exit", "glyph_end", false);
        exit.setScale(scale);
        stage.addActor(exit);
        exit.setPosition( Gdx.graphics.getWidth() * 0.5f, ypadding +( deltaY * ( nbItems - ++decal) ), Align.center );
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                System.exit(0);
            }
        });

        OptionsPanel optionsPanel = new OptionsPanel();
        stage.addActor(optionsPanel);
        optionsPanel.setPosition( Gdx.graphics.getWidth() * 0.5f, ypadding + ( deltaY * ( nbItems - ++decal ) ) , Align.center );

        if ( PixelGame.getInstance().isAutoPlay() || PixelGame.getInstance().isDebugOverlay() ) {

            LabeledButton interstitial = new LabeledButton("L. INT.", "glyph_play", true);
            interstitial.setScale(scale * 0.5f);
            stage.addActor(interstitial);
            interstitial.setPosition(Gdx.graphics.getWidth() * 0.75f, Gdx.graphics.getHeight() * 0.25f, Align.center);
            interstitial.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PixelGame.getInstance().getPlatform().loadInterstitial(PixelGame.getInstance().getGameData().getInterstitialId());
                }
            });

            LabeledButton showInterstitial = new LabeledButton("SHOW INTERST.", "glyph_play", true);
            showInterstitial.setScale(scale * 0.5f);
            stage.addActor(showInterstitial);
            showInterstitial.setPosition(Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getHeight() * 0.25f, Align.center);
            showInterstitial.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Loads level 55 and opens the result screen with fixed arguments.
                    PixelGame.getInstance().getLevelLoader().loadLevel(55);
                    MainMenuScreen.this.transitionTo(new LevelResultScreen(true, 80370, 150, null, 123));

                }
            });

            LabeledButton editor = new LabeledButton("LEVEL EDITOR", "glyph_play", true);
            editor.setScale(scale * 0.5f);
            stage.addActor(editor);
            editor.setPosition(Gdx.graphics.getWidth() * 0.75f, Gdx.graphics.getHeight() * 0.15f, Align.center);
            editor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Active level mapping only produces a warning; the prompt still opens.
                    if (PixelGame.getInstance().getLevelLoader().hasMapping()) {
                        PixelGame.getInstance().getPlatform().showMessage("LEVEL MAPPING ACTIVE. BE CAREFUL.");
                    }
                    Input.TextInputListener input = new Input.TextInputListener() {
                        @Override
                        public void input(String text) {
                            // Text that is not an integer is ignored, as a cancel is, before
                            // anything is saved.
                            int level;
                            try {
                                level = Integer.parseInt(text);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // Saving the entered number makes it the default text of the next
                            // prompt.
                            PixelGame.getInstance().getGameData().getSettings().last_edited_level = level;
                            PixelGame.getInstance().getGameData().saveSettings(false);
                            PixelGame.getInstance().getLevelLoader().loadLevel( level );
                            MainMenuScreen.this.transitionTo(new EditorScreen());
                            System.out.println(text);
                        }

                        @Override
                        public void canceled() {
                            System.out.println("Aborted");
                        }
                    };
                    // Text input is asynchronous: the listener runs later, after the player
                    // confirms or cancels.
                    Gdx.input.getTextInput(input, "Level: ", Integer.toString(PixelGame.getInstance().getGameData().getSettings().last_edited_level), "");
                }
            });

            LabeledButton level_shots = new LabeledButton("LEVEL-SHOTS", "glyph_play", true);
            level_shots.setScale(scale * 0.5f);
            stage.addActor(level_shots);
            level_shots.setPosition(Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getHeight() * 0.15f, Align.center);
            level_shots.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Level shots are refused while level mapping is active. Otherwise level 1 is
                    // loaded, LevelScreen is opened and a level shot is scheduled.
                    if (PixelGame.getInstance().getLevelLoader().hasMapping())
                        PixelGame.getInstance().getPlatform().showMessage("Level mapping active. Turn it off first.");
                    else {
                        PixelGame.getInstance().getLevelLoader().loadLevel(1);
                        MainMenuScreen.this.transitionTo(new LevelScreen(false));
                        PixelGame.getInstance().scheduleLevelShot();
                    }
                }
            });
        }
    }


}
