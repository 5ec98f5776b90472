/*
 * Thin handler subclass that passes its name, listener and interface manager to the base handler
 * and keeps the given URN.
 */
package com.norbera.common;

public class DetailEPWebView2Handler extends BaseEPWebView2Handler
{
	String table;
	String tid;
	String urn;
	BaseEPWebView2Interface listener;

	public DetailEPWebView2Handler(String name, BaseEPWebView2Interface listener,
			InterfaceMgr interfaceMgr, String inUrn)
	{
		super(name, listener, interfaceMgr);

		urn = inUrn;
	}

}
