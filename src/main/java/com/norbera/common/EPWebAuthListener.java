/*
 * Answers page requests about stored credentials. Each call builds a javascript callback with
 * quoted arguments and evaluates it in the page on the UI thread.
 */
package com.norbera.common;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

//
// Login pages read and store the user's credentials for a login identifier (urn:norbera:udent:<service>),
// the same ones the native login dialogs keep.  Answers go to epWebAuth.<Call>Response(...).
//
public class EPWebAuthListener {
	private static final String IDENT_PREFIX = "urn:norbera:udent:";

	protected EPWebView2 epWebView2;
	protected LaunchInterface launchInterface;

	public EPWebAuthListener(EPWebView2 epwv2, LaunchInterface li) {
		epWebView2 = epwv2;
		launchInterface = li;
	}

	private static String jsString(String value) {
		return JSONObject.quote(value == null ? "" : value);
	}

	private void run(String code) {
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
	}

	@JavascriptInterface
	public void GetCredentials(String cid, String ident) {
		// Identifiers without the urn:norbera:udent: prefix are refused with false.
		boolean ok = ident != null && ident.startsWith(IDENT_PREFIX);
		String user = ok ? App.data().getUsername(ident) : "";
		String pass = ok ? App.data().getPassword(ident) : "";
		// A user that is null, empty or the text not set counts as absent; in that case an empty
		// user and password go back with false.
		ok = ok && user != null && !user.isEmpty() && !user.equals("not set");
		run("epWebAuth.GetCredentialsResponse(" + jsString(cid) + ", " + jsString(ident) + ", "
				+ jsString(ok ? user : "") + ", " + jsString(ok ? pass : "") + ", " + ok + ");");
	}

	@JavascriptInterface
	public void SetCredentials(String cid, String ident, String user, String pass) {
		// The && chain saves the password only after the user name was saved; the name is trimmed
		// and the password is kept as given.
		boolean ok = ident != null && ident.startsWith(IDENT_PREFIX)
				&& App.data().setUsername(ident, user == null ? "" : user.trim())
				&& App.data().setPassword(ident, pass == null ? "" : pass);
		run("epWebAuth.SetCredentialsResponse(" + jsString(cid) + ", " + jsString(ident) + ", " + ok + ");");
	}
}
