/*
 * Builds a horizontal toolbar 48dp tall with a drawable background named by bgImg. Buttons
 * collected through AddDefinesButton are built only inside BuildView, in the order they were
 * added, and share the width equally. The landscape flag changes the layout only on two specific
 * Amazon device models.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesToolBarView extends DefinesView
{
    private String bgImg = "";
    private boolean bLandscape = false;

    public DefinesToolBarView()
    {
    }

    /**
     * A null button is rejected with false. Buttons added after BuildView do not appear until the
     * bar is built again.
     */
    public boolean AddDefinesButton( DefinesView toolbarButton )
    {
        if( toolbarButton != null )
        {
            list.add( toolbarButton );
            return true;
        }

        return false;
    }

    public void SetBackgroundImage( String img )
    {
        bgImg = img;
    }

    public void SetOrientLandscape( boolean bLandscape )
    {
        this.bLandscape = bLandscape;
    }

    @Override
    public View BuildView(Context ctx )
    {
        int barHeight = EPUtility.DP(48);

        view = new LinearLayout(ctx);
        view.setBackgroundResource(FilesUtil.getDrawableResource(bgImg));

        ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL );
        // On Kindle Fire/KFOT in landscape the bar grows by 20 raw pixels, and that extra space
        // becomes bottom padding. For example, 48dp plus 20px with the buttons kept in the top
        // 48dp.
        if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.equals("KFOT")) )
        {
            if( bLandscape )
            {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight + 20));
                view.setPaddingRelative( 0, 0, 0, 20 );
            }
            else
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        }
        else
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // Every button gets weight 1, so n buttons each get 1/n of the bar width. For example,
        // four buttons take a quarter each.
        for( int i = 0, n2 = list.size(); i < n2; i++ )
        {
            View v = list.get( i ).BuildView(ctx);
            ((LinearLayout)view).addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
        }

        return view;
    }
}
