/*
 * Runnable that evaluates stored JavaScript in an EPWebView2 when run, passing no result callback.
 */
package com.norbera.common;

public class EvaluateJavascriptRunnable implements Runnable {
    EPWebView2 epWebView2 = null;
    String code = null;

    public EvaluateJavascriptRunnable(EPWebView2 wv, String jsCode)
    {
        epWebView2 = wv;
        code = jsCode;
    }

    public void run() {
        epWebView2.evaluateJavascript(code, null);
    }
}
