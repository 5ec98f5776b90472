/*
 * Download-mode HttpPostFile: the empty data makes each request post fields only.
 */
package com.norbera.common;

public class HttpPostFileDownload extends HttpPostFile {
	public HttpPostFileDownload(String _domain, String identifier,
			HttpPostFileHandler handler) {
		super(_domain, identifier, "", "", handler);
	}
}
