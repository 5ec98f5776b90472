/*
 * Builds a video cell. A RelativeLayout layers a background image, a row holding the cell corner
 * bitmap, and a 320x80 row with the play bitmap. The class also acts as a download listener. When
 * a download for its own url completes, it unregisters from imageLibrary and loads the file into
 * bgIv as a drawable. On failure it only unregisters, and percent and other error callbacks do
 * nothing.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesVideoView extends  DefinesView implements DownloadLibraryItem.DownloadLibraryHandler
{
    ImageView playIv = null;
    ImageView cornerIv = null;
    ImageView bgIv = null;
    String url = "";
    DownloadLibrary imageLibrary = null;
    String img = "";

    public DefinesVideoView( Context ctx )
    {
        bgIv = new ImageView( ctx );
    }

    /**
     * Only the name is stored; the image is created when BuildView runs.
     */
    public void SetBackgroundImage( Context ctx, String png_name )
    {
        this.img = png_name;
    }

    @Override
    public View BuildView( Context ctx )
    {
        RelativeLayout rl = new RelativeLayout( ctx );

        cornerIv = new ImageView( ctx );
        // The bitmap name comes from GetCellBackground, so a subclass can change the corner image
        // by overriding that method.
        Bitmap bmp = FilesUtil.getBitmap( GetCellBackground() );
        cornerIv.setImageBitmap( bmp );

        // background image
        DefinesImageView definesImageView = new DefinesImageView();
        definesImageView.SetImage( img );
        definesImageView.setStoreImages( true );

        LinearLayout topLl = new LinearLayout( ctx );
        // Width 320 is in raw pixels, as is the 320x80 size of the bottom row, so the rows do not
        // scale with density.
        topLl.setLayoutParams( new ViewGroup.LayoutParams( 320, ViewGroup.LayoutParams.WRAP_CONTENT ));
        topLl.addView( cornerIv );

        LinearLayout centerLl = new LinearLayout( ctx );
        centerLl.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
        centerLl.setGravity(Gravity.START);
        centerLl.addView( topLl );

        LinearLayout bottomLl = new LinearLayout( ctx );
        bottomLl.setLayoutParams( new ViewGroup.LayoutParams( 320, 80 ));
        bottomLl.setGravity( Gravity.CENTER);

        playIv = new ImageView( ctx );
        bmp = FilesUtil.getBitmap( "button_play" );
        playIv.setImageBitmap( bmp );
        // Not clickable, so the play icon does not consume taps itself.
        playIv.setClickable( false );

        bottomLl.addView( playIv );

        // None of the three children has RelativeLayout position rules, so all of them start at
        // the top-start corner. The later ones draw over the earlier ones, so the background image
        // must be added first.
        rl.addView( definesImageView.BuildView2( ctx ));
        rl.addView( centerLl );
        rl.addView( bottomLl );

        return rl;
    }

    @Override
    public void DownloadLibraryUpdate( String url )
    {
        // The library can report many urls; only this view's own url is handled.
        if( this.url.equals( url ))
        {
            LogUtil.e( "DefinesVideoView", "DownloadLibraryUpdate: " + url );

            // Unregistering first makes the update one-shot. A null item leaves the current image
            // unchanged.
            imageLibrary.UnRegister( this );
            DownloadLibraryItem item = imageLibrary.GetItem( this.url );
            if( item != null )
            {
                bgIv.setImageDrawable( Drawable.createFromPath( item.GetFilePath() ));
            }
        }
    }

    @Override
    public void DownloadLibraryUpdateFailed( String url, boolean fatalError )
    {
        // A failure for this url stops further callbacks; the cell keeps its existing image.
        if( this.url.equals( url ))
        {
            LogUtil.e( "DefinesVideoView", "DownloadLibraryUpdateFailed: " + this.url );

            imageLibrary.UnRegister( this );
        }
    }

    @Override
    public void DownloadLibraryUpdatePercent( String url, int percent ) {}

    /**
     * Subclasses override this to use a different corner bitmap.
     */
    protected String GetCellBackground()
    {
        return "bg_cell_video";
    }

    @Override
    public void DownloadLibraryPermissionError( String url ) {}

    @Override
    public void DownloadLibraryAuthenticationError( String url ) {}

    @Override
    public void DownloadLibraryFileNotFoundError( String url ) {}
}
