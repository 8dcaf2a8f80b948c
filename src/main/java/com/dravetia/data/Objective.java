package com.dravetia.data;

/**
 * Marks a jewel or an overlay that the level is won with.
 */
public interface Objective {
}
