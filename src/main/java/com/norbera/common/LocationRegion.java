package com.norbera.common;

// A rectangle of a map in map coordinates: top-left corner (x, y) and size (xLen, yLen)
public class LocationRegion {
	public int x;
	public int y;
	public int xLen;
	public int yLen;

	public LocationRegion(int x, int y, int xLen, int yLen) {
		this.x = x;
		this.y = y;
		this.xLen = xLen;
		this.yLen = yLen;
	}
}
