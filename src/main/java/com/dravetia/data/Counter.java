package com.dravetia.data;

/**
 * Read and write access to the z-order by which OrderedGroup sorts its children.
 */
public interface Counter {
	public int getZOrder();
	public void setZOrder(int zOrder);
}
