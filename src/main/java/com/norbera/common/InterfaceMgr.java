/*
 * Supplies the fixed set of bridge listener names a page may register and the HTML snippets that
 * replace placeholders in page content. IsOkToAdd accepts exactly seven listener names.
 * GetReplacementStrings appends eight placeholder and replacement pairs to two parallel lists, so
 * index i of one list matches index i of the other.
 */
package com.norbera.common;

import java.util.ArrayList;

public class InterfaceMgr
{
	/**
	 * Kept for subclasses; this class itself never calls it.
	 */
	protected LaunchInterface launchInterface;

	
	public InterfaceMgr(LaunchInterface in_parent)
	{
		launchInterface = in_parent;
	}

	/**
	 * Exact, case-sensitive match against the fixed names; a null name throws
	 * NullPointerException.
	 */
	public boolean IsOkToAdd(String in_strName)
	{
		if (in_strName.equals("epConnectListener"))
			return(true);
		if (in_strName.equals("epDefinesListener"))	
			return(true);
		if (in_strName.equals("epTableListener"))
			return(true);
		if (in_strName.equals("epViewListener"))
			return(true);
		if (in_strName.equals("epSystemListener"))
			return(true);
		if (in_strName.equals("epWebAuthListener"))
			return(true);
		if (in_strName.equals("epEventListener"))
			return(true);
		return(false);
	}
	
	/**
	 * Appends without clearing, and each placeholder is added together with its replacement, so
	 * both lists must start equal in length to stay aligned. Each snippet loads a script from the
	 * app assets, creates the interface object and calls Init with the matching listener. For
	 * example, "##CREATEEPTABLE##" becomes a script that creates epTable and initializes it with
	 * epTableListener.
	 */
	public void GetReplacementStrings(ArrayList<String> out_slReplStr, ArrayList<String> out_slReplWith)
	{
		out_slReplStr.add("##CREATEEPCONNECT##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPConnectInterface.js\"></script>\n" +
				"<script>var epConnect = new EPConnectInterface();\n" +
				"epConnect.Init(epConnectListener);</script>");

		out_slReplStr.add("##CREATEEPFEED##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPFeedInterface.js\"></script>\n" +
				"<script>var epFeed = new EPFeedInterface();\n" +
				"epFeed.Init(epFeedListener);</script>");
		
		out_slReplStr.add("##CREATEEPDEFINE##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPDefinesInterface.js\"></script>\n" +
				"<script>var epDefine = new EPDefinesInterface();\n" +
				"epDefine.Init(epDefinesListener);</script>");

		out_slReplStr.add("##CREATEEPTABLE##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPTableInterface.js\"></script>\n" +
				"<script>var epTable = new EPTableInterface();\n" +
				"epTable.Init(epTableListener);</script>");
		out_slReplStr.add("##CREATEEPVIEW##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPViewInterface.js\"></script>\n" +
				"<script>var epView = new EPViewInterface();\n" +
				"epView.Init(epViewListener);</script>");
	
		out_slReplStr.add("##CREATEEPSYSTEM##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPSystemInterface.js\"></script>\n" +
				"<script>var epSystem = new EPSystemInterface();\n" +
				"epSystem.Init(epSystemListener);</script>");

		out_slReplStr.add("##CREATEEPWEBAUTH##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPWebAuthInterface.js\"></script>\n" +
				"<script>var epWebAuth = new EPWebAuthInterface();\n" +
				"epWebAuth.Init(epWebAuthListener);</script>");
		
		out_slReplStr.add("##CREATEEPEVENT##");
		out_slReplWith.add("<script src=\"file:///android_asset/jquery/EPEventInterface.js\"></script>\n" +
				"<script>var epEvent = new EPEventInterface();\n" +
				"epEvent.Init(epEventListener);</script>");
	}
}
