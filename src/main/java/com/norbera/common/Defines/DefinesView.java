/*
 * Abstract base for views described by manifest elements. A subclass's BuildView creates the
 * Android view and keeps it in view. Child DefinesViews held in list are created from the
 * element's sub-items through the view factory, added to that view, or looked up by name. Images
 * that are received are shown by posting their displayer to the main thread.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norbera.common.App;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageDisplayer;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class DefinesView extends NorbeRaXml implements ImageReceiver.ImageReceivedCallback
{
	private static final String TAG = "DefinesView";

	protected Activity activity;

	protected int	gravity = Gravity.CENTER_HORIZONTAL;
	protected int   bgColor = Color.TRANSPARENT;
	protected int   fgColor = Color.WHITE;
	protected View  view;
    protected boolean storeImages = true;

	protected List<DefinesView> list = new ArrayList<>();

	public abstract View BuildView( Context ctx );

	public DefinesView()
	{
		// The field defaults for both colours are replaced by the app's defined colours, parsed
		// with Color.parseColor, so an unparsable defined colour throws here.
		super( (Element)null, "" );
		bgColor = Color.parseColor( App.data().defines().EP_BACKGROUND_COLOR );
		fgColor = Color.parseColor( App.data().defines().EP_FOREGROUND_COLOR );
	}

	public DefinesView( NorbeRaElement ele )
	{
		super( ele, "" );

		if( ele != null )
		{
			// Create sub elements
			for( int i = 0, n = getNumSubItems( 0 ); i < n; i++ )
			{
				String name = GetElement( i ).GetTagName();
				DefinesView definesView = NorbeRaViewFactory.CreateDefinesView( activity, name );
				if( definesView != null )
					list.add( definesView );	// built with this view in BuildView
			}
		}
	}

	/**
	 * Builds the child's view, tags it with its DefinesView and appends it to this view, which
	 * must already be built and be a ViewGroup. A null child is only logged and returns false.
	 */
	public boolean AddDefinesView( Context ctx, DefinesView definesView )
	{
		if( definesView != null )
		{
			list.add( definesView );
			View v = definesView.BuildView( ctx );
			v.setTag( definesView );
			((ViewGroup)view).addView( v );
			return true;
		}

		LogUtil.e( TAG, "Unable to create DefinesView: " );
		return false;
	}

	public void SetBackgroundColor( int color )		{ bgColor = color; }
	public void SetBackgroundColor( String colorStr )
	{
		// Starting from the current colour means an unparsable string leaves bgColor unchanged.
		int cl = bgColor;
		try
		{
			cl = Color.parseColor( colorStr );
		}
		catch( IllegalArgumentException ex )
		{
			LogUtil.e( TAG, "IllegalArgumentException: " + ex.getLocalizedMessage());
		}
		catch( Exception ex )
		{
			LogUtil.e( TAG, "Exception: " + ex.getLocalizedMessage());
		}

		bgColor = cl;
	}

	public void SetForegroundColor( int color )		{ fgColor = color; }
	public void SetGravity( int grav )			{ gravity = grav; }

	public Element GetElement()		{ return elem; }
	@Override
	public String  GetAttr( String attrName )
	{
		if( elem != null )
			return elem.getAttribute( attrName );

		// Without a backing element every attribute reads as an empty string.
		return "";
	}

	public View GetView()
	{
		return view;
	}

	public View GetView( String name )
	{
		String description = "GetView(" + name + ")";
		LogUtil.i( TAG, description );
		// Returns the view of the first child whose name matches, in insertion order, or null if
		// none matches.
		for( int i = 0, nn = list.size(); i < nn; i++ )
		{
			DefinesView subView = list.get( i );
			if( subView.GetName().equals( name ))
			{
				LogUtil.i( TAG, "View found" );
				return subView.GetView();
			}
		}

		LogUtil.e( TAG, "GetView(" + name + ") unable to find view" );
		return null;
	}

    public void setStoreImages( boolean storeImages )
    {
        this.storeImages = storeImages;
    }

	@Override
	public void onImageReceived( ImageDisplayer displayer )
	{
		// Posting the displayer to the main looper runs it on the UI thread, whatever thread
		// delivered the image.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post( displayer );
	}
}
