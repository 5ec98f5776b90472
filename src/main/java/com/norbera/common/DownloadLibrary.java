/*
 * Keeps a directory of downloaded files described by a library.xml manifest, and is itself a
 * download item that can be nested inside another library. init rebuilds libraryItemList from the
 * manifest through DownloadLibraryFactory, so list order follows manifest order. Downloads run one
 * at a time: AddNextToDownload starts the first pending item, and the DownloadLibraryUpdate
 * success callback records the result and starts the next. Adds, deletes and download results
 * update mXml and save it, so the manifest and libraryItemList must be kept in step.
 */
package com.norbera.common;

import com.norbera.common.Manifest.LibraryXml;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadLibrary extends DownloadLibraryItem 
	implements DownloadLibraryItem.DownloadLibraryHandler, UrlFileStore.UrlFileStoreHandler
{
	private static final String TAG = "DownloadLibrary";
	
	LibraryXml mXml = null;
	ArrayList<DownloadLibraryItem> libraryItemList;
	boolean mExternal = false;

	/**
	 * The empty string given to super as base path is replaced here. Children built by the factory
	 * have a parent, so they use the parent's directory plus their own name, and the empty export
	 * path they receive is never read.
	 */
	public DownloadLibrary(String URLin, boolean localIn, String fileNameIn, 
			String type, boolean external, DownloadLibraryItem parent, String mExportPath)
	{
		super(URLin, localIn, fileNameIn, "", type,  parent);
		mExternal = external;
		
		if (parent != null)
		{
			mBasePath = parent.GetBasePath() + "/" + fileNameIn;
		}
		else if (mExternal)
		{
			// An existing directory is reused; otherwise mkdirs is tried, and a failure is only
			// logged.
			mBasePath = FilesUtil.getFile(mExportPath, fileNameIn);
			File dir = new File(mBasePath);
			if (dir.exists())
			{
				LogUtil.i(TAG, "External library path exists: " + mBasePath);
			}
			else if (dir.mkdirs() == false)
			{
				LogUtil.d(TAG, "Unable to create path using internal memory: " + mBasePath);
				String filePath = FilesUtil.getFile(mExportPath, fileNameIn);
				mBasePath = filePath;
			}
			else if (dir.exists() == false)
			{
				LogUtil.i(TAG, "SDCard unavailable using internal memory");
				String filePath = FilesUtil.getFile(mExportPath, fileNameIn);
				mBasePath = filePath;
			}

		}
		else
		{
			mBasePath = FilesUtil.getFile(mExportPath, fileNameIn);
			File dir = new File(mBasePath);
			if (dir.exists() == false)
			{
				if (dir.mkdirs() == false)
				{
					LogUtil.d(TAG, "Unable to create path using internal memory: " + mBasePath);
				}
				else if (dir.exists() == false)
				{
					LogUtil.i(TAG, "Path using internal memory does not exist: " + mBasePath);
				}
			}
		}
		
		// External libraries get a no-media marker from FilesUtil.createNoMedia.
		if (mExternal)
		{
			FilesUtil.createNoMedia(mBasePath);
		}
		
		// Starts at mBasePath/library.xml; init points it at the url store's path instead.
		mXml = new LibraryXml(mBasePath + "/" + "library.xml");

		libraryItemList = new ArrayList<DownloadLibraryItem>();
	}
	/**
	 * Cancels each child first, then any load of this library's own store.
	 */
	public void Close()
	{
		cancel();
		// anything in the middle to be canceled?
		if (urlFileStore != null)
		{
			urlFileStore.cancelLoad();
		}
	}
	/**
	 * Returns false when the old path does not exist or the rename fails; manifests are not
	 * changed.
	 */
	public static boolean RenameLibrary(String oldName, String newName)
	{
		boolean success = false;
		File oldDir = new File(oldName);
		if (oldDir.exists())	
		{
			File newDir = new File(newName);
			success = oldDir.renameTo(newDir);
		}
		
		return(success);
	}
	/**
	 * Starts at most one item, the first in list order that is neither local nor downloading. For
	 * example, with items [local, downloading, pending] it starts index 2. Credentials are copied
	 * only when user is non-empty and post only when set, while encrypt is always copied. Returns
	 * false when nothing is pending.
	 */
	public boolean AddNextToDownload()
	{
		boolean nextToDownload = false;
		
		int count = GetNumItems();
		for (int on = 0; on < count; on++)
		{	
			if ((GetItem(on).GetLocal() == false) && (GetItem(on).isDownloading() == false))
			{
				if ((user != null) && 
						(user.length() > 0))
				{
					GetItem(on).SetUsernamePassword(user, pass);
				}
				if (bPost == true)
				{
					GetItem(on).SetPost(true);
				}
				GetItem(on).SetEncrypt(bEncrypt);
				nextToDownload = GetItem(on).Download();
				break;
			}
		}

		return (nextToDownload);
	}
	/**
	 * Touches only the children; Close also stops this library's own store.
	 */
	public void cancel()
	{
		int count = GetNumItems();
		for (int on = 0; on < count; on++)
		{	
			GetItem(on).cancel();
		}
	}
	@Override
	public boolean init()
	{
		boolean success = false;
		
		// This result is overwritten by the directory check below.
		success = super.init();
		
		// The path is joined with no separator, so GetPath must end with one for the file to land
		// inside the directory.
		mXml.SetFilePath(urlFileStore.GetPath() + "library.xml");
		
		File libraryDir = new File("", urlFileStore.GetPath());

		// Succeeds when the directory already exists or could be created.
		if (libraryDir.isDirectory() || libraryDir.mkdirs())
		{
			success = true;
		}
		else
		{
			success = false;
		}

		// If the manifest cannot be opened, the list stays empty but init still reports success.
		if ((success == true) && 
				(mXml.OpenFile(libraryDir.getAbsolutePath() + "/" + "library.xml")))
		{
			// Counts the children of the manifest's first element; each becomes an initialized
			// item appended in order.
			int count = mXml.getNumSubItems(0);
			for (int on = 0; on < count; on++)
			{
				DownloadLibraryItem newLib = 
					DownloadLibraryFactory.BuildDownloadLibraryItem(mXml.GetElement(on), this);
				newLib.init();
				libraryItemList.add(newLib);
			}
			
			// Library-type children whose file is missing, or that are not marked local, are reset
			// to non-local with no file name, so they will be downloaded again.
			int verify = libraryItemList.size();
			for (int x = 0; x < verify; x++)
			{
				DownloadLibraryItem item = GetItem(x);
				if(item != null)
				{
					File file = new File(item.GetFilePath());
					if (item.GetType().equals("lib") && 
							((!file.exists()) || (item.Local() == false)))
					{
						item.SetLocal(false);
						item.SetFileNameNoPath("");
						mXml.SetLibraryItem(item.GetURL(), "false", "true", "");
						LogUtil.i(TAG, "Re-loading file for URL: " + item.GetURL());
					}
				}
			}
			// Saved once after the check, whether or not anything changed.
			mXml.Save();
		}

		return (success);
	}
	public int GetNumItems()
	{
		return (libraryItemList.size()); 
	}

	/**
	 * Index must be between 0 and GetNumItems() - 1.
	 */
	public DownloadLibraryItem GetItem(int index)
	{
		return (libraryItemList.get(index)); 
	}
	
	/**
	 * Returns the position of the first item with this URL, or -1 when none matches.
	 */
	public int GetUrlIndex(String urlIn)
	{
		int index = -1;
		
		int count = libraryItemList.size();
		for (int on = 0; on < count; on++)
		{
			if (libraryItemList.get(on).GetURL().equals(urlIn))
			{
				index = on;
				break;
			}
		}
		return (index);
	}
	
	/**
	 * Does nothing and returns false while the item is downloading. Otherwise the file, the
	 * manifest entry and the list entry are removed, and mXml is rebuilt from the file under
	 * mBasePath.
	 */
	public boolean DeleteItem(String url)
	{
		boolean success = false;
		DownloadLibraryItem item = GetItem(url);
		if (item.isDownloading() == false)
		{
			File file = new File(item.GetFilePath());
			file.delete();
			mXml.DeleteLibraryItem(item.GetURL());
			mXml.Save();
			libraryItemList.remove(item);
			success = true;
			
			// Reload XML
			LogUtil.i(TAG, "DeleteItem file for URL: " + item.GetURL());
			mXml = new LibraryXml(mBasePath + "/" + "library.xml");		
		}
		
		return (success);
	}
	/**
	 * Deletes the file and marks the entry non-local without saving the manifest. It then starts
	 * the download again and registers this library for its callbacks.
	 */
	public boolean ResetItem(String url)
	{
		boolean success = false;
		DownloadLibraryItem item = GetItem(url);
		if (item.isDownloading() == false)
		{
			File file = new File(item.GetFilePath());
			file.delete();
			item.SetLocal(false);
			item.SetFileNameNoPath("");
			mXml.SetLibraryItem(item.GetURL(), "false", "true", "");
			LogUtil.i(TAG, "Resetting file for URL: " + item.GetURL());
			success = true;
			
			item.Download();
			item.Register(this);
	}
		
		return (success);
	}
	/**
	 * Returns the first item with this URL, or null; ItemExistsInLibrary relies on the null.
	 */
	public DownloadLibraryItem GetItem(String urlIn)
	{
		DownloadLibraryItem value = null;
		
		int count = libraryItemList.size();
		for (int on = 0; on < count; on++)
		{
			if (libraryItemList.get(on).GetURL().equals(urlIn))
			{
				value = libraryItemList.get(on);
				break;
			}
		}
		return (value);
	}	
	/**
	 * Matches the file name without its path.
	 */
	public DownloadLibraryItem GetItemByPath(String pathIn)
	{
		DownloadLibraryItem value = null;
		
		int count = libraryItemList.size();
		for (int on = 0; on < count; on++)
		{
			if (libraryItemList.get(on).GetFileNameNoPath().equals(pathIn))
			{
				value = libraryItemList.get(on);
				break;
			}
		}
		return (value);
	}	

	public int GetNumItemLocal()
	{
		int local = 0;
		
		int count = GetNumItems();
		for (int x = 0; x < count; x++)
		{
			if (GetItem(x).GetLocal() == true)
			{
				local++;
			}
		}
		return (local);
	}
	
	/**
	 * Returns true for an empty list and stops at the first item that is not local.
	 */
	public boolean AllLocal()
	{
		boolean local = true;

		int count = GetNumItems();
		for (int x = 0; x < count; x++)
		{
			if (GetItem(x).GetLocal() == false)
			{
				local = false;
				break;
			}
			else
			{
				local = true;
			}
		}
		return (local);
	}
	public boolean ItemExistsInLibrary(String urlIn)
	{
		return(GetItem(urlIn) != null);
	}
	
	public void DownloadLibraryUpdatePercent(String URL, int percent)
	{
		
	}
	/**
	 * Order matters: clear the flag, record the entry as local with its file name, notify upward,
	 * then start the next pending item. That last call is what keeps the one-at-a-time queue
	 * moving.
	 */
	public void DownloadLibraryUpdate(String URL)
	{
		SetDownloading(false);

		DownloadLibraryItem item = GetItem(URL);
		if (item != null)
		{
			mXml.SetLibraryItem(URL, "true", "false", item.GetFileNameNoPath());
			mXml.Save();
		}
		else
		{
			LogUtil.e(TAG, "DownloadLibraryUpdate no item: " + URL);
		}
		
		NotifyDownloadLibraryUpdate(URL);

		AddNextToDownload();
	}
	/**
	 * Marks the entry not local while keeping its file name, and does not start the next item, so
	 * the queue stops here.
	 */
	public void DownloadLibraryUpdateFailed(String URL, boolean fatalError)
	{
		SetDownloading(false);
		DownloadLibraryItem item = GetItem(URL);
		if (item != null)
		{
			mXml.SetLibraryItem(URL, "false", "true", item.GetFileNameNoPath());
			mXml.Save();
		}
		else
		{
			LogUtil.e(TAG, "DownloadLibraryUpdateFailed no item: " + URL);
		}
		
		NotifyDownloadLibraryUpdateFailed(URL, fatalError);
	}
	/**
	 * These error callbacks only clear the flag and pass the URL upward; the manifest is not
	 * changed.
	 */
	public void DownloadLibraryAuthenticationError(String URL)
	{
		SetDownloading(false);
		NotifyDownloadLibraryAuthenticationError(URL);
	}
	public void DownloadLibraryPermissionError(String URL)
	{
		SetDownloading(false);
		NotifyDownloadLibraryPermissionError(URL);
	}
	public void DownloadLibraryFileNotFoundError(String URL)
	{
		SetDownloading(false);
		NotifyDownloadLibraryFileNotFoundError(URL);
	}

	/**
	 * Returns null when the URL is already listed; otherwise the manifest is saved before the
	 * download starts.
	 */
	public DownloadLibraryXpub AddXpubLibrary(String xpubURL)
	{
		DownloadLibraryXpub theLib = null;
		if (ItemExistsInLibrary(xpubURL) == false)
		{
			DownloadLibraryItem newLib = DownloadLibraryFactory.BuildDownloadLibraryItem(
					mXml.AddLibraryItem("xpub", false, true, xpubURL, ""), this);
			newLib.init();
			libraryItemList.add(newLib);
			theLib = (DownloadLibraryXpub) newLib;
			mXml.Save();
			newLib.Download();

		}
		return (theLib);
	}

	public DownloadLibrary AddLibrary(String xpubURL)
	{
		DownloadLibrary theLib = null;
		if (ItemExistsInLibrary(xpubURL) == false)
		{
			DownloadLibraryItem newLib = DownloadLibraryFactory.BuildDownloadLibraryItem(
					mXml.AddLibraryItem("lib", false, true, xpubURL, ""), this);
			newLib.init();
			libraryItemList.add(newLib);
			theLib = (DownloadLibrary) newLib;
			mXml.Save();
			newLib.Download();

		}
		return (theLib);
	}

	/**
	 * No duplicate check is made and nothing is downloaded here. The type comes from each URL's
	 * path extension, the manifest is saved once at the end, and an empty list returns false
	 * without saving.
	 */
	public boolean AddItemList(ArrayList<String> urlList)
	{
		String type = "";

		boolean added = false;
		int size = urlList.size();
		for (int x = 0; x < size; x++)
		{
			type = EPUtility.GetURLPathExtension(urlList.get(x));

			DownloadLibraryItem newLib = DownloadLibraryFactory.BuildDownloadLibraryItem(
				mXml.AddLibraryItem(type, false, true, urlList.get(x), ""), this);
			newLib.init();
			libraryItemList.add(newLib);
			added = true;
		}
		if (added == true)
		{
			return(mXml.Save());
		}
		return(false);
	}

	/**
	 * The shorter overloads default to empty credentials, no post and no encryption.
	 */
	public boolean AddItem(String url)
	{
		return(AddItem(url, "", ""));
	}
	public boolean AddItem(String url, boolean encrypt)
	{
		return(AddItem(url, "", "", false, encrypt));
	}
	public boolean AddItem(String url, String user, String pass)
	{
		return(AddItem(url, user, pass, false));
	}
	public boolean AddItem(String url, String user, String pass, boolean post)
	{
		return(AddItem(url, user, pass, post, false));
	}
	/**
	 * Only HTTP URLs not already in the manifest are added. The duplicate check reads manifest
	 * elements, not libraryItemList. The result is that of Save, so non-HTTP or duplicate URLs
	 * give false.
	 */
	public boolean AddItem(String url, String user, String pass, boolean post, boolean encrypt)
	{
		boolean added = false;

		if (EPUtility.IsHTTP(url))
		{
			// Does the URL already exist in this library?
			boolean newToLibrary = true;
			int count = mXml.getNumSubItems(0);
			for (int on = 0; on < count; on++)
			{
				if (mXml.GetElement(0, on).GetAttribute("url").equals(url))
				{
					newToLibrary = false;
					break;
				}
			}
			if (newToLibrary == true)
			{
				String type = EPUtility.GetURLPathExtension(url);

				DownloadLibraryItem newLib = DownloadLibraryFactory.BuildDownloadLibraryItem(
					mXml.AddLibraryItem(type, false, true, url, ""), this);
				newLib.init();
				libraryItemList.add(newLib);
				// Post is applied only together with credentials, so a post request without a user
				// is ignored.
				if (user.length() > 0)
				{
					// Set username and password
					newLib.SetUsernamePassword(user, pass);
					newLib.SetPost(post);
				}
				newLib.SetEncrypt(encrypt);
				added = mXml.Save();
				// A new download gets this library's network file handler and marks the library as
				// downloading.
				if (newLib.isDownloading() == false)
				{
					newLib.SetNetworkFileHandler(networkFileHandler);
					newLib.Download();
					SetDownloading(true);
				}
			}
		}
		return (added);
	}


}
