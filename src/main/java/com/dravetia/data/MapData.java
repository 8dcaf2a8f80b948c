/*
 * Holds a map as a public int array, with no further logic.
 */
package com.dravetia.data;

public class MapData {	
	
	public int[] map; 
	
}
