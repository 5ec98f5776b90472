/*
 * Upload-mode HttpPostFile; an empty _data still falls back to download mode in the superclass.
 */
package com.norbera.common;

public class HttpPostFileUpload extends HttpPostFile {
	public HttpPostFileUpload(String _domain, String identifier, String _data,
			String _dataName, HttpPostFileHandler handler) {
		super(_domain, identifier, _data, _dataName, handler);
	}
}
