package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

/**
 * A class that provides a semi transparent background that can display a rounded rect
 * containing menu items.
 */
public class PopoverView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
	private static final String TAG = "PopoverView";

	// Define an interface for defining a class that will handle the menu
	// button presses
	// Currently the return value is unused
	// returns true on success
	public interface PopoverViewHandler {
		boolean PopoverButtonPress(String name, boolean bState);
	}

	static final int EP_POPOVER_TAG = 500;
	static final int EP_POPOVER_BG_TAG = 52; // tag for the container layout

	static final int EP_POPOVER_TITLE_TAG = 50; // title
	static final int EP_POPOVER_POINTER_IMG_TAG = 51; // point image next to tab
														// bar
	static final int EP_POPOVER_SEP_TAG = 53; // separator line

	// make sure these bases don't overlap and give plenty of room for the
	// indexes to be added to the bases
	static final int EP_POPOVER_BUTTON_BASE = 100;
	static final int EP_POPOVER_LABEL_BASE = 200;
	static final int EP_POPOVER_ICON_BASE = 300;
	static final int EP_POPOVER_DIS_BASE = 400;

	protected boolean bShowing = false; // stores the current showing state
	protected int mHeightOffset = 0; // the offset from the top of the screen
										// where the menu should be displayed
	protected Context mContext = null;
	protected PopoverViewHandler mHandler = null;

	protected ArrayList<String> mNameList = new ArrayList<String>(); // list of
																		// internal
																		// names
	protected ArrayList<String> mLabelList = new ArrayList<String>(); // list of
																		// displayed
																		// titles
	protected ArrayList<String> mIconList = new ArrayList<String>(); // The
																		// icons
																		// that
																		// would
																		// be
																		// displayed
																		// on
																		// each
																		// button
	protected ArrayList<Boolean> mStateList = new ArrayList<Boolean>(); // current
																		// selected
																		// state
																		// of
																		// the
																		// button
	protected int mNumPrimaryFilters = 0; // how many of the buttons should be
											// primary

	/**
	 * Constructor for creating a popover view
	 * 
	 * @param _ctx
	 * @param names
	 *            - internal names of the buttons
	 * @param labels
	 *            - displayed labels of the buttons
	 * @param icons
	 *            - icon names of the buttons
	 * @param states
	 *            - initial selected state of the buttons
	 * @param _title
	 *            - title shown above the buttons, empty for none
	 * @param _numPrimaryFilters
	 *            - how many of the buttons are primary filters
	 * @param _firstStandardFilterIndex
	 *            - index before which a separator is drawn
	 * @param _heightOffset
	 *            - how far down the popover should be drawn (pixels)
	 * @param _pHandler
	 *            - class for handling the button presses
	 */
	public PopoverView(Context _ctx, ArrayList<String> names,
			ArrayList<String> labels, ArrayList<String> icons,
			ArrayList<Boolean> states, String _title, int _numPrimaryFilters,
			int _firstStandardFilterIndex, int _heightOffset,
			PopoverViewHandler _pHandler) {
		// The four lists are copied by index up to names.size(), so labels, icons and states must
		// each have at least that many entries; extra entries are ignored.
		super(_ctx);
		mContext = _ctx;
		mHeightOffset = _heightOffset;
		mNumPrimaryFilters = _numPrimaryFilters;
		mHandler = _pHandler;

		for (int i = 0; i < names.size(); ++i) {
			mNameList.add(names.get(i));
			mLabelList.add(labels.get(i));
			mIconList.add(icons.get(i));
			mStateList.add(states.get(i));
		}

		int DP5 = EPUtility.DP(5);
		int DP10 = EPUtility.DP(10);
		int DP15 = EPUtility.DP(15);
		int DP120 = EPUtility.DP(120); // minumum width of label
		int DPWidth = EPUtility.DP(120 + 60); // button witdth without arrow

		// Label width is the largest of 120dp and 11dp per character of any label, e.g. a
		// 15-character label gives DP(165).
		int width = DP120;
		for (int i = 0; i < labels.size(); ++i) {
			int newWidth = EPUtility.DP(labels.get(i).length() * 11);// each
																		// character
																		// is ~11
																		// pixels
																		// wide
			if (width < newWidth) {
				width = newWidth;
			}
		}
		Resources res = getResources();

		// setup main view properties
		setGravity(Gravity.TOP | Gravity.END); // top, end
		setVisibility(View.GONE);
		// onClick tells a background tap from a button tap by this tag, so it must stay
		// "background".
		setTag("background");
		setOnClickListener(this);
		// ARGB with alpha 0x20 (32 of 255), a faint dark tint over the screen.
		setBackgroundColor(0x20101010);
		setOrientation(LinearLayout.VERTICAL);
		// Starts the arrow row 5dp above the requested offset, so it overlaps the top edge of the
		// menu below it.
		setPaddingRelative(0, mHeightOffset - DP5, DP5, 0);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Set up the views
		// ////////
		// Arrow view //////////////////////////////////////////
		LinearLayout arrowView = new LinearLayout(_ctx);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		arrowView.setOrientation(LinearLayout.HORIZONTAL);
		arrowView.setGravity(Gravity.END);

		ImageView arrowImage = new ImageView(_ctx);
		arrowImage.setImageBitmap(FilesUtil
				.getBitmapFromAssetImages("images/menu_arrow"));
		arrowImage.setPaddingRelative(0, 0, EPUtility.DP(20), 0);

		// Add it to the arrowView and the view
		arrowView.addView(arrowImage);
		addView(arrowView);

		// Menu view ////////////////////////////////////////////
		LinearLayout menuView = new LinearLayout(_ctx);
		menuView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		menuView.setOrientation(LinearLayout.VERTICAL);

		// The nine patch background is loaded from the resources
		int id = FilesUtil.getResourceByName("bg_filter", "drawable", _ctx);
		if (id != 0) {
			Bitmap bmp = BitmapFactory.decodeResource(res, id);

			byte[] chunk = bmp.getNinePatchChunk();
			boolean result = NinePatch.isNinePatchChunk(chunk);
			if (result) {
				Drawable MyDelayed = new NinePatchDrawable(bmp, chunk,
						new Rect(), null);
				menuView.setBackgroundDrawable(MyDelayed);
			} else {
				Toast.makeText(_ctx,
						"Resource Error, not nine-patch: " + "bg_filter",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(_ctx,
					"Resource Error, unable to find resource: " + "bg_filter",
					Toast.LENGTH_SHORT).show();
		}

		// Title //////////////////////////////////////////////////
		LinearLayout titleView = new LinearLayout(_ctx);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView.setPaddingRelative(DP10, DP10, 0, 0);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setGravity(Gravity.START);

		// Add the label
		if (!_title.equals("")) {
			TextView titleLabel = new TextView(_ctx);
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleLabel.setTextColor(Color.LTGRAY);
			titleLabel.setText(_title);
			titleView.addView(titleLabel);
		}
		menuView.addView(titleView);

		// Generate all the rest of the views
		for (int i = 0; i < mNameList.size(); ++i) {
			// Check for separation before this button or at the
			// first index
			if (i == mNumPrimaryFilters || i == _firstStandardFilterIndex) {
				if (i > 0) { // Don't add it at the first item
					// Add the separator line ///////////////////////////
					// The linear layout to center the imageview
					LinearLayout sepLayoutView = new LinearLayout(_ctx);
					sepLayoutView.setGravity(Gravity.CENTER);
					// The height of the line is 1dp and the width is
					// always match_parent
					sepLayoutView.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1));

					ImageView sepImage = new ImageView(_ctx);
					sepImage.setMinimumHeight(1); // make 1 pixel high
					sepImage.setMinimumWidth(DPWidth);
					sepImage.setMaxWidth(DPWidth);
					sepImage.setPaddingRelative(DP10, DP5, DP10, DP5);
					// Set the color
					sepImage.setBackgroundColor(Color.LTGRAY);

					// Add the imageview to the linearlayout and the
					// linearlayout to the main view
					sepLayoutView.addView(sepImage);
					menuView.addView(sepLayoutView);
				}
			}

			// Add a button ///////////////////////////////////////
			Drawable drawable = null;

			LinearLayout buttonView = new LinearLayout(_ctx);
			buttonView.setTag("button");
			buttonView.setPaddingRelative(0, 0, DP10, 0);
			// onClick turns this id back into the list index by subtracting the base, so ids must
			// stay below the label base (at most 100 buttons).
			buttonView.setId(EP_POPOVER_BUTTON_BASE + i);
			buttonView.setOnClickListener(this);
			buttonView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonView.setOrientation(LinearLayout.HORIZONTAL);
			buttonView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

			// Add the icon
			ImageView iconView = new ImageView(_ctx);
			iconView.setLayoutParams(new LinearLayout.LayoutParams(
					EPUtility.DP(45), EPUtility.DP(45)));
			// SetStateByIndex locates the icon and label again through these ids.
			iconView.setId(EP_POPOVER_ICON_BASE + i);
			iconView.setScaleType(ScaleType.CENTER_INSIDE);
			iconView.setPaddingRelative(DP10, DP10, DP10, DP10);

			// Add it to the buttonview
			buttonView.addView(iconView);

			// Add the label
			TextView buttonLabel = new TextView(_ctx);
			buttonLabel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			buttonLabel.setId(EP_POPOVER_LABEL_BASE + i);
			buttonLabel.setMinimumWidth(width);
			buttonLabel.setLines(1);
			buttonLabel.setEllipsize(TextUtils.TruncateAt.END);
			buttonLabel.setTextColor(Color.WHITE);
			buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			buttonLabel.setPaddingRelative(DP5, DP10, DP10, DP10);
			buttonLabel.setText(mLabelList.get(i));

			// Add it to the buttonView
			buttonView.addView(buttonLabel);

			// Add the disclosure button if on the second set of items
			if (i >= mNumPrimaryFilters) {

				// Add the disclosure button //////////////////////////
				LinearLayout disclosureView = new LinearLayout(_ctx);
				disclosureView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				disclosureView.setOrientation(LinearLayout.HORIZONTAL);
				disclosureView.setGravity(Gravity.END);

				// Add the disclosure button
				ImageView disclosureButtonView = new ImageView(_ctx);
				disclosureButtonView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				// Add the icon
				drawable = new BitmapDrawable(res,
						EPUtility
								.CreateBitmapFromAssets("images/disclosurebutton.png"));
				disclosureButtonView.setImageDrawable(drawable);
				disclosureButtonView.setPaddingRelative(DP10, DP10, DP5, DP10);

				// Add it to the disclosureView
				disclosureView.addView(disclosureButtonView);

				// Add disclosureview to buttonview
				buttonView.addView(disclosureView);
			}

			// Add the button view to this layout
			menuView.addView(buttonView);
		}

		// Add some spacing below the buttons
		LinearLayout borderView = new LinearLayout(_ctx);
		borderView.setMinimumHeight(DP15);
		menuView.addView(borderView);

		addView(menuView);

		// now initialize the buttons settings
		for (int i = 0; i < mNameList.size(); ++i) {
			SetStateByIndex(i, mStateList.get(i));
		}
	}

	// Shows the view if not currently viewable
	public void Show() {
		if (bShowing) {// if visable remove
			FadeView();
		} else {
			UnFadeView();
		}
	}

	/**
	 * bShowing changes only in onAnimationEnd, so during a fade it still holds the state from
	 * before the animation.
	 */
	private void FadeView() {
		if (bShowing) {
			Animation fade = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			fade.setAnimationListener(this);
			startAnimation(fade);
		}
	}

	private void UnFadeView() {
		if (!bShowing) {
			// Made visible before the fade-in starts so the animation is drawn.
			setVisibility(View.VISIBLE);

			Animation fade = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_in);
			fade.setAnimationListener(this);
			startAnimation(fade);
		}
	}

	// Set's button state and image
	void SetStateByIndex(int index, boolean bState) {
		if (index < mNameList.size()) {
			// Set the button state
			mStateList.set(index, bState);

			TextView tempLabel = findViewById(EP_POPOVER_LABEL_BASE + index);
			if (tempLabel != null) {
				if (bState) {
					tempLabel.setTextColor(0xFFF4A61C);
				} else {
					tempLabel.setTextColor(Color.WHITE);
				}
			}

			// Update the image
			ImageView tempImageView = findViewById(EP_POPOVER_ICON_BASE + index);

			if (tempImageView != null) {
				String Icon = mIconList.get(index);

				String imageName = "";
				if (bState) {
					Icon += "_sel";
				} else {
					Icon = imageName + Icon;
				}

				Resources res = getResources();

				Drawable drawable = new BitmapDrawable(res,
						EPUtility.CreateBitmapFromAssets("images/" + Icon + ".png"));
				tempImageView.setImageDrawable(drawable);
			} else {
				LogUtil.e(TAG, "SetStateByIndex");
			}
		}
	}

	void SetLabelByIndex(int index, String Label) {
		if (index < mNameList.size()) {
			TextView tempLabel = findViewById(EP_POPOVER_LABEL_BASE + index);
			if (tempLabel != null) {
				tempLabel.setText(Label);
			} else {
				LogUtil.e(TAG, "SetLabelByIndex");
			}
		}
	}

	/**
	 * Only the first entry with a matching name is updated; an unknown name changes nothing.
	 */
	public void SetState(String name, boolean bState) {
		for (int i = 0; i < mNameList.size(); ++i) {
			if (mNameList.get(i).equals(name)) {
				SetStateByIndex(i, bState);
				return;
			}
		}
	}

	/**
	 * Only the first entry with a matching name is updated; an unknown name changes nothing.
	 */
	void SetLabel(String name, String label) {
		for (int i = 0; i < mNameList.size(); ++i) {
			if (mNameList.get(i).equals(name)) {
				SetLabelByIndex(i, label);
				return;
			}
		}
	}

	/**
	 * Used to process button presses
	 */
	@Override
	public void onClick(View v) {
		// This is where the menu system handles the callback for a
		// button press.
		if (v.getTag().equals("background")) {
			FadeView();

		} else if (v.getTag().equals("button")) {
			int buttonIndex = v.getId() - EP_POPOVER_BUTTON_BASE; // calculate
																	// the
																	// index it
																	// is at.
																	// Note if
																	// more than
																	// 99
																	// buttons we
																	// have a
																	// problem.
																	// The ID's
																	// should
																	// not
																	// overlap
																	// into
																	// other ID
																	// bases then

			if (buttonIndex >= 0 && buttonIndex < 100) {
				// Primary filters act as one group where at most one is selected: pressing the
				// selected one clears it, and pressing another selects it and clears the rest.
				// Only the pressed one is reported to the handler.
				if (buttonIndex < mNumPrimaryFilters) {
					// The first set of tags should be checkboxs
					// if we have a filter selected then deselect
					if (mStateList.get(buttonIndex)) {
						mStateList.set(buttonIndex, false);
					} else { // else select
						mStateList.set(buttonIndex, true);
					}
					// for each filter set unselect all but the pressed
					// one
					for (int i = 0; i < mNumPrimaryFilters; i++) {
						if (i == buttonIndex) {
							SetStateByIndex(buttonIndex,
									mStateList.get(buttonIndex));
							// use callback function to perform the
							// action if possible
							if (mHandler != null) {
								mHandler.PopoverButtonPress(
										mNameList.get(buttonIndex),
										mStateList.get(buttonIndex));
							}
						} else {
							mStateList.set(i, false);
							SetStateByIndex(i, mStateList.get(i)); // un
																	// check
																	// the
																	// button
						}

					}
					FadeView();
				} else {
					// use callback function to perform the action if possible
					if (mHandler != null) {
						mHandler.PopoverButtonPress(mNameList.get(buttonIndex),
								mStateList.get(buttonIndex));
					}
					// the other items should clear the menu when selected
					FadeView();
				}
			} else {
				LogUtil.e(TAG, "Invalid index on button up " + buttonIndex);
			}
		}

		LogUtil.e(TAG, "Click received");
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// if animating out set to false
		if (bShowing) {
			setVisibility(View.GONE);
			bShowing = false;

			// if animating in set to true
		} else {
			setVisibility(View.VISIBLE);
			bShowing = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
