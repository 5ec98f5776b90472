/*
 * Downloads an xpub package in two phases: first the manifest at baseURL/OEBPS/default.opf, then
 * one JPG and one PNG for each chapter that manifest lists. init either queues the manifest or, if
 * it is already local, parses it straight away. DownloadLibraryUpdate parses the manifest when it
 * arrives and, for other items, keeps calling Download until AllLocal holds. GetNumSlides and
 * GetTitle read the opf field and return 0 and "" while it is null.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadLibraryXpub extends DownloadLibrary implements
		DownloadLibraryItem.DownloadLibraryHandler {
	String baseURL = "";
	String opfURL = "";
	ParseOpf opf = null;

	public DownloadLibraryXpub(String xpubFileURL, boolean deleteOnClose,
			DownloadLibraryItem iItem) {
		// The local file name is the MD5 of the package URL plus ".xpub", so each package URL gets
		// its own file.
		super(xpubFileURL, false, EPUtility.md5(xpubFileURL) + ".xpub", "xpub",
				deleteOnClose, iItem, "");
		baseURL = xpubFileURL;
	}

	@Override
	public boolean init() {
		super.init();
		// opfURL has to be set before any callback arrives, because DownloadLibraryUpdate compares
		// against it to tell the manifest apart from images.
		opfURL = baseURL + "/OEBPS/default.opf";
		DownloadLibraryItem xpubItem = GetItem(baseURL + "/OEBPS/default.opf");
		// A missing or not-yet-local manifest is queued on its own; the images are queued later,
		// from DownloadLibraryUpdate, once it is on disk.
		if (xpubItem == null || xpubItem.Local() == false) {
			AddItem(opfURL);
			Download();
		} else {
			if (ParseOpf(xpubItem)) {
				Download();
			} else {
				LogUtil.e("DownloadLibraryXpub", "ParseOpf Failed");
				// If Parse itself failed, ParseOpf has already deleted the local file; the item is
				// then reset by its URL.
				ResetItem(xpubItem.GetURL());
			}
		}
		return true;
	}

	@Override
	public boolean Download() {
		return AddNextToDownload();
	}

	/**
	 * Returns false on a parse failure, after deleting the manifest file, or when there are zero
	 * chapters, keeping the file. Each chapter's JPG and PNG path is resolved under baseURL/OEBPS/
	 * and queued only when GetItem has no entry, so a reparse adds no duplicates. For example, 3
	 * unknown chapters queue 6 URLs.
	 */
	private boolean ParseOpf(DownloadLibraryItem iItem) {
		ArrayList<String> files = new ArrayList<String>();
		opf = new ParseOpf();
		opf.Clear();
		if (opf.Parse(iItem.GetFilePath())) {
			if (opf.GetNumChapters() == 0)
				return false;
			ParsedOpfDataSet opfData = opf.GetOpfData();

			int n = opfData.GetNumChapters();
			for (int i = 0; i < n; i++) {
				String jpegFile = baseURL + "/OEBPS/" + opfData.GetJpgFile(i);
				DownloadLibraryItem iDownLoadLibraryItem = GetItem(jpegFile);
				if (iDownLoadLibraryItem == null)
					files.add(jpegFile);

				jpegFile = baseURL + "/OEBPS/" + opfData.GetPngFile(i);
				iDownLoadLibraryItem = GetItem(jpegFile);
				if (iDownLoadLibraryItem == null)
					files.add(jpegFile);

			}
			AddItemList(files);
			NotifyDownloadLibraryUpdate(iItem.GetURL());

			Download();
			return true;
		} else {
			File file = new File(iItem.GetFilePath());
			file.delete();
			return false;
		}
	}

	public int GetNumSlides() {
		if (opf != null)
			return opf.GetNumChapters();
		return 0;
	}

	public String GetTitle() {
		if (opf != null)
			return opf.GetTitle();
		return "";
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
		super.DownloadLibraryAuthenticationError(url);
		LogUtil.i("DownloadLibraryXpub", "DownloadLibraryAuthenticationError: "
				+ url);
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String url) {
	}

	@Override
	public void DownloadLibraryUpdate(String url) {
		super.DownloadLibraryUpdate(url);
		LogUtil.i("DownloadLibraryXpub", "DownloadLibraryUpdate: "
				+ EPUtility.GetLastPathItemFromString(url));
		// When the manifest arrives it is parsed. Any other finished item either reports the whole
		// library under GetURL(), once everything is local, or pulls the next download.
		if (url.equals(opfURL)) {
			DownloadLibraryItem xpubItem = GetItem(url);
			if (xpubItem.Local()) {
				if (ParseOpf(xpubItem) == false) {
					LogUtil.e("XpubDownloadLibrary", "ParseOpf Failed");
				}
			} else {
				LogUtil.i("DownloadLibraryXpub", "Opf File not local");
			}
		} else {

			if (AllLocal()) {
				NotifyDownloadLibraryUpdate(GetURL());
			} else {
				Download();
			}
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String itemID, int percent) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean fatalError) {
		super.DownloadLibraryUpdateFailed(url, fatalError);

	}

	@Override
	public void SetUsernamePassword(String name, String password) {

		// user and pass are inherited fields.
		user = name;
		pass = password;
	}

}
