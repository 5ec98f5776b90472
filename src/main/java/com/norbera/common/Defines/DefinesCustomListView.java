package com.norbera.common.Defines;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can keep itself scrolled to its end.
 */
public class DefinesCustomListView extends ListView
{
	
	//variables
	protected boolean scrollFromBottom = false;
	
	public DefinesCustomListView(Context context)
	{
		super(context);
		
	}
	
	public DefinesCustomListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
	}
	
	public DefinesCustomListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
	}
	
	//Set the list to jump to the bottom whenever its size changes
	public void SetScrollFromBottom(boolean v)
	{
		scrollFromBottom = v;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs on every size change, including the first layout, so while the flag is set the list
		// moves to its end each time it is resized. getCount() is one past the last row index.
		if(scrollFromBottom)
		{
			//Move to the bottom
			setSelection(getCount());			
		}
	}

}
