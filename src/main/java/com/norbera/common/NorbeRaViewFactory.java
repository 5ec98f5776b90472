/*
 * Builds Android view trees in code for list rows, banners, a login-style dialog body and media
 * cells, sizing them in dp through EPUtility.DP and loading bitmaps through FilesUtil or the
 * assets folder. Several features come in create/fill pairs. A Create method builds a skeleton
 * whose children carry string tags. The matching Fill method later finds those children by tag,
 * directly or through a Defines builder's BuildViewFromTags, and sets their content, so a Fill
 * call needs a view from its own Create. CreateMediaCell picks a Defines builder from a media type
 * string, and its MediaData overloads turn a record into that call.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesAlertCellView;
import com.norbera.common.Defines.DefinesAmazonView;
import com.norbera.common.Defines.DefinesBasicListView;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBookView;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesEvaluationView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesGroupView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesIntHtmlItemView;
import com.norbera.common.Defines.DefinesIntHtmlItemView2;
import com.norbera.common.Defines.DefinesIssueItemView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesMessageCellView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesPaperView;
import com.norbera.common.Defines.DefinesPdfView;
import com.norbera.common.Defines.DefinesRecordingCellView;
import com.norbera.common.Defines.DefinesScrollView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTitleSubTitleView;
import com.norbera.common.Defines.DefinesVideoView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Defines.DefinesXpubView;
import com.norbera.common.Defines.DefinesYouTubeView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPImageView;
import com.norbera.common.View.TrackBannerItemView;

/**
 * Holds only static builders and one log tag, so no state is shared between calls. The only
 * ordering rule is create-before-fill for the paired methods.
 */
public class NorbeRaViewFactory {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "NorbeRaViewFactory";

    /**
     * The private constructor keeps the class from being instantiated; every member is used
     * statically.
     */
    private NorbeRaViewFactory() {
        super();
    }

    /**
     * Returns a horizontal row with two parts. The first is a square 80 by 80 dp frame holding a
     * centered 48 dp icon and a "credits" label at its bottom. The second is a frame that fills
     * the rest of the row, with a status label at the bottom end, an arrow accessory at the middle
     * end and a title of up to three lines. The tags "icon", "credits", "status" and "title" are
     * what FillCreditView looks up, so renaming any of them makes that lookup return null.
     */
    public static View CreateCreditView(Context context) {
        // Create the base layout/view for credit views; FillCreditView fills it through the tags.
        LinearLayout l;
        FrameLayout fl;
        ImageView iv;
        TextView tv;

        int height;
        int credit_width;

        height = EPUtility.DP(80);
        credit_width = EPUtility.DP(80);

        l = new LinearLayout(context);
        // This tag is set on the row but FillCreditView never looks it up.
        l.setTag("hor");

        // Credits view
        fl = new FrameLayout(context);
        fl.setTag("frame");
        // The frame gets fixed pixel params from the two DP values above, which keeps the icon
        // column the same width in every row.
        fl.setLayoutParams(new LinearLayout.LayoutParams(credit_width, height));
        l.addView(fl);

        iv = new ImageView(context);
        iv.setTag("icon");
        iv.setLayoutParams(new FrameLayout.LayoutParams(EPUtility.DP(48), EPUtility.DP(48),
                Gravity.CENTER));
        // Colour 0 is fully transparent, so the frame behind the icon shows through.
        iv.setBackgroundColor(0);
        fl.addView(iv);

        tv = new TextView(context);
        tv.setPaddingRelative(0, 0, EPUtility.DP(5), 0);
        // -2 is WRAP_CONTENT, so the label is only as large as its text and sits at the bottom
        // centre of the square.
        tv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL));
        tv.setTag("credits");
        // Placeholder text that stays until FillCreditView sets the real credits.
        tv.setText("1.0");
        fl.addView(tv);

        // Credit details
        fl = new FrameLayout(context);
        // -1 is MATCH_PARENT, so this frame takes the rest of the row after the fixed 80 dp
        // column.
        fl.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        l.addView(fl);

        tv = new TextView(context);

        tv.setPaddingRelative(EPUtility.DP(5), 0, EPUtility.DP(5), 0);
        tv.setTag("status");
        // Placeholder status made from a localized string plus an ellipsis, shown until the row is
        // filled.
        tv.setText(EPLocal.getString(373) + "...");
        tv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.END
                | Gravity.BOTTOM));
        fl.addView(tv);

        iv = new ImageView(context);
        iv.setPaddingRelative(EPUtility.DP(5), 0, EPUtility.DP(5), 0);
        iv.setTag("access");
        iv.setBackgroundColor(0);
        iv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.END
                | Gravity.CENTER_VERTICAL));
        iv.setImageBitmap(FilesUtil.getBitmap("arrow"));
        // The rotation angle comes from the rtl_mirror_flip integer resource, so it can differ
        // between resource configurations without code changes.
        iv.setRotation(context.getResources().getInteger(R.integer.rtl_mirror_flip));
        fl.addView(iv);

        tv = new TextView(context);
        // These paddings are raw pixels, not DP values. The end padding of 25 keeps the title text
        // clear of the arrow that shares this frame.
        tv.setPaddingRelative(3, 5, 25, 0);
        tv.setTextColor(0xFF444444);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // The title is capped at three lines, and anything longer ends in an ellipsis.
        tv.setMaxLines(3);
        tv.setTag("title");
        // Mock text that shows how a long title wraps until FillCreditView replaces it.
        tv.setText("Here is a mockup of a title, just to see what happens when it is long.");
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // No layout params are set, so the frame's default MATCH_PARENT params apply. The title
        // therefore covers the whole frame, is centered vertically, and is drawn over the status
        // and arrow because it was added last.
        fl.addView(tv);

        return l;
    }

    /**
     * Takes a view built by CreateCreditView, whether fresh or recycled, and sets status, icon,
     * credits and title on the children found by tag. It returns the same view. If any tag is
     * missing, the cast of null goes through, and the next setText or setImageBitmap throws a
     * NullPointerException.
     */
    public static View FillCreditView(View tl, String title, String credits,
                                      String status, String iconFileName) {
        ImageView iv;
        TextView tv;
        Bitmap bm;

        tv = (TextView) tl.findViewWithTag("status");
        tv.setText(status);

        iv = (ImageView) tl.findViewWithTag("icon");
        bm = FilesUtil.getBitmap(iconFileName);
        // The icon is replaced only when the bitmap loads. Otherwise the old image stays (empty on
        // a fresh row, the previous item's icon on a recycled one) and the failure is logged.
        if (bm != null)
            iv.setImageBitmap(bm);
        else
            LogUtil.e(TAG, "FillCreditView, Unable to load bitmap: " + iconFileName);

        tv = (TextView) tl.findViewWithTag("credits");
        tv.setText(credits);

        tv = (TextView) tl.findViewWithTag("title");
        tv.setText(title);

        return tl;
    }

    /**
     * Hands the card, row position, listener and a true flag to a DefinesContactCardView and
     * returns the view it builds for this activity.
     */
    public static View CreateContactCellView(Activity act, MECard card, int position, View.OnClickListener click_listener) {
        DefinesContactCardView cc = new DefinesContactCardView(act, card, position, true, click_listener);
        return cc.BuildView(act);
    }

    /**
     * Builds a vertical dialog body with these parts, in order: a header row with an icon button
     * and a bold heading, an optional description, then whichever of the caller's username, code
     * and password fields are non-null, then a Cancel/OK row. The EditTexts belong to the caller,
     * who reads their text later. Here they are only configured and attached. Android throws
     * IllegalStateException if one of them already has a parent.
     */
    public static View CreateUsernameDialogView(Context context, View.OnClickListener listener,
            String icon, String heading, String desc, String hint_username, EditText username,
                                                EditText code, EditText password) {
        LinearLayout l;
        LinearLayout ll;
        ImageButton button;
        final Button btn_cancel, btn_ok;
        TextView tv;

        int pad = EPUtility.DP(5);
        // The minimum field width is the screen width minus 40 raw pixels. For example, a
        // 1080-pixel screen gives fields at least 1040 pixels wide.
        final int width = EPUtility.getScreenWidth() - 40;

        l = new LinearLayout(context);
        l.setGravity(Gravity.TOP);
        l.setOrientation(LinearLayout.VERTICAL);

        ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        l.addView(ll);

        button = new ImageButton(context);
        button.setBackgroundColor(0);
        // The icon is given as a name and turned into a drawable resource id by FilesUtil.
        button.setImageResource(FilesUtil.getDrawableResource(icon));
        button.setPaddingRelative(pad, pad, pad, pad);
        ll.addView(button);

        tv = new TextView(context);
        tv.setGravity(Gravity.TOP);
        tv.setText(heading);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPaddingRelative(pad, pad, pad, pad);
        ll.addView(tv);

        // The description block is added only for a non-null, non-empty string.
        if (desc != null && desc.length() > 0) {
            ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPaddingRelative(10, 3, 10, 3);

            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            tv.setText(desc);
            ll.addView(tv);

            l.addView(ll);
        }

        // The username field is added only when the caller passes one, and it gets a single-line
        // "done" IME action.
        if (username != null) {
            ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPaddingRelative(10, 3, 10, 3);

            username.setMinimumWidth(width);
            username.setHint(hint_username);
            username.setGravity(Gravity.TOP);
            username.setImeOptions(EditorInfo.IME_ACTION_DONE);
            username.setSingleLine();
            ll.addView(username);

            l.addView(ll);

            // An "or" separator is placed between username and code only when both fields are
            // present.
            if (code != null) {
                ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER);

                tv = new TextView(context);
                tv.setText("or");
                ll.addView(tv);

                l.addView(ll);
            }
        }
        // The code field is added whether or not a username field exists. When both are there it
        // follows the "or" separator.
        if (code != null) {
            ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPaddingRelative(10, 3, 10, 3);

            code.setInputType(128);
            code.setMinimumWidth(width);
            code.setHint(EPLocal.getString(133));
            code.setGravity(Gravity.TOP);
            // The IME action "next" moves focus onward from the code field toward the password
            // field below it.
            code.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            code.setSingleLine();
            ll.addView(code);

            l.addView(ll);
        }

        if (password != null) {
            ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPaddingRelative(10, 3, 10, 3);

            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setMinimumWidth(width);
            password.setHint(EPLocal.getString(85));
            // The transformation method masks the typed characters on screen.
            password.setTransformationMethod(new PasswordTransformationMethod());
            password.setGravity(Gravity.TOP);
            ll.addView(password);

            l.addView(ll);
        }

        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        ll.setPaddingRelative(10, 3, 10, 3);

        btn_ok = new Button(context);
        // The two buttons carry different tags but share one listener, which lets that listener
        // tell OK from Cancel by tag.
        btn_ok.setTag("user:ok");
        btn_ok.setText(EPLocal.getString(82));
        btn_ok.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        btn_ok.setOnClickListener(listener);

        btn_cancel = new Button(context);
        btn_cancel.setTag("user:cancel");
        btn_cancel.setText(EPLocal.getString(13));
        btn_cancel.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        btn_cancel.setOnClickListener(listener);

        // Both buttons use the same params with weight 1, so they split the row into equal halves.
        // Cancel is added first, so it sits on the start side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.weight = 1.0f;
        ll.addView(btn_cancel, params);
        ll.addView(btn_ok, params);
        l.addView(ll);

        return l;
    }

    /**
     * Convenience overload for callers without a download handler; it passes a null delegate.
     */
    public static View CreateExhibitorPreviewView(Context context, String iconImage, String title, String subTitle,
                                                  boolean note, boolean favorite) {
        return CreateExhibitorPreviewView(context, null, iconImage, title, subTitle, note, favorite);
    }

    /**
     * Configures a DefinesStandardMediaView with the app's background colour, a default
     * "default_expo" icon, the given icon, an accessory, and the note and like flags, then builds
     * it. Title and subtitle are set only when non-null, so the builder's own values stay
     * otherwise. Color.parseColor throws IllegalArgumentException if EP_BACKGROUND_COLOR is not a
     * valid colour string.
     */
    public static View CreateExhibitorPreviewView(Context context, DownloadLibraryItem.DownloadLibraryHandler delegate,
                                                  String iconImage, String title, String subTitle, boolean note, boolean favorite) {
        DefinesStandardMediaView smv = new DefinesStandardMediaView(delegate);
        smv.SetBackgroundColor(Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR));
        smv.setStoreImages(true);
        smv.SetDefaultIconImage("default_expo");
        smv.SetIconImage(iconImage);
        // 0xff000000 is opaque black. For example, "#000000" or "#FF000000" as the background adds
        // the rounded-corner image, while "#FFFFFF" does not.
        if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == 0xff000000) {
            smv.SetBgImg("default_roundedcornerbg");
        }
        smv.ShowAccessory(true);
        smv.SetBackgroundBack();
        if (title != null) {
            smv.SetTitle(title);
        }
        if (subTitle != null) {
            smv.SetSubTitle(subTitle);
        }
        smv.SetSubTitleColor(0xFF888888);
        smv.SetNote(note);
        smv.SetLike(favorite);

        return smv.BuildView(context);
    }

    /**
     * Appends an 18 by 18 dp icon to the container and returns it. The view is tagged with type so
     * it can be found again with findViewWithTag and toggled. Hidden icons are INVISIBLE rather
     * than GONE, so they still take their slot and the icons after them do not move.
     */
    public static ImageView AddMiniIcon(Context context, LinearLayout mIconContainer, String icon, String type, boolean visible) {
        ImageView note_icon = new ImageView(context);
        note_icon.setTag(type);
        if (visible)
            note_icon.setVisibility(View.VISIBLE);
        else
            note_icon.setVisibility(View.INVISIBLE);
        note_icon.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(18),
                EPUtility.DP(18)));
        note_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        note_icon.setBackgroundColor(0x00000000);
        // The 3 dp top and end padding leaves a smaller inner box, and CENTER_INSIDE scales the
        // bitmap down to fit it without cropping.
        note_icon.setPaddingRelative(0, EPUtility.DP(3), EPUtility.DP(3), 0);
        note_icon.setImageBitmap(FilesUtil.getBitmap(icon));
        mIconContainer.addView(note_icon);
        return note_icon;
    }

    /**
     * Overload with id 0, which the full version treats as no id.
     */
    @SuppressWarnings("unused")
    public static void AddAbsoluteBitmap(Context context, RelativeLayout tl, String bm_file,
                                         String tag, int x, int y, boolean right, int w, int h,
                                         int alpha, boolean visible) {
        AddAbsoluteBitmap(context, tl, bm_file, tag, x, y, right, w, h, alpha, visible, 0);
    }

    /**
     * Places a bitmap at offset (x, y) from the top-start corner of tl, or from the top-end corner
     * when right is true. It wraps the image in a full-size LinearLayout and uses padding as the
     * offset. For example, x=10, y=20, w=50, h=30 gives a 60 by 50 view whose padding leaves a 50
     * by 30 image area starting 10 across and 20 down.
     */
    @SuppressWarnings("unused")
    public static void AddAbsoluteBitmap(Context context, RelativeLayout tl, String bm_file,
                                         String tag, int x, int y, boolean right, int w, int h,
                                         int alpha, boolean visible, int id) {
        ImageView iv;
        LinearLayout l;

        l = new LinearLayout(context);
        l.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // END gravity pushes the image to the end edge, and the end padding set below then
        // measures x inward from that edge.
        if (right) {
            l.setGravity(Gravity.END);
        }
        tl.addView(l);

        iv = new ImageView(context);
        iv.setBackgroundColor(0);
        iv.setTag(tag);
        // A zero id leaves the view without an id, since 0 is what the shorter overload passes.
        if (id != 0) {
            iv.setId(id);
        }
        // Unlike AddMiniIcon, a hidden image here is GONE and takes no space.
        if (visible)
            iv.setVisibility(View.VISIBLE);
        else
            iv.setVisibility(View.GONE);
        iv.setLayoutParams(new ViewGroup.LayoutParams(w + x, h + y));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (right) {
            iv.setPaddingRelative(0, y, x, 0);
        } else
            iv.setPaddingRelative(x, y, 0, 0);
        iv.setImageBitmap(FilesUtil.getBitmap(bm_file));
        // This int alpha is the image opacity on a 0 to 255 scale.
        iv.setAlpha(alpha);
        l.addView(iv);
    }

    /**
     * Returns an overlay-style row: an 80 dp title/subtitle block, a disclosure arrow at the end,
     * and note and star icons near the top end. Each icon view spans the full width and uses start
     * padding of screen width minus 20 dp (note) or minus 55 dp (star), which places the bitmap
     * that far from the end. For example, on a 1080-pixel screen the note starts at 1080 minus the
     * pixel value of 20 dp.
     */
    public static View CreateExhibitorTextView(Context context, String title, String subTitle, boolean note, boolean favorite) {
        RelativeLayout frameLayout = new RelativeLayout(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = EPUtility.DP(80);
        frameLayout.setBackgroundColor(0);

        DefinesTitleSubTitleView tstv = new DefinesTitleSubTitleView();
        tstv.SetGravity(Gravity.CENTER);
        tstv.SetTitle(title);
        tstv.SetSubTitle(subTitle);
        tstv.SetSubtitleColor(0xFF888888);
        tstv.SetHeight(height);
        frameLayout.addView(tstv.BuildView(context));

        AddCarrotIv(context, frameLayout);

        int icon_top_margin = EPUtility.DP(3);
        int icon_height = EPUtility.DP(16);

        ImageView noteIcon = new ImageView(context);
        noteIcon.setBackgroundColor(0);
        noteIcon.setLayoutParams(new ViewGroup.LayoutParams(-1, icon_height));
        noteIcon.setPaddingRelative(width - EPUtility.DP(20), icon_top_margin, 0, 0);
        noteIcon.setImageBitmap(FilesUtil.getBitmap("mini_note@2x"));
        // Invisible icons keep their view so the note and favourite states can change without
        // relayout.
        if (note) {
            noteIcon.setVisibility(View.VISIBLE);
        } else {
            noteIcon.setVisibility(View.INVISIBLE);
        }
        frameLayout.addView(noteIcon);

        ImageView star = new ImageView(context);
        star.setBackgroundColor(0);
        star.setLayoutParams(new ViewGroup.LayoutParams(-1, icon_height));
        star.setPaddingRelative(width - EPUtility.DP(55), icon_top_margin, 0, 0);
        star.setImageBitmap(FilesUtil.getBitmap("mini_star@2x"));
        if (favorite) {
            star.setVisibility(View.VISIBLE);
        } else {
            star.setVisibility(View.INVISIBLE);
        }
        frameLayout.addView(star);

        return frameLayout;
    }

    /**
     * Stacks an icon-less banner with the caption over a TrackBannerItemView showing the title in
     * fixed grey and translucent-white colours.
     */
    public static View CreateIconBannerWithSubBannerCellView(Context context, String caption, String title) {
        View bannerView = NorbeRaViewFactory.CreateIconBannerCellView(context, null, caption, "");
        TrackBannerItemView trackBanner = new TrackBannerItemView(context, title, "#555555", "#B3FFFFFF", false);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(bannerView);
        linearLayout.addView(trackBanner);
        return linearLayout;
    }

    /**
     * Overload with no right-hand label; the empty string turns that label off.
     */
    public static View CreateIconBannerCellView(Context context, String imgFn, String txt) {
        return CreateIconBannerCellView(context, imgFn, txt, "");
    }

    /**
     * Overload for a regular banner rather than a header.
     */
    public static View CreateIconBannerCellView(Context context, String imgFn, String txt, String rightText) {
        return CreateIconBannerCellView(context, imgFn, txt, rightText, false);
    }

    /**
     * Builds a 30 dp banner row. Headers get HEADER_COLOR and dark text, other rows get
     * BANNER_COLOR and white text. An icon is added only for a non-empty imgFn, and a
     * right-aligned label only for a non-empty rightText. rightText must not be null, because it
     * is dereferenced with equals.
     */
    public static View CreateIconBannerCellView(Context context, String imgFn, String txt, String rightText, boolean isHeader) {
        RelativeLayout tl;
        LinearLayout ll;
        TextView tv;
        AbsListView.LayoutParams params;
        ViewGroup.LayoutParams pars;
        ImageView iv;
        ViewGroup.LayoutParams ivParams;

        int height = 30;

        height = EPUtility.DP(height);

        tl = new RelativeLayout(context);
        pars = tl.getLayoutParams();
        if (pars != null) {
            pars.height = height;
            pars.width = -1;
            tl.setLayoutParams(pars);
        } else {
            // AbsListView params are the type list views expect on their rows, so the row can be
            // returned from a list adapter as built.
            params = new AbsListView.LayoutParams(-1, height);
            tl.setLayoutParams(params);
        }
        if(isHeader) {
            tl.setBackgroundColor(Color.parseColor(Defines.HEADER_COLOR));
        } else {
            tl.setBackgroundColor(App.data().defines().BANNER_COLOR);
        }

        ll = new LinearLayout(context);
        ivParams = new ViewGroup.LayoutParams(-1, -1);
        ll.setLayoutParams(ivParams);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        // Empty or null image names skip the icon, so the text starts at the row's start padding.
        if (imgFn != null && !imgFn.equals("")) {
            iv = new ImageView(context);
            iv.setMinimumHeight(height);
            iv.setMinimumWidth(height);
            iv.setPaddingRelative(EPUtility.DP(10), EPUtility.DP(1),
                    EPUtility.DP(5), 0);
            addImageToImageView(iv, "images/" + imgFn + "@2x.png");
            ll.addView(iv);
        }

        tv = new TextView(context);
        // The start padding comes from a dimension resource so the banner text lines up with other
        // rows using the same value.
        tv.setPaddingRelative((int) context.getResources().getDimension(R.dimen.StandardStartPadding), 0, EPUtility.DP(5), 0);
        tv.setTextColor(Color.WHITE);
        if(isHeader) {
            // "#7F000000" is black at 127 of 255 alpha, a half-transparent dark text on the header
            // colour.
            tv.setTextColor(Color.parseColor("#7F000000"));
        }
        if (EPUtility.useHighDensity())
            tv.setTextSize(15);
        else
            tv.setTextSize(15);
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tv.setText(txt);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        ll.addView(tv);

        if (!rightText.equals("")) {
            tv = new TextView(context);
            // The right label fills the rest of the row, and END gravity pushes its text against
            // the end edge.
            tv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            tv.setPaddingRelative(EPUtility.DP(5), EPUtility.DP(1), EPUtility
                    .DP(10), 0);
            tv.setTextColor(Color.WHITE);
            if (EPUtility.useHighDensity())
                tv.setTextSize(11);
            else
                tv.setTextSize(13);
            tv.setText(rightText);
            ll.addView(tv);
        }

        tl.addView(ll);

        return tl;
    }

    /**
     * Builds a 55 dp row with an image view at alpha 100 of 255 behind it (no image is set on it),
     * an icon and a 20 sp black title. Without disclosure it returns after adding background then
     * content. With disclosure the arrow is added first, so in RelativeLayout's drawing order it
     * lies beneath the background and content views added after it.
     */
    public static View CreateIconTitleCellView(Context context, String imgFn, String txt, boolean has_detail_disclosure) {
        RelativeLayout tl;
        LinearLayout ll;
        TextView tv;
        ViewGroup.LayoutParams pars;
        ImageView iv;
        ImageView bg;
        int height;
        RelativeLayout.LayoutParams rl;

        height = EPUtility.DP(55);
        tl = new RelativeLayout(context);
        pars = tl.getLayoutParams();
        if (pars != null) {
            pars.width = -1;
            tl.setLayoutParams(pars);
        } else {
            AbsListView.LayoutParams params;

            params = new AbsListView.LayoutParams(-1, height);
            tl.setLayoutParams(params);
        }

        bg = new ImageView(context);
        bg.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        bg.setAlpha(100);

        ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        iv = new ImageView(context);
        iv.setPaddingRelative(10, 10, 10, 10);
        // Unlike the banner, the path is used exactly as given. The icon view is added even
        // without an image, so its padding still offsets the title.
        if (imgFn != null && !imgFn.equals("")) addImageToImageView(iv, imgFn);
        ll.addView(iv);

        tv = new TextView(context);
        tv.setPaddingRelative(10, 10, 10, 10);
        tv.setTextColor(0xFF000000);
        tv.setTextSize(20);
        tv.setText(txt);

        ll.addView(tv);
        if (!has_detail_disclosure) {
            tl.addView(bg);
            tl.addView(ll);
            return tl;
        }

        iv = new ImageView(context);
        iv.setBackgroundColor(0);
        iv.setMinimumHeight(EPUtility.DP(16));
        iv.setMinimumWidth(EPUtility.DP(16));
        iv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));

        rl = new RelativeLayout.LayoutParams(-2, -1);
        rl.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL);
        // rotationY flips the arrow around its vertical axis by the angle from the rtl_mirror_flip
        // resource.
        iv.setRotationY(context.getResources().getInteger(R.integer.rtl_mirror_flip));
        tl.addView(iv, rl);

        tl.addView(bg);
        tl.addView(ll);

        return tl;
    }

    /**
     * Adds a disclosure arrow to rl, vertically centered against the parent's end edge, and
     * returns it so callers can change or hide it. The 10 dp value is used as padding on the
     * start, top and bottom sides, not as a margin.
     */
    public static ImageView AddCarrotIv(Context context, RelativeLayout rl){
        int top_margin = EPUtility.DP(10);
        ImageView iv = new ImageView(context);
        iv.setBackgroundColor(0);
        iv.setMinimumHeight(EPUtility.DP(16));
        iv.setMinimumWidth(EPUtility.DP(16));
        iv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
        iv.setRotationY(context.getResources().getInteger(R.integer.rtl_mirror_flip));
        iv.setPaddingRelative(top_margin, top_margin, 0, top_margin);
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(-2, -2);
        rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl.addView(iv, rl_params);
        return iv;
    }

    /**
     * Maps an exact, case-sensitive name to a new DefinesView subclass. Only WebView needs the
     * activity. An unknown name is logged, shown as a short toast, and gives null, so callers must
     * check the result. A null title throws a NullPointerException from equals.
     */
    public static DefinesView CreateDefinesView(Activity act, String title) {
        DefinesView view;

        if (title.equals("ListView"))
            view = new DefinesListView();

        else if (title.equals("GalleryView"))
            view = new DefinesGalleryView();

        else if (title.equals("ScrollView"))
            view = new DefinesScrollView();

        else if (title.equals("ExpListView"))
            view = new DefinesExpListView();

        else if (title.equals("BasicView"))
            view = new DefinesBasicView();

        else if (title.equals("BasicListView"))
            view = new DefinesBasicListView();

        else if (title.equals("WebView"))
            view = new DefinesWebView(act);
        else {
            LogUtil.i(TAG, "Undefined view in CreateView: " + title);
            Toast.makeText(act, "Undefined view in CreateView: " + title, Toast.LENGTH_SHORT).show();
            view = null;
        }

        return view;
    }

    /**
     * Chooses a builder from type and passes only the fields that builder uses. A null type
     * returns null. An unrecognised type falls back to an image cell showing "ep_map". Several
     * branches call replaceAll on subtitle, so it must be non-null for "alert" and "message".
     */
    public static View CreateMediaCell(Activity activity, String iconImage,
                                       String type, String img, String url, String title, String subtitle,
                                       int bg_color, boolean store_images, boolean favorite, boolean note,
                                       DefinesImageView.DefinesImageViewHandler image_delegate,
                                       DownloadLibraryItem.DownloadLibraryHandler lib_delegate) {
        View retval;

        retval = null;

        if (type == null)
            return retval;

        // An "ad" with an image becomes an 80 dp centered row in bg_color and returns early.
        // Without an image it uses the builder's plain view.
        if (type.equals("ad")) {
            LinearLayout l;
            DefinesImageView iv;

            l = new LinearLayout(activity);

            iv = new DefinesImageView(image_delegate);
            if (img != null) {
                int height;
                View v;

                height = EPUtility.DP(80);
                l.setBackgroundColor(bg_color);
                iv.SetBackgroundColor(bg_color);
                iv.SetImage(img);
                iv.SetCustomScaling(height);
                v = iv.BuildView2(activity);
                l.setOrientation(LinearLayout.HORIZONTAL);
                l.setGravity(Gravity.CENTER);
                l.setLayoutParams(new AbsListView.LayoutParams(-1, height));
                l.addView(v);
                return l;
            }

            retval = iv.BuildView(activity);

        } else if (type.equals("youtube")) {
            DefinesYouTubeView yv;

            yv = new DefinesYouTubeView();
            // The icon is set only for a non-empty name, so the builder's default "icon_youtube"
            // is shown otherwise.
            if (iconImage != null && !iconImage.equals(""))
                yv.SetIconImage(iconImage);

            yv.SetURL(url);
            yv.setStoreImages(store_images);
            yv.SetDefaultIconImage("icon_youtube");
            yv.SetTitle(title);
            yv.SetSubTitle(subtitle);
            yv.SetLike(favorite);
            yv.SetNote(note);

            retval = yv.BuildView(activity);

        } else if (type.equals("alert")) {
            DefinesAlertCellView v;

            v = new DefinesAlertCellView();
            v.SetTitle(title);
            // The non-greedy pattern removes each tag-like span from "<" to the nearest ">". For
            // example, "<b>Hi</b> there" becomes "Hi there". A tag broken across lines stays,
            // because "." does not match line breaks.
            v.SetMessage(subtitle.replaceAll("\\<.*?>", ""));
            retval = v.BuildView(activity);

        } else if (type.equals("message")) {
            DefinesMessageCellView v;

            v = new DefinesMessageCellView();
            v.SetTitle(title);
            v.SetMessage(subtitle.replaceAll("\\<.*?>", ""));
            retval = v.BuildView(activity);

        } else if (type.equals("amazon")) {
            DefinesAmazonView av;

            av = new DefinesAmazonView();
            if (iconImage != null && !iconImage.equals(""))
                av.SetIconImage(iconImage);

            av.setStoreImages(store_images);
            // For "amazon" and "book" the url argument carries an ISBN, not a link.
            av.SetISBN(url);
            av.SetTitle(title);
            av.SetSubTitle(subtitle);

            retval = av.BuildView(activity);

        } else if (type.equals("book")) {
            DefinesBookView bv;

            bv = new DefinesBookView();
            if (iconImage != null && !iconImage.equals(""))
                bv.SetIconImage(iconImage);

            bv.setStoreImages(store_images);
            bv.SetISBN(url);
            bv.SetTitle(title);
            bv.SetSubTitle(subtitle);

            retval = bv.BuildView(activity);

        } else if (type.equals("xpub")) {
            DefinesXpubView xv;
            xv = new DefinesXpubView(lib_delegate);
            // If the download library already holds an "xpub" item for this url, the item is cast
            // to DownloadLibrary and its cover child is looked up.
            DownloadLibraryItem lib = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(url);
            if (lib != null && "xpub".equals(lib.GetType())) {
                // Xpub is already available
                lib = ((DownloadLibrary) lib).GetItem(url + "/OEBPS/images/slide1.jpg");
                // A locally stored cover is used as the icon directly. Otherwise the builder gets
                // the remote url and the store flag, the same as when the xpub is not in the
                // library.
                if (lib != null && lib.GetLocal()) {
                    //Set local cover image
                    xv.SetIconImage(lib.GetFilePath());
                } else {
                    LogUtil.i(TAG, "Unable to get item for xpub: " + url + "/OEBPS/images/slide1.jpg");

                    xv.setStoreImages(store_images);
                    xv.SetXpubURL(url);
                }
            } else {
                xv.setStoreImages(store_images);
                xv.SetXpubURL(url);
            }

            xv.SetTitle(title);
            xv.SetSubTitle(subtitle);
            xv.SetLike(favorite);
            xv.SetNote(note);

            retval = xv.BuildView(activity);

        } else if (type.equals("video")) {
            DefinesVideoView vv;

            vv = new DefinesVideoView(activity);
            vv.setStoreImages(store_images);
            // Video cells use only img as a background image; title, subtitle and flags are not
            // applied.
            vv.SetBackgroundImage(activity, img);

            retval = vv.BuildView(activity);

        } else if (type.equals("pdf")) {
            DefinesPdfView pv;

            pv = new DefinesPdfView();
            if (iconImage != null && !iconImage.equals(""))
                pv.SetIconImage(iconImage);

            pv.SetDefaultIconImage("icon_pdf");
            pv.SetTitle(title);
            pv.SetSubTitle(subtitle);
            pv.SetLike(favorite);
            pv.SetNote(note);

            retval = pv.BuildView(activity);

        } else if (type.equals("html") || type.equals("sso/html")) {
            DefinesEvaluationView v;

            v = new DefinesEvaluationView();
            v.SetDefaultIconImage("icon_url");
            if (iconImage != null && !iconImage.equals(""))
                v.SetIconImage(iconImage);

            v.SetTitle(title);
            v.SetSubTitle(subtitle);
            v.SetLike(favorite);
            v.SetNote(note);

            retval = v.BuildView(activity);

        } else if (type.equals("cache/html")) {
            DefinesPaperView pv;

            pv = new DefinesPaperView();
            if (iconImage != null && !iconImage.equals(""))
                pv.SetIconImage(iconImage);

            pv.SetDefaultIconImage("icon_url");
            if (iconImage != null && !iconImage.equals(""))
                pv.SetIconImage(iconImage);

            pv.SetTitle(title);
            pv.SetSubTitle(subtitle);
            retval = pv.BuildView(activity);

        } else if (type.equals("ext/html")) {
            DefinesRecordingCellView rcv;

            rcv = new DefinesRecordingCellView();
            if (iconImage != null && !iconImage.equals(""))
                rcv.SetIconImage(iconImage);

            rcv.SetDefaultIconImage("icon_exthtml");
            if (iconImage != null && !iconImage.equals(""))
                rcv.SetIconImage(iconImage);

            rcv.SetTitle(title);
            rcv.SetSubTitle(subtitle);
            rcv.SetLike(favorite);
            rcv.SetNote(note);
            retval = rcv.BuildView(activity);

        } else if (type.equals("int/html")) {
            DefinesEvaluationView v;

            v = new DefinesEvaluationView();
            if (iconImage != null && !iconImage.equals(""))
                v.SetIconImage(iconImage);

            v.SetDefaultIconImage("icon_paper");
            if (iconImage != null && !iconImage.equals(""))
                v.SetIconImage(iconImage);

            // "int/html" cells show no subtitle, unlike the other HTML types.
            v.SetTitle(title);
            v.SetLike(favorite);
            v.SetNote(note);
            retval = v.BuildView(activity);

        } else {
            DefinesImageView mv;

            // Fallback for any other type string: a static image cell.
            mv = new DefinesImageView();
            mv.SetImage("ep_map");
            retval = mv.BuildView2(activity);
        }

        return retval;
    }

    /**
     * Returns a centered cell of the given height and background, holding an EPImageView of the
     * given width and height. That view loads imgFileName itself and reports through the given
     * interface.
     */
    public static View CreateAdCell(Context context, String imgFileName, int backgroundColor, int width, int height, EPImageView.Interface epImageViewInterface) {
        LinearLayout cell = new LinearLayout(context);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new ViewGroup.LayoutParams(-1, height));
        cell.setBackgroundColor(backgroundColor);
        EPImageView epImageView = new EPImageView(context, epImageViewInterface);
        epImageView.loadImage(imgFileName);
        epImageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        epImageView.setBackgroundColor(backgroundColor);
        cell.addView(epImageView);
        return cell;
    }

    /**
     * Overload without image or library handlers.
     */
    public static View CreateMediaCell(Activity activity, MediaData md, boolean store_images) {
        return CreateMediaCell(activity, md, store_images, null, null);
    }

    /**
     * Overload with favorite and note off.
     */
    public static View CreateMediaCell(Activity activity, MediaData md, boolean store_images,
            DefinesImageView.DefinesImageViewHandler image_delegate,
            DownloadLibraryItem.DownloadLibraryHandler lib_delegate) {
        return CreateMediaCell(activity, md, store_images, false, false, image_delegate, lib_delegate);
    }

    /**
     * Overload without a library handler.
     */
    public static View CreateMediaCell(Activity activity, MediaData md, boolean store_images,
            boolean favorite, boolean note, DefinesImageView.DefinesImageViewHandler image_delegate) {
        return CreateMediaCell(activity, md, store_images, favorite, note, image_delegate, null);
    }

    /**
     * Turns a MediaData record into a CreateMediaCell call and works out the cell colour. An empty
     * or missing colour gives 0x0FFFFFFF, white at alpha 15 of 255. A bare hex value gets a "#"
     * prefix, so "ff0000" becomes "#ff0000". An unparseable one is logged and replaced with white.
     */
    public static View CreateMediaCell(Activity activity, MediaData md, boolean store_images,
            boolean favorite, boolean note, DefinesImageView.DefinesImageViewHandler image_delegate,
            DownloadLibraryItem.DownloadLibraryHandler lib_delegate) {
        String expected_color;
        int icon_color_int;
        int width, height;

        expected_color = md.GetColor();
        width = md.GetWidth();

        height = EPUtility.DP(80);
        icon_color_int = -1;
        if (expected_color != null && !expected_color.equals("")) {
            if (!expected_color.startsWith("#"))
                expected_color = "#" + expected_color;

            try {
                icon_color_int = Color.parseColor(expected_color);
            } catch (IllegalArgumentException e) {
                LogUtil.i(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
                icon_color_int = Color.WHITE;
            }

        } else
            icon_color_int = 0x0FFFFFFF;

        // Field mapping: GetIcon is the icon, GetImg the image, GetURL the url, GetName the title
        // and GetDesc the subtitle.
        return CreateMediaCell(activity, md.GetIcon(),
                md.GetType(), md.GetImg(), md.GetURL(), md.GetName(), md.GetDesc(), icon_color_int,
                store_images, favorite, note, image_delegate, lib_delegate);
    }

    //
    // Groups
    //
    public static View CreateGroupView(Context context) {
        DefinesGroupView v;

        v = new DefinesGroupView();

        return v.BuildView(context);
    }

    /**
     * Overload with an empty count label.
     */
    public static View FillGroupView(Context context, View tl, String text) {
        return FillGroupView(context, tl, text, "");
    }

    /**
     * Each call makes a fresh DefinesGroupView just to hold title and count, then applies them to
     * the existing view through BuildViewFromTags. tl must come from CreateGroupView.
     */
    public static View FillGroupView(Context context, View tl, String text, String right) {
        DefinesGroupView v;

        v = new DefinesGroupView();

        v.SetTitle(text);
        v.SetCount(right);

        return v.BuildViewFromTags(context, tl);
    }

    /**
     * Variant whose builder is set with SetHideIndicator and Hide(true) before building.
     */
    public static View CreateGroupViewNoArrow(Context context) {
        DefinesGroupView v;

        v = new DefinesGroupView();
        v.SetHideIndicator();
        v.Hide(true);

        return v.BuildView(context);
    }

    /**
     * Also calls Hide(true), matching CreateGroupViewNoArrow; tl should come from that method.
     */
    public static View FillGroupViewNoArrow(Context context, View tl, String text) {
        DefinesGroupView v;

        v = new DefinesGroupView();
        v.SetTitle(text);
        v.Hide(true);

        return v.BuildViewFromTags(context, tl);
    }

    //
    // Issues
    //
    public static View CreateIssueItemView(Context context) {
        DefinesIssueItemView issue_item;

        issue_item = new DefinesIssueItemView();

        return issue_item.BuildView(context);
    }

    /**
     * Applies title, image, like and note flags, accessory and article count to a row from
     * CreateIssueItemView.
     */
    public static View FillIssueItemView(Context context, View tl, String image, String title,
            String article, boolean favorite, boolean note) {
        DefinesIssueItemView v;

        v = new DefinesIssueItemView();

        v.SetTitle(title);
        v.SetIconImage(image);
        v.SetLike(favorite);
        v.SetNote(note);
        v.ShowAccessory(true);
        v.SetArticleCount(article);

        return v.BuildViewFromTags(context, tl);
    }

    //
    // Media view
    //
    public static View CreateMediaIntHtmlItemView(Context context) {
        DefinesIntHtmlItemView item_view;

        item_view = new DefinesIntHtmlItemView();

        return item_view.BuildView(context);
    }

    /**
     * The subtitle comes from GetMetaId3, not the description. A pad of -1 leaves the builder's
     * default right padding.
     */
    public static View FillMediaIntHtmlItemView(Context context, View tl, MediaData media, boolean favorite, boolean note,
            boolean auth, boolean avail_offline) {
        String type;
        String title;
        String sub_title;
        String url;
        String image;

        type = media.GetType();
        title = media.GetName();
        sub_title = media.GetMetaId3();
        url = media.GetURL();
        image = media.GetImg();
        return FillMediaIntHtmlItemView(context, tl, type, title, sub_title, -1, url, image, favorite, note, auth, avail_offline);
    }

    /**
     * Same mapping as above, with an explicit right padding for the subtitle.
     */
    public static View FillMediaIntHtmlItemView(Context context, View tl, MediaData media, int sub_pad_right, boolean favorite, boolean note,
            boolean auth, boolean avail_offline) {
        String type;
        String title;
        String sub_title;
        String url;
        String image;

        type = media.GetType();
        title = media.GetName();
        sub_title = media.GetMetaId3();
        url = media.GetURL();
        image = media.GetImg();
        return FillMediaIntHtmlItemView(context, tl, type, title, sub_title, sub_pad_right, url, image, favorite, note, auth, avail_offline);
    }

    /**
     * Only a positive sub_pad_right is applied, so 0 or -1 keeps the builder's default. Offline
     * availability and auth state go to the builder for display.
     */
    public static View FillMediaIntHtmlItemView(Context context, View tl, String type,
            String title, String sub_title, int sub_pad_right, String url, String image, boolean favorite,
            boolean note, boolean auth, boolean avail_offline) {
        DefinesIntHtmlItemView v;

        v = new DefinesIntHtmlItemView();

        v.SetTitle(title);
        v.SetSubtitle(sub_title);
        v.SetIconImage(image);
        v.SetLike(favorite);
        v.SetNote(note);
        v.ShowAccessory(true);
        v.SetDownloaded(avail_offline);
        v.SetAuth(auth);
        if (sub_pad_right > 0)
            v.SetSubRightPad(sub_pad_right);

        return v.BuildViewFromTags(context, tl);
    }

    /**
     * Builds a complete second-style row in one step rather than filling an existing skeleton.
     */
    public static View CreateMediaIntHtmlItemView2(Context context, String type, String title,
            String sub_title, String image, boolean auth, boolean avail_offline) {
        DefinesIntHtmlItemView2 v;

        v = new DefinesIntHtmlItemView2();

        v.SetTitle(title);
        v.SetIconImage(image);
        v.ShowAccessory(true);
        v.SetDownloaded(avail_offline);
        v.SetAuth(auth);

        return v.BuildView(context);
    }

    //
    // Message view
    //
    public static View CreateMessageItemView(Context context, DefinesMessageItemView.DefinesMessageItemViewHandler delegate) {
        DefinesMessageItemView item_view;

        item_view = new DefinesMessageItemView(delegate);

        return item_view.BuildView(context);
    }

    /**
     * Overload with tagging and the action sheet both off.
     */
    public static View FillMessageItemView(Context context, View tl, MessageInfo message_info, DefinesMessageItemView.DefinesMessageItemViewHandler delegate) {
        return FillMessageItemView(context, tl, message_info, false, false, delegate);
    }

    /**
     * Overload passing -1 as tag_index.
     */
    public static View FillMessageItemView(Context context, View tl, MessageInfo message_info, boolean tag, boolean show_action_sheet, DefinesMessageItemView.DefinesMessageItemViewHandler delegate) {
        return FillMessageItemView(context, tl, message_info, -1, tag, show_action_sheet, delegate);
    }

    /**
     * Formats the message age from GetTs, then fills the row. GetTs is in seconds. The value -1
     * shows a localized pending text and -2 shows no date at all.
     */
    public static View FillMessageItemView(Context context, View tl, MessageInfo message_info, int tag_index, boolean tag, boolean show_action_sheet, DefinesMessageItemView.DefinesMessageItemViewHandler delegate) {
        long utc_ts;
        long ts;
        String date;
        View retval;

        // Both sides are floored to whole minutes. For example, 3661 seconds becomes 61 minutes.
        utc_ts = Long.valueOf(message_info.GetTs()) / 60;
        ts = (EPTime.GetTimeSec(EPTime.LOC_UTC) / 60) - utc_ts;

        // Age of the message in minutes, shown as minutes, hours or days
        if (message_info.GetTs() == -1)
            date = EPLocal.getString(374) + " ...";
        else if (ts < 0)
            date = "0 m ago";
        else if (ts < 60)
            date = String.valueOf(ts) + "m ago";
        else if (ts < 24 * 60)
            date = String.valueOf(ts / 60) + "h ago";
        else
            date = String.valueOf(ts / (24 * 60)) + "d ago";

        // The -2 check comes after the others, so it overrides whatever text they produced.
        if (message_info.GetTs() == -2)
            date = "";

        // Forwards name parts, message text and index, plus the own-message flag read straight
        // from the field.
        retval = FillMessageItemView(context, tl, message_info.GetIcon(), message_info.GetName(),
                message_info.GetFirst(), message_info.GetLast(), date, message_info.GetMsg(), message_info.GetIndex(),
                message_info.bIsMyMessage, tag, show_action_sheet, tag_index, delegate);

        return retval;
    }

    /**
     * A fresh DefinesMessageItemView holds the parameters and action-sheet flag. The handler is
     * set only when non-null, then everything is applied to tl by tag.
     */
    public static View FillMessageItemView(Context context, View tl, String icon, String name,
            String first, String last, String date, String message, int msg_index, boolean my_message, boolean tag, boolean show_action_sheet, int tag_index, DefinesMessageItemView.DefinesMessageItemViewHandler delegate) {
        DefinesMessageItemView item_view;

        item_view = new DefinesMessageItemView();

        item_view.SetParameters(name, first, last, date, icon, message, msg_index, my_message, tag);
        item_view.ShowActionSheet(show_action_sheet);
        if (delegate != null)
            item_view.SetHandler(delegate);

        return item_view.BuildViewFromTags(context, tl);
    }

    /**
     * Loads an asset bitmap into iv. If the asset cannot be decoded, it returns and leaves iv
     * unchanged. The drawable's target density sets how its intrinsic size is scaled: 240 when
     * high density is enabled and the screen is above 240 dpi, otherwise 160.
     */
    public static void addImageToImageView(ImageView iv, String path) {
        // Resources come from the application context, so this does not depend on the context iv
        // was created with.
        Resources res = App.getAppContext().getResources();
        BitmapDrawable dr;
        Bitmap bm;

        bm = EPUtility.CreateBitmapFromAssets(path);
        if (bm == null) {
            return;
        }
        dr = new BitmapDrawable(res, bm);
        if (EPUtility.useHighDensity() && EPUtility.getDensity() > 240) {
            dr.setTargetDensity(240);
        } else
            dr.setTargetDensity(160);

        iv.setImageDrawable(dr);
    }
}
