/*
 * A Gallery that ignores fling gestures and resets its animation duration to 600 on each scroll,
 * so items move only as the finger drags.
 */
package com.norbera.common;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

public class EPGalleryView extends Gallery {

		
	// constructor
	public EPGalleryView(Context context) {
		super(context);
	}
	

	// scrolling images
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
	
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Set on every scroll event before the base Gallery handling, so the duration is in place
        // whenever the scroll leads to an animation.
        setAnimationDuration(600);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
    
    
    // Fling gestures are consumed, so the gallery only moves by scrolling.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }
    
}
