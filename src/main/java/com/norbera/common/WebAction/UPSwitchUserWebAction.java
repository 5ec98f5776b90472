/*
 * Handles a web-view action. ReplaceInPage fills page placeholders with localized text.
 * ActionSubmitDict records the submitted "urn" and schedules mRunInUI on the web view's UI thread.
 * For the switch-user URN, the runnable deletes all stored user data, and on success resets the
 * sync timestamps to "0" and stores uplogin entries of "0". It then loads the login page. The urn
 * and epWebView fields carry state from the submit call to the delayed runnable.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPSwitchUserWebAction extends EPWebActionHandler {
	@SuppressWarnings({"unused", "RedundantSuppression"})
	final static private boolean INTENSE_DEBUG = false;
	final static private String TAG = "UPSwitchUserWebAction";

	public UPSwitchUserWebAction(String unique_name) {
		super(unique_name);
	}

	@Override
	public String GetRunningMessage(String url) {
		return EPLocal.getString(385) + " ...";
	} /* GetRunningMessage */

	@Override
	public String ReplaceInPage(EPWebView epWebView, String page) {
		List<String> replaceable = new ArrayList<>();
		List<String> value = new ArrayList<>();

		replaceable.add("##ONREADY##");
		// When the inherited error is non-empty, ONREADY becomes a jQuery call that shows the
		// elements whose class equals that error; for example, "err1" gives "$('.err1').show();".
		if (error.length() == 0) {
			value.add("");
		} else {
			value.add("$('." + error + "').show();");
		}

		replaceable.add("##TITLE##");
		value.add(EPLocal.getString(410));

		replaceable.add("##MSG01##");
		value.add(EPLocal.getString(407));

		replaceable.add("##MSG02##");
		value.add(EPLocal.getString(408));

		replaceable.add("##ERROR01##");
		value.add(EPLocal.getString(409));

		replaceable.add("##CANCEL##");
		value.add(EPLocal.getString(13));

		replaceable.add("##DELETE##");
		value.add(EPLocal.getString(171));

		// replaceable and value are built in matching order, so the placeholder at index i is
		// replaced by the value at index i.
		return StringUtils.replaceEach(page,
				replaceable.toArray(new String[0]),
				value.toArray(new String[0]));
	} /* ReplaceInPage */

	String urn = null;

	@Override
	public boolean ActionSubmitDict(JSONObject dic, EPWebView epWebView) {
		this.epWebView = epWebView;

		try {
			urn = dic.getString("urn");
		} catch (JSONException e) {
			LogUtil.e(TAG, "JSONException: " + e.getLocalizedMessage());
		}

		// A missing "urn" key is only logged, and the runnable is still scheduled.
		this.epWebView.runOnUIThreadDelayed(mRunInUI);

		return false;
	}

	final Runnable mRunInUI = new Runnable() {
		@Override
		public void run() {
			// on the switch-user action, wipe the user data and go back to the login page
			if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_switchuser")) {
				UserProfile userProfile = App.data().getUserProfile();
				// The timestamp resets, uplogin entries and schedule reset happen only when
				// deletion reports success.
				if (userProfile.DeleteAllUserData()) {
					userProfile.SetLastTs("0");
					UserProfile.SetLastTsDisc("0");
					userProfile.SetLastLocalTs("0");
					userProfile.AddWithPerm("priv", "system", "uplogin", "user", "0", "store", "");
					userProfile.AddWithPerm("priv", "system", "uplogin", "service", "0", "store", "");
					userProfile.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "");
					if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
						EPUtility.getRemoteScheduleManager(null, false).Reset();
					}
				} else {
					LogUtil.e(TAG, "DeleteAllUserData failed");
				}
				// The login page loads whether or not the deletion succeeded.
				epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", "display_deleted");
			}
			// Runs for every urn, including ones that don't match, so the indicator is always
			// stopped.
			epWebView.StopActivityIndicator();
		}
	};
}
