/*
 * Builds a header bar in code with a bold centered title, an optional title image, one start-side
 * button slot, two end-side button slots and a thin gray progress strip. The Set methods store
 * values in fields and, once BuildView has created the views, also update those views. BuildView
 * reads those fields to decide which slots get views at all, so a slot is shown only if it has a
 * tag and an image or text before BuildView runs. Every button view shares the one click listener
 * and carries its tag name so the listener can tell them apart. updateHeaderBar resizes the
 * progress strip on the UI thread.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Table.LayoutTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesTitleButtonHeaderView extends DefinesView
{
    private static final String TAG = "DefinesTitleButtonHeaderView";
    /**
     * Text size in dip for the text buttons made by CreateTextButton.
     */
    private static int TEXT_SIZE = 18;

    /**
     * Slot ids passed as the button argument of the Set methods; any other value matches no
     * branch, so the call changes no slot, though SetTag still recomputes the title width.
     */
    public static int BUTTON_LEFT_1 = 11;

    public static int BUTTON_RIGHT_1 = 1;
    public static int BUTTON_RIGHT_2 = 2;

    /**
     * Whether each right text button uses the fixed highlight color instead of the banner color;
     * kept so BuildView can apply a choice made before the views exist.
     */
    private boolean buttonActiveR1 = false;
    private boolean buttonActiveR2 = false;

    private String title = "";

    /**
     * A slot is built only when its tag is non-empty, and SetTitleWidth counts the non-empty tags
     * to decide how much room to reserve around the title.
     */
    private String tagNameL1 = "";
    private String tagNameR1 = "";
    private String tagNameR2 = "";

    private String buttonImgL1 = "";
    private String buttonTxtL1 = "";
    private String buttonDescL1 = "";

    private String buttonImgR1 = "";
    private String buttonTxtR1 = "";
    private String buttonDescR1 = "";

    private String buttonImgR2 = "";
    private String buttonTxtR2 = "";
    private String buttonDescR2 = "";

    /**
     * These stay null until BuildView creates them, and stay null afterwards for any slot
     * BuildView skipped; most setters null-check them so they can run before the views exist.
     */
    private ImageView imgButtonL1 = null;
    private TextView txtButtonL1 = null;

    private ImageView imgButtonR1 = null;
    private TextView txtButtonR1 = null;

    private ImageView imgButtonR2 = null;
    private TextView txtButtonR2 = null;
    private LinearLayout overallLayout = null;
    private RelativeLayout relLayout = null;
    /**
     * Gray strip whose pixel width shows progress; a width of 0 hides it.
     */
    private View progressView = null;

    private String titleImgName = "";
    private ImageView titleImg = null;

    private View.OnClickListener handler = null;
    /**
     * When false, BuildView forces the left slot to be the home button, overriding any left tag
     * and image set earlier.
     */
    private boolean bHideHome = false;

    private LinearLayout verLayout = null;
    private TextView tv = null;

    public DefinesTitleButtonHeaderView(View.OnClickListener handler, boolean bHideHome)
    {
        this.bHideHome = bHideHome;
        this.handler = handler;

        // Default content description for the left button: the title of the first layout row when
        // present, otherwise a localized fallback string. A later SetDesc for the left slot
        // replaces it.
        LayoutData data = ((LayoutTable) App.data().getTable("layout")).GetItem(0);
        if (data != null)
            buttonDescL1 = data.GetTitle();
        else
            buttonDescL1 = EPLocal.getString(563);
    }

    /**
     * Puts a slot into image mode: records the image name and, if the image view exists, shows it
     * with the resolved drawable and hides the slot's text view. Before BuildView only the name is
     * stored, and BuildView creates the image view from it.
     */
    public void SetImg(String buttonImg, int button)
    {
        if (button == BUTTON_LEFT_1)
        {
            buttonImgL1 = buttonImg;
            if (imgButtonL1 != null)
            {
                int r = FilesUtil.getDrawableResource(buttonImg);
                imgButtonL1.setVisibility(View.VISIBLE);
                imgButtonL1.setImageResource(r);
            }
            if (txtButtonL1 != null) txtButtonL1.setVisibility(View.GONE);
        }
        else if (button == BUTTON_RIGHT_1)
        {
            buttonImgR1 = buttonImg;
            if (imgButtonR1 != null)
            {
                int r = FilesUtil.getDrawableResource(buttonImg);
                imgButtonR1.setVisibility(View.VISIBLE);
                imgButtonR1.setImageResource(r);
            }
            if (txtButtonR1 != null) txtButtonR1.setVisibility(View.GONE);
        }
        else if (button == BUTTON_RIGHT_2)
        {
            buttonImgR2 = buttonImg;
            if (imgButtonR2 != null)
            {
                int r = FilesUtil.getDrawableResource(buttonImg);
                imgButtonR2.setVisibility(View.VISIBLE);
                imgButtonR2.setImageResource(r);
            }
            if (txtButtonR2 != null) txtButtonR2.setVisibility(View.GONE);
        }
    }

    /**
     * Only the two right slots are handled here; the left slot id matches no branch and has no
     * effect.
     */
    public void SetImgSelected(int button, boolean selected)
    {
        if (button == BUTTON_RIGHT_1)
        {
            imgButtonR1.setSelected(selected);
        }
        else if (button == BUTTON_RIGHT_2)
        {
            imgButtonR2.setSelected(selected);
        }
    }
    
    /**
     * Tints an existing image view with the given color through a color filter; a slot without an
     * image view is left alone.
     */
    public void SetImgColor(int button, int color)
    {
        if (button == BUTTON_LEFT_1)
        {
            if (imgButtonL1 != null) imgButtonL1.setColorFilter(color);
        }
        else if (button == BUTTON_RIGHT_1)
        {
            if (imgButtonR1 != null) imgButtonR1.setColorFilter(color);
        }
        else if (button == BUTTON_RIGHT_2)
        {
        	if (imgButtonR2 != null) imgButtonR2.setColorFilter(color);
        }
    }
    
    /**
     * Only the right slots can be enabled or disabled; a missing image view is logged as an error
     * instead of failing.
     */
    public void SetImgEnabled(int button, boolean enabled)
    {
    	if (button == BUTTON_RIGHT_1)
        {
    		if(imgButtonR1 != null)
    			imgButtonR1.setEnabled(enabled);
    		else
    			LogUtil.e(TAG, "imgButtonR1 is null, cannot be enabled");
        }
    	else if(button == BUTTON_RIGHT_2)
    	{
    		if (imgButtonR2 != null)
    			imgButtonR2.setEnabled(enabled);
    		else
    			LogUtil.e(TAG, "imgButtonR2 is null, cannot be enabled");
    	}
    }

    /**
     * Puts a slot into text mode, the mirror of SetImg: hides the image view, shows and updates
     * the text view, and records the text. For the right slots it also reapplies the text color
     * for the active flag; the left slot ignores buttonActive, and BuildView creates its text view
     * as inactive.
     */
    public void SetText(String buttonTxt, int button, boolean buttonActive)
    {
        if (button == BUTTON_LEFT_1)
        {
            if (imgButtonL1 != null) imgButtonL1.setVisibility(View.GONE);
            if (txtButtonL1 != null)
            {
                txtButtonL1.setVisibility(View.VISIBLE);
                txtButtonL1.setText(buttonTxt);
            }
            buttonTxtL1 = buttonTxt;
        }
        else if (button == BUTTON_RIGHT_1)
        {
            if (imgButtonR1 != null) imgButtonR1.setVisibility(View.GONE);
            if (txtButtonR1 != null)
            {
                txtButtonR1.setVisibility(View.VISIBLE);
                txtButtonR1.setText(buttonTxt);
            }
            SetTextColor(txtButtonR1, buttonActive);
            buttonActiveR1 = buttonActive;
            buttonTxtR1 = buttonTxt;
        }
        else if (button == BUTTON_RIGHT_2)
        {
            if (imgButtonR2 != null) imgButtonR2.setVisibility(View.GONE);
            if (txtButtonR2 != null)
            {
                txtButtonR2.setVisibility(View.VISIBLE);
                txtButtonR2.setText(buttonTxt);
            }
            SetTextColor(txtButtonR2, buttonActive);
            buttonActiveR2 = buttonActive;
            buttonTxtR2 = buttonTxt;
        }
    }

    /**
     * Sets the content description on the image view only, not on the text view, and stores it so
     * BuildView can apply a non-empty value when it creates the image view.
     */
    public void SetDesc(String buttonDesc, int button)
    {
        if (button == BUTTON_LEFT_1)
        {
            if (imgButtonL1 != null) imgButtonL1.setContentDescription(buttonDesc);
            buttonDescL1 = buttonDesc;
        }
        else if (button == BUTTON_RIGHT_1)
        {
            if (imgButtonR1 != null) imgButtonR1.setContentDescription(buttonDesc);
            buttonDescR1 = buttonDesc;
        }
        else if (button == BUTTON_RIGHT_2)
        {
            if (imgButtonR2 != null) imgButtonR2.setContentDescription(buttonDesc);
            buttonDescR2 = buttonDesc;
        }
    }

    /**
     * Stores the tag the click listener will see on this slot's image view; an existing text view
     * keeps its earlier tag. Tags decide which slots BuildView builds and how much room the title
     * gets, so the width is recomputed after every call.
     */
    public void SetTag(String tagName, int button)
    {
        if (button == BUTTON_LEFT_1)
        {
            tagNameL1 = tagName;
            if (imgButtonL1 != null) imgButtonL1.setTag(tagName);
        }
        else if (button == BUTTON_RIGHT_1)
        {
            tagNameR1 = tagName;
            if (imgButtonR1 != null) imgButtonR1.setTag(tagName);
        }
        else if (button == BUTTON_RIGHT_2)
        {
            tagNameR2 = tagName;
            if (imgButtonR2 != null) imgButtonR2.setTag(tagName);
        }
        SetTitleWidth();
    }

    /**
     * Stores the title image name and, once the title image view exists and the name is non-empty,
     * loads the bitmap into it. An image set this way after BuildView keeps the view's default
     * layout params, because CreateTitleImage sizes the view only when a name was known at build
     * time.
     */
    public void SetTitleImage(String titleImg)
    {
        this.titleImgName = titleImg;
        if (this.titleImg != null && !titleImg.equals(""))
        {
            this.titleImg.setImageBitmap(FilesUtil.getBitmap(titleImg));
        }
    }

    /**
     * Returns a view even for an empty name so that SetTitleImage can fill it later; only a
     * non-empty name gets the bitmap, full-height wrap-width params, centered scaling and start
     * padding.
     */
    public ImageView CreateTitleImage(Context context)
    {
        ImageView view = new ImageView(context);
        if (!titleImgName.equals(""))
        {
            view.setImageBitmap(FilesUtil.getBitmap(titleImgName));
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setPaddingRelative(EPUtility.DP(10), 0, 0, 0);
        }
        return view;
    }

    /**
     * Sets the image and then the tag, and that final SetTag call also recomputes the title width.
     */
    public void SetButtonImg(String tagName, String buttonImg, int button)
    {
        SetImg(buttonImg, button);
        SetTag(tagName, button);
    }

    /**
     * Same pairing for text: SetText first, then SetTag, which refreshes the title width.
     */
    public void SetButtonTxt(String tagName, String buttonTxt, int button, boolean buttonActive)
    {
        SetText(buttonTxt, button, buttonActive);
        SetTag(tagName, button);
    }


    /**
     * Stores the title so BuildView can apply it; once the title view exists it also updates the
     * text and refreshes the maximum width.
     */
    public void SetTitle(String title)
    {
        this.title = title;
        if (tv != null)
        {
            tv.setText(title);
            SetTitleWidth();
        }
    }

    /**
     * Caps the title width so the title cannot run under the buttons: the larger side's count of
     * tagged slots, times 48 dp, is reserved on each side, plus 10 px. The width comes from the
     * system display metrics, not from the context used in BuildView.
     */
    private void SetTitleWidth()
    {
        if (tv != null)
        {
            // reserve the same space on both sides so the title stays centered
            int left = 0;
            int right = 0;
            if (!tagNameL1.equals("")) left++;
            if (!tagNameR1.equals("")) right++;
            if (!tagNameR2.equals("")) right++;

            // Example: one left tag and two right tags give max(1, 2) = 2; if DP(48) returns 144
            // on a 1080 px wide screen, max is 2 * 144 * 2 = 576 and the cap is 1080 - 576 - 10 =
            // 494 px.
            int max = Math.max(left, right) * EPUtility.DP(48) * 2;

            int w = Resources.getSystem().getDisplayMetrics().widthPixels - max - 10;
            tv.setMaxWidth(w);
        }
    }

    /**
     * Fixed height of 50 dp, used for the title strip and both button rows.
     */
    public int GetHeight()
    {
        return EPUtility.DP(50);
    }

    /**
     * Returns the relative layout inside the wrapper that BuildView returns; it is null before
     * BuildView runs.
     */
    @Override
    public View GetView()
    {
        return relLayout;
    }

    /**
     * Creates the whole view tree and must run before any setter can touch views. relLayout holds,
     * without positioning rules, the colored title strip, the start-side row (left button, then
     * the title image), the end-side row (right buttons) and the progress strip. These overlap
     * from the top-left corner, and later children draw on top. Button slots are created only from
     * the fields set so far.
     */
    @Override
    public View BuildView(Context context)
    {
        int h = GetHeight();
        Defines defines = App.data().defines();

        // Header background color from the app definitions; it also decides black or white title
        // text further down. A color string that Color.parseColor cannot read makes it throw.
        int c = Color.parseColor(defines.HEADER_COLOR);
        int w = context.getResources().getDisplayMetrics().widthPixels;

        overallLayout = new LinearLayout(context);
        overallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overallLayout.setGravity(Gravity.BOTTOM);

        relLayout = new RelativeLayout(context);
        relLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overallLayout.addView(relLayout);

        verLayout = new LinearLayout(context);
        verLayout.setOrientation(LinearLayout.VERTICAL);
        verLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        verLayout.setGravity(Gravity.CENTER);
        verLayout.setHorizontalFadingEdgeEnabled(true);
        verLayout.setBackgroundColor(c);
        relLayout.addView(verLayout);

        LinearLayout layLayout = new LinearLayout(context);
        layLayout.setOrientation(LinearLayout.HORIZONTAL);
        layLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
        layLayout.setGravity(Gravity.START);
        relLayout.addView(layLayout);

        LinearLayout layRight = new LinearLayout(context);
        layRight.setOrientation(LinearLayout.HORIZONTAL);
        layRight.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        layRight.setGravity(Gravity.END);
        relLayout.addView(layRight);

        LinearLayout lay;

        // Runs on every build, so a rebuild also resets the left slot to the home button.
        if (!bHideHome)
        {
            tagNameL1 = "HomeButton";
            buttonImgL1 = "menuab_home_b_xml";
        }

        // A slot needs a tag plus an image or text; when both image and text are set, both views
        // are added side by side in the same row.
        if (!tagNameL1.equals("") && (!buttonImgL1.equals("") || !buttonTxtL1.equals("")))
        {
            lay = ButtonLayout(context, 60, 48, Gravity.START);
            layLayout.addView(lay);

            if (!buttonImgL1.equals(""))
            {
                imgButtonL1 = CreateImgButton(context, buttonImgL1, tagNameL1);
                if (buttonDescL1.length() > 0) imgButtonL1.setContentDescription(buttonDescL1);
                lay.addView(imgButtonL1);
            }

            if (!buttonTxtL1.equals(""))
            {
                txtButtonL1 = CreateTextButton(context, buttonTxtL1, tagNameL1, false);
                lay.addView(txtButtonL1);
            }
        }

        // R1 is added before R2 to the end-aligned row, so R2 sits nearest the end edge.
        if (!tagNameR1.equals("") && (!buttonImgR1.equals("") || !buttonTxtR1.equals("")))
        {
            lay = ButtonLayout(context, 60, 48, Gravity.END);
            layRight.addView(lay);

            if (!buttonImgR1.equals(""))
            {
                imgButtonR1 = CreateImgButton(context, buttonImgR1, tagNameR1);
                if (buttonDescR1.length() > 0) imgButtonR1.setContentDescription(buttonDescR1);
                lay.addView(imgButtonR1);
            }

            if (!buttonTxtR1.equals(""))
            {
                txtButtonR1 = CreateTextButton(context, buttonTxtR1, tagNameR1, buttonActiveR1);
                lay.addView(txtButtonR1);
            }
        }

        if (!tagNameR2.equals("") && (!buttonImgR2.equals("") || !buttonTxtR2.equals("")))
        {
            lay = ButtonLayout(context, 60, 48, Gravity.END);
            layRight.addView(lay);

            if (!buttonImgR2.equals(""))
            {
                imgButtonR2 = CreateImgButton(context, buttonImgR2, tagNameR2);
                if (buttonDescR2.length() > 0) imgButtonR2.setContentDescription(buttonDescR2);
                lay.addView(imgButtonR2);
            }

            if (!buttonTxtR2.equals(""))
            {
                txtButtonR2 = CreateTextButton(context, buttonTxtR2, tagNameR2, buttonActiveR2);
                lay.addView(txtButtonR2);
            }
        }


        // Starts 0 px wide and 2 px tall at the top-left of the header; updateHeaderBar widens it
        // later.
        progressView = new View(context);
        progressView.setBackgroundColor(Color.GRAY);
        progressView.setLayoutParams(new RelativeLayout.LayoutParams(0, 2));
        relLayout.addView(progressView);

        // The title image follows the left button in the start-side row, and the field keeps it
        // for SetTitleImage.
        layLayout.addView(titleImg = CreateTitleImage(context));

        tv = new TextView(context);
        // This is only an initial cap: SetTitle below calls SetTitleWidth now that tv is set, and
        // that replaces this value.
        tv.setMaxWidth(w - EPUtility.DP(60));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPaddingRelative(5, 2, 5, 2);
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        SetTitle(title);

        // Black text on a light header and white text on a dark one, for contrast.
        if (EPUtility.ColorIsLight(c))
            tv.setTextColor(Color.BLACK);
        else
            tv.setTextColor(Color.WHITE);

        verLayout.addView(tv);


        return overallLayout;
    }

    /**
     * Wraps one slot's views in a wrap-width, full-height horizontal row; the last gravity call
     * leaves the children centered vertically.
     */
    private LinearLayout ButtonLayout(Context context, int w, int h, int gravity)
    {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lay.setGravity(gravity);
        lay.setGravity(Gravity.CENTER_VERTICAL);

        return lay;
    }

    /**
     * Builds a clickable image slot. A resource id of 0 from the name lookup leaves it without a
     * drawable, but it is still clickable. The layout size is 48 by 60 dp, the minimum size
     * follows the drawable's pixel size, and the tag lets the shared listener identify the slot.
     */
    private ImageView CreateImgButton(Context context, String buttonImg, String tagName)
    {

        int r = FilesUtil.getDrawableResource(buttonImg);
        Resources resources = context.getResources();
        Drawable drawable = null;

        if (r != 0)
            drawable = resources.getDrawable(r);

        ImageView imgButtonL1 = new ImageView(context);
        imgButtonL1.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(48), EPUtility.DP(60)));
        if (drawable != null)
        {
            imgButtonL1.setImageDrawable(drawable);
            imgButtonL1.setMinimumHeight(EPUtility.PixelHeight(drawable));
            imgButtonL1.setMinimumWidth(EPUtility.PixelWidth(drawable));
        }
        imgButtonL1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgButtonL1.setBackgroundColor(Color.TRANSPARENT);
        imgButtonL1.setTag(tagName);
        imgButtonL1.setOnClickListener(handler);

        return imgButtonL1;
    }

    /**
     * Builds a clickable text slot with 6 dp padding on every side, the shared listener, the
     * slot's tag and the pressed-state colors from SetTextColor.
     */
    private TextView CreateTextButton(Context context, String buttonTxt, String tagName, boolean buttonActive)
    {
        int p = EPUtility.DP(6);

        TextView txtButtonL1 = new TextView(context);
        txtButtonL1.setText(buttonTxt);
        txtButtonL1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        txtButtonL1.setTag(tagName);
        txtButtonL1.setPaddingRelative(p, p, p, p);
        txtButtonL1.setOnClickListener(handler);
        SetTextColor(txtButtonL1, buttonActive);

        return txtButtonL1;
    }

    /**
     * Builds a two-state text color: the base color when not pressed, and the same RGB at alpha
     * 100 of 255 when pressed. The base is the banner color, or the color parsed from the fixed
     * literal when buttonActive is true. A null view is skipped, so SetText can call this for
     * slots that were never built.
     */
    private void SetTextColor(TextView txtButton, boolean buttonActive)
    {
        if (txtButton != null)
        {
            Defines defines = App.data().defines();
            int fg = defines.BANNER_COLOR;
            if (buttonActive) fg = Color.parseColor("#f4a61c");

            int alpha = 100;
            int red = Color.red(fg);
            int green = Color.green(fg);
            int blue = Color.blue(fg);
            int fg2 = Color.argb(alpha, red, green, blue);

            int colors[] = {fg, fg2}; // text
            // A ColorStateList returns the color of the first state set that matches, so the
            // negated pressed entry covers every unpressed state and the second entry covers
            // pressed.
            int states[][] = {{-android.R.attr.state_pressed}, {android.R.attr.state_pressed}};
            ColorStateList csl = new ColorStateList(states, colors);

            txtButton.setTextColor(csl);
        }
    }

    /**
     * Hides the progress strip by setting its width back to 0; it touches progressView directly,
     * so it needs BuildView to have run and must be called on the UI thread.
     */
    public void ClearProgressIndicator()
    {
        progressView.setLayoutParams(new RelativeLayout.LayoutParams(0, 2));
        progressView.invalidate();
    }

    /**
     * Pixel width the runnable applies; updateHeaderBar writes it, and the runnable reads it when
     * it runs on the UI thread.
     */
    int manifestDownloadProg = 0;
    final Runnable mRunInUI = new Runnable()
    {
        @Override
        public void run()
        {
            progressView.setLayoutParams(new RelativeLayout.LayoutParams(manifestDownloadProg, 2));
            progressView.invalidate();
        }
    };

    /**
     * Converts a percentage into a strip width across the screen and posts the resize to the UI
     * thread. 100 hides the strip by posting width 0. For example, 40 on a 1080 px wide screen
     * gives 0.4 * 1080 = 432 px; the float division keeps the fraction until the cast truncates.
     */
    public void updateHeaderBar(Activity activity, int progress)
    {
        if (progress == 100) //hide
        {
            manifestDownloadProg = 0;
            activity.runOnUiThread(mRunInUI);
        }
        else
        {
            manifestDownloadProg = (int) (progress / 100f * activity.getBaseContext().getResources().getDisplayMetrics().widthPixels);
            activity.runOnUiThread(mRunInUI);
        }
    }


}
