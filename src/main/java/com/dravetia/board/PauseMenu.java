package com.dravetia.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.LabeledButton;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.EditorScreen;
import com.dravetia.screen.LevelPageScreen;
import com.dravetia.screen.LevelScreen;

public class PauseMenu extends OrderedGroup {

	/**  The base scale of menu graphics. */
	float unitSize;
	
	/**
	 * Constructs the pause menu with the given
	 * width and height.
	 * 
	 * @param width		Menu width
	 * @param height	Menu height
	 */
	public PauseMenu(float width, float height) {
		// unitSize is read once here; a later change to the game scale does not resize this menu.
		unitSize = PixelGame.getInstance().getScale( );
		this.setWidth( width );
		this.setHeight( height );
		
		//  Add background
		TextureActor background = new TextureActor( "gray_bg" );
		this.addActor( background );
		// The scale is divided by the texture's getRegionHeight(), so the result tracks
		// Gdx.graphics.getHeight() × 1.2 whatever the texture is.
		background.setScale( Gdx.graphics.getHeight() * 1.2f / background.getTexture().getRegionHeight( ) );
		background.setPosition( this.getWidth() / 2, this.getHeight() / 2, Align.center );
		
		//  Add title text
		FontLabel game_paused = new FontLabel( PixelGame.getInstance().getFonts().bigFont );
		game_paused.setScale( unitSize * 1.5f );
		game_paused.setText( "GAME PAUSED" );
		// Title and controls use fractions 0.75, 0.55, 0.4, 0.25 and 0.1 of
		// Gdx.graphics.getHeight(); keep new items on distinct fractions so they don't overlap.
		game_paused.setPosition( Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.75f, Align.center );
		addActor( game_paused );
		
		//  Resume button
		LabeledButton resume_button = new LabeledButton( "RESUME", "glyph_resume", true );
		resume_button.setScale( unitSize );
		addActor( resume_button );
		resume_button.setPosition( Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.55f, Align.center );
		
		//  Add click handler
		resume_button.addListener( new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Resume only toggles, so it relies on the screen being paused while this menu is
				// shown.
				PixelGame.getInstance().getCurrentScreen().togglePause();
			}
		} );
		
		//  Restart button
		LabeledButton restart_button = new LabeledButton( "Restart", "glyph_restart", true );
		restart_button.setScale( unitSize );
		addActor( restart_button );
		restart_button.setPosition( Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.4f, Align.center );
		
		//  Add click handler
		restart_button.addListener( new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				//  Reset counter
				PixelGame.getInstance().getGameData().incrementRestartCount( PixelGame.getInstance().getLevelLoader().getLevelNumber( ) );
				
				//  Refresh tiles & restart level
				PixelGame.getInstance().getCurrentScreen().getGrid().refreshTiles();
				// Restart goes straight to a new LevelScreen without toggling pause, unlike Quit
				// and the editor button.
				PixelGame.getInstance().getCurrentScreen().transitionTo( new LevelScreen(false) );
			}
		} );
		
		//  Quit button
		LabeledButton quit_button = new LabeledButton( "Quit level", "glyph_end", true );
		quit_button.setScale( unitSize );
		addActor( quit_button );
		quit_button.setPosition( Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.25f, Align.center );
		
		quit_button.addListener( new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
			    //  Stop music
			    PixelGame.getInstance().getSounds().stopMusic(false);
			    
				//  Unpause level
			    PixelGame.getInstance().getCurrentScreen().togglePause();
			    
			    //  Refresh tiles
			    PixelGame.getInstance().getCurrentScreen().getGrid().refreshTiles( );
			    
			    //  Switch to level selector
			    PixelGame.getInstance().getCurrentScreen().transitionTo( new LevelPageScreen() );
			}
		} );
		
		//  Add options section
		OptionsPanel optionsPanel = new OptionsPanel( );
		addActor( optionsPanel );
		optionsPanel.setPosition( Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.1f, Align.center );
		
		//  Debug: Add launch editor button
		if (PixelGame.getInstance().isDebugOverlay() ) {
			LabeledButton editor_button = new LabeledButton( "Level Editor", "glyph_play", true );
			editor_button.setScale( unitSize );
			addActor( editor_button );
			editor_button.setPosition( Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.1f, Align.center );
			
			// This overrides the unitSize scale set above, so the editor button always ends at
			// 0.3.
			editor_button.setScale( 0.3f );
			
			editor_button.addListener( new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {	
					
					//  Warning if level mapping-active:
					if( PixelGame.getInstance().getLevelLoader().hasMapping() ) {
					    // This is only a warning; the editor transition below still happens.
					    PixelGame.getInstance().getPlatform().showMessage( "LEVEL MAPPING ACTIVE. BE AWARE that this is physical level " + PixelGame.getInstance().getLevelLoader().getMappedLevel() );
					} 
					
					//  Unpause level
				    PixelGame.getInstance().getCurrentScreen().togglePause();
					PixelGame.getInstance().getCurrentScreen().transitionTo( new EditorScreen() );
				}
			} );
		}
	}
	
}
