/*
 * Editor screen built on LevelScreen: it swaps the level's grid for a BoardLevel, adds a
 * LevelBoard below it and lays both out over the full screen height. The static instance points at
 * the most recently constructed editor. Back asks for confirmation in a text-input dialog before
 * returning to the main menu.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.BoardLevel;
import com.dravetia.board.LevelBoard;

public class EditorScreen extends LevelScreen {

	public static EditorScreen getInstance() {
		return instance;
	}

	/**
	 * Set in the constructor; null until the first EditorScreen is built.
	 */
	private static EditorScreen instance;	

	
	/**
	 * Kept separately because LevelScreen's counter is private. super.render still advances that
	 * one as well.
	 */
	private float editorElapsedTime = 0; 
	
	LevelBoard board; 

	public EditorScreen() {
		super(false);
		
		// Replaces the Board that the LevelScreen constructor created, so layout and input use the
		// BoardLevel.
		grid = new BoardLevel(false);
		instance = this;
		PixelGame.getInstance().getPlatform().onEditorStart();
		
		board = new LevelBoard();				
		
	}	

	public LevelBoard getBoard() {
		return board;
	}
	
	@Override
	public float getElapsedTime() {
		return editorElapsedTime;
	}	
	
	@Override
	public void show() {
		super.setUpScreen(PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite());
			
		// LevelScreen.show is not called here; the editor ignores the top inset and uses the whole
		// screen height.
		topInset = 0;
		contentHeight = Gdx.graphics.getHeight();
		
		showFps = false;
		
		stage.addActor(grid);
		stage.addActor(board);
		
		inputs.addProcessor(grid);
				
		board.setAreaWidth(screenWidth);
	
		float boardHeight = board.getMarginHeight();					
				
		grid.setAreaWidth(screenWidth);
		
		float gridHeight = grid.getPreferredHeight();
		
		float totalHeight = boardHeight + gridHeight;
		
		// Example: contentHeight 1000 and totalHeight 800 give scale 1.25, so insetY becomes 50 and scale is
		// capped at 1.
		float scale = contentHeight / totalHeight;
		float insetY = 0;
		
		// extra space is spread as gaps around the board parts; never scale up
		if (scale > 1) {
			insetY = (contentHeight - totalHeight) / 4;			
			scale = 1;
		}
		
		board.setAreaHeight(boardHeight * scale);
		grid.setAreaHeight(gridHeight * scale);
		
		board.setOrigin(Align.bottomLeft);
		// The board sits at the bottom after one gap, and the grid goes above it after a second
		// gap.
		board.setPosition(0, bottomInset + topInset + insetY, Align.bottomLeft);
		float x = (screenWidth - grid.getAreaWidth()) / 2;
		float y = bottomInset + topInset + insetY + boardHeight * scale + insetY;
		grid.setPosition(x, y, Align.bottomLeft);
		
		board.layoutItems();
		
		grid.build();
	}
	
	@Override
	public void render(float delta) {		
		super.render(delta);
		
		editorElapsedTime += delta;
		
	}
	

	@Override
	public void onBack() {
		showQuitDialog();		
	}

	void showQuitDialog() {
		com.badlogic.gdx.Input.TextInputListener listener = new com.badlogic.gdx.Input.TextInputListener() {

			@Override
			public void input(String text) {
				// Any text, including an empty one, confirms; only cancel keeps the editor open.
				transitionTo(new MainMenuScreen());
			}

			@Override
			public void canceled() {
				System.out.println("Aborted");
			}

			
		};
		
		Gdx.input.getTextInput(listener, "Quit editor? (level=" + PixelGame.getInstance().getLevelLoader().getLevelNumber() + ")",
				"(Press OK quit)", 
				"");
	}
	
}
