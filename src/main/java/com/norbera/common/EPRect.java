/*
 * Axis-aligned rectangle held as two corner points. Its helpers produce its four edges as EPLine
 * segments in north, east, south, west order.
 */
package com.norbera.common;

import java.util.ArrayList;

public class EPRect
{
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	public EPRect()
	{
		 
	}
	/**
	 * Copies the four coordinates so the two rectangles do not share state.
	 */
	public EPRect(EPRect r)
	{
		x1 = r.x1;
		y1 = r.y1;
		x2 = r.x2;
		y2 = r.y2;
	}
	public EPRect(int pX1, int pY1, int pX2, int pY2)
	{
		x1 = pX1;
		y1 = pY1;
		x2 = pX2;
		y2 = pY2;
	}
	/**
	 * Appends rather than replaces, and always returns true because four lines are added.
	 */
	public boolean GetLines(ArrayList<EPLine> lines)
	{	
		lines.add(new EPLine(x1, y1, x2, y1));
		lines.add(new EPLine(x2, y1, x2, y2));
		lines.add(new EPLine(x1, y2, x2, y2));
		lines.add(new EPLine(x1, y1, x1, y2));
		
		return lines.size() > 0;
	}
	public void GetNorthLine(EPLine l)
	{
		l.init(x1, y1, x2, y1);
	}
	public void GetEastLine(EPLine l)
	{
		l.init(x2, y1, x2, y2);
	}
	public void GetSouthLine(EPLine l)
	{
		l.init(x1, y2, x2, y2);
	}
	public void GetWestLine(EPLine l)
	{
		l.init(x1, y1, x1, y2);
	}
}
