/*
 * Sends one HTTP POST through an HttpConnection and turns its replies into HttpPostFileHandler
 * callbacks. The constructor fixes the mode: non-empty data means upload, otherwise download. Both
 * Request overloads then call post with or without the data and run the connection. The credential
 * overload first loads the username and password stored for a login identifier and sends them as
 * the "username" and "password" fields. Replies come back as Handler messages, which the inner
 * handler sorts into error or received callbacks.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class is used by remote schedulers such as ICS to send POST
 * messages and download files via HTTP.
 */
public class HttpPostFile {

	protected String url;
	protected String user = "";
	protected String pass = "";
	protected String login_identifier = "";
	protected ArrayList<String> ids = new ArrayList<String>();
	protected ArrayList<String> vals = new ArrayList<String>();
	protected HttpPostFileHandler fileHandler;
	protected HttpConnection http = null;
	protected String data;
	protected String dataName;
	protected String identifier = "";
	protected boolean uploadFile = false;

	private static final String TAG = "HttpPostFile";

	public interface HttpPostFileHandler {
		public void HttpPostFileUsernameCancel();

		public void HttpPostFileReceived(Map<String, List<String>> data);

		public void HttpPostFileDisplayLogin(String identifier);

		public void HttpPostFileReceivedError(int responseCode);

		public void HttpPostFileSent();

		public void HttpPostFileSentError(int responseCode);
	}

	// Handler for the post file operation
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_ERROR:
				// Handle error!
				try {
					if (msg.obj instanceof Integer)
						LogUtil.i(TAG, "Download error, responseCode="
								+ (Integer) msg.obj);
					else if (msg.obj instanceof Exception)
						LogUtil.i(TAG, "Download error, responseCode="
								+ ((Exception) msg.obj).toString());
					else
						LogUtil.i(TAG, "Download error, responseCode=?");
					// Upload errors map msg.obj to a code: null gives 0, a FileNotFoundException
					// gives 404, an Integer passes through, and any other object gives 0. Download
					// errors pass an Integer through and turn anything else into 0, so an
					// IOException yields HttpPostFileReceivedError(0).
					if (uploadFile) {
						if (msg.obj == null)
							fileHandler.HttpPostFileSentError(0);
						else if (msg.obj instanceof FileNotFoundException)
							fileHandler.HttpPostFileSentError(404);
						else
							fileHandler.HttpPostFileSentError(msg.obj instanceof Integer ? (Integer) msg.obj : 0);
					} else
						fileHandler.HttpPostFileReceivedError(msg.obj instanceof Integer ? (Integer) msg.obj : 0);

				} catch (ClassCastException e) {
					LogUtil.e(TAG,
							"ClassCastException: Unable to cast object to integer.");
				}

				break;
			// Success in either mode reaches HttpPostFileReceived. A Map reply is passed as is;
			// any other object is wrapped as a one-entry map, so a body string S arrives as
			// {"connData": [S]}, the key IcsManager reads.
			case HttpConnection.DID_SUCCEED:
				try {
					// Must cast download data to expected string type.
					@SuppressWarnings("unchecked")
					// a POST without data (download) answers with the body alone
					Map<String, List<String>> data = msg.obj instanceof Map ? (Map<String, List<String>>) msg.obj
							: Collections.singletonMap("connData", Collections.singletonList(String.valueOf(msg.obj)));

					// All other responses come here
					fileHandler.HttpPostFileReceived(data);
				} catch (ClassCastException e) {
					LogUtil.e(TAG,
							"ClassCastException: Unable to cast object to string.");
				}

				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	public HttpPostFile(String _url, String _identifier, String _data,
			String _data_name, HttpPostFileHandler _handler) {
		url = _url;
		data = _data;
		dataName = _data_name;
		// A null or empty _data selects download mode; any other string makes every Request attach
		// it under dataName.
		if (null == data || data.equals(""))
			uploadFile = false;
		else
			uploadFile = true;
		identifier = _identifier;
		fileHandler = _handler;
		http = new HttpConnection(handler);
	}

	public void SetUseMultipart(boolean useMultipart) {
	}

	public void SetTimeout(int timeout) {
		http.SetTimeout(timeout);
	}

	public boolean Request(String domain, ArrayList<String> ids,
			ArrayList<String> vals) {
		if (uploadFile)
			http.post(domain, ids, vals, data, dataName);
		else
			http.post(domain, ids, vals);
		http.run();
		return true;
	}

	public boolean Request(String _domain, String login_identifier) {
		this.login_identifier = login_identifier;
		user = App.data().getUsername(login_identifier);
		pass = App.data().getPassword(login_identifier);
		// A stored username of "not set" ends the request with false and no post. An empty
		// username asks the handler to show a login instead of posting, and that path still
		// returns true.
		if (user.length() > 0 && user.equals("not set"))
			return false;
		if (user.equals("")) {
			fileHandler.HttpPostFileDisplayLogin(login_identifier);
		} else {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> vals = new ArrayList<String>();
			ids.add("username");
			vals.add(user);
			ids.add("password");
			vals.add(pass);
			String domain = _domain;
			if (uploadFile)
				http.post(domain, ids, vals, data, dataName);
			else
				http.post(domain, ids, vals);
			http.run();
		}
		return true;
	}

}
