/*
 * Maps one manifest element to a download item by its type attribute: "lib" gives a nested
 * DownloadLibrary, "xpub" a DownloadLibraryXpub, anything else a plain DownloadLibraryItem. Each
 * item is registered with the owning library so its callbacks reach it.
 */
package com.norbera.common;

import com.norbera.common.Manifest.NorbeRaElement;

public class DownloadLibraryFactory
{

	public DownloadLibraryFactory()
	{
		
	}

	public static DownloadLibraryItem BuildDownloadLibraryItem(
			NorbeRaElement element, DownloadLibrary downloadLibrary)
	{
		DownloadLibraryItem downloadLibraryItem = null;
		
		// A null element yields null.
		if (element != null)
		{
			String url = element.GetAttribute("url");
			boolean local = element.GetAttribute("local").equals("true");
			String type = element.GetAttribute("type");
			String file = element.GetAttribute("path");
			// An empty "path" attribute falls back to the "s" attribute.
			if (file.length() == 0)
			{
				file = element.GetAttribute("s");
			}
			
			if (type.equals("lib"))
			{
				downloadLibraryItem = new DownloadLibrary(
					url, local, file, type, downloadLibrary.mExternal, downloadLibrary, "");
				downloadLibraryItem.Register(downloadLibrary);
			}
			else if (type.equals("xpub"))
			{
				downloadLibraryItem = new DownloadLibraryXpub(
					url, downloadLibrary.mExternal, downloadLibrary);
				downloadLibraryItem.Register(downloadLibrary);
			}
			else
			{
				downloadLibraryItem = new DownloadLibraryItem(
				url, local, file, downloadLibrary.GetBasePath(), "", downloadLibrary);
				downloadLibraryItem.Register(downloadLibrary);
			}
		}
		
		return (downloadLibraryItem);
	}
	
}
