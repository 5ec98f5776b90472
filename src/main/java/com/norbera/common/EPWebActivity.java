/*
 * Builds a vertical layout of a title header and a full-size EPWebView, then loads the page given
 * by the url, error, opt and str extras, treating missing ones as empty. A cancelable spinner
 * dialog serves as the activity indicator. Start and stop requests may come from any thread and
 * are posted to the UI thread, and cancelling the dialog is passed on to the web view. Back runs
 * the page's cancel action unless the web view's opt is exit_on_back. URN loads go to the launch
 * factory, and the other DefinesWebViewHandler callbacks do little or nothing.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Utils.LogUtil;

// Hosts the asset html pages (login, settings, about ...) and generated html ("str") in an EPWebView
public class EPWebActivity extends NorbeRaDefinesActivity
	implements ActivityIndicatorInterface, ToastHandler, DialogInterface.OnCancelListener, DefinesWebView.DefinesWebViewHandler
{
	private static final String TAG = "EPWebActivity";

	protected EPWebView epWebView = null;
	/**
	 * Also copied onto the web view; onKeyDown checks the web view's copy, which later pages may
	 * change.
	 */
	protected String opt = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		return true;
	}

	// Object handed to the web view and its actions (e.g. a location data source)
	protected Object GetUserDataObject()
	{
		// Subclasses override this; the base hands null.
		return null;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		String url = null;
		String error = null;
		String str = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			url = extras.getString("url");
			error = extras.getString("error");
			opt = extras.getString("opt");
			str = extras.getString("str");
		}
		if (url == null) url = "";
		if (error == null) error = "";
		if (opt == null) opt = "";
		if (str == null) str = "";

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		// Uses mTitle when it is set, else mName; when mName is null the empty title is kept.
		mDefinesTitleButtonHeaderView.SetTitle(mTitle.length() > 0 || mName == null ? mTitle : mName);
		layout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

		epWebView = new EPWebView(this, GetUserDataObject(), this, this);
		epWebView.Init(this);
		epWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Off unless the launchLinksExternal extra is true.
		epWebView.setLaunchLinksExternal(extras != null && extras.getBoolean("launchLinksExternal", false));
		layout.addView(epWebView);
		setContentView(layout);

		mProgressBar = new ProgressDialog(this);
		mProgressBar.setOnCancelListener(this);
		mProgressBar.setCancelable(true);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setMessage("");

		LogUtil.d(TAG, "Loading url=" + url + " error=" + error + " opt=" + opt);
		epWebView.opt = opt;
		// LoadPage's result becomes the result of building the activity.
		return epWebView.LoadPage(str, url, error, opt);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (epWebView != null)
			epWebView.Resume();
	}

	@Override
	public void onPause()
	{
		// The web view pauses before the activity's own onPause runs, and it resumes after it in
		// onResume.
		if (epWebView != null)
			epWebView.Pause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// On the UI thread runOnUiThread runs the dismiss at once, so a showing spinner is closed
		// before the activity goes.
		stopActivityIndicator();
		super.onDestroy();
	}

	// Back acts as the page's cancel, which the page action may refuse; "exit_on_back" (kept by the
	// pages the actions load next unless they replace it) leaves the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && epWebView != null)
		{
			if ("exit_on_back".equals(epWebView.opt))
			{
				setResult(EP_RESULT_EXIT);
				finish();
			}
			else
			{
				// LoadURN may change the web view's opt; putting it back keeps the option of the
				// page on screen after back.
				String pageOpt = epWebView.opt;
				epWebView.LoadURN("urn:norbera:all:webview:action:cancel");
				epWebView.opt = pageOpt;
			}
			// Back is consumed either way while a web view exists, so the default back handling
			// does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ActivityIndicatorInterface: may be called from the javascript thread
	@Override
	public void startActivityIndicator(final String text)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The check runs on the UI thread, so a request that arrives after finishing began
				// shows nothing.
				if (mProgressBar != null && !isFinishing())
				{
					mProgressBar.setMessage(text);
					mProgressBar.show();
				}
			}
		});
	}

	@Override
	public void stopActivityIndicator()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mProgressBar != null && mProgressBar.isShowing())
					mProgressBar.dismiss();
			}
		});
	}

	@Override
	public void displayToast(String text, View view)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (epWebView != null)
			epWebView.onCancel(dialog);
	}

	// DefinesWebViewHandler (used by the EPWebView2 pages of the subclasses)
	@Override
	public boolean LoadURN(String url)
	{
		return NorbeRaLaunchFactory.LaunchURN(this, url);
	}

	@Override
	public boolean LoadURN(String url, String classValue)
	{
		// classValue is ignored; both overloads launch through NorbeRaLaunchFactory.
		return LoadURN(url);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
	}

	@Override
	public void WebError()
	{
		LogUtil.w(TAG, "WebError");
	}

	@Override
	public void WebViewCreated(WebView view)
	{
	}

	@Override
	public boolean WebLoad(String url)
	{
		// Every url is accepted.
		return true;
	}

	@Override
	public void OnCancel()
	{
	}
}
