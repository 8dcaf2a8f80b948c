/*
 * The two sides a Barrier can sit on. RIGHT turns its sprites by 90 degrees.
 */
package com.dravetia.app.game.barrier;

public enum BarrierSide {
    BOTTOM,
    RIGHT;
}
