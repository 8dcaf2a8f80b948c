package com.dravetia.data;

/**
 * One line of the result screen's "MISSING:" list: what is still on the board (the sprite that
 * shows it) and how many.
 */
public class Marker {
	private final String imageName;
	private final int count;

	public Marker(String imageName, int count) {
		this.imageName = imageName;
		this.count = count;
	}

	public String getImageName() {
		return imageName;
	}

	public int getCount() {
		return count;
	}
}
