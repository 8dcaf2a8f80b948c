/*
 * Integer grid point with a free flag; obtain hands back the cached instance when it is marked
 * free and otherwise allocates a new point.
 */
package com.dravetia.data;

public final class ReusablePoint {
	/**
	 * -1 marks a coordinate left unset by the no-argument constructor.
	 */
	private int x = -1;
	private int y = -1;
	boolean free = false;

	public ReusablePoint() {
		
	}

	public ReusablePoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}


	private static ReusablePoint cached;
	static public ReusablePoint obtain() {
		if ( (cached!=null) && (cached.isFree())) {
			cached.setFree(false);
			return cached;
		}
		return new ReusablePoint();
	}
}
