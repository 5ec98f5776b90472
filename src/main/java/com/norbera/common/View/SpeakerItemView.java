/*
 * Builds a speaker or attendee list row in code. It has a fixed-aspect photo on the start side and
 * a vertical stack of name, title and organization, plus EPBaseItemView icons for like, note,
 * messages and blocked state. The row can be bound in two ways. fill takes a Bundle of ready-made
 * values, while ViewHolder.fill takes a SpeakerData and reads the note, like, message and block
 * state from the user profile itself. Both paths find child views by the fixed ids declared here,
 * so getImageLayout and getTextLayout must assign those ids. ViewHolder.createView reuses a
 * recycled row only when its tag is this holder.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.R;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;

public class SpeakerItemView extends EPBaseItemView
{
    /**
     * This is the photo's height-to-width ratio. With ROW_HEIGHT 75 and IMG_PADDING 5 the photo is
     * 65 dp high, and 65 / (7/6) = 55.7, truncated to 55 dp wide.
     */
    protected static float IMG_ASPECT = 7.0f / 6.0f;
    protected static int IMG_PADDING = 5;
    protected static int ROW_HEIGHT = 75;

    /**
     * These fixed ids stand in for resource ids; every findViewById in fill and ViewHolder depends
     * on the layout builders setting exactly these values.
     */
    public static int ICON_IV_ID = 11002;
    public static int NAME_TV_ID = 11003;
    public static int TITLE_TV_ID = 11004;
    public static int SUBTITLE_TV_ID = 11005;

    /**
     * Held in pixels and computed once, when the class is first loaded.
     */
    public static int nTitlePadding = EPUtility.DP(7);


    private static String defaultSpeakerImgStr = null;

    /**
     * Picks the placeholder image name once and caches it: default_speaker when the configured
     * background color parses to white, otherwise default_speaker_w. The method is synchronized so
     * concurrent first calls agree, and later changes to the background color are not picked up.
     */
    protected static synchronized String getDefaultImage()
    {
        if(defaultSpeakerImgStr == null)
        {
            defaultSpeakerImgStr = "default_speaker_w";

            if(Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.WHITE)
                defaultSpeakerImgStr = "default_speaker";
        }

        return defaultSpeakerImgStr;
    }

    protected int getImageWidth()
    {
        // The cast truncates the result; the IMG_ASPECT comment shows the worked sizes.
        return (int)((float)getImageHeight()/IMG_ASPECT);
    }

    protected int getImageHeight()
    {
        return ROW_HEIGHT - (IMG_PADDING*2);
    }

    protected int getRowHeight()
    {
        return ROW_HEIGHT;
    }

    protected SpeakerItemView(Context context, EPListItemHandler parent, boolean showStar, boolean showNote,
                                boolean showMsgNew, boolean showMsg, boolean showLike, boolean showBlocked)
    {
        // The flag comments name the base class parameters in order; this constructor always
        // passes false for the ex button and the ex text.
        super(context, parent,
                showStar,        // showStarIV
                showNote,    // showNoteIV
                false,      // showExButton
                false,   //showExText
                showMsgNew,         // showNewMsgIV
                showLike, // showLikeText
                showMsg,
                showBlocked);   // showBlockedIV
    }


    protected RelativeLayout getImageLayout(Context context)
    {
        int nImageWidth = EPUtility.DP(getImageWidth());
        int nImageHeight = EPUtility.DP(getImageHeight());


        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsRelativeLayout = new LinearLayout.LayoutParams(nImageWidth,
                nImageHeight);
        relativeLayout.setLayoutParams(paramsRelativeLayout);

        // container that centers the speaker image
        LinearLayout linearLayout = new LinearLayout(context);
        // The inner LinearLayout matches the outer box's size and centers the photo inside it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nImageWidth,
                nImageHeight);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        relativeLayout.addView(linearLayout);

        EPImageView iv = new EPImageView(context, getDefaultImage(), this);
        iv.setId(ICON_IV_ID);
        LinearLayout.LayoutParams paramsIv = new LinearLayout.LayoutParams(nImageWidth, nImageHeight);
        iv.setLayoutParams(paramsIv);
        // CENTER_CROP fills the whole photo box, cropping images whose aspect differs from 55 by
        // 65 dp.
        iv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);
        linearLayout.addView(iv);

        return relativeLayout;
    }




    // -------------------------------------------------------------------------------
    // fill - fill in the data in the view
    // -------------------------------------------------------------------------------
    public void fill(Context context, Bundle extras)
    {
        // These keys form the contract with the code that builds the Bundle; a missing boolean key
        // reads as false and hides that icon.
        String firstName = extras.getString("firstname");
        String lastName = extras.getString("lastname");
        String title = extras.getString("title");
        String subtitle = extras.getString("subtitle");
        String imageUrl = extras.getString("image");
        boolean like = extras.getBoolean("like");
        boolean note = extras.getBoolean("note");
        boolean newMsg = extras.getBoolean("newmsg");
        boolean msg = extras.getBoolean("msg");
        boolean blocked = extras.getBoolean("blocked");

        // The name is the first and last name joined by a single space.
        setTextById(NAME_TV_ID, firstName + " " + lastName);

        setTextById(TITLE_TV_ID, title);

        setTextById(SUBTITLE_TV_ID, subtitle);

        // Star and note are made invisible and keep their slots, while new-message, message and
        // blocked are made gone and collapse theirs.
        setIconInvisibleById(STAR_IV_ID, !like);

        setIconInvisibleById(NOTE_IV_ID, !note);

        setIconGoneById(NEWMSG_IV_ID, !newMsg);

        setIconGoneById(MSG_IV_ID, !msg);

        setIconGoneById(BLOCKED_IV_ID, !blocked);

        // The photo is found by ICON_IV_ID and made visible again before imageUrl is loaded.
        EPImageView epImageView = (EPImageView)this.findViewById(ICON_IV_ID);
        if(epImageView != null) {
            epImageView.setVisibility(VISIBLE);
            epImageView.loadImage(imageUrl);
        }

    }

    protected LinearLayout getTextLayout(Context context)
    {
        LinearLayout linearLayout = null;

        int nXPadding = EPUtility.DP(IMG_PADDING);

        linearLayout = new LinearLayout(context);
        // Filling the parent lets the vertical stack span the full row height, so the name and the
        // company line can sit at the top and bottom edges.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));    // make the height big to over the padding
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.START);  // this ensures the alignment of Name and Title/Company to the left

        // Name
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
        tv.setId(NAME_TV_ID);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setSingleLine();
        tv.setGravity(Gravity.TOP);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPaddingRelative(nXPadding, 0, 0, 0);
        // Weight 0 keeps the name at its wrapped height; the title below has weight 1 and absorbs
        // the leftover height, which pushes the company line to the bottom.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));  // low priority
        // Turning off font padding removes the extra space above the name's text.
        tv.setIncludeFontPadding(false);
        linearLayout.addView(tv);

        // Title
        tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTextColor(Color.GRAY);
        tv.setId(TITLE_TV_ID);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // The top pad of nTitlePadding, 7 dp, separates the title from the name.
        tv.setPaddingRelative(nXPadding, nTitlePadding, 0, 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));  // high prioty
        linearLayout.addView(tv);

        // Company
        tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTextColor(Color.GRAY);
        tv.setId(SUBTITLE_TV_ID);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPaddingRelative(nXPadding, 0, 0, 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));  // low priority
        tv.setGravity(Gravity.BOTTOM);
        linearLayout.addView(tv);

        return linearLayout;
    }

    /**
     * When the inherited bListPadding flag is set, the icon uses the 5 dp IMG_PADDING; otherwise
     * it uses the StandardStartPadding dimension, truncated to whole pixels.
     */
    public int getLeftIconPad()
    {
        if(bListPadding)
            return EPUtility.DP(IMG_PADDING);

        return ((int)(getContext().getResources().getDimension(R.dimen.StandardStartPadding)));
    }

    public static class ViewHolder extends EPBaseItemView.ViewHolder
    {
        EPImageView iconIv;
        TextView nameTv;
        TextView titleTv;
        TextView subtitleTv;
        ImageView noteIv;
        ImageView starIv;
        ImageView msgIv;
        ImageView newMsgIv;
        ImageView blockedIv;


        static public SpeakerItemView createView(Context context, View convertView, boolean isAttendee)
        {
            // A new row always requests the star, note, new-message and like icons, while the
            // message and blocked icons are requested only when isAttendee is true.
            if((convertView == null) || (convertView.getTag() == null) || !(convertView.getTag() instanceof ViewHolder))
            {
                SpeakerItemView view = new SpeakerItemView(context, null, true, true, true,
                        isAttendee, true, isAttendee);
                convertView = view;



                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return (SpeakerItemView)convertView;
        }



        public ViewHolder(View convertView)
        {
            super(convertView, EPItemViews.TYPE.SPEAKER);

            iconIv = (EPImageView)convertView.findViewById(ICON_IV_ID);
            nameTv = (TextView)convertView.findViewById(NAME_TV_ID);
            titleTv = (TextView)convertView.findViewById(TITLE_TV_ID);
            subtitleTv = (TextView)convertView.findViewById(SUBTITLE_TV_ID);
            noteIv = (ImageView)convertView.findViewById(NOTE_IV_ID);
            starIv = (ImageView)convertView.findViewById(STAR_IV_ID);
            msgIv = (ImageView)convertView.findViewById(MSG_IV_ID);
            newMsgIv = (ImageView)convertView.findViewById(NEWMSG_IV_ID);
            blockedIv = (ImageView)convertView.findViewById(BLOCKED_IV_ID);
        }

        /**
         * Does the same lookups as the one-argument constructor but lets the caller record a
         * different EPItemViews.TYPE.
         */
        public ViewHolder(View convertView, EPItemViews.TYPE type)
        {
            super(convertView, type);

            iconIv = (EPImageView)convertView.findViewById(ICON_IV_ID);
            nameTv = (TextView)convertView.findViewById(NAME_TV_ID);
            titleTv = (TextView)convertView.findViewById(TITLE_TV_ID);
            subtitleTv = (TextView)convertView.findViewById(SUBTITLE_TV_ID);
            noteIv = (ImageView)convertView.findViewById(NOTE_IV_ID);
            starIv = (ImageView)convertView.findViewById(STAR_IV_ID);
            msgIv = (ImageView)convertView.findViewById(MSG_IV_ID);
            newMsgIv = (ImageView)convertView.findViewById(NEWMSG_IV_ID);
            blockedIv = (ImageView)convertView.findViewById(BLOCKED_IV_ID);
        }

        /**
         * Binds from SpeakerData and the user profile; tableName selects which profile table holds
         * this person's note and like.
         */
        public void fill(Context context, String tableName, SpeakerData speaker)
        {
            nameTv.setText(speaker.GetFirstName() + " " + speaker.GetLastName());
            titleTv.setText(speaker.GetTitle());
            subtitleTv.setText(speaker.GetOrg());

            // Searches the context's string form for the two detail activity names. On those
            // screens only the name, title, organization and photo are refreshed, and the icons
            // keep their current state.
            if((context.toString().indexOf("SpeakerDetailActivity")) == -1 && (context.toString().indexOf("AttendeeDetailActivity") == -1)) {
                UserProfile userData = App.data().getUserProfile();
                UserProfileItem tmpUserProfileItem = userData.GetItem(tableName, "note", speaker.GetId());
                // A note shows only if the profile item exists and its value is non-empty.
                Boolean bNote = false;
                if (tmpUserProfileItem != null) {
                    bNote = !tmpUserProfileItem.GetVal().equals("");
                }
                if (bNote) {
                    noteIv.setVisibility(VISIBLE);
                } else {
                    noteIv.setVisibility(INVISIBLE);
                }

                if (userData.ItemExists(tableName, "like", speaker.GetId())) {
                    starIv.setVisibility(VISIBLE);
                } else {
                    starIv.setVisibility(INVISIBLE);
                }
                // The message, new-message and blocked icons are reset to invisible on every bind,
                // so a recycled row does not carry them over from another person.
                msgIv.setVisibility(INVISIBLE);
                newMsgIv.setVisibility(INVISIBLE);
                blockedIv.setVisibility(INVISIBLE);
                // Message and blocked state apply only to a person with a non-empty up id who is
                // not the current user.
                if (speaker.GetUpId() != null && speaker.GetUpId().length() > 0 && !userData.IsMyId(speaker.GetUpId())) {
                    if (userData.ItemExists("message", "from", speaker.GetUpId())) {
                        // An nfrom permission takes precedence over ofrom, so at most one of the
                        // two message icons is shown.
                        if (userData.ItemExistsWithPerm("nfrom", "message", "from", speaker.GetUpId())) {
                            newMsgIv.setVisibility(VISIBLE);
                        } else if (userData.ItemExistsWithPerm("ofrom", "message", "from", speaker.GetUpId())) {
                            msgIv.setVisibility(VISIBLE);
                        }
                    }

                    if (UserProfileHelper.isUserBlocked(userData, speaker.GetUpId())) {
                        blockedIv.setVisibility(VISIBLE);
                    } else {
                        blockedIv.setVisibility(INVISIBLE);
                    }
                }
            }

            // iconIv is null when the holder wraps a view without ICON_IV_ID, and in that case no
            // image is loaded.
            if(iconIv != null) {
                iconIv.setVisibility(VISIBLE);
                iconIv.loadImage(speaker.GetImage());
            }
        }

    }

}
