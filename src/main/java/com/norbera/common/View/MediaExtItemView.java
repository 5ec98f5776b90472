/*
 * Media list row that marks download and lock state on top of the base media row. getImageLayout
 * adds a small lock bitmap under LOCK_IV_ID to the base image layout, and the ViewHolder finds
 * that bitmap by the same id. ViewHolder.fill runs the base fill, dims the icon when the download
 * library has no local copy of the item's URL, and shows or hides the lock from the item's stop
 * date.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

public class MediaExtItemView extends BaseMediaItemView 
{   
   /**
    * Links the lock image added in getImageLayout to the lookup in the ViewHolder constructor, so
    * both places must use this same value.
    */
   public static int LOCK_IV_ID = 11010;
   
   @Override
   protected boolean ShowSubtitle() {
      return true;
   }

   @Override
   protected boolean ShowLock() {
      return true;
   }
         
   @Override
   protected String GetDrawableName() { return "icon_paper_2x"; }

   public MediaExtItemView(Context context, EPListItemHandler handler, boolean row) {
      super(context, handler, row);      
   }

   @Override
   public int getLeftIconPad() {
      return 0;
   }
   
   
   static public class ViewHolder extends BaseMediaItemView.ViewHolder {
      
      public ViewHolder(View v) {
         super(v,EPItemViews.TYPE.MEDIAEXT);
         // This lookup works because the row was built, and getImageLayout had already placed the
         // lock image, before the holder was created.
         mLockIv = (ImageView)v.findViewById(LOCK_IV_ID);
      }
      
      static public MediaExtItemView CreateView(Context context, View view) {
         if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {            
            view = new MediaExtItemView(context,null,true);
            view.setTag(new ViewHolder(view));
         }
         return (MediaExtItemView)view;
      }               
      
      @Override
      public String GetDrawableName() { 
    	  return "icon_paper_2x"; 
      }            
      
      @Override
      public void fill(Context context, String title, MediaData mediaData) {
         super.fill(context, title, mediaData);
         
         DownloadLibrary lib = App.data().getDownloadLibraryManager().getDownloadLibrary();
         String URL = mediaData.GetURL();
         DownloadLibraryItem item = lib.GetItem(URL);
         // A URL the library has no entry for is treated the same as one that is not yet local.
         boolean local = item != null && item.GetLocal();
         String stop = mediaData.GetStop();         
         String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
         // lock is shown only when a stop date is set and today does not come after it
         boolean locked = stop.length() > 0 && EPUtility.CompareDate2(today, stop) <= 0;
         
         // Full opacity for a local copy and 100 of 255 (about 40%) otherwise, so items not yet
         // downloaded look faded.
         final int alpha = local ? 255 : 100;
         mIconIv.setAlpha(alpha);
         
         if (locked) {
            mLockIv.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE rather than GONE keeps the lock's space in the layout when it is hidden.
            mLockIv.setVisibility(View.INVISIBLE);            
         }
      }
      
   }
   
   
   @Override
   protected RelativeLayout getImageLayout(Context context) {      
      RelativeLayout rl = super.getImageLayout(context);
      int inset = EPUtility.DP(14f);
      // The lock is 14 dp square with its top edge at ROW_HEIGHT - 20 dp, so it ends 6 dp short of
      // ROW_HEIGHT. For a ROW_HEIGHT of 60 this gives y = DP(40), 24 dp from the left.
      int y = EPUtility.DP(ROW_HEIGHT - 6 - 14);
      int x = EPUtility.DP(24);
      NorbeRaViewFactory.AddAbsoluteBitmap(context, rl, "mini_lock", "lock", x, y, false, inset, inset, 255,false, LOCK_IV_ID);
      
      return rl;
   }
}
