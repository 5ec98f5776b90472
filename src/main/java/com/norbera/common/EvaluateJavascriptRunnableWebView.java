/*
 * Runnable that evaluates stored JavaScript in a plain Android WebView when run, passing no result
 * callback.
 */
package com.norbera.common;

import android.webkit.WebView;

public class EvaluateJavascriptRunnableWebView implements Runnable {
    WebView webview = null;
    String code = null;

    public EvaluateJavascriptRunnableWebView(WebView wv, String jsCode)
    {
        webview = wv;
        code = jsCode;
    }

    public void run() {
        webview.evaluateJavascript(code, null);
    }
}
