package com.dravetia.board;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;

/**
 * Extended actor group containing audio options for the game.
 */
public class OptionsPanel extends OrderedGroup {

	/**  The base scale of menu graphics. */
	float unitSize;
	
	/**  Secret button codes and the sequence entered so far. */
	String debugCode,
	               autoPlayCode,
	               enteredCode;
	
    /**
     * Constructs options panel with music and sound options.
     */
    public OptionsPanel( ) {
        //  Match PauseMenu's unit size
        unitSize = PixelGame.getInstance().getScale();
        
        //  Init code
        debugCode = "121211221122";             //  1 = music button, 2 = sounds button
        // Each code is 12 taps. enterCode compares the end of the string tapped so far with each
        // code, so taps before a code do not spoil it, and the string is cleared on a match.
        autoPlayCode = "212122112211";
        enteredCode = "";
        
        //  Add options section
        TextureActor music_button = new TextureActor( 
                musicTexture( PixelGame.getInstance().getGameData().getSettings().music_enabled ) );
        // The width is read before scaling, which is why the offsets below multiply by unitSize.
        float musWidth = music_button.getWidth();
        music_button.setScale( unitSize );
        addActor( music_button );
        // The two buttons sit symmetrically at ±0.8 × musWidth × unitSize around the panel origin,
        // and both use the music button's width.
        music_button.setPosition( -musWidth * unitSize * 0.8f, 0, Align.center );
        
        //  Add sounds button
        TextureActor sounds_button = new TextureActor(
                soundTexture( PixelGame.getInstance().getGameData().getSettings().sounds_enabled ) );
        sounds_button.setScale( unitSize );
        addActor( sounds_button );
        sounds_button.setPosition( musWidth * unitSize * 0.8f, 0, Align.center );
        
        //  Music button listener
        music_button.addListener( new ClickListener( ) {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                //  Swap value
                boolean enabled = !PixelGame.getInstance().getGameData().getSettings().music_enabled;
                PixelGame.getInstance().getGameData().getSettings().music_enabled = enabled;
                // Each tap saves the settings immediately, so the toggle persists without closing
                // the menu.
                PixelGame.getInstance().getGameData().saveSettings( false );
                
                //  Swap texture
                music_button.setTextureName( musicTexture( enabled ) );
                
                //  Update music
                PixelGame.getInstance().getSounds().stopMusic( enabled );
                
                //  Code test
                enterCode( "1" );
                // The code is checked before the click sound, so an unlock sound and the click can
                // play on the same tap.
                PixelGame.getInstance().getSounds().clickSound.play( );
            }
        } );
        
        //  Sound button listener
        sounds_button.addListener( new ClickListener( ) {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                //  Swap value
                boolean enabled = !PixelGame.getInstance().getGameData().getSettings().sounds_enabled;
                PixelGame.getInstance().getGameData().getSettings().sounds_enabled = enabled;
                PixelGame.getInstance().getGameData().saveSettings( false );
                
                //  Swap texture
                sounds_button.setTextureName( soundTexture( enabled ) );
                
                //  Code test
                enterCode( "2" );
                PixelGame.getInstance().getSounds().clickSound.play( );
            }
        } );
    }
    
    /**
     * Adds the given code to the code string and checks it for matches.
     * 
     * @param code      String to append to existing line
     */
    public void enterCode( String code ) {
        enteredCode += code;
        if( enteredCode.endsWith( debugCode ) ) {
            PixelGame.getInstance().setDebugOverlay( true );
            // The string is reset here, so the autoplay check just below cannot also match on the
            // same tap.
            enteredCode = "";
            PixelGame.getInstance().getSounds().victorySound.play( );
        } 
        if( enteredCode.endsWith( autoPlayCode ) ) {
            PixelGame.getInstance().setAutoPlay( true );
            enteredCode = "";
            PixelGame.getInstance().getSounds().starSound.play( );
        }
    }
    
    /**
     * Returns the correct music button texture for the given state.
     * 
     * @param on    Whether the button has music on or off
     * @return      Name of texture
     */
    private String musicTexture( boolean on ) {
        if( on ) {
            return "button_music1";
        } else {
            return "button_music2";
        }
    }
    
    /**
     * Returns the correct sounds button texture for the given state.
     * 
     * @param on    Whether the button has sounds on or off
     * @return      Name of texture
     */
    private String soundTexture( boolean on ) {
        if( on ) {
            return "button_sounds1";
        } else {
            return "button_sounds2";
        }
    }
}
