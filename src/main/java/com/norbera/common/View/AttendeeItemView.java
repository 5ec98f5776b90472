/*
 * Attendee list row that shows either a round photo or a name monogram in the same square slot.
 * getImageLayout stacks two equal layers in a RelativeLayout: the photo in one, and a hidden
 * monogram view with id 110001 in the other. The ViewHolder finds both views. fill shows the photo
 * when the image library holds a local copy, and otherwise builds and shows the monogram from the
 * attendee's names. CreateView reuses a row only when its tag is this holder.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Defines.DefinesMonogramView;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class AttendeeItemView extends MonogramSpeakerItemView {

    public AttendeeItemView(Context context, EPListItemHandler listItemHandler, boolean showIcon, boolean showTitle, boolean showSubtitle, boolean showNote, boolean showStar) {
        super(context, listItemHandler, showIcon, showTitle, showSubtitle, showNote, showStar);
    }

    // ...................................................................... VIEWHOLDER
    public static class ViewHolder extends MonogramSpeakerItemView.ViewHolder {
        RelativeLayout monoRl;

        // ==================================================== CREATION
        public static AttendeeItemView CreateView(Context context, View convertView) {
            final View view;
            // store the viewholder in the row and reuse it (save CPU time)
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                view = convertView;
                return (AttendeeItemView) view;
            } else {
                // New rows are created with no item handler and with every show flag set.
                view = new AttendeeItemView( context, null, true, true, true, true, true );
                view.setTag(new ViewHolder(view));
                return (AttendeeItemView) view;
            }
        }

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.ATTENDEE);
            // This id must match the one getImageLayout assigns to the monogram view.
            monoRl = (RelativeLayout) v.findViewById( 110001 );
        }

        // ==================================================== PUBLIC
        @Override
        public void fill(Context ctx, String userProfileTag, SpeakerData data) {
            super.fill(ctx, userProfileTag, data);

            // Looks up the attendee's image in the download library; the photo is used only when a
            // locally stored copy exists.
            DownloadLibraryItem lib_item = App.data().getDownloadLibraryManager().getImageLibrary().GetItem(data.GetImage());
            if (lib_item != null && lib_item.GetLocal()) {
                if (iconIv != null) iconIv.setVisibility(View.VISIBLE);
                iconIv.loadImage(data.GetImage());
                if (monoRl != null) monoRl.setVisibility( View.GONE );
            } else {
                // Without a local image, the monogram is built from the first and last name, and
                // the photo view is hidden so the monogram shows alone.
                if (monoRl != null) {
                    DefinesMonogramView view = new DefinesMonogramView();
                    view.SetName( data.GetFirstName(), data.GetLastName() );
                    view.BuildViewFromTags( monoRl );
                }
                if (iconIv != null) iconIv.setVisibility( View.GONE );
            }
        }
    }

    // ==================================================== CONSTRUCTION
    @Override
    protected RelativeLayout getImageLayout(Context context) {
        // The width comes from getImageWidth in dp, and both layers use it for width and height,
        // so the slot is square.
        final int wid_px = EPUtility.DP( getImageWidth() );

        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams( wid_px, wid_px );
        rl.setLayoutParams(rlLp);

        LinearLayout l0 = new LinearLayout(context);
        RelativeLayout.LayoutParams l0Lp = new RelativeLayout.LayoutParams( wid_px, wid_px );
        l0.setLayoutParams(l0Lp);
        l0.setGravity(Gravity.CENTER);
        rl.addView(l0);

        EPImageViewRound iv = new EPImageViewRound( context, wid_px, this );
        iv.setId(ICON_IV_ID);

        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(wid_px, wid_px);
        iv.setLayoutParams(ivLp);
        iv.setImageResource(FilesUtil.getDrawableResource(getDefaultImage() ) );
        iv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);

        iv.setMinimumHeight( wid_px );
        iv.setMinimumWidth( wid_px );
        l0.addView(iv);

        // This layer is added after the photo layer, so the monogram is drawn over the photo when
        // visible.
        LinearLayout l1 = new LinearLayout(context);
        LinearLayout.LayoutParams l1Lp = new LinearLayout.LayoutParams( wid_px, wid_px );
        l1.setLayoutParams( l1Lp );
        rl.addView(l1);

        DefinesMonogramView view = new DefinesMonogramView();
        View mono_view = view.BuildView(context);
        mono_view.setId( 110001 );
        // Stays hidden until fill finds no local image.
        mono_view.setVisibility( View.GONE );
        l1.addView( mono_view );

        return rl;
    }
}
