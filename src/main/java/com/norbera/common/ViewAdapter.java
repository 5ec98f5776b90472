package com.norbera.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.EPUtility;

/** Builds and fills the rows (Create/Fill) and section headers (CreateGroupView/FillGroupView) of an EPListView. */
public class ViewAdapter {

	public View Create(Context context, TableData item) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setPaddingRelative(EPUtility.DP(10), EPUtility.DP(12), EPUtility.DP(10), EPUtility.DP(12));
		return tv;
	}

	public void Fill(View view, TableData item) {
		if (view instanceof TextView && item != null) {
			((TextView) view).setText(item.GetTitle());
		}
	}

	// a list without sections has a null section: its header stays hidden
	public View CreateGroupView(Context context, TableData section) {
		if (section == null) {
			return NorbeRaViewFactory.CreateGroupViewNoArrow(context);
		}
		return NorbeRaViewFactory.CreateGroupView(context);
	}

	public View FillGroupView(View view, TableData section) {
		if (section == null) {
			return view;
		}
		String count = section.Get("ChildCount");
		return NorbeRaViewFactory.FillGroupView(view.getContext(), view, section.GetTitle(), count == null ? "" : count);
	}
}
