/*
 * Builds and refills list rows for exhibitor entries. Create assembles a row once: an optional
 * image box on the start side, a vertical block with a title and a gray location line, a chevron
 * image, and an end-aligned bar of two mini icons, all layered in a RelativeLayout inside a
 * LinearLayout. Fill later rebinds an existing row to another item by finding its children through
 * the ids 101, 102 and 100 and the tags "like" and "note", so these ids and tags must stay in step
 * between the two methods. The bTextOnly flag controls both whether images appear and the order of
 * the text lines.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPImageView;

public class ExhibitorListViewAdapter extends DownloadViewAdapter
{

 	private static final String 	TAG = "ExhibitorListViewAdapter";

 	/**
 	 * Read by Create while the row is built, so it must be set before rows are created; true
 	 * suppresses the image box and puts the location line above the title.
 	 */
 	protected boolean bTextOnly = false;
	public void SetTextOnly(boolean bSet) {
		bTextOnly = bSet;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View Create(Context context, TableData item) {
		TableData tableData = item;
		ExhibitorData data = (ExhibitorData) tableData;
		
		// A null item yields a bare View; Fill then finds none of its ids or tags and leaves that
		// view unchanged.
		if(data == null)
			return new View(context);
		
		// Images appear only for items whose categoryType is "preview", and never in text-only
		// mode.
		boolean bShowImages = (data != null && data.Get("categoryType").equals("preview") && !bTextOnly);
		
		// Image rows are taller, 80 against 70 before DP scaling, and the text block reuses this
		// height so both layers line up.
		int utilityH = EPUtility.DP((bShowImages?80:70));
		int utilityW = EPUtility.DP(120);
		int textx = EPUtility.DP(10);
        int addonx = EPUtility.DP(20);
        int onecell = EPUtility.DP(2);
		
		int color = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);

        RelativeLayout frame = new RelativeLayout(context);
		
		frame.setBackgroundColor(Color.TRANSPARENT);
		frame.setMinimumWidth(EPUtility.DP(100));
		
		if(bShowImages) {
			LinearLayout imagecontainer = new LinearLayout(context);
	        imagecontainer.setBackgroundColor(Color.TRANSPARENT);
	        RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(utilityW, utilityH);
	        imagecontainer.setLayoutParams(imgLayout);
	        imagecontainer.setGravity(android.view.Gravity.CENTER);

		    EPImageView img = CreateIconImage(context, data.GetImg());
		    imagecontainer.addView(img);
		    
		    // The rounded background bitmap is added only on a black background color, and before
		    // the image box, so the RelativeLayout draws it underneath.
		    if(Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.BLACK) {
			    ImageView imgBg = new ImageView(context);
			    imgBg.setImageBitmap(FilesUtil.getBitmap("default_roundedcornerbg"));
			    frame.addView(imgBg);
		    }
		    
	        frame.addView(imagecontainer);
		}
        
        LinearLayout textlayout = new LinearLayout(context);
        // The start padding equals the image box width, so the text begins past the 120 image area
        // instead of overlapping it.
        if(bShowImages)
        	textlayout.setPaddingRelative(utilityW, 0, 0, 0);
        textlayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams txtLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, utilityH);
        textlayout.setLayoutParams(txtLayout);
        textlayout.setOrientation(LinearLayout.VERTICAL);
        textlayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView t = new TextView(context);
        t.setId(101);
        t.setGravity(Gravity.CENTER_VERTICAL);
        // With an empty location on an image row, the title may wrap to two lines to fill the
        // taller row; otherwise it is held to one line and ellipsized.
        if (data.GetLoc().equals("") && bShowImages) {
        	t.setLines(2);
        }
        else {
        	t.setLines(1);
        	t.setSingleLine();
        }
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        t.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setText(data.GetTitle());

        TextView t2 = new TextView(context);
        t2.setId(102);
        t2.setGravity(Gravity.CENTER_VERTICAL);
        t2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
     	t2.setLines(1);
        t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        t2.setTextColor(Color.GRAY);
        t2.setEllipsize(TextUtils.TruncateAt.END);
        t2.setText(data.GetLoc());
        t2.setVisibility(View.VISIBLE);
        
        // Whichever line comes first gets zero bottom padding and the second line gets the small
        // bottom gap; text-only rows put the location first.
        if(bTextOnly) {
	        t.setPaddingRelative(textx, onecell, addonx, onecell);
	        t2.setPaddingRelative(textx, onecell, addonx, 0);
	        textlayout.addView(t2);
	        textlayout.addView(t);
        } 
        else {
	        t.setPaddingRelative(textx, onecell, addonx, 0);
	        t2.setPaddingRelative(textx, onecell, addonx, onecell);
	        textlayout.addView(t);
	        textlayout.addView(t2);
        }
        
        ImageView ivCarrot = NorbeRaViewFactory.AddCarrotIv(context, frame);
        ivCarrot.setId(103);
        ivCarrot.setVisibility(View.VISIBLE);
        
        LinearLayout iconBar = new LinearLayout(context);
        iconBar.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconBar.setLayoutParams(iconLayout);
        iconBar.setOrientation(LinearLayout.HORIZONTAL);
        iconBar.setPaddingRelative(0, EPUtility.DP(3), 0, 0);
        iconBar.setGravity(Gravity.END);
        
        // Each icon is created with the tag string that Fill later passes to findViewWithTag to
        // toggle it.
        ImageView favoritesImg = AddMiniIcon(context, iconBar, "mini_star@2x", "like");
        favoritesImg.setId(104);
        
        ImageView noteImg = AddMiniIcon(context, iconBar, "mini_note@2x", "note");
        noteImg.setId(105);

		// The icon bar is added before the text block, so the text is drawn above it; END gravity
		// and the 3-unit top padding place the icons in the top end corner.
		frame.addView(iconBar);
	    frame.addView(textlayout);
        
        // Fill's findViewById and findViewWithTag search descendants, so lookups still reach the
        // inner views through this wrapper.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.START);
        linearLayout.addView(frame);

		return linearLayout;
	}

	@Override
	public void Fill(View v, TableData item) {
		
		if(item == null)
			return;

		ExhibitorData data = (ExhibitorData) item;
		
		// Each lookup is null-checked, so a row built from a null item, or missing a child, is
		// skipped rather than failing.
		TextView t = (TextView)v.findViewById(101);
		if (t != null) {
			t.setText(data.GetTitle());
		}

        TextView t2 = (TextView)v.findViewById(102);
        if (t2 != null) {
    	    t2.setText(data.GetLoc());
        }      
        
    	// The logo is reloaded only when the row contains a view with id 100.
    	EPImageView epologo = (EPImageView)v.findViewById(100);
		if(epologo != null)
			epologo.loadImage(data.GetImg());

		String like = data.Get("Like");
        String note = data.Get("Note");

		// An icon counts as set only when its field is non-null and non-empty; a Like value of ""
		// turns the star off.
		boolean clikeImg = (like != null && !like.equals(""));
		boolean cnoteImg = (note != null && !note.equals(""));

		ImageView favoritesIv = (ImageView) v.findViewWithTag("like");
		ImageView noteIv = (ImageView) v.findViewWithTag("note");
		
		if(favoritesIv != null) {
			SetMiniIcon(favoritesIv, clikeImg);
		}
		
        if(noteIv != null) {
        	SetMiniIcon(noteIv, cnoteImg);
	    }
	}
}
