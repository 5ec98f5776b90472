/*
 * Speaker list row that shows either the speaker's downloaded photo or a monogram of first and
 * last name in the same square slot. getImageLayout stacks the photo view (ICON_IV_ID) and a
 * hidden monogram view (MONOGRAM_RL_ID) in one RelativeLayout. Both fill paths check the image
 * download library and show the photo only when a local copy exists; otherwise they refill the
 * monogram from the names and hide the photo.
 */
package com.norbera.common.View;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Defines.DefinesMonogramView;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class MonogramSpeakerItemView extends SpeakerItemView {
    /**
     * getImageLayout gives this id to the monogram view, and both fill paths and the ViewHolder
     * find the view again by it.
     */
    public static final int MONOGRAM_RL_ID = 110001;
    

    
    public MonogramSpeakerItemView(Context context, EPListItemHandler handler, boolean row, boolean showName, boolean showTitle, boolean showSubtitle, boolean showState) {
        super(context, handler, row, showName, showTitle, showSubtitle, showState, true);
        
    }
    
    
 
    @Override
    protected RelativeLayout getImageLayout(Context context) {
       // The container, the inner layout and the image all use the same square of getImageWidth
       // dp, so the monogram added on top covers exactly the photo's area.
       int diam = EPUtility.DP(getImageWidth());              
       RelativeLayout rl = new RelativeLayout(context);
       rl.setGravity(Gravity.CENTER);
       {
          LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(diam, diam);
          rl.setLayoutParams(rllp);
          }
       LinearLayout ll = new LinearLayout(context);
       {
          RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(diam, diam);
          ll.setLayoutParams(llp);        
          ll.setGravity(Gravity.CENTER);
       }     
       rl.addView(ll);
       
       EPImageView iv = new EPImageView(context,this);
       iv.setId(ICON_IV_ID);
       {
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diam,diam);
          iv.setLayoutParams(lp);
          iv.setImageResource(FilesUtil.getDrawableResource(getDefaultImage()));
          
          iv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);            
       }      
       ll.addView(iv);
       
       // monogram overlay, hidden until no local image is available
       DefinesMonogramView m = new DefinesMonogramView();
       View monogram = m.BuildView(context);
       
       monogram.setId(MONOGRAM_RL_ID);
       monogram.setVisibility(View.GONE);
       rl.addView(monogram);
       
       return rl;
    }
    
    
    @Override
   public void fill(Context context, Bundle bundle) {      
      String firstName = bundle.getString("firstname");
      String lastName = bundle.getString("lastname");
      String title = bundle.getString("title");
      String subtitle = bundle.getString("subtitle");
      String image = bundle.getString("image");
      boolean like = bundle.getBoolean("like");
      boolean note = bundle.getBoolean("note");
      boolean newmsg = bundle.getBoolean("newmsg");
      boolean msg = bundle.getBoolean("msg");
      boolean blocked = bundle.getBoolean("blocked");
      
      setTextById(NAME_TV_ID,  firstName + " " + lastName);
      setTextById(TITLE_TV_ID, title);
      setTextById(SUBTITLE_TV_ID, subtitle);
      // Each flag is inverted before the call, so an icon is hidden unless its flag is true. Star
      // and note use setIconInvisibleById; new message, message and blocked use setIconGoneById.
      setIconInvisibleById(STAR_IV_ID,like ? false : true);
      setIconInvisibleById(NOTE_IV_ID,note ? false : true);      
      setIconGoneById(NEWMSG_IV_ID,newmsg ? false : true);
      setIconGoneById(MSG_IV_ID,msg ? false : true);
      setIconGoneById(BLOCKED_IV_ID,blocked ? false : true);

        final EPImageView iv = (EPImageView) findViewById(ICON_IV_ID);
        // The cast expects the view returned by DefinesMonogramView.BuildView to be a
        // RelativeLayout.
        final RelativeLayout monogram = (RelativeLayout) findViewById(MONOGRAM_RL_ID);

        
        // If the row has no icon view, neither the photo nor the monogram is touched.
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            
            DownloadLibrary lib = App.data().getDownloadLibraryManager().getImageLibrary();
            DownloadLibraryItem item = lib.GetItem(image);            
            // Only a library entry marked local counts, so a known but not yet downloaded image
            // still falls through to the monogram.
            if(item != null && item.GetLocal())
            {            	
               if (iv != null) {
                  iv.setVisibility(View.VISIBLE);
                  iv.loadImage(image);               
               }
               
               if (monogram != null) {                                 
                  monogram.setVisibility(View.GONE);                  
               }               
            }
            else
            {               
               // The image is added to the library only when GetItem found no entry and the string
               // is non-empty and passes IsHTTP. Empty or non-HTTP values go straight to the
               // monogram.
               if(item == null && !image.isEmpty() && EPUtility.IsHTTP(image)){
                  lib.AddItem(image);
               }
               
               if (monogram != null) {                                                
                  DefinesMonogramView m = new DefinesMonogramView();
                  m.SetName(firstName, lastName);
                  // Refills the monogram view already in the layout from the names instead of
                  // creating a new view.
                  m.BuildViewFromTags(monogram);  
               }                
               
               if (iv != null) 
               {
                  iv.setVisibility(View.GONE);            
               }
            }
        }
    }
    
    
    /**
     * Extends the base speaker holder with a cached reference to the monogram view, found by
     * MONOGRAM_RL_ID.
     */
    public static class ViewHolder extends SpeakerItemView.ViewHolder {
        RelativeLayout monoRl;
        
        public ViewHolder(View v) {
            // This constructor defaults the type to SPEAKER; the two-argument form lets a caller
            // pick another type.
            super(v, EPItemViews.TYPE.SPEAKER);
            
            monoRl = (RelativeLayout) v.findViewById(MONOGRAM_RL_ID);
        }
        
        public ViewHolder(View v, EPItemViews.TYPE t) {
            super(v, t);
            
            monoRl = (RelativeLayout) v.findViewById(MONOGRAM_RL_ID);

        }
        
        static public MonogramSpeakerItemView CreateView(Context context, View view) {
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
                // New rows get no handler and show the name, subtitle and state but no title.
                view = new MonogramSpeakerItemView(context, null, true, true, false, true, true);
                view.setTag(new ViewHolder(view));
            }
            return (MonogramSpeakerItemView) view;
        }
        
        @Override
        public void fill(Context context, String title, SpeakerData speaker) {
            // The base fill runs first; this method then only chooses whether the photo or the
            // monogram is visible. Unlike the Bundle fill, it neither loads the photo nor adds
            // unknown URLs to the library.
            super.fill(context, title, speaker);
            
            DownloadLibrary lib = App.data().getDownloadLibraryManager().getImageLibrary();
            DownloadLibraryItem item = lib.GetItem(speaker.GetImage());
            
            if (item != null && item.GetLocal()) {
               if (iconIv != null) {
                   iconIv.setVisibility(View.VISIBLE);
               }
               
               if (monoRl != null) {   
                   monoRl.setVisibility(View.GONE);
               } 
                
            } else {

            	// When monoRl is missing, the photo is still hidden below, which leaves the slot
            	// empty.
            	if(monoRl != null)
            	{
            		DefinesMonogramView m = new DefinesMonogramView();
            		m.SetName(speaker.GetFirstName(), speaker.GetLastName());
            		m.BuildViewFromTags(monoRl);            		
            	}

            if (iconIv != null) {
                iconIv.setVisibility(View.GONE);
            }
            
            }
        }
    }
    
}
