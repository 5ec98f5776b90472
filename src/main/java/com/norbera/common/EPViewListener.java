/*
 * Bridges calls from page javascript into the app. JavascriptInterface methods run on a WebView
 * background thread, so most of them post to the UI thread through the LaunchInterface and forward
 * there. The state calls read and write per-view state held on the EPWebView2. GetState answers
 * asynchronously by evaluating epView.GetStateResponse in the page, echoing the caller's id.
 */
package com.norbera.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

//
// View actions for the web pages: open urns, close or redraw the screen, report the content state,
// and keep per-view state.  Results of LaunchForResult come back through epView.OnResult (see
// CustomIntHtmlViewActivity.onActivityResult).
//
public class EPViewListener {
	/**
	 * Put in the launch extras so the result can be told apart as one coming from LaunchForResult.
	 */
	public static final int LAUNCH_FOR_RESULT_REQUEST = 4252019;

	protected EPWebView2 epWebView2;
	protected LaunchInterface launchInterface;

	public EPViewListener(EPWebView2 epwv2, LaunchInterface li) {
		epWebView2 = epwv2;
		launchInterface = li;
	}

	@JavascriptInterface
	public void Launch(final String urn) {
		launchInterface.executeOnUIThread(new Runnable() {
			public void run() {
				launchInterface.Launch(urn);
			}
		});
	}

	//
	// Launches an activity (e.g. urn:norbera:all:qr:rawdata) whose result is handed back to the page.
	//
	@JavascriptInterface
	public void LaunchForResult(final String urn) {
		final Activity activity = epWebView2.activity;
		// Without a hosting activity the call is ignored and nothing is launched.
		if (activity == null) {
			return;
		}
		launchInterface.executeOnUIThread(new Runnable() {
			public void run() {
				Bundle extras = new Bundle();
				extras.putInt("requestCode", LAUNCH_FOR_RESULT_REQUEST);
				NorbeRaLaunchFactory.LaunchURN(activity, urn, extras);
			}
		});
	}

	@JavascriptInterface
	public void Close() {
		launchInterface.executeOnUIThread(new Runnable() {
			public void run() {
				launchInterface.Close();
			}
		});
	}

	@JavascriptInterface
	public void Redraw(final String type) {
		launchInterface.executeOnUIThread(new Runnable() {
			public void run() {
				launchInterface.Redraw(type);
			}
		});
	}

	@JavascriptInterface
	public void PostMessage(final String message) {
		launchInterface.executeOnUIThread(new Runnable() {
			public void run() {
				launchInterface.PostMessage(message);
			}
		});
	}

	@JavascriptInterface
	public void ContentLoadFinished(final String name) {
		launchInterface.executeOnUIThread(new Runnable() {
			public void run() {
				launchInterface.onContentLoadFinished(epWebView2, name);
			}
		});
	}

	@JavascriptInterface
	public void HeightUpdated(final int height) {
		// Only a BaseEPWebView2Interface takes height updates; with any other interface the call
		// does nothing.
		if (launchInterface instanceof BaseEPWebView2Interface) {
			launchInterface.executeOnUIThread(new Runnable() {
				public void run() {
					((BaseEPWebView2Interface) launchInterface).HeightUpdated(height);
				}
			});
		}
	}

	@JavascriptInterface
	public void SetState(String key, String value) {
		// Runs directly on the calling javascript thread, unlike the posted calls.
		epWebView2.SetStateData(key, value);
	}

	@JavascriptInterface
	public void GetState(String cid, String key) {
		String value = epWebView2.GetStateData(key);
		// Strings are turned into valid javascript literals by JSONObject.quote. A missing value
		// becomes an empty string with false, e.g. epView.GetStateResponse("7", "tab", "", false);
		String code = "epView.GetStateResponse(" + JSONObject.quote(String.valueOf(cid)) + ", " + JSONObject.quote(String.valueOf(key)) + ", "
				+ JSONObject.quote(value == null ? "" : value) + ", " + (value != null) + ");";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
	}
}
