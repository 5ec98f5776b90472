/*
 * Synchronizes the user's agenda with an ICS server, using the credentials stored under the ICS
 * login identifier. Run picks one step per call: a first-use warning, the login dialog, a
 * download, or an upload. A download reply is merged into the agenda by ReadICS in
 * HttpPostFileReceived. Outside Slave mode it then reports success and starts UploadICS through
 * downloadSuccessHandler. Results reach IcsManagerHandler through IcsManagerUpdated, and download
 * errors reopen the login dialog.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class handles downloading the schedule from a remote server in ICS
 * format. It allows the server to manage attendee schedules and downloads
 * modifications made online to the norbera app.
 */
public class IcsManager extends RemoteScheduleManager implements
		HttpPostFile.HttpPostFileHandler, LoginDialog.LoginDialogHandler {

	private static final String TAG = "IcsManager";

	public interface IcsManagerHandler {
		public void IcsManagerUpdated(boolean success);
	}

	LoginDialog icsLoginDialog = null;
	ProgressDialog progressBar = null;
	IcsManagerHandler icsMgrhandler = null;
	private HttpPostFileDownload icsPostDownload = null;
	private HttpPostFileUpload icsPostUpload = null;
	private iCal ical = null;
	private boolean upload = false;
	/**
	 * Static, so every IcsManager shares it. It stays true until a non-Slave download is read,
	 * after which Run uploads instead; onCreate sets it back to true only for an instance made
	 * with upload false.
	 */
	private static boolean downloadSchedule = true;
	/**
	 * Fixed at construction from EP_ICS_MODE; ReadICS and HttpPostFileReceived read the define
	 * again rather than this field.
	 */
	private boolean slave = false;
	/**
	 * Static and only ever set to true, so the first-use warning in Run appears at most once while
	 * the class stays loaded.
	 */
	private static boolean warningMsgDisplayed = false;

	public IcsManager(IcsManagerHandler _handler, boolean upload) {
		icsMgrhandler = _handler;
		if (App.data().getDefine("EP_ICS_MODE").equals("Slave"))
			slave = true;

		this.upload = upload;

		icsLoginDialog = new LoginDialog(this, "urn:norbera:udent:ics",
				App.data().getDefine("EP_ICS_USER_DLG_MSG"), "ep_addtoschedule");

	}

	@Override
	public void onCreate() {
		if (!upload) {
			downloadSchedule = true;
		}
	}

	/**
	 * HttpPostFileReceived calls dispatchMessage directly, so handleMessage runs at once on the
	 * caller's thread: success is reported first, then what 10 starts UploadICS.
	 */
	final Handler downloadSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Report the successful download
			icsMgrhandler.IcsManagerUpdated(true);

			if (message.what == 10)
				UploadICS(); // Trigger upload of ics
		}
	};

	@Override
	public void Run() {
		if (!App.data().getDefine("EP_ICS_ENABLED").equals("Disabled")) {
			String user = App.data().getUsername("urn:norbera:udent:ics");
			// If ics enabled and Remote mode and user wasn't set yet
			if (!warningMsgDisplayed
					&& App.data().getDefine("EP_ICS_ENABLED").equals("Remote")
					&& 0 == user.length() && !user.equals("not set")) {
				String msg = "Would you like to download your schedule? Schedule login is intended for use on a single mobile device and, once synchronized, will overwrite changes made through the website and other devices.";
				Warning(msg);
				warningMsgDisplayed = true;
			} else {
				if (downloadSchedule || slave) { // Slave users always
													// download
					if (!icsLoginDialog.CancelledCredentials()) {
						if (icsLoginDialog.NoCredentials())
							icsLoginDialog.Show();
						else {
							DownloadICS();
						}
					}
				} else {
					if (upload) {
						UploadICS();
					}
				}
			}
		}
	}

	private boolean DownloadICS() {
		if (null != progressBar)
			progressBar.dismiss();

		// Disabled ICS, no connectivity or cancelled credentials end the attempt before any
		// request is built.
		if (App.data().getDefine("EP_ICS_ENABLED").equals("Disabled")
				|| !ConnectivityUtil.isOnline()
				|| icsLoginDialog.CancelledCredentials())
			return false;

		if (null != progressBar)
			progressBar.dismiss();

		String url = App.data().getDefine("EP_ICS_DOWNLOAD_URL");
		icsPostDownload = new HttpPostFileDownload(url,
				"urn:norbera:udent:ics", this);
		if (App.data().getDefine("EP_ANDROID_URL_ENCODE").equals("true"))
			icsPostDownload.SetUseMultipart(false);

		// This overload reads the credentials stored under the ICS identifier and posts them as
		// form fields. The reply arrives later in HttpPostFileReceived or
		// HttpPostFileReceivedError.
		if (icsPostDownload.Request(url, "urn:norbera:udent:ics")) {
			LogUtil.i(TAG, "Schedule Updating");
		} else {
			LogUtil.i(TAG, "Unable to update Schedule");
			return false;
		}

		return false;
	}

	public boolean UploadICS() {
		if (null != progressBar)
			progressBar.dismiss();

		if (App.data().getDefine("EP_ICS_ENABLED").equals("Disabled"))
			return true;

		if (null != progressBar)
			progressBar.dismiss();

		// The user profile's schedule is serialized against the agenda table into ICS text, which
		// is sent as the "ics" part of an upload-mode post.
		AgendaTable agenda = (AgendaTable) App.data().getTable("agenda");
		if (null == ical)
			ical = new iCal();

		String org = App.data().getDefine("EP_ORG_NAME");
		String conf = App.data().getDefine("EP_PROJECT_NAME");
		// Build the ics file from the user's schedule
		String data = ical.CreateICS_FromSchedule(App.data().getUserProfile(),
				agenda, App.data().getUsername("urn:norbera:udent:ics"),
				org, conf, false);
		// An empty ICS body or a missing EP_ICS_UPLOAD_URL stops the upload before any request is
		// made.
		if (null == data || data.equals("")) {
			LogUtil.e(TAG, "CreateICS_FromSchedule data invalid");
			return true;
		}

		final String dataName = "ics";
		final String url = App.data().getDefine("EP_ICS_UPLOAD_URL");
		if (null == url || url.equals("")) {
			LogUtil.e(TAG, "Invalid ICS Upload URL");
			return true;
		}

		icsPostUpload = new HttpPostFileUpload(url,
				"urn:norbera:udent:ics", data, dataName, this);

		Toast.makeText(App.getAppContext(), "Updating Schedule on Server ...",
				Toast.LENGTH_SHORT).show();

		if (icsPostUpload.Request(url, "urn:norbera:udent:ics")) {
			LogUtil.i(TAG, "Schedule Updating: \n" + data);
		} else {
			LogUtil.i(TAG, "Unable to update Schedule");
			return true;
		}

		return true;
	}

	// Read received ICS file into memory
	public boolean ReadICS(String data) {
		AgendaTable agenda = (AgendaTable) App.data().getTable("agenda");
		if (null == ical)
			ical = new iCal();
		// Each session id maps to itself. In Slave mode the map starts as the current schedule,
		// and every entry still in it after ical.ReadICS is removed from the schedule. For
		// example, with A, B and C seeded and only B left after reading, only B is dropped.
		Map<String, String> sessionIDsFromFile = new HashMap<String, String>();

		// In slave mode, start with the sessions currently on the schedule
		if (App.data().getDefine("EP_ICS_MODE").equals("Slave")) {
			ArrayList<String> ids = new ArrayList<String>();
			App.data().getUserProfile().GetFieldArrayFromType("agenda",
					"schedule", ids);
			for (int id = 0; id < ids.size(); id++) {
				sessionIDsFromFile.put(ids.get(id), ids.get(id));
			}
		}

		// Read File to get list of Session IDs that match our schedule
		// This method will add sessions to a persons schedule that are not
		// already there
		boolean read = ical.ReadICS(data, App.data().getUserProfile(), agenda,
				sessionIDsFromFile);

		LogUtil.i(TAG, "Added " + sessionIDsFromFile.size()
				+ " session items from ICS");

		// Only a failed ical.ReadICS returns false; an empty map is logged and still counts as
		// success.
		if (!read) {
			return false;
		}

		if (sessionIDsFromFile.size() > 0) {
			// Remove un-checked items from schedule if this is in slave mode
			if (App.data().getDefine("EP_ICS_MODE").equals("Slave")) {
				LogUtil.i(TAG,
						"ICS Slave Mode: removing sessions that are not on server");
				Iterator<Map.Entry<String, String>> sessionIterator = sessionIDsFromFile
						.entrySet().iterator();
				while (sessionIterator.hasNext()) {
					Map.Entry<String, String> entry = sessionIterator.next();
					App.data()
							.getUserProfile()
							.Remove("agenda", "schedule",
									entry.getKey().toString());
					// Removing through the iterator lets the map shrink during the loop without
					// ConcurrentModificationException, leaving it empty.
					sessionIterator.remove();
				}
			}
		} else {
			LogUtil.i(TAG, "Empty ICS file received: " + data);
		}

		return true;
	}

	@Override
	public void HttpPostFileUsernameCancel() {
		if (null != progressBar)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileReceived(Map<String, List<String>> data) {
		if (ReadICS(data.get("connData").get(0))) {
			Toast.makeText(App.getAppContext(), "Schedule Received ...",
					Toast.LENGTH_SHORT).show();

			if (App.data().getDefine("EP_ICS_MODE").equals("Slave")) {
				LogUtil.i(TAG,
						"Read ICS Successfully, not sending new ICS (Slave Mode)");
				icsMgrhandler.IcsManagerUpdated(true);
			} else {
				// Later Run calls upload instead of downloading again, until onCreate resets the
				// flag.
				downloadSchedule = false;
				// Report the update and trigger upload of the ics
				// (but don't redownload ics)
				Message msg = new Message();
				msg.what = 10;
				downloadSuccessHandler.dispatchMessage(msg);
				LogUtil.i(TAG, "Read ICS Successfully, sending msg to send new ICS");
			}

		} else {
			LogUtil.i(TAG, "Unable to read downloaded ICS: ");
		}
		if (null != progressBar)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileReceivedError(int responseCode) {
		// Every download error, whatever its responseCode, is shown as an invalid login, reported
		// as a failed update and answered by reopening the login dialog.
		Toast.makeText(App.getAppContext(), "Invalid login!", Toast.LENGTH_SHORT)
				.show();

		LogUtil.e(TAG, "Schedule error downloading");
		if (null != progressBar)
			progressBar.dismiss();
		icsMgrhandler.IcsManagerUpdated(false);
		icsLoginDialog.Show();
	}

	@Override
	public void HttpPostFileSent() {
		LogUtil.i(TAG, "Schedule successfully sent");
		if (null != progressBar)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileSentError(int responseCode) {
		LogUtil.e(TAG, "Schedule error sending");
		if (null != progressBar)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileDisplayLogin(String loginIdentifier) {
		icsLoginDialog.Show();
	}

	@Override
	public void LoginOk(Context c, String u, String p) {
		// Reruns Run, which reads the stored credentials again; u and p are not used here.
		Run();
	}

	@Override
	public void LoginCancel() {
	}

}
