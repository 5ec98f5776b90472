/*
 * A filter menu entry with a fixed id, title, drawable and type, and a changeable count, active
 * flag and enabled flag. The count starts at -1 until it is set.
 */
package com.norbera.common.DataSources;

public class FilterItem {
	
	public enum Type {MENU, PRIMARY, SECONDARY, META}
	
	public final Type mType;
	public final String mId;
	public final String mTitle;
	public final int mDrawable;
	public int mCount;
	public boolean mActive;
	public boolean bEnabled = true;
	
	public FilterItem(String id, String title, int drawable, Type type) {
		
		mId = id;
		mTitle = title;
		mDrawable = drawable;
		mType = type;
		mCount = -1;
	}
	
	public void toggle() {
		
		mActive = !mActive;
	}
	
	public void disable() {
		
		bEnabled = false;
	}
	
	public void enable() {
		
		bEnabled = true;
	}
}
