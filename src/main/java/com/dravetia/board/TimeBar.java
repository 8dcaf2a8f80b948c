package com.dravetia.board;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.app.PixelGame;
import com.dravetia.data.SaveData;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

/**
 * Countdown bar with a smoothly catching-up fill, a time label, a bonus icon and a fire effect
 * that pulses faster as time runs low.
 */
public class TimeBar extends BoardBase {

	/**  Centre coordinates of the bar. */
	float barX, 
		  barY;
	
	/**  Pixel widths of the margins around the bar. */
	float fireWidth,
		  fireMargin;

	/**  Whether time should be held in place for the current animation. */
	boolean frozen,
			running;
	
	/**  Current level of the countdown fire, if any. */
	int fireLevel;
	
	/**  Reference to current fire animation. */
	Action fireAction;
	
	/**  Whether to restore the saved time state. */
	boolean restoreTime;
	
	/**  Image for frame around bar. */
	TextureActor barFrame;
	
	/**  Sprite for the bar fill region. */
	TextureActor barFill,
				 fireFill,
				 fireEffect;
	
	/**  Text label displaying current time remaining. */
	FontLabel timeLabel;
	
	/**  Image of icon representing time bonuses. */
	TextureActor bonusIcon;
	
	/**  Glow scale factor. */
	final float glowScale = 1.2f;
	
	/**  Fraction of the bar currently filled. */
	float fillScale = 1;
	
	/**  The original time limit on the level, and actual time remaining. */
	float totalTime,
		  timeLeft;
	
	/**  The time displayed on the bar, which smoothly catches up to actual time. */
	float displayedTime,
		  lastTime,
		  elapsed;
	
	/**
     * Constructs a new time bar hud with a FontLabel for the time.
     * 
     * @param restoreTime		Whether to restore the saved time state
     */
    public TimeBar( boolean restoreTime ) {
    	//  Init values
        this.restoreTime = restoreTime;
        // The label floors the time, so the extra 0.99 keeps the full limit on screen for almost
        // the first second. A 60 s limit shows 1:00 until 0.99 s have passed.
        totalTime = PixelGame.getInstance().getLevelLoader().getTimeLimit() + 0.99f;
        timeLeft = totalTime;
        displayedTime = timeLeft;
        lastTime = timeLeft;
        elapsed = 0f;
        frozen = false;
        running = false;
        fireLevel = 0;
        fireAction = null;
        
        //  Load widgets
        barFrame = new TextureActor( "progress_bar" );
        barFill = new TextureActor( "progress_bar_fill1" );
        fireFill = new TextureActor( "progress_bar_fill3" );
        fireEffect = new TextureActor( "progress_bar_fire1" );
        timeLabel = new FontLabel( PixelGame.getInstance().getFonts().scoreFont );
		bonusIcon = new TextureActor( "time_bonus" );

		//  Calculate end margins
		fireWidth = barFrame.getTexture().getRegionWidth() * 0.05f;
		fireMargin = barFrame.getTexture().getRegionWidth() * 0.02f;
		
        //  Add fire effect animation
        TextureRegion[] fireFrames = new TextureRegion[] {
                    PixelGame.getInstance().getAtlas().findRegion( "progress_bar_fire1" ),
                    PixelGame.getInstance().getAtlas().findRegion( "progress_bar_fire2" ),
                    PixelGame.getInstance().getAtlas().findRegion( "progress_bar_fire3" )
                };
            // Three frames at 0.05 each loop the fire animation.
            Animation<TextureRegion> fireAnimation = new Animation<TextureRegion>( 0.05f, fireFrames );
            fireEffect.setAnimation( fireAnimation );
            fireEffect.setAnimating( true );
    }
    
    /**
     * Returns the total content width of the timebar, including the bar,
     * bonus icon, and fire margin regions.
     * 
     * @return		The total width of the timebar area
     */
    public float getContentWidth( ) {
    	// The 1.2 factor matches the bonus icon's zoom × 1.2 scale in layoutBar.
    	return barFrame.getTexture().getRegionWidth() + bonusIcon.getTexture().getRegionWidth() * 1.2f + 
    	         fireWidth * 2 + fireMargin;
    }
    
    /**
     * Returns the height of the time bar at a constant HUD coordinate scale.
     * 
     * @return		The height needed to display the time bar
     */
    public float getBarHeight( ) {
        float zoom = areaWidth / getContentWidth( );
        return barFrame.getTexture().getRegionHeight() * zoom;
    }
    
    @Override
    public void setAreaHeight( float height ) {
        
        super.setAreaHeight( height );
        
        float h = barFrame.getTexture().getRegionHeight();
        float w = getContentWidth( );
        // This is the same smaller-of-two fit as ScoreHud; areaWidth then shrinks to the scaled
        // content.
        zoom = Math.min( areaWidth / w, areaHeight / h );
        areaWidth = getContentWidth() * zoom;
        
        this.setHeight( height );
        this.setWidth( areaWidth );
    }
    
    /**
	 * Sets up and adds elements.
	 */
	public void layoutBar( ) {
		//  Set heights
        barFrame.setScale( zoom );
        fireFill.setScale( zoom );
        barFill.setScale( zoom );
        fireEffect.setScale( zoom );
        bonusIcon.setScale( zoom * 1.2f );
        
        //  Add background images in reverse z-order
        addActor( barFrame );
        addActor( fireFill );
        addActor( barFill );
        addActor( fireEffect );
        addActor( bonusIcon );
        
        //  Position everything relative to the frame
        barX = this.areaWidth - fireWidth * zoom - barFrame.getTexture().getRegionWidth() * zoom * 0.5f;
        barY = this.areaHeight * 0.5f;
        barFrame.setPosition( barX, barY, Align.center );
        barFill.setPosition( barX, barY, Align.center );

        //  Set fire opacity
        fireFill.setPosition( barX, barY, Align.center );
        // The fire fill starts fully transparent; only updateFireEffect changes its opacity.
        fireFill.setColor( 1, 1, 1, 0 );
        
        //  Position and add time label
        timeLabel.setText( "1:23" );
        timeLabel.setPosition( barX, areaHeight * 0.5f, Align.center );
        addActor( timeLabel );
        timeLabel.setScale( zoom * 0.7f );
        
        //  Position bonus
        bonusIcon.setPosition( ( fireWidth ) * zoom + 
        		bonusIcon.getTexture().getRegionWidth() * 0.5f * zoom * 1.2f, areaHeight * 0.5f, Align.center );
        
    	//  Load total time
    	if( restoreTime ) {
    		//  Load save data
        	totalTime = PixelGame.getInstance().getSaveManager().getSaveData().timeTotal;
            // Saved values replace the constructor's limit + 0.99 when restoring.
            timeLeft = PixelGame.getInstance().getSaveManager().getSaveData().timeLeft;
            displayedTime = PixelGame.getInstance().getSaveManager().getSaveData().timeLeft;
            lastTime = timeLeft;
        }
    	
        //  Update bar fill and time label
        updateBar( );
        updateTimeLabel( );
	}
	
	/**
	 * Updates the current state of the fire effect based on the amount
	 * of time left.
	 * 
	 * @param level		The level of the fire state
	 */
	private void updateFireEffect( int level ) {
	    //  If changed, update
	    if( level != fireLevel ) {
	        
	        //  Remove old pulsate action
	        if( fireAction != null ) {
	            fireFill.removeAction( fireAction );
	            fireAction = null;
	        }
	        
	        if( level > 0 ) {
    	        //  Pulsating region opacity
                float seconds = 0.2f;
                // The pulse half-period is 1 s at level 1, 0.5 s at level 2 and 0.2 s at level 3.
                if( level == 2 ) seconds = 0.5f;
                if( level == 1 ) seconds = 1f;
    	        fireAction = Actions.repeat( -1, Actions.sequence( 
    	                Actions.fadeIn( seconds ), 
    	                Actions.fadeOut( seconds ) ) );
                // The action is kept so it can be removed when the level changes.
                fireFill.addAction( fireAction );
	        } else {
	            //  Cancel any currently playing pulsation
	            fireFill.addAction( Actions.fadeOut( 0.1f ) );
	        }	        
	        // Actions are only replaced when the level changes, so the pulse is not restarted
	        // every frame.
	        fireLevel = level;
	    }
	}
    
    /**
     * Returns whether time is held in place for the current animation.
     * 
     * @return		True if time is currently held for animations
     */
    public boolean isFrozen() {
		return frozen;
	}

    /**
     * Updates the frozen value.
     * 
     * @param frozen		Whether time is held in place
     */
	public void setFrozen( boolean frozen ) {
		this.frozen = frozen;
	}

	@Override
    public void act( float time ) {

        //  Only count down while running and the grid is not shuffling
        if( ! PixelGame.isPaused() &&
                running && 
                ! PixelGame.getInstance().getCurrentScreen().getGrid().isShuffling() ) {
            super.act( time );
            
            boolean gameFinished = PixelGame.getInstance().getCurrentScreen().getGrid().isKeyDelivered();
            
            //  Regular countdown
            if( ! gameFinished ) {
                // After the grid is finished, time stops dropping but the display still updates.
                timeLeft -= time;
            }
            
            //  Time-out check
            if( timeLeft < 0 ) {
                timeLeft = 0;
                // The time-out fires once, and not while paused, frozen or finished; timeLeft is
                // clamped to 0 regardless.
                if( ! PixelGame.getInstance().getCurrentScreen().getGrid().isPaused() && ! frozen && ! gameFinished ) {
                    PixelGame.getInstance().getCurrentScreen().showMessage( "TIME OUT" );
                    PixelGame.setPaused( true );
                    PixelGame.getInstance().getCurrentScreen().getGrid().setPaused( true );
                    PixelGame.getInstance().getSounds().timeOutSound.play( );
                }
            }
            
            //  Jump up to new time immediately
            if( timeLeft <= displayedTime ) {
                displayedTime = timeLeft;
            } else {
                //  Restore faster
                displayedTime += ( timeLeft - displayedTime ) * ( time * 3 );
            }
            
            //  Update glowy bar
            updateBar( );
            updateTimeLabel( );
            
            elapsed += time;
        }
        
        //  Play warning sounds when crossing time thresholds
        if( timeLeft < 31 && lastTime >= 31 ) {
            PixelGame.getInstance().getSounds().timeTickingSound1.play( );
        }
        if( timeLeft < 16 && lastTime >= 16 ) {
            PixelGame.getInstance().getSounds().timeTickingSound2.play( );
        }
        if( timeLeft < 3 && lastTime >= 3 ) {
            PixelGame.getInstance().getSounds().timeTickingSound3.play( );
        }
        
        //  Update fire effect to current state
        if( timeLeft > 31 ) {
            updateFireEffect( 0 );
        } else {
            if( timeLeft > 16 ) {
                updateFireEffect( 1 );
            } else {
                if( timeLeft > 3 ) {
                    updateFireEffect( 2 );
                } else {
                    updateFireEffect( 3 );
                }
            }
        }
        
        //  Update last time
        lastTime = timeLeft;
    }
	
	/**
	 * Updates the bar's fill graphic to match the time ratio.
	 */
	private void updateBar( ) {
        //  Clip fill to the current time ratio
        fillScale = displayedTime / totalTime;
        // A fill of 1 puts endX half the scaled fill texture right of barX, and a fill of 0 puts
        // it half to the left.
        float endX = barX + barFill.getTexture().getRegionWidth() * zoom * ( fillScale - 0.5f );
        barFill.setClipArea( new Rectangle( 
                getX(), getY(),
                endX, areaHeight ) );
        
        //  Move fire effect to the end of the fill
        fireEffect.setPosition( endX, barY, Align.center );
        
        //  Shrink fire to the end
        if( fillScale < 0.02f ) {
        	// Below 2% the fire shrinks linearly, so at 1% it is at half scale.
        	fireEffect.setScale( zoom * ( fillScale / 0.02f ) );
        } else {
        	fireEffect.setScale( zoom );
        }
	}
	
	/**
	 * Returns the x-coordinate of the fire end animation.
	 * 
	 * @return		The current x-coordinate of the fire
	 */
	public float getFireX( ) {
	    return fireEffect.getX( );
	}

	/**
     * Updates the time remaining string to match the value. 
     */
    private void updateTimeLabel( ) {
    	//  Round down to whole integers
    	int minutes = (int)Math.floor( displayedTime / 60f );
    	// 75.4 gives 1 minute and 15 seconds, shown as 1:15.
    	int seconds = (int)Math.floor( displayedTime - minutes * 60f );
    	
    	//  Format two-digit seconds
    	timeLabel.setText( minutes + ":" + ( seconds < 10 ? "0" : "" ) + seconds );
    }
    
    /**
     * Adds the given time to the timer and updates the bar length.
     * 
     * @param time		Time to add
     */
    public void addTime( float time ) {
        //  Increase total length
        timeLeft += time;
        // When time passes the total, the total grows to timeLeft. displayedTime is rescaled to
        // keep the same fill fraction: total 60, shown 30 and left 70 become total 70 and shown
        // 35.
        if( timeLeft > totalTime ) {
            fillScale = displayedTime / totalTime;
            totalTime = timeLeft;
            displayedTime = fillScale * totalTime;
        }
    }
    
    /**
     * Returns the current time left on the countdown.
     * 
     * @return		Time remaining in the level.
     */
    public float getTimeLeft( ) {
    	return timeLeft;
    }
    
    /**
     * Updates the running status of the time counter.
     * 
     * @param running	Whether the timer should count down
     */
    public void setRunning( boolean running ) {
        this.running = running;
    }
    
	/**
	 * Saves the current state of the time bar to the appropriate
	 * level info.
	 */
	public void saveState( ) {
		//  Fetch level info
    	SaveData info = PixelGame.getInstance().getSaveManager().getSaveData();
    	
    	//  Save time values
    	info.timeLeft = timeLeft;
	    info.timeTotal = totalTime;
	}
	
	/**
	 * Returns the amount of time since the level began. 
	 * 
	 * @return		Level elapsed time
	 */
	public float getElapsed( ) {
	    return elapsed;
	}
}
