/*
 * Loads puzzle levels from a bundled text file, one level per line, and parses each line into the
 * grids and positions a board is built from. loadLevel refreshes the optional level mapping, maps
 * the requested number to a physical line and reads that line, preferring in-memory overrides. A
 * missing or empty line falls back to a blank default level. After parsing, loadLevel computes the
 * time limit from per-world settings. Parsed results stay in fields until the next load or
 * clearLevel.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.dravetia.app.PixelGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LevelLoader {
	int levelNumber, worldNumber = 1;
	/**
	 * Board size used by parseGrid; every grid is columns by rows, indexed [column][row].
	 */
	int columns = 7, rows = 9, minMatch = 5, baseScore = 500;
	float timeLimit;
	/**
	 * Start at -1; parseLevel never resets them, so a level line without KC, KR, TC or TR keeps
	 * the previous level's values.
	 */
	int keyColumn = -1, keyRow = -1;
	int chestColumn = -1, chestRow = -1;
	MapData levelMapping = null; 
	boolean levelMappingChanged = false;
	int levelCount = 0;

	private String[][] underlayMap;   // U
	private String[][] jewelMap;  // J
	private String[][] overlayMap;// O
	private String[][] barrierRightMap;// BR
	private String[][] barrierBottomMap;// BB
	private ArrayList<String[][]> coatingMaps;  // C
	
	/**
	 * Level text keyed by physical line number, consulted before the file; created on the first
	 * override.
	 */
	private Map<Integer, String> levelOverrides;

	public LevelLoader() {
	}

	public int getLevelNumber() {
		return levelNumber;
	}
	
	public int getWorldNumber() {
		return worldNumber;
	}

	/**
	 * The number of levels: the length of the level mapping where one is active, else the number
	 * of lines in the bundled levels file, counted on the first call.
	 */
	public int getLevelCount() {
		if ( hasMapping() ) return levelMapping.map.length;
		if ( levelCount == 0 ) {
			BufferedReader br = new BufferedReader(Gdx.files.internal("levels/levels.txt").reader());
			try {
				while (br.readLine() != null) levelCount++;
			} catch (IOException e) {
				throw new RuntimeException("Cannot count levels");
			} finally {
				StreamUtils.closeQuietly(br);
			}
		}
		return levelCount;
	}

	/**
	 * 100 levels per world, as in loadLevel: 150 levels give 2 worlds.
	 */
	public int getWorldCount() {
		return (getLevelCount() + 99) / 100;
	}

	/**
	 * The highest level the player has reached: the one before the first locked level.
	 */
	public int getUnlockedLevel() {
		// Stops at the first level whose successor is locked, capped at the level count: with
		// levels 2 to 4 unlocked and 5 locked it returns 4.
		int level = 1;
		while ( level < getLevelCount() && !PixelGame.getInstance().getGameData().isLevelLocked(level + 1) ) level++;
		return level;
	}

	/**
	 * The level's background, 1 to 4: one for each world in turn.
	 */
	public int getBackgroundIndex() {
		// World 5 wraps back to background 1: (5-1)%4+1 = 1.
		return (worldNumber - 1) % 4 + 1;
	}

	public String[][] getUnderlayMap() {
		return underlayMap;
	}

	public String[][] getJewelMap() {
		return jewelMap;
	}

	public ArrayList<String[][]> getCoatingMaps() {
		return coatingMaps;
	}

	public String[][] getOverlayMap() {
		return overlayMap;
	}

	public String[][] getBarrierRightMap() {
		return barrierRightMap;
	}
	public String[][] getBarrierBottomMap() {
		return barrierBottomMap;
	}
	
	// Level lines are numbered from 1; overrides take precedence over the file.
	private String readLevelLine(int wantedLevelNum) {	
		if ( levelOverrides != null ) {
			String data = levelOverrides.get(wantedLevelNum);
			if ( data != null ) return data;
		}

		FileHandle f = Gdx.files.internal("levels/levels.txt");
		BufferedReader br = new BufferedReader(f.reader());
		String wantedLevelLine = null;
		int levelNum = 0;
		try {
			// Counts lines as they are read, so asking for 3 returns the third line; a number past
			// the end, or 0 or below, reads to end of file and returns null.
			do {
				wantedLevelLine = br.readLine();
				levelNum++;					
			} while (levelNum!=wantedLevelNum && wantedLevelLine != null);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read level " + wantedLevelNum);
		} finally {
			StreamUtils.closeQuietly(br);
		}

		return wantedLevelLine;
	}
	
	/**
	 * Looks up the physical line at map[number-1]; numbers beyond the mapping, or any number
	 * without a mapping, pass through unchanged.
	 */
	public int mapLevelNumber(int number) {
		if ( levelMapping != null ) {
			int index = number-1;
			if ( index < levelMapping.map.length )
				return levelMapping.map[index];
		}
		return number;
	}

	public void loadLevel(int num) {
		loadMapping(false);
		levelNumber = num;
		// Level 100 gives (99)/100+1 = 1, level 101 gives world 2.
		worldNumber = (levelNumber-1)/100 + 1;
		String data = readLevelLine(mapLevelNumber(num));
		if ( data==null || data.trim().length()==0 ) data = defaultLevelData();  
		parseLevel(data);
		float[] levelTimesBase = PixelGame.getInstance().getGameData().getSettings().level_times_base;
		float[] levelTimesSub = PixelGame.getInstance().getGameData().getSettings().level_times_sub;
		float baseTime = 300; 
		float decrement = 0.6f;
		// Per-world settings apply only when the base array covers this world, and the sub array
		// is read at the same index; otherwise 300 and 0.6 are used.
		if ( levelTimesBase.length >= worldNumber ) {
			baseTime = levelTimesBase[worldNumber-1]; 
			decrement = levelTimesSub[worldNumber-1];
		}

		// The values in use for this level's world.
		System.out.println("level_times_base "+worldNumber+":"+baseTime);
		System.out.println("level_times_sub "+worldNumber+":"+decrement);
		// Time shrinks with the level's position inside its world: with the defaults, level 5 gets
		// 300 - 5*0.6 = 297.
		this.timeLimit = baseTime - ((levelNumber- ((worldNumber-1)*100)) *decrement) ;
	}

	public void clearLevel() {
		parseLevel(defaultLevelData());
	}
	
	private String defaultLevelData() {
		// Blank level: underlay and jewel grids of repeated cells, no overlay or barrier grids,
		// key at column 3 row 8, chest at column 3 row 0.
		return "L:" + levelNumber + ",U:P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1,J:J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0,KC:3,KR:8,TC:3,TR:0,";
	}
	
	private void parseLevel(String data) {
		// Clearing first means a grid key absent from this line leaves null rather than the
		// previous level's grid.
		underlayMap = jewelMap = overlayMap = barrierRightMap = barrierBottomMap = null;
		coatingMaps = new ArrayList<String[][]>(); 
		String[] parts = data.split(",");

		for (int i = 0; i < parts.length; i++) {
			// Each comma-separated part must be key:value, or keyValue[1] throws; unknown keys are
			// ignored.
			String[] keyValue = parts[i].split(":");
			String key = keyValue[0];
			String value = keyValue[1];

			if (key.equals("L")) {
				Integer.parseInt(value);
			}

			if (key.equals("U")) {
				underlayMap = parseGrid(value);
			}
			if (key.equals("J")) {
				jewelMap = parseGrid(value);
			}
			if (key.equals("O")) {
				overlayMap = parseGrid(value);
			}
			if (key.equals("BR")) {
				barrierRightMap = parseGrid(value);
			}
			if (key.equals("BB")) {
				barrierBottomMap = parseGrid(value);
			}
			
			// Any two-character key starting with C adds a coating grid, in order of appearance.
			if ( key.length()==2 && key.charAt(0)=='C' ) {
				coatingMaps.add( parseGrid(value) );
			}

			if (key.equals("KC")) {
				keyColumn =  Integer.parseInt(value);
			}

			if (key.equals("KR")) {
				keyRow =  Integer.parseInt(value);
			}

			if (key.equals("TC")) {
				chestColumn =  Integer.parseInt(value);
			}

			if (key.equals("TR")) {
				chestRow =  Integer.parseInt(value);
			}
		}
	}

	/**
	 * Cell width comes from the length: 7x9 is 63 cells, so 126 characters give 2 per cell. Cells
	 * fill column by column, all rows of column 0 first.
	 */
	public String[][] parseGrid(String raw) {
		String[][] grid = new String[columns][rows];
		int cellChars = raw.length()/(columns*rows);

		int pos = 0;
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				grid[col][row] = raw.substring(pos, pos+cellChars);
				pos += cellChars;
			}
		}
		
		return grid;
	}
	
	public void setLevelOverride(int levelNumber, String level) {
		if ( this.levelOverrides==null ) {
			this.levelOverrides = new HashMap<Integer, String>(); 
		}
		levelOverrides.put(levelNumber, level);
	}
	
	/**
	 * Starts from the local copy when it exists, so earlier saved edits carry forward, and
	 * overwrites it with CRLF line ends.
	 */
	public void saveLocalLevels() {
		FileHandle f = Gdx.files.local("levels-local.txt");
		if ( ! f.exists() ) { 
			f = Gdx.files.internal("levels/levels.txt");
		}
		BufferedReader br = new BufferedReader(f.reader());
		String line = null;
		String content = "";
		int levelNum = 0;
		try {
			do {
				line = br.readLine();
				levelNum++;
				// An override also replaces the null read past the end, keeping the loop going:
				// overrides for lines just after the last are appended, and the first number
				// without one ends the loop.
				if ( levelOverrides != null ) {
					String data = levelOverrides.get(levelNum);
					if ( data != null ) line = data;
				}
				if ( line != null ) {
					content += line + "\r\n";
				}
			} while (line != null);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read level " + levelNumber);
		} finally {
			StreamUtils.closeQuietly(br);
		}
		Gdx.files.local("levels-local.txt").writeString(content, false);
	}

	/**
	 * Read once unless forced or marked changed. An empty or missing config name clears the
	 * mapping; a missing file keeps the previous one.
	 */
	public void loadMapping(boolean force) {
		String mapping_file = PixelGame.getInstance().getGameData().getSettings().levelmapping_file;
		if ( mapping_file != null && mapping_file.length() > 0 ) {
			if ( levelMapping==null || force || levelMappingChanged ) {
				levelMappingChanged = false;
				FileHandle f = Gdx.files.internal("levels/"+mapping_file);
				if ( f.exists() ) {
					Json json = new Json();
					String text = f.readString();
					JsonValue jsonValue = new JsonReader().parse(text);
					levelMapping = new MapData();
					json.readFields(levelMapping, jsonValue);
				}
			}
		} else {
			levelMapping = null;
		}
	}
	
	/**
	 * Marks the mapping file name as changed by the server, so the next loadMapping reads it again.
	 */
	public void setLevelMappingChanged(boolean changed) {
		this.levelMappingChanged = changed;
	}

	/**
	 * Refreshes the mapping as a side effect, which getLevelCount relies on.
	 */
	public boolean hasMapping() {
		loadMapping(false);
	    return (levelMapping != null);
	}

	public int getKeyColumn() {
		return keyColumn;
	}

	public void setKeyColumn(int keyColumn) {
		this.keyColumn = keyColumn;
	}

	public int getKeyRow() {
		return keyRow;
	}

	public void setKeyRow(int keyRow) {
		this.keyRow = keyRow;
	}

	public int getChestColumn() {
		return chestColumn;
	}

	public void setChestColumn(int chestColumn) {
		this.chestColumn = chestColumn;
	}

	public int getChestRow() {
		return chestRow;
	}

	public void setChestRow(int chestRow) {
		this.chestRow = chestRow;
	}

	public float getTimeLimit() {
		return timeLimit;
	}
	
	public int getMappedLevel() {
		// 0 before any level is loaded, else the physical line the current level reads.
		return (levelNumber>0)?mapLevelNumber(levelNumber):0;
	}
	
	public int getBaseScore() {
		return this.baseScore;
	}

	public int getMinMatch() {
		return this.minMatch;
	}

}
