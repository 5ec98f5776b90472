/*
 * Base for detail screens built on the list activity. It turns off search, popovers, collapsible
 * groups and most filters. It reads tid, url and title from the launching intent's extras, and on
 * every resume records a view of the item in the user profile. The credit filter alone follows the
 * EP_CREDIT_TRACKING_ENABLED define.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.LogUtil;

abstract public class EPBaseDetailActivity extends EPBaseListActivity {

	private static final String TAG = "EPBaseDetailActivity";

	protected String mTid;
	protected String mUrn;
	
	
	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view) {
		return null;
	}

	@Override
	protected boolean hasPopover() {
		return false;
	}

	@Override
	protected boolean showFullSearch() {
		return false;
	}

	@Override
	protected boolean showQuickSearch() {
		return false;
	}

	@Override
	protected boolean focusOnSearch() {
		return false;
	}

	@Override
	protected boolean allowCollapsibleGroups() {
		return false;
	}

	@Override
	protected String pinnedGroupViewTitle() {
		return null;
	}

	@Override
	protected View EmptyView() {
		return null;
	}

	@Override
	protected boolean showMyProfileFilterOption() {
		return false;
	}

	@Override
	protected boolean showDateFilterOption() {
		return false;
	}

	@Override
	protected boolean showScheduleFilterOption() {
		return false;
	}

	@Override
	protected boolean showEmailFilterOption() {
		return false;
	}

	@Override
	protected boolean showCreditFilterOption() {
		// The comparison is case-sensitive: only the exact string "true" shows the filter.
		boolean creditEnabled = App.data()
				.getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true");
		return creditEnabled;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Any exception, for example a null bundle when the intent has no extras, is logged and
		// swallowed; the method still returns true, and mTid may stay null.
		try {
			Bundle bundle = getIntent().getExtras();

			mTid = bundle.getString("tid");
			mUrn = bundle.getString("url");
			// Only mUrn is defaulted to empty; mTid is not, which is why MarkViewed checks it for
			// both null and empty.
			if (mUrn == null)
				mUrn = "";
			String title = bundle.getString("title");
			if (title != null)
				mTitle = bundle.getString("title");
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean CreateList(Context context) {
		boolean ret = super.CreateList(context);

		// A transparent selector removes the pressed-row highlight on detail rows.
		if (expListView != null)
			expListView.setSelector(android.R.color.transparent);

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so each return to the screen counts another view.
		MarkViewed();
	}

	// Mark a feature as viewed in user profile
	public void MarkViewed() {
		UserProfile up = App.data().getUserProfile();
		
		// Don't track user profile if the table name is not set or if key field is blank.
		if(getTableName() == null || getTableName().equals("") || mTid == null || mTid.equals("")){
		}else{
			UserProfileHelper.incrementViewed(up, "privt", getTableName(), mTid);	
		}
	}	
	
}
