/*
 * Resolves a PDF url from the launching intent, registers with the shared download library and
 * shows a progress screen while InitiateDownload either opens an already downloaded file or starts
 * its download. The library reports back through the handler callbacks, and only events for this
 * activity's url act: completion opens the viewer, failures finish with a toast. OpenPDFViewer
 * hands the local file to another app through a FileProvider content uri, or calls
 * LaunchMarketplace when no PDF viewer is installed.
 */
package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

// Downloads a PDF into the Downloads library and hands it to an installed PDF viewer
public class PdfActivity extends NorbeRaDefinesActivity implements DownloadLibraryItem.DownloadLibraryHandler
{
	private static final String TAG = "PdfActivity";

	protected String url = "";
	protected DownloadLibrary downloadLibrary = null;
	protected boolean bEncrypt = false;
	protected boolean bPost = false;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			bPost = extras.getBoolean("bPost", false);
			// Without extras url stays empty; InitiateDownload then rejects it as not HTTP and
			// finishes.
			url = ResolveUrl(extras);
		}
		downloadLibrary = App.data().getDownloadLibraryManager().getDownloadLibrary();
		// Registering before InitiateDownload runs lets the completion callback of the download it
		// starts reach this activity.
		downloadLibrary.Register(this);
		return true;
	}

	// The url comes as "url", as a "urn" (view:pdf:url=..., pdf:id:<mediaid>) or as the media id "uid"
	private String ResolveUrl(Bundle extras)
	{
		// An explicit url wins over uid and urn.
		String u = extras.getString("url");
		if (u != null && u.length() > 0)
			return u;

		String uid = extras.getString("uid");
		String urn = extras.getString("urn");
		// The urn is parsed only when no uid was given: if its first id parses as a pair named
		// url, the unencoded value is the result; otherwise that id is used as the media id.
		if ((uid == null || uid.length() == 0) && urn != null)
		{
			String[] type = new String[1];
			String[] act = new String[1];
			ArrayList<String> ids = new ArrayList<String>();
			if (EPUtility.ParseURNForTypeAndActivity(urn, type, act, ids) && ids.size() > 0)
			{
				String[] name = new String[1];
				String[] value = new String[1];
				if (EPUtility.ParseURNValue(ids.get(0), name, value) && name[0].equals("url"))
					return EPUtility.URLUnencodeStr(value[0]);
				uid = ids.get(0);
			}
		}

		if (uid != null && uid.length() > 0)
		{
			String table = extras.getString("table");
			// A table extra selects the table to look the id up in; otherwise media is used.
			MediaTable mediaTable = (MediaTable) App.data().getTable(table != null ? table : "media");
			MediaData data = new MediaData();
			// A missing table or unknown id falls through to the empty url.
			if (mediaTable != null && mediaTable.GetTableData(uid, data))
				return EPUtility.ModifyURLWithHashCodes(data.GetURL(), false);
		}
		return "";
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(mTitle);
		layout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER);
		body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		body.addView(new ProgressBar(this));
		TextView text = new TextView(this);
		text.setText(EPLocal.getString(182) + " ...");
		body.addView(text);
		layout.addView(body);
		setContentView(layout);

		InitiateDownload();
		return true;
	}

	protected void InitiateDownload()
	{
		if (!EPUtility.IsHTTP(url))
		{
			LogUtil.e(TAG, "No PDF url: " + url);
			Toast.makeText(this, EPLocal.getString(245), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		// A file recorded as local but gone from disk is reset in the library instead of opened,
		// and nothing else is started here.
		if (item != null && item.GetLocal())
		{
			if (new File(item.GetFilePath()).exists())
				OpenPDFViewer(url);
			else
				downloadLibrary.ResetItem(url);
			return;
		}

		// The connectivity check comes after the local check, so downloaded PDFs still open
		// offline.
		if (!ConnectivityUtil.isOnline())
		{
			Toast.makeText(this, EPLocal.getString(313), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		String user = App.data().getUsername("urn:norbera:udent:pdf");
		String pass = App.data().getPassword("urn:norbera:udent:pdf");
		if (item == null)
		{
			// A new url is added with the stored credentials; an existing idle item gets the
			// current post and encrypt settings and downloads again.
			downloadLibrary.AddItem(url, user, pass, bPost, bEncrypt);
		}
		else if (!item.isDownloading())
		{
			// Credentials are replaced only when a username is set. An item already downloading is
			// left alone; its completion callback opens the viewer.
			if (user.length() > 0)
				item.SetUsernamePassword(user, pass);
			item.SetPost(bPost);
			item.SetEncrypt(bEncrypt);
			item.Download();
		}
	}

	public void DownloadLibraryUpdate(Context context, String in_strUrl)
	{
		// Callbacks arrive for every url in the library, so only this activity's url opens the
		// viewer.
		if (url.equals(in_strUrl))
			OpenPDFViewer(in_strUrl);
	}

	public void OpenPDFViewer(String in_strUrl)
	{
		DownloadLibraryItem item = downloadLibrary.GetItem(in_strUrl);
		if (item == null || !item.Local())
			return;

		// Without a PDF-capable app, LaunchMarketplace gets the recommended viewer defines and
		// this activity stays open.
		if (!NorbeRaLaunchFactory.IsPdfCapable(this))
		{
			NorbeRaLaunchFactory.LaunchMarketplace(this, App.data().getDefine("EP_PDF_REC_NAME"), App.data().getDefine("EP_PDF_REC_PACKAGE"));
			return;
		}

		try
		{
			// Another app cannot read a file uri from this app, so the file is exposed through the
			// provider authority package name plus ".fileprovider"; getUriForFile throws
			// IllegalArgumentException for a path outside the provider's roots.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(item.GetFilePath()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			// The viewer can read the content uri only with this grant.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			LogUtil.i(TAG, "Launching PDF Viewer: " + in_strUrl);
			startActivity(intent);
			// The activity finishes once the viewer starts; on failure it stays with a toast.
			finish();
		}
		catch (ActivityNotFoundException | IllegalArgumentException e)
		{
			LogUtil.e(TAG, "Unable to view PDF: " + e.getLocalizedMessage());
			Toast.makeText(this, EPLocal.getString(204), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// downloadLibrary is null when BeforeActivityCreated never ran.
		if (downloadLibrary != null)
			downloadLibrary.UnRegister(this);
	}

	// DownloadLibraryHandler
	@Override
	public void DownloadLibraryUpdate(String fileURL)
	{
		DownloadLibraryUpdate(this, fileURL);
	}

	@Override
	public void DownloadLibraryUpdatePercent(String fileURL, int percent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String fileURL, boolean fatalError)
	{
		// Non-fatal failures are ignored, leaving the progress screen shown.
		if (url.equals(fileURL) && fatalError)
			Failed(EPLocal.getString(205));
	}

	@Override
	public void DownloadLibraryAuthenticationError(String path)
	{
		if (url.equals(path))
			Failed(EPLocal.getString(243));
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String path)
	{
		if (url.equals(path))
			Failed(EPLocal.getString(337));
	}

	@Override
	public void DownloadLibraryPermissionError(String path)
	{
		// Permission errors are reported the same way as authentication errors.
		DownloadLibraryAuthenticationError(path);
	}

	private void Failed(String message)
	{
		// Several failure callbacks can arrive; once finishing, later ones show no toast.
		if (isFinishing())
			return;
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}
}
