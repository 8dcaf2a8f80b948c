/*
 * One queued step for a tile: its kind and an origin point, plus a target for kinds that move
 * between two points.
 */
package com.dravetia.data;

public class Movement {
	public MovementKind kind;
	public float originX;
	public float originY;
	public float targetX;
	public float targetY;
	
	public enum MovementKind  { FALL, IMMEDIATE_MOVE, SHOW_GHOST, HIDE_GHOST, SET_SCISSORS, SET_SCISSORS_FOR_GHOST, REMOVE_ALL_SCISSORS, ENABLE_UPDATE_TARGET_POSITION, APPLY_PAINTSHOP_EFFECT, ANIMATE_PAINTSHOP, ANIMATE_SLINGSHOT, SHOOT_FROM_SLINGSHOT };

	/**
	 * Leaves the target at 0,0, for steps that need only one point.
	 */
	public Movement(MovementKind kind, float originX, float originY) {
		this.kind = kind;
		this.originX = originX;
		this.originY = originY;
	}

	public Movement(MovementKind kind, float originX, float originY, float targetX, float targetY) {
		this.kind = kind;
		this.originX = originX;
		this.originY = originY;
		this.targetX = targetX;
		this.targetY = targetY;
	}
}
