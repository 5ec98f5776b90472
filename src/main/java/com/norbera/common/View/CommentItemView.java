/*
 * Builds a horizontal comment row in code, with a 40dp monogram and a weighted text view, and tags
 * it with a ViewHolder that later fills it. CreateView reuses a row only when its tag is a
 * ViewHolder. fill shows either a comment's writer and text in black, or the logged-in user's
 * monogram with a grey prompt.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesMonogramView;
import com.norbera.common.MessageInfo;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPUtility;

/** Comment row: the writer's monogram and the text; without a comment it invites the logged in user to add one. */
public class CommentItemView extends LinearLayout {
    /**
     * Fixed ids let ViewHolder find the children with findViewById.
     */
    public static final int MONOGRAM_ID = 11030;
    public static final int TEXT_TV_ID = 11031;

    public CommentItemView(Context context) {
        super(context);
        final int pad = EPUtility.DP(10);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPaddingRelative(pad, pad, pad, pad);

        View monogram = new DefinesMonogramView().BuildView(context, true);
        monogram.setId(MONOGRAM_ID);
        addView(monogram, new LinearLayout.LayoutParams(EPUtility.DP(40), EPUtility.DP(40)));

        TextView tv = new TextView(context);
        tv.setId(TEXT_TV_ID);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTextColor(Color.GRAY);
        tv.setPaddingRelative(pad, 0, 0, 0);
        // Width 0 with weight 1 gives the text all the space left after the monogram.
        addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public static class ViewHolder {
        View monogram;
        TextView textTv;

        public static CommentItemView CreateView(Context context, View convertView) {
            // A reused row keeps its existing holder, which the caller fetches with getTag.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                return (CommentItemView) convertView;
            }
            CommentItemView view = new CommentItemView(context);
            // This tag is what the reuse check above looks for.
            view.setTag(new ViewHolder(view));
            return view;
        }

        public ViewHolder(View v) {
            monogram = v.findViewById(MONOGRAM_ID);
            textTv = (TextView) v.findViewById(TEXT_TV_ID);
        }

        public void fill(Context context, String text, MessageInfo comment) {
            String first = "";
            String last = "";
            if (comment != null) {
                first = comment.GetFirst();
                last = comment.GetLast();
                // The comment's text replaces the text argument.
                text = comment.GetMsg();
                textTv.setTextColor(Color.BLACK);
            } else {
                UserProfile profile = App.data().getUserProfile();
                UserData me = new UserData();
                // The names stay "" when no one is logged in or the lookup fails.
                if (profile.IsLoggedIn() && profile.GetUserDataFromId(profile.GetMyId(), me)) {
                    first = me.GetFirst();
                    last = me.GetLast();
                }
                // The placeholder is used only when text is null or empty.
                if (text == null || text.isEmpty()) text = "Add a comment...";
                textTv.setTextColor(Color.GRAY);
            }
            textTv.setText(text);

            DefinesMonogramView m = new DefinesMonogramView();
            m.SetName(first, last);
            // Applies the names to the monogram view found at construction.
            m.BuildViewFromTags(monogram);
        }
    }
}
