/*
 * Pushes system status into a WebView page. The page's Register and Unregister calls are counted,
 * and the first registration subscribes this object to the default EventBus. Status broadcasts are
 * then forwarded as epSystem.SetStatus scripts. GetStatus replies with the current status plus the
 * page's responseId, and every script runs on the UI thread.
 */
package com.norbera.common;

import android.webkit.JavascriptInterface;

import com.norbera.common.Utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//******************************************************************************
public class EPSystemListener
{
	private static final String TAG = "EPSystemListener";
	protected EPWebView2 epWebView2;
	protected LaunchInterface launchInterface;
	/**
	 * Set by registerEventBus and cleared by unregisterEventBus; while it is null, broadcasts are
	 * dropped.
	 */
	private EPSystemListener mEPSystemListener;
	/**
	 * Number of Register calls not yet matched by Unregister.
	 */
	private int registeredListeners = 0;


	public EPSystemListener(EPWebView2 epWebView2, LaunchInterface launchInterface)
	{
		this.epWebView2 = epWebView2;
		this.launchInterface = launchInterface;
	}

	public void registerEventBus(EPSystemListener EPSystemListener)
	{
		this.mEPSystemListener = EPSystemListener;

		// The check avoids a second registration, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this))
		{
			LogUtil.d(TAG, "SSM: REGistering EventBus");
			EventBus.getDefault().register(this);
		}
	}

	public void unregisterEventBus()
	{
		mEPSystemListener = null;

		if (EventBus.getDefault().isRegistered(this))
		{
			LogUtil.d(TAG, "SSM: UNregistering EventBus");
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe
	public void handleSystemStatusBroadcast(SystemStatusManager.SystemStatusBroadcastEvent event)
	{
		// Events arriving after unregistering are ignored.
		if (mEPSystemListener != null)
		{
			LogUtil.d(TAG, "SSM: handleSystemStatusBroadcast: " + event.message);
			mEPSystemListener.SetStatus(event.message);
		}
	}

	// ***************************************************************************** //
	@JavascriptInterface
	public void Register()
	{
		LogUtil.d(TAG, "SSM: Register");

		// Only the first Register subscribes; later calls just raise the count.
		if (++registeredListeners == 1)
			registerEventBus(this);
	}

	@JavascriptInterface
	public void Unregister()
	{
        LogUtil.d(TAG, "SSM: Unregister");

		// The last matching Unregister unsubscribes.
		if (--registeredListeners == 0)
			unregisterEventBus();
	}

	@JavascriptInterface
	public void GetStatus(String responseId)
	{
        LogUtil.d(TAG, "SSM: GetStatus");

		String status = App.getSystemStatusManager().getStatus();
		// The escaped responseId is echoed back so the page can match the reply to its request.
		String executionString = "epSystem.ReturnStatus('" + escapeJsString(status) + "', '" + escapeJsString(responseId) + "');";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, executionString));
	}

	@JavascriptInterface
	public void SetStatus(String message)
	{
        LogUtil.d(TAG, "SSM: SetStatus");

		String executionString = "epSystem.SetStatus('" + escapeJsString(message) + "');";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, executionString));
	}

	// Escape text for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String s)
	{
		// String.valueOf turns null into "null". Backslashes go first so the quote and newline
		// escapes added after them are not doubled.
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
