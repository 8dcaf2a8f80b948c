/*
 * Snapshot of a game in progress: level, score, timers, multiplier and the board's item grid,
 * stored as JSON.
 */
package com.dravetia.data;

public class SaveData {
	public int level;
	public int score;
	public float multiplierAngle;
	public int multiplierValue;
	public float timeTotal;
	public float timeLeft;
	public float specificFloat1;
	public boolean chestAndKeyOnBoard;
	public MapItemDefinition[][] map;
}
