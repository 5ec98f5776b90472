/*
 * Builds a horizontal bar of handout buttons and relays their clicks. Each Add method creates one
 * button with this view as its owner, appends it to handoutButtonList and usually returns it for
 * further setup. BuildView later walks that list in insertion order. It places each button's view
 * in a start-side or end-side group according to the button's isLeft() flag, so buttons must be
 * added before BuildView is called. OnHandoutButtonClick forwards a click to the handler given at
 * construction.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class DefinesHandoutView extends DefinesView implements DefinesHandoutButton.DefinesHandoutButtonHandler {
	
	private final static String TAG = "DefinesHandoutView";

	/**
	 * Receives the forwarded clicks; the int it returns is passed straight back to the caller of
	 * OnHandoutButtonClick.
	 */
	public interface DefinesHandoutViewHandler {
		public int onHandoutButtonClick(String name, int itemIndex, int itemCount);
	}
	
	/**
	 * Adds a highlight query for buttons such as DefinesHighlightToolbarButton, which ask it by
	 * button name whether to show their highlight icon.
	 */
	public interface DefinesHighlightHandoutButtonHandler extends DefinesHandoutButton.DefinesHandoutButtonHandler {

		public boolean IsHandoutButtonHighlighted(String buttonName);
	}

	private DefinesHandoutViewHandler handler = null;
	private ArrayList<DefinesHandoutButton> handoutButtonList;
	
	/**
	 * Padding in start, top, end, bottom order; setPaddingRelative only stores it, and BuildView
	 * applies it to the outer layout, so later changes don't reach an already built view.
	 */
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;
	
	/**
	 * A value of 0 (fully transparent, as parsed from "#00000000") makes BuildView skip setting a
	 * background on all three layouts.
	 */
	int backgroundColor = Color.WHITE;

	public DefinesHandoutView(DefinesHandoutViewHandler handler) {
		this.handler = handler;
		handoutButtonList = new ArrayList<DefinesHandoutButton>();
	}
	
	/**
	 * This constructor leaves handler null, so clicks relayed through this view return 0.
	 */
	public DefinesHandoutView(NorbeRaElement dsEle) {
		super(dsEle);
		handoutButtonList = new ArrayList<DefinesHandoutButton>();
	}

	public DefinesHandoutView(String bkColor, DefinesHandoutViewHandler handler) {
		
		this.handler = handler;
		handoutButtonList = new ArrayList<DefinesHandoutButton>();

		// An unparseable string falls back to white: "#FF0000" gives red, but "reddish" is logged
		// and yields Color.WHITE.
		backgroundColor = GetColorFromString(bkColor, Color.WHITE);
	}

	public void setPaddingRelative(int left, int top, int right, int bottom) {
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public DefinesHandoutButton AddSlides(boolean side) {

		DefinesSlidesHandout bt = new DefinesSlidesHandout(this, side);
		handoutButtonList.add(bt);
		return bt;
	}

	public DefinesHandoutButton AddMap(boolean side) {

		DefinesMapHandout bt = new DefinesMapHandout(this, side);
		handoutButtonList.add(bt);
		return bt;
	}
	
	public DefinesHandoutButton AddNearMe(boolean side) {

		DefinesNearMeHandout bt = new DefinesNearMeHandout(this, side);
		handoutButtonList.add(bt);
		return bt;
	}

	/**
	 * The item index is set on the button before it joins the list; unlike most Add methods, this
	 * one returns nothing.
	 */
	public void AddShare(boolean side, int index) {

		DefinesHandoutButton bt = new DefinesShareHandout(this, side);

		bt.SetItemIndex(index);
		
		handoutButtonList.add(bt);

	}

	public DefinesUrlHandout AddUrl(boolean side, int index) {

		DefinesUrlHandout bt = new DefinesUrlHandout(this, side);

		bt.SetItemIndex(index);

		handoutButtonList.add(bt);
		
		return bt;
	}

	public DefinesEmailHandout AddEmail(boolean side) {

		DefinesEmailHandout bt = new DefinesEmailHandout(this, side);
		handoutButtonList.add(bt);
		return bt;
	}

	public DefinesMessageHandout AddMessage(boolean side, boolean registered) {

		DefinesMessageHandout bt = new DefinesMessageHandout(this, side, registered);
		handoutButtonList.add(bt);
		return bt;
	}

	public DefinesCommentHandout AddComment(boolean side, boolean registered) {

		DefinesCommentHandout bt = new DefinesCommentHandout(this, side, registered);
		handoutButtonList.add(bt);
		return bt;
	}

	public DefinesScheduleHandout AddSchedule(boolean side, int index) {

		DefinesScheduleHandout bt = new DefinesScheduleHandout(this, side, index);
		handoutButtonList.add(bt);
		return bt;
	}
	
	public DefinesCreditHandout AddCredit(boolean side, int index) {

		DefinesCreditHandout bt = new DefinesCreditHandout(this, side, index);
		handoutButtonList.add(bt);
		return bt;
	}

	public DefinesHandoutButton AddNotes(boolean side, int index) {
		DefinesNotesHandout bt = new DefinesNotesHandout(this, side, index);
		handoutButtonList.add(bt);
		return bt;
	}
	
	public DefinesHandoutButton AddLike(boolean side, int index) {
		DefinesLikeHandout bt = new DefinesLikeHandout(this, side, index);
		handoutButtonList.add(bt);
		return bt;
	}

	/**
	 * Linear search by GetName(); returns the first match in insertion order, or null when no
	 * button has that name.
	 */
	public DefinesHandoutButton GetButton(Context context, String name) {
		if (handoutButtonList != null) {
			for (int i = 0; i < handoutButtonList.size(); i++) {
				if (handoutButtonList.get(i).GetName().equals(name))
					return handoutButtonList.get(i);
			}
		}
		return null;
	}

	@Override
	public View BuildView(Context context) {
		
		// Inset placed at the start of the left group and the end of the right group, keeping the
		// outermost buttons off the bar's edges.
		int barPadding = EPUtility.DP(5);
		
		LinearLayout mainLayout = new LinearLayout(context);
		
		mainLayout.setPaddingRelative(left, top, right, bottom);
		mainLayout.setBaselineAligned(false);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		if (backgroundColor != 0) mainLayout.setBackgroundColor(backgroundColor);

		LinearLayout layoutLeft = new LinearLayout(context);
		layoutLeft.setBaselineAligned(false);
		layoutLeft.setOrientation(LinearLayout.HORIZONTAL);
		layoutLeft.setPaddingRelative(barPadding, 0, 0, 0);
		if (backgroundColor != 0) layoutLeft.setBackgroundColor(backgroundColor);

        LinearLayout layoutRight = new LinearLayout(context);
		layoutRight.setBaselineAligned(false);
        layoutRight.setOrientation(LinearLayout.HORIZONTAL);
        layoutRight.setGravity(Gravity.END);
        // Because it is added after the left group and has MATCH_PARENT width, the right group
        // fills the remaining row width, and END gravity pushes its buttons to the far edge.
        layoutRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutRight.setPaddingRelative(0, 0, barPadding, 0);
        if (backgroundColor != 0) layoutRight.setBackgroundColor(backgroundColor);

        // Buttons keep their list order within each group; for example, [A(left), B(right),
        // C(left)] gives A then C at the start and B at the end.
        for (int i = 0, n = handoutButtonList.size(); i < n; ++i) {
        	if (handoutButtonList.get(i).isLeft())
				layoutLeft.addView(handoutButtonList.get(i).BuildView(context));
			else
                layoutRight.addView(handoutButtonList.get(i).BuildView(context));
        }

        mainLayout.addView(layoutLeft);
        mainLayout.addView(layoutRight);
        
        return mainLayout;
	}

	@Override
	public int OnHandoutButtonClick(String name, int itemIndex, int itemCount) {
		if (handler != null) return handler.onHandoutButtonClick(name, itemIndex, itemCount);
		return 0;
	}

	public int GetColorFromString(String colorString, int defaultValue) {
		// Both catch blocks log and fall through, so any exception from parsing yields
		// defaultValue instead of propagating.
		try {
		    return Color.parseColor(colorString);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		return defaultValue;
	}
}
