/*
 * Builds a layer with a previous button on the left half and a next button on the right half. Each
 * button is a 90dp image inside a clickable column, and a tap is reported to the handler given at
 * construction. The constructor reads the screen width once, and BuildView halves it for the two
 * sides. When built, both buttons jump to alpha 200 and fade out over 1500 ms, and the end of the
 * fade sets them back to alpha 1.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesRightLeftButtonView extends DefinesView implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Integer alphas on ImageView's 0 to 255 scale: 1 is almost invisible and 200 is mostly
     * opaque.
     */
    private static final int ALPHA_LIGHT = 1;
    private static final int ALPHA_DARK = 200;
    private static final int FADE_DURATION = 1500;

    private int width = 0;

    private DefinesRightLeftButtonHandler handler = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;
    private int topPad = 0;

    public DefinesRightLeftButtonView(DefinesRightLeftButtonHandler h) {
        handler = h;

        // Pixel width of the default display at construction; only the constructor assigns it.
        WindowManager wm = (WindowManager)App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    public void SetButtonTopPadding(int padding) {
        topPad = padding;
    }

    // ============================================================================
    public View BuildView(Context context) {
        int bWidth = 0;
        int bHeight = 0;

        RelativeLayout mainLayout = new RelativeLayout(context);

        int orientation = LinearLayout.HORIZONTAL;


        // topPad is treated as dp like the button size; for example, a 1080-pixel-wide display
        // gives each half a width of 540.
        bWidth = EPUtility.DP(90f);
        bHeight = EPUtility.DP(90f);
        int pad = EPUtility.DP(topPad);
        int wid = width/2;

        LinearLayout constLayout = new LinearLayout(context);
        constLayout.setOrientation(orientation);
        constLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        constLayout.setWeightSum(1);
        mainLayout.addView(constLayout);

        LinearLayout leftLayout = new LinearLayout(context);
        // Each half is wid wide and a fixed 1500 pixels tall; that height is not converted from
        // dp.
        leftLayout.setLayoutParams(new ViewGroup.LayoutParams(wid, 1500));
        leftLayout.setGravity(Gravity.START);
        constLayout.addView(leftLayout);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setLayoutParams(new ViewGroup.LayoutParams(wid, 1500));
        rightLayout.setGravity(Gravity.END);
        constLayout.addView(rightLayout);

        LinearLayout buttonLeftLayout = new LinearLayout(context);
        buttonLeftLayout.setLayoutParams(new ViewGroup.LayoutParams(bWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLeftLayout.setGravity(Gravity.START | Gravity.TOP);
        buttonLeftLayout.setPaddingRelative(0, pad, 0, 0);
        // onClick compares these tags, so they must match the strings used there.
        buttonLeftLayout.setTag("prevItem");
        buttonLeftLayout.setOnClickListener(this);
        leftLayout.addView(buttonLeftLayout);

        LinearLayout buttonRightLayout = new LinearLayout(context);
        buttonRightLayout.setLayoutParams(new ViewGroup.LayoutParams(bWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        buttonRightLayout.setGravity(Gravity.END | Gravity.TOP);
        buttonRightLayout.setPaddingRelative(0, pad, 0, 0);
        buttonRightLayout.setTag("nextItem");
        buttonRightLayout.setOnClickListener(this);
        rightLayout.addView(buttonRightLayout);

        leftButton = new ImageView(context);
        leftButton.setLayoutParams(new ViewGroup.LayoutParams(bWidth, bHeight));

        leftButton.setImageBitmap(FilesUtil.getBitmap("button_gray_left@2x"));
        leftButton.setAlpha(ALPHA_LIGHT);

        buttonLeftLayout.addView(leftButton);

        rightButton = new ImageView(context);
        rightButton.setLayoutParams(new ViewGroup.LayoutParams(bWidth, bHeight));

        rightButton.setImageBitmap(FilesUtil.getBitmap("button_gray_right@2x"));
        rightButton.setAlpha(ALPHA_LIGHT);

        buttonRightLayout.addView(rightButton);

        // Must come after both buttons are created, because it sets their alpha directly.
        AnimateButtonFadeOut(context);

        return mainLayout;
    }

    @Override
    public void onClick(View view) {
        // Only the two button columns use this listener, and their tags choose the handler call;
        // the handler must be non-null.
        if(view.getTag().equals("prevItem")) {
            handler.OnLeftButtonClick();
        }
        else if(view.getTag().equals("nextItem")) {
            handler.OnRightButtonClick();
        }
    }

    // ============================================================================
    @Override
    public void onAnimationStart(Animation animation) {

    }

    // ============================================================================
    @Override
    public void onAnimationEnd(Animation animation) {

        // When the fade ends, both buttons go back to alpha 1, nearly invisible, until
        // AnimateButtonFadeOut runs again.
        leftButton.setAlpha(ALPHA_LIGHT);
        rightButton.setAlpha(ALPHA_LIGHT);

    }

    // ============================================================================
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // ============================================================================
    public void AnimateButtonFadeOut(Context context) {
        // Needs BuildView to have created both buttons. The buttons start at alpha 200, and one
        // fade_out animation, lengthened to 1500 ms, is started on both.
        leftButton.setAlpha(ALPHA_DARK);
        rightButton.setAlpha(ALPHA_DARK);

        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        anim.setDuration(FADE_DURATION);
        anim.setAnimationListener(this);
        leftButton.startAnimation(anim);
        rightButton.startAnimation(anim);
    }

    // ============================================================================
    public interface DefinesRightLeftButtonHandler {
        /**
         * Called from onClick: the left method for the prevItem column and the right method for
         * nextItem.
         */
        void OnLeftButtonClick();
        void OnRightButtonClick();
    }
}
