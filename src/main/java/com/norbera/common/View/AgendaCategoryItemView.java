/*
 * Builds or recycles a list row that shows an agenda category name beside a colored track swatch.
 * getView reuses convertView only when its tag holds this file's ViewHolder; otherwise it inflates
 * item_agenda_category and attaches a new holder. The holder caches the title and track views so
 * that fill can restyle a recycled row. The swatch is filled with the category's track color, or
 * left transparent with a gray outline when no color is known.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;

public class AgendaCategoryItemView {

    private AgendaCategoryItemView(){
    }

    public static View getView(final Context context, final View convertView, final ViewGroup parent, final String category) {
        // REUSE / OVERWRITE
        View view = convertView;
        // RE-CREATE if invalid	// store the viewholder in the row and reuse it (save CPU time)
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_agenda_category, parent, false);
            view.setTag(new ViewHolder(view));
        }
        // fill in any details dynamically here
        if (category != null) ((ViewHolder) view.getTag()).fill(category);
        return view;
    }

    // ...................................................................... VIEWHOLDER
    private static class ViewHolder {

        private TextView mTitleTv;
        private View mTrackView;
        // ==================================================== CONSTRUCTION
        private ViewHolder(View view) {
            mTrackView = view.findViewById(R.id.track);
            mTitleTv = (TextView) view.findViewById(R.id.title);
        }

        // ==================================================== PUBLIC
        private void fill(String category) {
            setTrackColor(category, mTrackView);
            mTitleTv.setText(category);
        }

        private void setTrackColor(String category, View trackView) {

            String track_color = EPUtility.getTrackColor(category);
            int color = Color.TRANSPARENT;
            int stroke = 0;

            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
            // getTrackColor must return either a parseable color or null.
            if (track_color != null) {
                color = Color.parseColor(track_color);
            } else {
                // draw track box if no color found...
                stroke = EPUtility.DP(2);
            }

            // mutate() gives this row its own drawable state; without it, the stroke and color
            // changes would spread to every row that shares the inflated background. The
            // background must be a GradientDrawable or this cast fails.
            GradientDrawable background = (GradientDrawable) trackView.getBackground().mutate();
            background.setStroke(stroke, Color.LTGRAY);
            background.setColor(color);
        }
    }
}
