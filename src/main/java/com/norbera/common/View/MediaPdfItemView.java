/*
 * List row for a PDF media item with the subtitle and lock both hidden and the "icon_pdf_2x"
 * drawable. ViewHolder.CreateView keeps a row whose tag is this ViewHolder. Any other or null row
 * is replaced by a new one built without a handler and tagged with its holder.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaPdfItemView extends BaseMediaItemView 
{   
   public MediaPdfItemView(Context context, EPListItemHandler handler, boolean row) {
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
   protected String GetDrawableName() { return "icon_pdf_2x"; }            
   
   static public class ViewHolder extends BaseMediaItemView.ViewHolder {
      public ViewHolder(View v) {
         // MEDIA_PDF is the type this holder passes to the base holder.
         super(v,EPItemViews.TYPE.MEDIA_PDF);
      }
      
      static public MediaPdfItemView CreateView(Context context, View view) {
         if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {            
            view = new MediaPdfItemView(context,null,true);
            view.setTag(new ViewHolder(view));
         }
         return (MediaPdfItemView)view;
      }               
      
      @Override
      public String GetDrawableName() { return "icon_pdf_2x"; }               
   }
}
