/*
 * A plain mutable line segment from (x1, y1) to (x2, y2) in integer coordinates; init overwrites
 * all four.
 */
package com.norbera.common;

public class EPLine
{
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	public EPLine()
	{
	}
	public EPLine(int pX1, int pY1, int pX2, int pY2)
	{
		init(pX1, pY1, pX2, pY2);
	}
	public void init(int pX1, int pY1, int pX2, int pY2)
	{
		x1 = pX1;
		y1 = pY1;
		x2 = pX2;
		y2 = pY2;
	}
}
