package com.dravetia.board;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.dravetia.actions.ActionFactory;
import com.dravetia.app.PixelGame;
import com.dravetia.data.SaveData;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * HUD strip with a score that counts up to its target, a counter, a pause button and a timed
 * multiplier gauge.
 */
public class ScoreHud extends BoardBase {

    /**  Current value of the displayed score. */
    int targetScore,
        shownScore;
    
    /**  Whether to restore the saved score and multiplier. */
    boolean restoreScore;
    
    /**  Background image for score region. */
    TextureActor scoreBackground;
    
    /**  Text label with current score value. */
    FontLabel scoreLabel,
              counterLabel;
    
    /**  Pause button. */
    TextureActor pauseButton;

    /**  The rate at which the score counts up, per second. */
    float tickRate;
    
    /**  Margin around elements. */
    final float margin = 15;
    
    /**  Current level of the multiplier. */
    int multiplierLevel = 1;
    
    /**  Group containing the multiplier elements. */
    OrderedGroup multiplierGroup;
    
    /**  Multiplier gauge image. */
    TextureActor multiplierImage;
    
    /**
     * Constructs the score HUD.
     * 
     * @param restoreScore		Restore the saved score state if true
     */
    public ScoreHud( boolean restoreScore ) {
        this.restoreScore = restoreScore;
        
        //  Initialize elements
        scoreBackground = new TextureActor( "score_bg" );
        scoreLabel = new FontLabel( PixelGame.getInstance().getFonts().scoreFont );
        counterLabel = new FontLabel( PixelGame.getInstance().getFonts().scoreFont );
        pauseButton = new TextureActor( "button_pause" );
    }
    
    /**
     * Returns the height of the score background in HUD coordinates.
     * 
     * @return		The height of the score region at HUD scale
     */
    public float getScoreHeight( ) {
        // This uses a local zoom from areaWidth alone, not the zoom field that setAreaHeight computes.
        float zoom = areaWidth / scoreBackground.getTexture().getRegionWidth();
        return scoreBackground.getTexture().getRegionHeight() * zoom; 
    }
    
    @Override
    public void setAreaHeight( float height ) {
        
        super.setAreaHeight( height );
        
        float h = scoreBackground.getTexture().getRegionHeight();
        float w = scoreBackground.getTexture().getRegionWidth();
        // Taking the smaller fit keeps the background inside the area. With areaWidth / w = 0.5 and
        // areaHeight / h = 0.4, zoom is 0.4.
        zoom = Math.min( areaWidth / w, areaHeight / h );
        
        this.setHeight( height );
        // areaWidth shrinks to the scaled texture's getRegionWidth(), so the HUD is exactly as wide as
        // its background.
        areaWidth = scoreBackground.getTexture().getRegionWidth() * zoom;
        this.setWidth( areaWidth );
    }

    /**
     * Sets up and adds elements.
     */
    public void layoutScore( ) {
        //  Add score background
        addActor( scoreBackground );
        // Call layoutScore only after setAreaHeight, because it reads zoom, areaWidth and areaHeight.
        scoreBackground.setScale( zoom );
        scoreBackground.setPosition( areaWidth * 0.5f, areaHeight * 0.5f, Align.center );
        
        //  Display current score
        if( restoreScore ) {
        	SaveData info = PixelGame.getInstance().getSaveManager().getSaveData();
        	// A restored score is set without animation, so it appears at once instead of counting
        	// up from 0.
        	setScore( info.score, false );
        	
        	//  Start with multiplier already on
        	if( info.multiplierAngle > 0 ) {
        
	        	// setMultiplier must come first, because showMultiplier reads multiplierLevel to
	        	// choose the socket texture.
	        	setMultiplier( info.multiplierValue );
	        	showMultiplier( info.multiplierAngle );
        	}
        	
        } else {
            setScore( 0, false );
        }

        //  Add score text
        scoreLabel.setPosition( areaWidth * 0.685f, areaHeight * 0.4f, Align.center );
        addActor( scoreLabel );
        scoreLabel.setScale( zoom * 0.9f );
        
        //  Add counter text
        counterLabel.setText( Integer.toString( PixelGame.getInstance().getLevelLoader().getLevelNumber() ) );
        counterLabel.setPosition( areaWidth * 0.35f, areaHeight * 0.4f, Align.center );
        addActor( counterLabel );
        counterLabel.setScale( zoom * 0.9f );
        
        //  Pause button
        pauseButton.setPosition( areaWidth * 0.12f, areaHeight * 0.5f, Align.center );
        addActor( pauseButton );
        pauseButton.setScale( zoom );
        
        //  Add click listener
        pauseButton.addListener( new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //  If not already paused
                if( ! PixelGame.getInstance().getCurrentScreen().getGrid().isPaused() ) {
                    PixelGame.getInstance().getSounds().clickSound.play( );
                    PixelGame.getInstance().getCurrentScreen().togglePause( );
                }
            }
        } );
    }
    
    /**
     * Returns the current progressing score.
     * 
     * @return		Current score
     */
    public int getScore( ) {
        // This returns the target, not the animated shownScore, so callers get the final value
        // mid-count.
        return targetScore;
    }
    
    /**
     * Returns the current multiplier value.
     * 
     * @return		Current multiplier
     */
    public int getMultiplier( ) {
        return multiplierLevel;
    }
    
    /**
     * Updates displayed score value.
     * 
     * @param score		The value of the score
     * @param animate	Animate the score counting up to the new target
     */
    public void setScore( int score, boolean animate ) {
        
        //  Regular behavior, slowly tick upwards by the same rate
        if( animate ) {
            float delta = score - shownScore;
            // The gap closes in about 0.3 s. shownScore 100 and score 400 give a delta of 300 and
            // a rate of 1000 per second.
            tickRate = delta / 0.3f;
            targetScore = score;
        } else {
            
            //  Instantly kick up the scores
            targetScore = score;
            shownScore = score;
            refreshScoreLabel( shownScore );
        }
    }
    
    /**
     * Updates the current score label with the given score value.
     * 
     * @param score		The current score level
     */
    public void refreshScoreLabel( int score ) {
        scoreLabel.setText( PixelGame.getInstance().formatNumber( score ) );
    }
    
    @Override
    public void act( float time ) {
        super.act( time );
        
        //  If score is still ticking, update it
        if( shownScore < targetScore ) {

            //  Round up so small per-frame steps still advance the score
            shownScore = (int) Math.ceil( shownScore + tickRate * time );
            // The clamp stops ceil or a long frame from pushing the shown score past the target.
            if( shownScore > targetScore ) {
                shownScore = targetScore;
            }

            refreshScoreLabel( Math.round( shownScore ) );
        }
    }
    
    /**
     * Returns the x-coordinate of the multiplier group.
     * 
     * @return		The center of the multiplier
     */
    public float getMultiplierX( ) {
    	return areaWidth * 0.84f;
    }
    
    /**
     * Selects the current multiplier.
     * 
     * @param multiplier	The level of the multiplier
     */
    public void setMultiplier( int multiplier ) {
        //  Don't allow graphic level to decrease
        if( multiplier > multiplierLevel) {
        	// The level only rises here; it drops back to 1 only in clearMultiplier.
        	multiplierLevel = multiplier;
        }        
    }
    
    /**
     * Displays the multiplier with the given rotation.
     * 
     * @param rotation		Rotation in degrees (positive, 0-360)
     */
    public void showMultiplier( float rotation ) {
        
        //  Init group, add to self
        if( multiplierGroup != null ) {
        	// Any previous gauge is removed first, so at most one multiplier group is attached.
        	removeActor( multiplierGroup );
        }
        multiplierGroup = new OrderedGroup( );
        multiplierGroup.setPosition( getMultiplierX(), areaHeight * 0.5f, Align.center );
        addActor( multiplierGroup );
        
        //  Background circle
        TextureActor bg = new TextureActor( "multiplier1" );
        bg.setScale( zoom );
        multiplierGroup.addActor( bg );
        bg.setPosition( 0, 0, Align.center );
        
        //  Overlay gradient circle
        multiplierImage = new TextureActor( "multiplier2" );
        multiplierImage.setScale( zoom );
        multiplierImage.setPosition( 0, 0, Align.center );
        
        //  Wrap gradient in a group rotated by 180 degrees
        OrderedGroup wrapper = new OrderedGroup( );
        wrapper.addActor( multiplierImage );
        wrapper.setRotation( 180 );
        wrapper.setPosition( 0, 0, Align.center );
        multiplierGroup.addActor( wrapper );
        
        //  Outline border (multiplier4 at level 3)
        String multiplierTex = ( multiplierLevel == 3 ? "multiplier4" : "multiplier3" );
        TextureActor socket = new TextureActor( multiplierTex );
        socket.setScale( zoom );
        multiplierGroup.addActor( socket );
        socket.setPosition( 0, 0, Align.center );
        // The gradient counts down over rotation / 360 × 15, so 360 takes 15 and 180 takes 7.5,
        // then clears itself.
        multiplierImage.setFillAngle( rotation );
        
        //  Begin decrementing the angle, removing if 0
        multiplierImage.addAction( Actions.sequence(
                ActionFactory.valueTo( 0, rotation / 360f * 15 ),
                Actions.run( new Runnable( ) {
                    @Override
                    public void run(  ) {
                        //  Dismiss the multiplier
                        clearMultiplier( );
                    }
                } )
        ) );
    }
    
    /**
     * Removes the group and resets multiplier to 1.
     */
    public void clearMultiplier( ) {
        // Precondition: multiplierGroup must be non-null. The sound plays immediately, but the
        // reset waits for the 0.5 s scale-and-rotate animation.
        multiplierGroup.addAction( Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo( 0, 0, 0.5f ),
                        Actions.rotateBy( 360, 0.5f )
                ),
                Actions.run( new Runnable( ) {
                    @Override
                    public void run( ) {
                        multiplierGroup.getParent().removeActor( multiplierGroup );
                        multiplierGroup = null;
                        multiplierImage = null;
                        // Until this runs, getMultiplier still returns the old level.
                        multiplierLevel = 1;
                    }
                })
        ) );
        PixelGame.getInstance().getSounds().multiplierSound.play( );
    }
    
    /**
     * Saves the current state of the score HUD into a level info object.
     */
    public void saveState( ) {
    	
    	//  Fetch level info
    	SaveData info = PixelGame.getInstance().getSaveManager().getSaveData();
    	
    	//  Update dynamic values
    	info.score = targetScore;
    	info.multiplierValue = multiplierLevel;
    	// With no gauge the saved angle is 0, and layoutScore then skips restoring the multiplier.
    	info.multiplierAngle = ( multiplierImage != null ? multiplierImage.getFillAngle() : 0 );
    }
}
