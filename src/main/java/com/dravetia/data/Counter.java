package com.dravetia.data;

/**
 * Read and write access to one integer count.
 */
public interface Counter {
	public int getCount();
	public void setCount(int newCount);
}
