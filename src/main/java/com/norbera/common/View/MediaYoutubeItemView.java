/*
 * Row for a YouTube media item. ViewHolder.fill takes the video id from the item's URL, stores a
 * thumbnail address built from it as the item's icon, then runs the base fill. CreateView hands
 * the caller's handler to rows it builds.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaYoutubeItemView extends BaseMediaItemView 
{   
   public MediaYoutubeItemView(Context context, EPListItemHandler handler, boolean row) {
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
   protected String GetDrawableName() { return "icon_youtube"; }       
   
   static public class ViewHolder extends BaseMediaItemView.ViewHolder {
      public ViewHolder(View v) {
         super(v,EPItemViews.TYPE.MEDIA_YOUTUBE);
      }
      
      static public MediaYoutubeItemView CreateView(Context context, EPListItemHandler handler, View view) {
         if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {            
            // A recycled row keeps its original handler; only new rows receive the one passed
            // here.
            view = new MediaYoutubeItemView(context,handler,true);
            view.setTag(new ViewHolder(view));
         }
         return (MediaYoutubeItemView)view;
      }               
           
      @Override
      public String GetDrawableName() { return "icon_youtube"; }                  
      
      @Override
      public void fill(Context context, String title, MediaData mediaData) {
         final String yt_id = "v=";
         // Everything after the first "v=" is taken as the id, so "...watch?v=abc123" yields the
         // default.jpg thumbnail address for "abc123". Without "v=", the icon is left unchanged.
         int idx = mediaData.GetURL().indexOf(yt_id);
         if(idx>-1){
            String url = "http://i1.ytimg.com/vi/"+ mediaData.GetURL().substring(idx+yt_id.length()) + "/default.jpg";
            mediaData.SetIcon(url);
         }
         
         // This runs after the icon update so the base fill uses the derived thumbnail.
         super.fill(context, title, mediaData);         
      }      
   }
}
