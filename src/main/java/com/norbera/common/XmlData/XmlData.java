/*
 * Base class for feed loaders. It holds one lazily created UrlFileStore per instance, which
 * Request uses to download a URL with credentials from EPUtility. OpenFileInputStream reads saved
 * files back, and subclasses supply the store callbacks.
 */
package com.norbera.common.XmlData;

import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Observable;

public abstract class XmlData extends Observable implements UrlFileStore.UrlFileStoreHandler {

	/* Debug constants */
	private static final String TAG = "XmlData";
	
	protected UrlFileStore urlFileStore = null;

	public boolean Request(String url) {
		// Load using an authenticated UrlFileStore
		if (urlFileStore == null) {
			urlFileStore = new UrlFileStore(this);
			urlFileStore.SetUsernamePassword(EPUtility.genAuthParam1(), EPUtility.genAuthParam2());
		}
		return urlFileStore.loadData(url, this);
	}

	/**
	 * Paths that contain '/' are opened from the filesystem, and bare names go through
	 * FilesUtil.openFileInput. A missing file is logged and yields null, so callers must check the
	 * result.
	 */
	public InputStream OpenFileInputStream(String fileOrUrlPath) {
		try {
			if (fileOrUrlPath.contains("/")) {
				File file = new File(fileOrUrlPath);
				return new FileInputStream(file);
			} else {	
				return FilesUtil.openFileInput(fileOrUrlPath);
			}
		} catch (FileNotFoundException e){
			LogUtil.e(TAG, "OpenFileInputStream: FileNotFound: "+e.getLocalizedMessage());
			return null;
		}
	}
}
