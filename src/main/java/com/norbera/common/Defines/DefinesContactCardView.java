/*
 * Builds and refills a contact card view from an MECard: a white, padded container holding a card
 * image with text and action buttons laid over it. BuildView creates the whole tree once for the
 * card given to the constructor, tagging each view that changes. The static UpdateView later finds
 * those same tags in a built view and rewrites its texts and button ids for another card and
 * index, so a built view can be reused without building it again. The edit and delete buttons and
 * the title, phone, email and url texts all report to the one listener passed in, which can tell
 * the action or field by tag and the card by the buttons' id.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.MECard;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesContactCardView extends DefinesView
{
    //Member variables
    OnClickListener handler = null;
    boolean bDelete = true;
    MECard meCard;

    /**
     * Position of this card; the edit and delete buttons carry it as their view id.
     */
    int index;

    //Constructor
    public DefinesContactCardView(Activity act, MECard card, int idx, boolean del, OnClickListener l)
    {
        //Save variables
        activity = act;
        // The constructor only stores its arguments; nothing is built until BuildView, which reads
        // meCard at that point.
        meCard = card;
        index = idx;
        handler = l;
        bDelete = del;
    }

    /**
     * vw must have been built by BuildView, or hold views with the same eight tags, because each
     * findViewWithTag result is cast and used with no null check. Only the two button ids and the
     * six texts change; the card image and layout stay as they were built.
     */
    public static View UpdateView(View vw, MECard meCard, int idx)
    {
        //Get values
        String firstName = meCard.GetFirstName();
        String lastName = meCard.GetLastName();
        String title = meCard.GetTitle();
        String org = meCard.GetOrg();
        String phone = meCard.GetPhone();
        String email = meCard.GetEmail();
        String url = meCard.GetURL();

        //Get views
        ImageButton del = (ImageButton)vw.findViewWithTag("delete");
        ImageButton edit = (ImageButton)vw.findViewWithTag("edit");
        TextView nameTV = (TextView)vw.findViewWithTag("name");
        TextView titleTV = (TextView)vw.findViewWithTag("title");
        TextView orgTV = (TextView)vw.findViewWithTag("org");
        TextView phoneTV = (TextView)vw.findViewWithTag("phone");
        TextView emailTV = (TextView)vw.findViewWithTag("email");
        TextView urlTV = (TextView)vw.findViewWithTag("url");

        //Set tag ids
        del.setId(idx);
        edit.setId(idx);

        //Make sure name exists
        if ((firstName != null) && (!firstName.equals("")) && (lastName != null) && (!lastName.equals("")))
            nameTV.setText(firstName + " " + lastName);
        else if ((firstName != null) && !firstName.equals(""))
            nameTV.setText(firstName);
        else if ((lastName != null) && !lastName.equals(""))
            nameTV.setText(lastName);
        else
            nameTV.setText("");

        //Make sure org exists
        if ((org != null) && !org.equals(""))
            orgTV.setText(org);
        else
            orgTV.setText("");

        //Title
        if ((title != null) && !title.equals(""))
            titleTV.setText(title);
        else
            titleTV.setText("");

        //Make sure phone exists
        if ((phone != null) && !phone.equals(""))
            phoneTV.setText(phone);
        else
            phoneTV.setText("");

        //Make sure email exists
        if ((email != null) && !email.equals(""))
            emailTV.setText(email);
        else
            emailTV.setText("");

        //Make sure url exists
        if ((url != null) && !url.equals(""))
            urlTV.setText(url);
        else
            urlTV.setText("");

        return vw;
    }

    /**
     * Builds the tree in this order: a padded white container, then a 240-wide RelativeLayout
     * holding the background image and, on top of it, a vertical column of rows. The rows are org
     * with the edit and delete buttons, then name, title, phone and email aligned to the end, then
     * url centered. Each changing view gets the tag that UpdateView looks up, so the tags here
     * must stay in step with that method.
     */
    public View BuildView(Context context)
    {
        LinearLayout ll;
        RelativeLayout rl;
        TextView tv;
        ImageButton ib;
        ImageView iv;
        Bitmap bmp;
        // Spacing from EPUtility.DP: h1, h2 and h3 are paddings, h4a and h4b are the square sizes
        // of the edit and delete buttons.
        int h1 = EPUtility.DP(3);
        int h2 = EPUtility.DP(10);
        int h3 = EPUtility.DP(15);
        int h4a = EPUtility.DP(30);
        int h4b = EPUtility.DP(35);

        //Get values
        String firstName = meCard.GetFirstName();
        String lastName = meCard.GetLastName();
        String title = meCard.GetTitle();
        String org = meCard.GetOrg();
        String phone = meCard.GetPhone();
        String email = meCard.GetEmail();
        String url = meCard.GetURL();

        // LinearLayout contactLinearLayout
        LinearLayout contactLinearLayout = new LinearLayout(context);
        contactLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contactLinearLayout.setGravity(Gravity.START);
        //Modification for background color
        contactLinearLayout.setBackgroundColor(Color.WHITE);
        contactLinearLayout.setPaddingRelative(h2,h2,h2,h2);

        //Create card
        //RelativeLayout rl
        rl = new RelativeLayout(context);
        // The width matches the background image, and the height wraps so the card grows with its
        // text column.
        rl.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(240), ViewGroup.LayoutParams.WRAP_CONTENT));

        //Create Background image
        iv = new ImageView(context);
        iv.setBackgroundColor(Color.TRANSPARENT);
        iv.setTag("card");
        iv.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(240), EPUtility.DP(180)));
        // Loaded from the assets path and center-cropped to fill the 240 by 180 area.
        bmp = FilesUtil.getBitmapFromAssetImages("images/contact_card");
        iv.setImageBitmap(bmp);
        iv.setScaleType(ScaleType.CENTER_CROP);
        // Added before the text column so the RelativeLayout draws the text and buttons over the
        // image.
        rl.addView(iv);

        //Create LinearLayout for text
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Create LinearLayout for layout
        LinearLayout lla = new LinearLayout(context);
        lla.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lla.setGravity(Gravity.CENTER_VERTICAL);

        //Create org
        tv = new TextView(context);
        tv.setTag("org");
        // Org is pinned at 180 wide with one ellipsized line, so a long org text cannot push the
        // edit and delete buttons out of the row.
        tv.setMaxWidth(EPUtility.DP(180));
        tv.setMinimumWidth(EPUtility.DP(180));
        tv.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(180), LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText("");
        tv.setLines(1);
        tv.setEllipsize(TruncateAt.END);
        tv.setBackgroundColor(Color.TRANSPARENT);
        // Org size is in dip, while the later name, title, phone, email and url sizes are in raw
        // pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tv.setTypeface(Typeface.SERIF);
        tv.setPaddingRelative(h2, h1, h2, 0);
        tv.setTextColor(Color.WHITE);
        //Make sure org exists
        if ((org != null) && !org.equals(""))
            tv.setText(org);
        else
            tv.setText("");
        //Add view to parent
        lla.addView(tv);

        //Add edit image
        ib = new ImageButton(context);
        ib.setScaleType(ScaleType.FIT_CENTER);
        ib.setBackgroundColor(Color.TRANSPARENT);
        ib.setPaddingRelative(0, h1, h2, 0);
        ib.setTag("edit");
        // Edit and delete share the card index as id and share the listener; only their tags tell
        // them apart.
        ib.setId(index);
        ib.setOnClickListener(handler);
        ib.setLayoutParams(new LinearLayout.LayoutParams(h4a, h4a));
        bmp = FilesUtil.getBitmapFromAssetImages("images/edit");
        ib.setImageBitmap(bmp);
        // The accessibility description comes from EPLocal string 34.
        ib.setContentDescription(EPLocal.getString(34));
        //Add view to parent
        lla.addView(ib);

        //Add delete image
        ib = new ImageButton(context);
        ib.setScaleType(ScaleType.FIT_CENTER);
        ib.setPaddingRelative(h2, h1, h2, 0);
        ib.setBackgroundColor(Color.TRANSPARENT);
        ib.setTag("delete");
        ib.setId(index);
        ib.setOnClickListener(handler);
        // Delete is 35 square (h4b) against edit's 30 (h4a), with padding on both sides rather
        // than only the end.
        ib.setLayoutParams(new LinearLayout.LayoutParams(h4b, h4b));
        bmp = FilesUtil.getBitmapFromAssetImages("images/delete");
        ib.setImageBitmap(bmp);
        // The accessibility description comes from EPLocal string 171.
        ib.setContentDescription(EPLocal.getString(171));
        //Add view to parent
        lla.addView(ib);

        //Add layout to parent
        ll.addView(lla);

        //Create LinearLayout for layout
        lla = new LinearLayout(context);
        // END gravity right-aligns the row in left-to-right layouts and left-aligns it in
        // right-to-left ones.
        lla.setGravity(Gravity.END);
        lla.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Create name
        tv = new TextView(context);
        tv.setTag("name");
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setEllipsize(TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
        tv.setPaddingRelative(h3, h3, h3, 0);
        tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tv.setTextColor(Color.BLACK);
        //Make sure name exists
        if ((firstName != null) && !firstName.equals("") && (lastName != null) && !lastName.equals(""))
            tv.setText(firstName + " " + lastName);
        else if ((firstName != null) && !firstName.equals(""))
            tv.setText(firstName);
        else if ((lastName != null) && !lastName.equals(""))
            tv.setText(lastName);
        else
            tv.setText("");
        //Add view to parent
        lla.addView(tv);

        //Add layout to parent
        ll.addView(lla);

        //Create LinearLayout for layout
        lla = new LinearLayout(context);
        lla.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lla.setGravity(Gravity.END);

        //Create title
        tv = new TextView(context);
        tv.setTag("title");
        tv.setText("");
        tv.setEllipsize(TruncateAt.END);
        // Title, phone, email and url are clickable and report to the same listener; their tag
        // tells which field was tapped.
        tv.setOnClickListener(handler);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tv.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
        tv.setPaddingRelative(h3, 0, h3, 0);
        tv.setTextColor(Color.BLACK);
        //Make sure title exists
        if ((title != null) && !title.equals(""))
            tv.setText(title);
        else
            tv.setText("");
        //Add view to parent
        lla.addView(tv);

        //Add layout to parent
        ll.addView(lla);

        //Create LinearLayout for layout
        lla = new LinearLayout(context);
        lla.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lla.setGravity(Gravity.END);

        //Create phone
        tv = new TextView(context);
        tv.setTag("phone");
        tv.setText("");
        tv.setOnClickListener(handler);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tv.setPaddingRelative(h3, h1, h3, 0);
        //Make sure phone exists
        if ((phone != null) && !phone.equals(""))
            tv.setText(phone);
        else
            tv.setText("");
        //Add view to parent
        lla.addView(tv);

        //Add layout to parent
        ll.addView(lla);

        //Create LinearLayout for layout
        lla = new LinearLayout(context);
        lla.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lla.setGravity(Gravity.END);

        //Create email
        tv = new TextView(context);
        tv.setTag("email");
        tv.setText("");
        tv.setOnClickListener(handler);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tv.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        tv.setPaddingRelative(h3, h1, h3, 0);
        tv.setTextColor(Color.BLUE);
        //Make sure email exists
        if ((email != null) && !email.equals(""))
            tv.setText(email);
        else
            tv.setText("");
        //Add view to parent
        lla.addView(tv);

        //Add layout to parent
        ll.addView(lla);

        //Create LinearLayout for layout
        lla = new LinearLayout(context);
        lla.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The url row is centered, unlike the end-aligned rows above it.
        lla.setGravity(Gravity.CENTER);

        //Create url
        tv = new TextView(context);
        tv.setTag("url");
        tv.setText("");
        tv.setEllipsize(TruncateAt.END);
        tv.setOnClickListener(handler);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
        tv.setPaddingRelative(h3, h1, h3, 0);
        tv.setTextColor(Color.BLUE);
        //Make sure url exists
        if ((url != null) && !url.equals(""))
            tv.setText(url);
        else
            tv.setText("");

        //Add view to parent
        lla.addView(tv);

        //Add layout to parent
        ll.addView(lla);

        //Add layout to parent
        rl.addView(ll);

        //Add layout to contact linearlayout parent
        contactLinearLayout.addView(rl);

        // Returns the outer container, which is the view UpdateView expects to receive later.
        return contactLinearLayout;
    }

}
