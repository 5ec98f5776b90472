/*
 * Title text view that turns a null title into an empty string and trims surrounding whitespace. A
 * typeface can be set before or after the view is built.
 */
package com.norbera.common.Defines;

import android.graphics.Typeface;

public class DefinesTitleView extends DefinesTextView
{
    public void SetTitle( String title )
    {
        if( title == null )
            title = "";

        SetText( title.trim() );
    }

    public void SetTypeface(Typeface mTypeface)
    {
        // The typeface is kept in the inherited field and also applied to tv at once if tv already
        // exists.
        this.mTypeface = mTypeface;
        if( tv != null )
            tv.setTypeface( mTypeface );
    }
}
