/*
 * Row for an xpub media item whose thumbnail is a fixed slide image inside the publication's
 * folder. ViewHolder.fill rewrites the item's icon to that path before the base fill runs. Unlike
 * several sibling rows, CreateView passes the caller's handler into newly built rows.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaXpubItemView extends BaseMediaItemView 
{   
   public MediaXpubItemView(Context context, EPListItemHandler handler, boolean row) {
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
   protected String GetDrawableName() { return "icon_xpub"; }             
   
   static public class ViewHolder extends BaseMediaItemView.ViewHolder {
      public ViewHolder(View v) {
         super(v,EPItemViews.TYPE.MEDIA_XPUB);
      }
      
      static public MediaXpubItemView CreateView(Context context, EPListItemHandler handler, View view) {
         if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {            
            // The handler is used only when a new row is built; a recycled row keeps the handler
            // it was created with.
            view = new MediaXpubItemView(context,handler,true);
            view.setTag(new ViewHolder(view));
         }
         return (MediaXpubItemView)view;
      }               
      
      @Override
      public String GetDrawableName() { return "icon_xpub"; }            
      
      @Override
      public void fill(Context context, String title, MediaData mediaData) {
         // For a URL "/books/a", the icon becomes "/books/a/OEBPS/images/slide1.jpg". It is
         // written into the passed MediaData before super.fill, so the base fill sees it.
         String url = mediaData.GetURL() + "/OEBPS/images/slide1.jpg";
         mediaData.SetIcon(url);
         super.fill(context, title, mediaData);
      }
   }
}
