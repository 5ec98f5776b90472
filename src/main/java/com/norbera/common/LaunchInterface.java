/*
 * Callbacks a web content host provides: load completion, UI-thread execution, messaging, redraw,
 * closing and launching URLs.
 */
package com.norbera.common;

import android.webkit.WebView;

public interface LaunchInterface
{
	public void onContentLoadFinished(WebView inWebView, String inUrl);
	public void executeOnUIThread(Runnable task);
	public void PostMessage(String in_strName);
    public void Redraw(String in_strType);
    public void Close();
	public boolean Launch(String in_strURL);
}
