/*
 * Shows an alert media row whose icon is the first slide image under the media URL, with a
 * subtitle, no lock and a slide-loading default drawable.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaAlertItemView extends BaseMediaItemView 
{
	public static class ViewHolder extends BaseMediaItemView.ViewHolder
	{
		public static MediaAlertItemView CreateView(Context context, View v)
		{
			if (v != null && v.getTag() != null && v.getTag() instanceof MediaAlertItemView.ViewHolder)
			{
				return (MediaAlertItemView)v;
			}
			// New rows get no click handler and genSizes true.
			MediaAlertItemView view = new MediaAlertItemView(context, null, true);
			
			MediaAlertItemView.ViewHolder h = new MediaAlertItemView.ViewHolder(view);
			view.setTag(h);
			return view;			
		}
		
		public ViewHolder(View v)
		{
			super(v, EPItemViews.TYPE.MEDIA_ALERT);
		}
		
		public void fill(Context ctx, String tableName, MediaData md)
		{
			// This overwrites the icon on the caller's MediaData before the base fill reads it;
			// e.g. URL "u" gives icon "u/OEBPS/images/slide1.jpg".
			md.SetIcon(md.GetURL() + "/OEBPS/images/slide1.jpg");
			super.fill(ctx, tableName, md);
		}
		
		public String GetDrawableName()
		{
			return "default_slide_loading_w";
		}
	}
	

	public MediaAlertItemView(Context ctx, EPListItemHandler handler, boolean genSizes) {
		super(ctx, handler, genSizes);
	}
	
	protected boolean ShowSubtitle()
	{
		return true;
	}
	
	protected boolean ShowLock()
	{
		return false;
	}

	@Override
	protected String GetDrawableName() 
	{
		return "default_slide_loading_w";
	}

	
}
