/*
 * List row for an internal HTML media item with no subtitle, no lock and the "icon_paper_2x"
 * drawable. ViewHolder.CreateView recycles a row whose tag is this ViewHolder and otherwise builds
 * a handler-less row tagged with a new holder. Its fill adds nothing to the base fill.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaIntHtmlItemView extends BaseMediaItemView 
{   
   public MediaIntHtmlItemView(Context context, EPListItemHandler handler, boolean row) {
      super(context, handler, row);             
   }
   
   @Override
   protected boolean ShowSubtitle() {
      return false;
   }   
   
   @Override
   protected boolean ShowLock() {
      return false;
   }   
   
   @Override
   protected String GetDrawableName() { return "icon_paper_2x"; }            
   
   static public class ViewHolder extends BaseMediaItemView.ViewHolder {
      public ViewHolder(View v) {
         // MEDIA_INT_HTML identifies this holder's type to the base holder.
         super(v,EPItemViews.TYPE.MEDIA_INT_HTML);
      }
      
      static public MediaIntHtmlItemView CreateView(Context context, View view) {
         if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {            
            view = new MediaIntHtmlItemView(context,null,true);
            view.setTag(new ViewHolder(view));
         }
         return (MediaIntHtmlItemView)view;
      }               
      
      @Override
      public String GetDrawableName() { return "icon_paper_2x"; }   
      
      @Override
      public void fill(Context context, String title, MediaData mediaData) {
         // The override only forwards to the base fill, so the row is filled exactly as in
         // BaseMediaItemView.ViewHolder.
         super.fill(context, title, mediaData);
      }
   }
}
