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

	

	
	
	//
	// A call to get defines from native Android.

	@JavascriptInterface
  	public void Get(String cid, String param) {
		String define = App.data().getDefine(param);
		if (define != null) {
	        String code = "epDefine.GetResponse('" + cid + "', '" + param + "', '" + define + "', true);";
	        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));			
		} else {
	        String code = "epDefine.GetResponse('" + cid + "', '" + param + "', '', false);";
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
			String[] val = new String[1];
			if ( dt.GetDefine(define, val) ) {
				if ( !val[0].isEmpty() ) {
					String code = "epDefine.GetResponse2('" + cid + "', '" + define + "', '" + val[0] + "', '" + extra + "', true);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
				} else {
					String code = "epDefine.GetResponse2('" + cid + "', '" + define + "', '', '" + extra + "', false);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
				}
			} else {
				String code = "epDefine.GetResponse2('" + cid + "', '" + define + "', '', '" + extra + "', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
			}
		} else {
			String code = "epDefine.GetResponse2('" + cid + "', '" + define + "', '', '" + extra + "', false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
		}		
	}
	

	
    
}
