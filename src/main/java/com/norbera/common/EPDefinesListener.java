/*
 * Answers define lookups from the web page through two script-callable methods, each replying by
 * evaluating an epDefine callback on the UI thread through the launch interface. Get reads a value
 * from the app data and answers through GetResponse, while GetDefine reads the defines table and
 * answers through GetResponse2, echoing the caller's extra argument unchanged. Every reply carries
 * the caller id and the key, and ends with a true or false success flag, with an empty value on
 * failure.
 */
package com.norbera.common;

import android.webkit.JavascriptInterface;

import com.norbera.common.Table.DefinesTable;

public class EPDefinesListener {
	protected EPWebView2 epWebView2;
	protected LaunchInterface launchInterface;
 
	
	public EPDefinesListener(EPWebView2 epwv2, LaunchInterface li) {
		epWebView2 = epwv2;
		launchInterface = li;
	}

	// Escapes a value for use inside a single-quoted script string.
	private static String js(String s) {
		return CustomIntHtmlViewActivity.escapeJs(s);
	}

	

	
	
	//
	// A call to get defines from native Android.

	@JavascriptInterface
  	public void Get(String cid, String param) {
		// A null result is the only failure case here; an empty string still counts as found and
		// is sent with true.
		String define = App.data().getDefine(param);
		if (define != null) {
	        String code = "epDefine.GetResponse('" + js(cid) + "', '" + js(param) + "', '" + js(define) + "', true);";
	        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));			
		} else {
	        String code = "epDefine.GetResponse('" + js(cid) + "', '" + js(param) + "', '', false);";
	        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));					
		}
	}
	
	
	
	
	
	
	
	//
	// A call to get a single defines table entry by key.  The extra data is passed back unchanged to the
	//  webclient callback.
	//
	
	@JavascriptInterface
  	public void GetDefine(final String cid, final String define, final String extra) {
		DefinesTable dt = (DefinesTable)( App.data().getTable("defines"));
		if ( dt != null) {
			// One-element array used as an out parameter, filled by GetDefine when it returns
			// true.
			String[] val = new String[1];
			if ( dt.GetDefine(define, val) ) {
				// An empty stored value is answered exactly like a missing key or a missing table:
				// empty value and false.
				if ( !val[0].isEmpty() ) {
					String code = "epDefine.GetResponse2('" + js(cid) + "', '" + js(define) + "', '" + js(val[0]) + "', '" + js(extra) + "', true);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
				} else {
					String code = "epDefine.GetResponse2('" + js(cid) + "', '" + js(define) + "', '', '" + js(extra) + "', false);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
				}
			} else {
				String code = "epDefine.GetResponse2('" + js(cid) + "', '" + js(define) + "', '', '" + js(extra) + "', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
			}
		} else {
			String code = "epDefine.GetResponse2('" + js(cid) + "', '" + js(define) + "', '', '" + js(extra) + "', false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
		}		
	}
	

	
    
}
