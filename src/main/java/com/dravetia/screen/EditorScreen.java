package com.dravetia.screen;

import com.badlogic.gdx.g_2;
import com.dravetia.app.PixelGame;
import com.dravetia.board.BoardLevel;
import com.dravetia.board.LevelBoard;

/**
 * Level editor screen. It reuses LevelScreen's level handling but lays out only an edit board and
 * a grid.
 */
public class EditorScreen extends LevelScreen {

	public static EditorScreen getInstance() {
		return instance;
	}

	/**
	 * Set by the constructor; null until an editor is built, and the most recently built editor
	 * wins.
	 */
	private static EditorScreen instance;	

	
	/**
	 * Kept separately because LevelScreen's counter is private. super.update still advances that
	 * one as well.
	 */
	private float elapsedTime2 = 0; 
	
	LevelBoard board; 

	public EditorScreen() {
		// LevelScreen builds its own grid, score and time bar and stops sounds. The grid is then
		// replaced here.
		super(false);
		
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
		return elapsedTime2;
	}	
	
	@Override
	public void layout() {
		super.setBackground(PixelGame.getInstance().getEffects().backgroundMain.getTexture());
			
		topInset = 0;
		contentHeight = g_2.b.c();
		
		showFps = false;
		
		stage.b(grid);
		stage.b(board);
		
		inputs.a(grid);
				
		board.k(screenWidth);
	
		float h1 = board.getMarginHeight();					
				
		grid.k(screenWidth);
		
		float h2 = grid.getBoardWidth();
		
		float h = h1 + h2;
		
		// Example: contentHeight 1000 and h 800 give scale 1.25, so insetY becomes 50 and scale is
		// capped at 1.
		float scale = contentHeight / h;
		float insetY = 0;
		
		// extra space is spread as gaps around the board parts; never scale up
		if (scale > 1) {
			insetY = (contentHeight - h) / 4;			
			scale = 1;
		}
		
		board.l(h1 * scale);
		grid.l(h2 * scale);
		
		board.e(12);
		board.a(0, bottomInset + topInset + insetY, 12);
		float x = (screenWidth - grid.getGapX()) / 2;
		// The grid sits above the board part, with one gap below the board and one between the
		// two.
		float y = bottomInset + topInset + insetY + h1 * scale + insetY;
		grid.a(x, y, 12);
		
		board.layoutBoard();
		
		grid.build();
	}
	
	@Override
	public void update(float delta) {		
		super.update(delta);
		
		elapsedTime2 += delta;
		
	}
	

	@Override
	public void onBack() {
		showQuitDialog();		
	}

	void showQuitDialog() {
		com.badlogic.gdx.i.c ic = new com.badlogic.gdx.i.c() {

			@Override
			public void a(String text) {
				transitionTo(new MainMenuScreen());
			}

			@Override
			public void a() {
				System.out.println("Aborted");
			}

			
		};
		
		// OK returns to the main menu; cancel only logs and leaves the editor open.
		g_2.d.a(ic, "Quit editor? (level=" + PixelGame.getInstance().getStats().getLevel() + ")",
				"(Press OK quit)", 
				"");
	}
	
}
