/*
 * List row for a media item with a subtitle, no lock and the "icon_url" drawable. The nested
 * ViewHolder.CreateView keeps a recycled row only when its tag is already this ViewHolder.
 * Otherwise it builds a new row with no handler and tags it, so the next call can reuse it.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaCacheHtmlItemView extends BaseMediaItemView 
{        
   public MediaCacheHtmlItemView(Context context, EPListItemHandler handler, boolean row) {
      super(context, handler, row);      
   }
   
   @Override
   protected boolean ShowSubtitle() {
      return true;
   }
   
   @Override
   protected boolean ShowLock() {
      return false;
   }   
   
   @Override
   protected String GetDrawableName() { return "icon_url"; }
   
   static public class ViewHolder extends BaseMediaItemView.ViewHolder {
      public ViewHolder(View v) {
         super(v,EPItemViews.TYPE.MEDIA_CACHE_HTML);
      }
      
      static public MediaCacheHtmlItemView CreateView(Context context, View view) {
         if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {            
            view = new MediaCacheHtmlItemView(context,null,true);
            view.setTag(new ViewHolder(view));
         }
         return (MediaCacheHtmlItemView)view;
      }               
      
      @Override
      public String GetDrawableName() { return "icon_url"; }         
   }
}
