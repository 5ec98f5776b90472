/*
 * Shows one slide image at a time from an xpub deck held in the download library, with swipe
 * navigation and a header button that opens notes for the current slide. BeforeActivityCreated
 * reads url and uid and restores the index remembered for uid. BuildActivityAfterViewsCreated lays
 * out header, image and page label, then InitiateDownload finds or creates the library item,
 * registers for callbacks and downloads when online. ShowSlide redraws from whatever files are
 * local, so every download update calls it again. Fatal errors show a toast and finish the
 * activity.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.HashMap;

// Shows the slides of an xpub deck (OEBPS/default.opf and its images) downloaded into the Downloads library
public class SlidesActivity extends NorbeRaDefinesActivity implements DownloadLibraryItem.DownloadLibraryHandler, SwipeLinearLayout.OnSwipeListener
{
	/**
	 * Static, so the index outlives this activity within the process; keyed by uid, including ""
	 * when none was passed.
	 */
	private static final HashMap<String, Integer> curIndexMap = new HashMap<String, Integer>();

	private String url = "";
	private String uid = "";
	private int curIndex = 0;
	private DownloadLibraryXpub xpub = null;
	private ImageView slideView = null;
	private TextView pageView = null;

	// Slide last shown for a media id, 0 when it was not opened
	public static int GetCurIndex(String mediaId)
	{
		Integer index = curIndexMap.get(mediaId);
		return (index == null) ? 0 : index;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			url = extras.getString("url", "");
			uid = extras.getString("uid", "");
		}
		// Gives 0 for a uid never shown; ShowSlide clamps it once the slide count is known.
		curIndex = GetCurIndex(uid);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(mTitle.length() > 0 ? mTitle : EPLocal.getString(111));
		if (uid.length() > 0)
			mDefinesTitleButtonHeaderView.SetButtonTxt("slides:note", EPLocal.getString(145), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, true);
		layout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

		SwipeLinearLayout swipe = new SwipeLinearLayout(this, null);
		swipe.setOrientation(LinearLayout.VERTICAL);
		swipe.setGravity(Gravity.CENTER);
		swipe.setOnSwipeListener(this);
		swipe.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		slideView = new ImageView(this);
		slideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		slideView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		swipe.addView(slideView);

		pageView = new TextView(this);
		pageView.setGravity(Gravity.CENTER);
		swipe.addView(pageView);

		layout.addView(swipe);
		setContentView(layout);

		InitiateDownload();
		return true;
	}

	private void InitiateDownload()
	{
		if (!EPUtility.IsHTTP(url))
		{
			Failed(EPLocal.getString(527));
			return;
		}

		DownloadLibrary library = App.data().getDownloadLibraryManager().getDownloadLibrary();
		DownloadLibraryItem item = library.GetItem(url);
		// An existing item of another type leaves xpub null and fails below; a missing item is
		// created only when online.
		if (item instanceof DownloadLibraryXpub)
		{
			xpub = (DownloadLibraryXpub) item;
		}
		else if (item == null)
		{
			if (!ConnectivityUtil.isOnline())
			{
				Failed(EPLocal.getString(250));
				return;
			}
			xpub = library.AddXpubLibrary(url);
		}
		if (xpub == null)
		{
			Failed(EPLocal.getString(223));
			return;
		}

		// Credentials saved for the xpub service are attached before registering and downloading.
		String user = App.data().getUsername("urn:norbera:udent:xpub");
		if (user.length() > 0)
			xpub.SetUsernamePassword(user, App.data().getPassword("urn:norbera:udent:xpub"));
		xpub.Register(this);
		// Offline, the files already downloaded are shown as they are.
		if (ConnectivityUtil.isOnline())
			xpub.Download();
		ShowSlide();
	}

	private void ShowSlide()
	{
		int num = xpub.GetNumSlides();
		// Zero slides means the package description is not local yet. The label shows loading text
		// until a download update calls back.
		if (num == 0)
		{
			pageView.setText(EPLocal.getString(152) + " ...");
			return;
		}
		// Clamps a remembered index to the current deck and stores it back; e.g. stored 12 with 10
		// slides becomes 9.
		curIndex = Math.max(0, Math.min(curIndex, num - 1));
		curIndexMap.put(uid, curIndex);

		if (mTitle.length() == 0 && xpub.GetTitle().length() > 0)
			mDefinesTitleButtonHeaderView.SetTitle(xpub.GetTitle());

		// The jpg file is preferred and the png is the fallback for the same index; both are
		// resolved under baseURL/OEBPS.
		String file = xpub.opf.GetJpgFile(curIndex);
		if (file == null || file.length() == 0)
			file = xpub.opf.GetPngFile(curIndex);
		DownloadLibraryItem slide = xpub.GetItem(xpub.baseURL + "/OEBPS/" + file);
		// The bitmap is null while the slide file is not local. This clears the image and appends
		// loading text to the page label.
		Bitmap bitmap = (slide != null && slide.GetLocal()) ? BitmapFactory.decodeFile(slide.GetFilePath()) : null;
		slideView.setImageBitmap(bitmap);

		// 1-based page label: index 0 of 10 shows "1 / 10".
		String page = (curIndex + 1) + " / " + num;
		pageView.setText((bitmap == null) ? page + "  " + EPLocal.getString(152) + " ..." : page);
	}

	private void Failed(String message)
	{
		// Stops a second toast and finish when several error callbacks arrive.
		if (isFinishing())
			return;
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null && "slides:note".equals(v.getTag()))
			NorbeRaLaunchFactory.LaunchNotesActivity(this, "media", "note", uid, String.valueOf(curIndex));
		else
			super.onClick(v);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters so download callbacks no longer reach the destroyed activity.
		if (xpub != null)
			xpub.UnRegister(this);
	}

	// OnSwipeListener
	@Override
	public void onSwipeLeft()
	{
		// A left swipe goes back one slide and a right swipe goes forward; both stop at the ends
		// and do nothing before xpub exists.
		if (xpub != null && curIndex > 0)
		{
			curIndex--;
			ShowSlide();
		}
	}

	@Override
	public void onSwipeRight()
	{
		if (xpub != null && curIndex < xpub.GetNumSlides() - 1)
		{
			curIndex++;
			ShowSlide();
		}
	}

	@Override
	public void onSingleTapUp(int x, int y, View view)
	{
	}

	// DownloadLibraryHandler
	@Override
	public void DownloadLibraryUpdate(String fileURL)
	{
		// Any finished file redraws the current slide, which fills in its image once that file is
		// local.
		if (xpub != null && !isFinishing())
			ShowSlide();
	}

	@Override
	public void DownloadLibraryUpdatePercent(String fileURL, int percent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String fileURL, boolean fatalError)
	{
		// Non-fatal failures are ignored, leaving the loading text in place.
		if (fatalError)
			Failed(EPLocal.getString(223));
	}

	@Override
	public void DownloadLibraryAuthenticationError(String path)
	{
		Failed(EPLocal.getString(243));
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String path)
	{
		Failed(EPLocal.getString(223));
	}

	@Override
	public void DownloadLibraryPermissionError(String path)
	{
		// Permission errors are reported like authentication errors.
		DownloadLibraryAuthenticationError(path);
	}
}
