/*
 * Turns touches on a LinearLayout into swipe and tap callbacks. Every touch event is fed to a
 * GestureDetector whose listener applies distance, straightness and speed limits. Nothing is
 * intercepted, so child views still see events first.
 */
package com.norbera.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norbera.common.Utils.LogUtil;

/**
 * A LinearLayout that reports left/right swipes and single taps to an OnSwipeListener.
 */
public class SwipeLinearLayout extends LinearLayout
{
    public interface OnSwipeListener
    {
        void onSwipeLeft();
        void onSwipeRight();
        /**
         * x and y are raw screen coordinates, not coordinates relative to the layout.
         */
        void onSingleTapUp(int x, int y, View view);
    }

    /**
     * Built once in the constructor and fed every event this layout receives.
     */
    private GestureDetector gestureDetector;
    /**
     * Must be set before the first single tap, because onSingleTapUp calls it without a null
     * check.
     */
    private OnSwipeListener listener;


    public SwipeLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new LeftRightSwipeListener());
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        this.listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
        // view, which the detector needs in order to recognise flings and taps.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        //Nothing is intercepted; child views still receive touch events
        return false;
    }

    private class LeftRightSwipeListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Pixel and pixels-per-second thresholds applied in onFling.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;


        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            int x = (int)motionEvent.getRawX();
            int y = (int)motionEvent.getRawY();

            LogUtil.i("LeftRightSwipeListener", "onSingleTapUp");

            listener.onSingleTapUp(x, y, SwipeLinearLayout.this);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try {
                // Flings that drift more than 250 px vertically are ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // A fling ending more than 120 px left of its start reports onSwipeRight. For
                // example, x moving from 400 to 250 with velocityX -800 gives 150 > 120 and 800 >
                // 100. The mirror case reports onSwipeLeft.
                if((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    listener.onSwipeRight();
                else if((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    listener.onSwipeLeft();
            } catch(Exception e) {

            }

            // Any exception, such as one from a null listener, is swallowed, and false is returned
            // whether or not a swipe was reported.
            return false;
        }
    }
}
