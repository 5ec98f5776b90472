package com.norbera.common.Defines;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DefinesActionBarIconView extends ImageView {

	public DefinesActionBarIconView(Context context) {
		super(context);
	}
	
	public DefinesActionBarIconView(Context context, AttributeSet attrs) {
		super(context, attrs); // This is required for the view to get inflate'd properly
	}
	
	public DefinesActionBarIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); // This is required for the view to get inflate'd properly
	}
	
	/**
	 * Width follows the drawable's aspect ratio at the offered height. For example, a 40x20
	 * drawable at height 60 measures 120x60. A drawable with nonzero intrinsic height must be set
	 * first.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		 
        int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(
        	availableHeight * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight(), 
        	availableHeight);
	}
}
