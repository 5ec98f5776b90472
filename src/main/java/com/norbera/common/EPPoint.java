/*
 * Holds an integer x,y pair; an x of -1, the default and clear() value, marks it unset.
 */
package com.norbera.common;

public class EPPoint {
	public EPPoint(int x, int y) {
		super();
		this.x = x;
		this.y = y;
	}
	
	public EPPoint() {
		super();
	}
	
	public boolean IsSet() {
		return (x != -1);
	}

	public int x = -1;
	public int y = -1;	
	
	public void clear() {
		x = -1;
		y = -1;	
	}
}
