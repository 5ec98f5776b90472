/*
 * Callbacks that a BaseEPWebView2Handler listener implements: supplying its WebView, adding
 * code/value pairs to parallel lists, vetoing widgets by name, and receiving content height and
 * launch requests.
 */
package com.norbera.common;

import java.util.ArrayList;
import java.util.HashMap;

public interface BaseEPWebView2Interface
{
    public EPWebView2 GetWebView();
    public boolean HashCodeStandardReplace(ArrayList<String> myhashcodes, ArrayList<String> myvalues);
    public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> myhashcodes, ArrayList<String> myvalues);
    public boolean UseWidget(String widget_name);
    public void HeightUpdated(int newHeight);
    public boolean Launch(String transition);
}
