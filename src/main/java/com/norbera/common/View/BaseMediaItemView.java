/*
 * Abstract base for media list rows with a fixed height and image width. getImageLayout builds the
 * thumbnail with an optional lock badge, and getTextLayout builds a bold title and a smaller
 * description. Subclasses decide the lock, subtitle and drawable through the three abstract
 * methods. The ViewHolder finds these views by their fixed ids, and fill writes the item's title
 * and description, toggles the note and star markers from the user profile, and loads the
 * thumbnail.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.EPUtility;

public abstract class BaseMediaItemView extends EPBaseItemView {
    private static String TAG = "BaseMediaItemView";

    // ==================================================== STATIC
    public static int ICON_IV_ID = 11002;
    public static int LOCK_IV_ID = 11003;
    public static int TITLE_TV_ID = 11004;
    public static int SUBTITLE_TV_ID = 11005;
    /**
     * Row height and thumbnail width are in dp and are converted with EPUtility.DP where they are
     * used.
     */
    protected static int ROW_HEIGHT = 75;
    protected static int IMG_WIDTH = 110;

    // ==================================================== CONSTRUCTION
    public BaseMediaItemView(Context context, EPListItemHandler listItemHandler, boolean showNote) {
        // Passes fixed flags to the base constructor, along with showNote.
        super(context, listItemHandler, true, true, true, true, false, false, showNote);
    }

    // ==================================================== PROTECTED
    @Override
    protected int getRowHeight() {
        return ROW_HEIGHT;
    }

    @Override
    protected int getImageWidth() {
        return IMG_WIDTH;
    }

    // ==================================================== ABSTRACT
    abstract protected boolean ShowLock();

    abstract protected boolean ShowSubtitle();

    abstract protected String GetDrawableName();

    // ==================================================== CONSTRUCTION
    @Override
    protected RelativeLayout getImageLayout(Context context) {
        final int wid_px = EPUtility.DP( IMG_WIDTH );
        final int ht_px = EPUtility.DP( ROW_HEIGHT );
        final int pad_px = EPUtility.DP( 5 );


        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);


        LinearLayout l0 = new LinearLayout(context);
        RelativeLayout.LayoutParams l0Lp = new RelativeLayout.LayoutParams( wid_px, ht_px );
        l0.setLayoutParams(l0Lp);
        l0.setGravity(Gravity.CENTER);
        rl.addView(l0);



        EPImageView iv = new EPImageView(context, null);
        iv.setId(ICON_IV_ID);

        iv.setPaddingRelative(0, pad_px, 0, pad_px);

        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(wid_px, ht_px);
        iv.setLayoutParams(ivLp);
        l0.addView(iv);

        final int x = EPUtility.DP( 24 ) ;
        // Places the 14dp lock 6dp above the row bottom: 75-6-14 = 55dp from the top and 24dp from
        // the left.
        final int y = EPUtility.DP( ROW_HEIGHT - 6 - 14 );
        final int lock_wid = EPUtility.DP( 14 );
        final int lock_ht = EPUtility.DP( 14 );
        // ShowLock is evaluated while the row is built; fill does not change the lock afterwards.
        NorbeRaViewFactory.AddAbsoluteBitmap( context, rl, "mini_lock", "lock", x, y, false, lock_wid, lock_ht, 255, ShowLock(), BaseMediaItemView.LOCK_IV_ID );

        return rl;
    }

    @Override
    protected LinearLayout getTextLayout(Context context) {
        final int pad = 5;
        final int pad_px = EPUtility.DP( pad) ;
        
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setPaddingRelative(pad_px, 0, pad_px, 0);
        textLayout.setBackgroundColor(Color.TRANSPARENT);
        // The text column's height matches the fixed row height.
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPUtility.DP( ROW_HEIGHT ) );
        textLayout.setLayoutParams(textLp);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setBackgroundColor(Color.TRANSPARENT);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_VIEW_START);
        titleTv.setPaddingRelative(pad_px, pad_px, pad_px, pad_px);

        titleTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setTextColor( Color.BLACK );
        titleTv.setId(TITLE_TV_ID);
        textLayout.addView(titleTv);

        TextView subtitleTv = new TextView(context);
        subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
        subtitleTv.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_VIEW_START);
        subtitleTv.setPaddingRelative(pad_px, pad_px, pad_px, pad_px);

        subtitleTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12);
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTv.setSingleLine();
        subtitleTv.setTextColor( Color.BLACK );
        subtitleTv.setId(SUBTITLE_TV_ID);
        textLayout.addView(subtitleTv);

        // With a subtitle, the title gets one line. Without one, the title may wrap to two lines
        // and the subtitle takes no space.
        if (ShowSubtitle() ) {
            titleTv.setSingleLine();
            subtitleTv.setVisibility(TextView.VISIBLE);
        } else {
            titleTv.setLines(2);
            subtitleTv.setVisibility(TextView.GONE);
        }
        return textLayout;
    }

    // ...................................................................... VIEWHOLDER
    public static class ViewHolder extends EPBaseItemView.ViewHolder {
        EPImageView mIconIv;
        ImageView mLockIv;
        TextView mTitleTv;
        TextView mSubTv;
        ImageView mNoteIv;
        ImageView mStarIv;

        // ==================================================== CONSTRUCTION
        public ViewHolder(View view, EPItemViews.TYPE itemType) {
            super(view,itemType);
            mIconIv = (EPImageView) view.findViewById(BaseMediaItemView.ICON_IV_ID);
            mLockIv = (ImageView) view.findViewById(BaseMediaItemView.LOCK_IV_ID);
            mTitleTv = (TextView) view.findViewById( BaseMediaItemView.TITLE_TV_ID );
            mSubTv = (TextView) view.findViewById( BaseMediaItemView.SUBTITLE_TV_ID );

            mNoteIv = (ImageView) view.findViewById( EPBaseItemView.NOTE_IV_ID );
            mStarIv = (ImageView) view.findViewById( EPBaseItemView.STAR_IV_ID );
        }

        // ==================================================== PUBLIC
        public void fill(Context context, String key, MediaData data) {
            // Rows given null data, or whose holder found no title view, are left unchanged.
            if (data != null && mTitleTv != null) {
                mTitleTv.setText(data.GetTitle());
                mSubTv.setText(data.GetDesc() );
                // check to see if user has a note for this item.  if so, display a note indicator
                final String note_key = "note";
                String itemType = note_key;                 // Should be done with an object but for now....
                final String itemKey = data.GetId();                        //Should be done with an object but for now....

                // A note counts only when the profile holds a note item for this id with a
                // non-empty value.
                UserProfileItem item = App.data().getUserProfile().GetItem( key, itemType, itemKey, null );

                boolean hasNote = false;
                if ( item != null ) {
                    String val = item.GetVal();
                    if ( !val.equals("") ) {
                        hasNote = true;
                    }
                }
                if ( hasNote == true ) {
                    mNoteIv.setVisibility( View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space, so the text does not
                    // shift between rows with and without notes.
                    mNoteIv.setVisibility( View.INVISIBLE);
                }

                final String like_key = "like";
                itemType = like_key;                 // Should be done with an object but for now....

                boolean hasStar = false;
                // The star shows whenever a like item exists for this id, whatever its value.
                hasStar = App.data().getUserProfile().ItemExists( key, itemType, itemKey, null );

                if ( hasStar == true ) {
                    mStarIv.setVisibility( View.VISIBLE);
                } else {
                    mStarIv.setVisibility( View.INVISIBLE );
                }

                // The holder's drawable name is loaded first as a placeholder, then replaced by
                // the item icon when one is set.
                mIconIv.loadImage(GetDrawableName());
                String icon = data.GetIcon();
                // Icon URLs on the local development host are rewritten to the address an Android
                // emulator uses to reach its host machine.
                if ( icon != null && icon.startsWith("http://localhost:8888/")) {
                    icon = icon.replace( "http://localhost:8888/", "http://10.0.2.2:8888/" );
                }
                if (icon != null && !icon.isEmpty()) mIconIv.loadImage(icon);
            }
        }

        /**
         * Placeholder drawable name used by fill; subclasses may override it.
         */
        public String GetDrawableName() {
            return "";
        }
    }
}
