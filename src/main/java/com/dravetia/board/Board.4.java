package com.dravetia.board;

import com.dravetia.app.PixelGame;
import com.dravetia.data.MapItem;
import com.dravetia.game.data.Point;
import com.dravetia.graphics.TextureActor;
import com.dravetia.game.model.block.Block;
import com.dravetia.game.model.block.Blocker;
import com.dravetia.game.model.block.BlockerTile;
import com.dravetia.game.model.block.SlingshotCoating;
import com.dravetia.cell.Cell;
import com.dravetia.cell.Chest;
import com.dravetia.cell.Teleport;
import com.dravetia.cell.Train;
import com.dravetia.game.indicator.SpringIndicator;
import com.dravetia.game.tile.Key;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.model.tile.Tile;

import java.util.ArrayList;
import java.util.Iterator;

public class Board extends AStarPathfinder implements com.badlogic.gdx.l {

    // gap added above the highest jewel when a new one is spawned
    private float cellSize2;
	
	/**
	 * Board size; every grid here is indexed [column][row].
	 */
	int columns = 7;
    int rows = 9;
    
    private boolean autoMove = false;
    
    private boolean animating2 = false;
    private boolean animating3 = false;
    
    private int lastMove = 0;
    
    // Cells of the gameboard
    MapItem[][] cells;
    
    Cell[][] figures;

    Tile[][] jewels;
    
    // jewels currently in move
    ArrayList<Tile> blocks;
    
    int markedRow;
    int markedCol;
    
    float gravity;

    float cellSize = boardWidth / 20f;
    
    float originY;

    boolean paused = false;
    
    int cascadeCount;
    
    int pendingFalls;
    
    float nextSpawnTime;
    
    boolean active;
	
	enum Mode {
		NONE,
		CLASSIC,
		JUMP
	}

	class Offset {
		public float offsetX = 0;
		public float offsetY = 0;
		public boolean active = false;
	};
	
	
	enum Corner {
		UP_LEFT,
		UP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	
	
	private boolean hasMovableNeighbor(int ax, int ay)
	{
		for(int dir=0; dir<4; dir++)
		{
			int x2 = -1;
			int y2 = -1;
			switch (dir) {
			case 0:
				x2 = ax-1;
				y2 = ay;
				break;
			case 1:
				x2 = ax+1;
				y2 = ay;
				break;
			case 2:
				x2 = ax;
				y2 = ay-1;
				break;
			case 3:
				x2 = ax;
				y2 = ay+1;
				break;
			}
			if(x2<0 || y2<0 || x2>=columns|| y2>=rows)
				continue;
			if(cells[x2][y2].isMovable())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Tries up to maxTries cells around (x, y), starting at a random straight direction and
	 * counting upward through the diagonals (4 to 7). With maxTries 8 and a start of 2, the order
	 * is 2 to 7, then 0 and 1. Returns null when no in-bounds cell passes pred.
	 */
	private Point findNearbyCell(int x, int y, int maxTries, CellPredicate pred)
	{
		// start in a random one of the four straight directions
		int dir = (int)Math.floor(Math.random()*3.999f);
		for(int i=0; i<maxTries; i++)
		{
			int x2 = -1;
			int y2 = -1;
			switch (dir) {
			case 0:
				x2 = x-1;
				y2 = y;
				break;
			case 1:
				x2 = x+1;
				y2 = y;
				break;
			case 2:
				x2 = x;
				y2 = y-1;
				break;
			case 3:
				x2 = x;
				y2 = y+1;
				break;
			case 4:
				x2 = x+1;
				y2 = y+1;
				break;
			case 5:
				x2 = x+1;
				y2 = y-1;
				break;
			case 6:
				x2 = x-1;
				y2 = y+1;
				break;
			case 7:
				x2 = x-1;
				y2 = y-1;
				break;
			}
			if(x2>=0 && y2>=0 && x2<columns && y2<rows && pred.test(x2,y2))
				return new Point(x2,y2);
			dir++;
			if(dir==maxTries)
				dir = 0;
		}
		return null;
	}

	// move train

	private void autoMoveTrain() {
		if( !autoMove )
			return;
		boolean blocker = false;
		Train train = null;
		Key key = null;
		Chest chest = null;
		int x1 = -1;
		int y1 = -1;
		int x2 = -1;
		int y2 = -1;
		for(int i=0; i<columns; i++){
			for(int j=0; j<rows; j++){
				Tile jewel = cells[i][j].getJewel();
				if( jewel != null){
					if(jewel.getClass()==Key.class){
						x1 = jewel.getColumn();
						y1 = jewel.getRow();
						key = (Key)jewel;
						if(cells[x1][y1].getOverlay() instanceof Train){
							train = (Train)cells[x1][y1].getOverlay();
						}
					}
				}
				
				Cell figure = cells[i][j].getOverlay();
				if( figure != null){
					if(figure.getClass()==Chest.class){
						chest = (Chest)figure;
						x2 = i;
						y2 = j;
					}
				}
			}
		}
		
		if( y2>-1 && y1>-1 ) {
			if( train==null || !train.isDone() ){
				// Looks up column x1 from the row above the key to the chest's row for a blocked
				// cell or a top-side teleport.
				for(int i=y1-1; i>=y2; i--){
					if( cells[x1][i].isBlocked() ){
						blocker = true;
						break;
					}else if( cells[x1][i].getOverlay() instanceof Teleport){
						if( ((Teleport)cells[x1][i].getOverlay()).getSide() == Teleport.Side.TOP ){
							blocker = true;
							break;
						}
					}
				}
				if( y1 > y2 ) {
					// A key directly below the chest moves even if a blocker was seen; otherwise a
					// blocker stops the move while the key is below the chest.
					if(x1==x2 && y1==y2+1){
					}else if( blocker ){
						return;
					}
				}
				animateTrainMove( key, chest, x1, y1, x2, y2 );
			}
		}
	}
	
	private void animateTrainMove( final Key key, final Chest chest, final int x1, final int y1, 
			final int x2, final int y2 ) {
		if(paused)
			return;
		animating2 = true;
        // The key leaves its cell before the animation starts, so board scans no longer find it
        // there.
        this.cells[x1][y1].setJewel( null, 2 );
        key.a( com.badlogic.gdx.g.a.a.a.a(
        		com.badlogic.gdx.g.a.a.a.a( this.cells[x2][y2].getX(), this.cells[x2][y2].getY(), 0.5f ),
        		com.badlogic.gdx.g.a.a.a.a( new Runnable() { public void run() { 
        			d( (com.badlogic.gdx.g.a.b_2) key ); } } )
            ));
        chest.a( com.badlogic.gdx.g.a.a.a.a(
        		com.badlogic.gdx.g.a.a.a.e( 0.25f ),
        		com.badlogic.gdx.g.a.a.a.a( new Runnable() { public void run() { 
        			chest.open();
        			PixelGame.getInstance().getCurrentScreen().onChestOpened();
        		} } ),
        		com.badlogic.gdx.g.a.a.a.e( 0.5f ),
        		com.badlogic.gdx.g.a.a.a.a( new Runnable() { public void run() {
        			animating3 = true;
                    triggerEffect( 5, x2, y2 ); 
        			markedRow = x2;
        			markedCol = y2;
        	} } )
            ));
	}

	private void activateSwitches() {
		// cycle through all slingshots/switches
		for(int i=0; i<columns; i++)
			for(int j=0; j<rows; j++)
			{
				Block block = cells[i][j].getBlock();
				if(block!=null && block.getClass() == SlingshotCoating.class)
				{
					// cycle through bottom, left, right and top neighbors
					pullAdjacentJewels(i, j);
				}
			}
	}
	
	private void pullAdjacentJewels(int x1, int y1) {
		for(int dir=0; dir<=4; dir++)
		{
			int x2=-1;
			int y2=-1;
			switch (dir)
			{
			case 0:
				x2 = x1;
				y2 = y1+1;
				break;
			case 1:
				x2 = x1-1;
				y2 = y1;
				break;
			case 2:
				x2 = x1+1;
				y2 = y1;
				break;
			case 3:
				x2 = x1;
				y2 = y1-1;
				break;
			}
			if(x2<0 || y2<0 || x2>=columns|| y2>=rows)
				continue;
			if(hasWallBetween(x1,y1,x2,y2))
				continue;
			Tile jewel2 = cells[x2][y2].getJewel();
			// Only Stone tiles with no coating are pulled, and never across a wall.
			if(jewel2 instanceof Stone && jewel2.getCoatingCount()==0)
			{
				moveJewelToSwitch(x2, y2, x1, y1);
			}
		}
	}
	
	private void moveJewelToSwitch(int x2, int y2, int x1, int y1) {
		final SlingshotCoating slingshot = (SlingshotCoating)cells[x1][y1].getBlock();
		slingshot.charge();
		final Tile tile = cells[x2][y2].getJewel();
		removeItem(tile);
		// Counts pulls in flight and is lowered only in the animation's completion callback.
		pendingFalls++;
		tile.a(com.badlogic.gdx.g.a.a.a.a(
        		com.badlogic.gdx.g.a.a.a.a( this.cells[x1][y1].getX(), this.cells[x1][y1].getY(), 0.3f ),
        		com.badlogic.gdx.g.a.a.a.a( new Runnable() { public void run() {
        			// delete jewel
        			d( (com.badlogic.gdx.g.a.b_2) tile );
        			// start slingshot animation
        			slingshot.launch(tile);
        			// update counter
        			pendingFalls--;
    		}})
        	));
	}

	private boolean hasBlockerTile() {
		for (int i = 0; i < columns; i++){
			for (int j = 0; j < rows; j++){
				Block block = cells[i][j].getBlock();
				// Exact class match: subclasses of BlockerTile are not counted.
				if( block != null )
					if( block.getClass() == BlockerTile.class)
						return true;
			}
		}
		return false;
	}

	/**
	 * Clears everything but rails (Blocker) and trains. If the cell holds both a jewel and an
	 * incoming jewel, the incoming one is animated. It is also taken out of blocks so
	 * dropReadyJewels cannot land it.
	 */
	private void clearCell(int x, int y) {
		MapItem cell = cells[x][y];
		Tile jewel = null;
		if( cell.getBlock() != null){
			Block block = cell.getBlock();
			if( !(block instanceof Blocker) ) {
				d(block);
				cell.setBlock(null);
			}
		}
		if( cell.getOverlay() != null){
			Cell figure = cell.getOverlay();
			if(!(figure instanceof Train)){
				d(figure);
				cell.setOverlay(null);
			}
		}
		if( cell.getJewel() != null ){
			jewel = cell.getJewel();
			cell.setJewel(null,3);
		}
		if( cell.getIncomingJewel() != null ){
			jewel = cell.getIncomingJewel();
			cell.setIncomingJewel(null);
			blocks.remove(jewel);
		}
		if( jewel != null ){
			final Tile tile = jewel;
        	jewel.a( com.badlogic.gdx.g.a.a.a.a( com.badlogic.gdx.g.a.a.a.c(0.8f) ,
        			com.badlogic.gdx.g.a.a.a.a( new Runnable(){
							public void run() {
								d( (com.badlogic.gdx.g.a.b_2) tile );
							} } ) ));
		}
	}

	// init game

	private void spawnStartTrain() {
		int x = PixelGame.getInstance().getStats().getChestX();
	    int y = PixelGame.getInstance().getStats().getChestY();
		// x of -1 means the stats hold no chest position. The cell is cleared first so the chest
		// does not sit on leftovers.
		if( x > -1 ) {
	        clearCell(x,y);
			MapItem spawnCell = cells[x][y];
			Chest chest = new Chest( "E" );
        	chest.setZoom( this.zoom );
        	a( K().b + 1, chest );
        	spawnCell.setOverlay( chest );
        	chest.a( spawnCell.getX(), spawnCell.getY(), 1 );
        	chest.appear();
        }
	}

	private void spawnTargetJewel() {
		int x = PixelGame.getInstance().getStats().getKeyX();
	    int y = PixelGame.getInstance().getStats().getKeyY();
		if( x > -1 ) {
	        clearCell(x,y);
			MapItem spawnCell = cells[x][y];
			final Key key = new Key( "Y" );
			key.setZoom( this.zoom );
			c( (com.badlogic.gdx.g.a.b_2) key );
			spawnCell.setJewel( key, 16 );
			key.a( spawnCell.getX(), spawnCell.getY(), 1 );
	        // Column and row must be set because autoMoveTrain locates the key through them.
	        key.setColumn(x);
	        key.setRow(y);
	        key.flyIn();
	    }
	}

	private void showArrowHints() {
		Key key = findBonusActor();
		if( key != null ){
			int x1 = key.getColumn();
			int y1 = key.getRow();
			// No hint is shown for a key in row or column 0.
			if( x1 <= 0 || y1 <= 0 ) return;
			MapItem cell = cells[x1][y1];
			int x2 = PixelGame.getInstance().getStats().getChestX();
		    int y2 = PixelGame.getInstance().getStats().getChestY();
			MapItem cell2 = cells[x2][y2];
			// Two arrows, the second started 1.5 s after the first.
			for(int i=0; i<2; i++) {
                final TextureActor arrow = new TextureActor( "arrow_hint" );
                arrow.b( 1, 1, 1, 0.0f );
                arrow.i( 270 );
                arrow.h( zoom * 3.0f );
                arrow.a( cell.getX(), cell.getY(), 1 );
                c(arrow);
                arrow.a( com.badlogic.gdx.g.a.a.a.a( com.badlogic.gdx.g.a.a.a.e(i*1.5f),
                                       com.badlogic.gdx.g.a.a.a.d(0.2f),
                                       com.badlogic.gdx.g.a.a.a.a( cell2.getX(), cell2.getY(), 1, 1.0f ),
                                       com.badlogic.gdx.g.a.a.a.c(0.3f) ) );
            }

		}
	}

	private void refreshSpawns() {
		// The chest is placed before the key, so clearing the key cell cannot remove the new
		// chest.
		spawnStartTrain();
        spawnTargetJewel();
        PixelGame.getInstance().getSounds().startSound.a();
        if( PixelGame.getInstance().getGameData().hasPendingData() )
        	PixelGame.getInstance().getPlatform().sendData( PixelGame.getInstance().getGameData().getPendingData() );
	}

	/**
	 * Two passes move every train one rail step. The first pass only writes new positions into the
	 * figures and jewels scratch arrays, so a train moved ahead in scan order is not found again
	 * at its new cell in the same call. The second pass copies them back and nulls the scratch
	 * entries, so both arrays are empty for the next call.
	 */
	private void layOutTrains() {
		if( figures == null ){
		    figures = new Cell[columns][rows];
		    jewels = new Tile[columns][rows];
		}
		boolean isFirst = true;
		for (int i = 0; i < columns; i++){
	    	for (int j = 0; j < rows; j++){
	    		final Cell figure = cells[i][j].getOverlay();
	    		if(  figure != null ) {
	    			if( figure.getClass() == Train.class ) {
	    				Train train = (Train)figure;
	    				Block block = cells[i][j].getBlock();
	    				if( block==null || block.getClass()!=Blocker.class)
	    					new RuntimeException("Train is not on rails.");
	    				Blocker blocker = (Blocker)block;
	    				int x2 = blocker.getDirX() + i;
	    				int y2 = blocker.getDirY() + j;
	    				MapItem cell1 = cells[i][j];
	    				MapItem cell2 = cells[x2][y2];
	    				float weight1 = ((Blocker)cell1.getBlock()).getWeight();
	    				float weight2;
	    				Teleport.Side side = null;
	    				if( cell2.getOverlay()!=null && cell2.getOverlay().getClass()==Teleport.class) {
	    					// next cell holds a teleport: continue from the cell on its exit side
	    					weight2 = 0;
	    					Teleport teleport1 = (Teleport)cell2.getOverlay();
	    					int xt2 = teleport1.getColumn();
	    	    			int yt2 = teleport1.getRow();
	    					side = teleport1.getSide();
	    					MapItem cellB = cells[xt2][yt2];
	    					switch( side ) {
		    					case TOP: yt2 -= 1; break;
		    					case BOTTOM: yt2 += 1; break;
		    					case RIGHT: xt2 += 1; break;
		    					case LEFT: xt2 -= 1; break;
	    					}
	    					MapItem cell2b = cells[xt2][yt2];
		    				// The cell past the teleport's exit side supplies weight2 only when it
		    				// holds a Blocker; otherwise weight2 stays 0.
		    				if( cell2b.getBlock().getClass()==Blocker.class )
								weight2 = ((Blocker)cell2b.getBlock()).getWeight();
							train.placeWagon( cell2b.getX(), cell2b.getY(), weight1, weight2, side, train,
									cell1.getX(), cell1.getY(), 
									cell2.getX(), cell2.getY(),
									cellB.getX(), cellB.getY() );
							
							figures[xt2][yt2] = train;
							Tile jewel = cells[i][j].getJewel();
							if( jewel != null ) {
			            		jewel.a( Train.createWagon( cell2b.getX(), cell2b.getY(), side, jewel,
		        						cell1.getX(), cell1.getY(), cell2.getX(), cell2.getY(), cellB.getX(), cellB.getY(), jewel ) );
			            		jewel.setColumn(xt2);
			            		jewel.setRow(yt2);
			            	}
							jewels[xt2][yt2] = jewel;
							
	    				} else {
	    					// next cell is a plain rail
	    					weight2 = ((Blocker)cell2.getBlock()).getWeight();
							train.placeWagon( cell2.getX(), cell2.getY(), weight1, weight2, side, null, 0, 0, 0, 0, 0, 0 );
							figures[x2][y2] = train;
							Tile jewel = cells[i][j].getJewel();
							if( jewel != null ) {
			            		jewel.a( Train.createWagon( cell2.getX(), cell2.getY(), side, null, 0, 0, 0, 0, 0, 0, jewel ) );
			            		jewel.setColumn(x2);
			            		jewel.setRow(y2);
			            	}
							jewels[x2][y2] = jewel;
	    				}
	    				
	    				// The train sound plays once per call, however many trains move.
	    				if( isFirst ) {
	    					// play the train sound only once per move
	    					PixelGame.getInstance().getSounds().trainSound.a();
		        			isFirst = false;
	    				}
	    			}
	    		}
	    	}
		}
		for (int i = 0; i < columns; i++){
	    	for (int j = 0; j < rows; j++){
	    		if( cells[i][j].getBlock() instanceof Blocker ){
	    			cells[i][j].setOverlay( figures[i][j] );
	    			figures[i][j] = null;
	    			// The cell is cleared before the scratch jewel is set, so a rail cell that
	    			// received no wagon ends up empty.
	    			cells[i][j].setJewel( null, 8 );
	    			cells[i][j].setJewel( jewels[i][j], 9 );
	    			jewels[i][j] = null;
	    		}
	    	}
		}
	}


	private int countMarkedJewels() {
        int count = 0;
        for( int k=0; k<columns; k++ ){
        	for( int l=0; l<rows; l++ ) {
        		if( cells[k][l].getJewel()!=null){
        			if( cells[k][l].getJewel().isMarked()){
        				count++;
        			}
        		}
        	}
        }
        return count;
    }

	/**
	 * Counts jewels in any busy state, not only marked ones.
	 */
	private int countActiveJewels(){
        int countMarks = 0;
        for( int k=0; k<columns; k++ ){
        	for( int l=0; l<rows; l++ ) {
        		Tile jewel = cells[k][l].getJewel();
        		if( jewel!=null && (jewel.isMarked() 
        								|| jewel.isSelected() || jewel.isMoving() || jewel.isRemoving()
        								|| jewel.isChanging())){
        			countMarks++;
        		}
        	}
        }
        return countMarks;
	}
	
	
	
	private boolean hasPendingTrainJewel() {
		for (int i = 0; i < columns; i++){
	    	for (int j = 0; j < rows; j++){
	    		if( cells[i][j].getOverlay() instanceof Train){
	    			Tile jewel = cells[i][j].getJewel();
	    			if( jewel!=null && (jewel.isMoving() || jewel.isRemoving()) )
	    				return true;
	    		}
	    	}
		}
		return false;
	}
	
	
	private boolean hasRailAbilityJewel() {
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++){
				Tile jewel = cells[i][j].getJewel();
				if( jewel!=null ){
					if( jewel.getIndicator() instanceof SpringIndicator  
							&& (jewel.isMoving() || jewel.isRemoving()))
						return true;
				}
			}
		return false;
	}

	
	
	public Tile spawnFallingJewel(int column) {
		float x = cells[column][rows-1].getX();
        float y = cells[column][rows-1].getY();
				
		// search highest reserved spot at given column
		for(Tile jewel2 : blocks){
			if(jewel2.getColumn()==column){
				y = Math.max(y,jewel2.d(1));
			}
		}
		
		// place the new jewel one gap above that spot
		y += cellSize2;
		
		boolean done = false;
			
		Tile jewel = null;
		
		// from the configured level on, use a bonus at some random probability
		if( PixelGame.getInstance().getStats().getLevel() >= 
    			PixelGame.getInstance().getGameData().getConfig().bonus_random_from_level 
    			&& !(this instanceof BoardLevel) ) {
			if( PixelGame.getInstance().getCurrentScreen().getTimer().getTimeLeft() > 
	    			PixelGame.getInstance().getGameData().getConfig().allow_bonuses_if_time_is_above ){
				// create bonus
				if( Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_joker_prob_falling ){
					jewel = Tile.createTile("K0");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_time_prob_falling ){
                    jewel = Tile.createTile("J0");
                    jewel.setBonus("Z0");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_mul2_prob_falling ){
					jewel = Tile.createTile("J0");
		            jewel.setBonus("M2");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_mul3_prob_falling ){
	                jewel = Tile.createTile("J0");
	                jewel.setBonus("M3");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_flash_horiz_prob_falling ){
	                jewel = Tile.createTile("J0");
	                jewel.setBonus("Lh");
                    done = true;
				}else if( Math.random() < PixelGame.getInstance().getGameData().getConfig().bonus_flash_vert_prob_falling ){
	                jewel = Tile.createTile("J0");
	                jewel.setBonus("Lv");
                    done = true;
				}
			}
		}

		
		if(!done){
		
			// Normal jewel
			jewel = Tile.createTile("J0");
		}

		jewel.setZoom(this.zoom);
		
		addToLayer(jewel, 30);
  
		// place jewel, does not add to cell until landed
		jewel.a(x, y, 1);
		jewel.setColumn(column);
		// A row of -1 keeps dropReadyJewels from landing the jewel until a row is assigned.
		jewel.setRow(-1); // -1 indicates that jewel does not belong to cell yet
		
		if(jewel==null)
			PixelGame.getInstance().reportError("Debug: Added null jewel to jewelsInMove 1");
		else
			blocks.add(jewel);
		
		return jewel;
	}

    /**
     * Only jewels with a real row (0 or more) that have stopped falling and bouncing are landed.
     * The iterator's remove keeps the loop valid while it shrinks the list, and the incoming
     * reservation is dropped once the jewel is in its cell.
     */
    private void dropReadyJewels() {
    	Iterator<Tile> iter = blocks.iterator();
    	while (iter.hasNext())
    	{
    		Tile jewel = iter.next();
	    	// finish fall if jewel has a row and is not falling or bouncing
		    if( !jewel.isFalling() && !jewel.isBouncing()
		    		&& jewel.getRow()>=0) {
				cells[jewel.getColumn()][jewel.getRow()].setJewel( jewel, 1);
				cells[jewel.getColumn()][jewel.getRow()].setIncomingJewel(null);
				iter.remove();
		    	updateSpawnTimer();
            }
    	}
    }

    /**
     * Throttles the drop sound from the number of jewels still in flight. For example, 6 jewels
     * give amount 2 and no new sound for 0.15 s, and 11 give amount 3 and 0.3 s.
     */
    private void updateSpawnTimer() {
    	float currentTime = PixelGame.getInstance().getCurrentScreen().getTime();
    	if( currentTime >= nextSpawnTime) {
    		int quantity = blocks.size();
    		float time = 0.1f;
    		int amount = 1;
    		if( quantity > 4) {
    			time = 0.15f;
    			amount = 2;
    		}
    		if( quantity > 10) {
    			time = 0.3f;
    			amount = 3;
    		}
    		PixelGame.getInstance().getSounds().playDrop( amount );
            nextSpawnTime = currentTime + time;
    	}
    }
    
    
    
    // INTERFACE

    private interface CellPredicate {
    	boolean test(int x, int y);
    }
}
