/*
 * Preconfigures DownloadLibrary with fixed options, passing through only both URLs.
 */
package com.norbera.common;

public class DefaultDownloadLibrary extends DownloadLibrary {

	public DefaultDownloadLibrary(String configUrl, String libUrl) {
		super("", true, configUrl, "lib", true, null, libUrl);
	}

}
