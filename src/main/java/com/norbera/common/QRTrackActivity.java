/*
 * Runs the inherited QR scanner and records each decoded code as a private item in the user
 * profile. Before the base activity sets up, the track id is taken from the first id parsed out of
 * the "urn" extra. onDecode then stores the trimmed text under table "qrtrack", type "scanned",
 * that id and the current time. It starts a normal profile sync when the store succeeds, and
 * restarts the decoder two seconds later whether or not it did.
 */
package com.norbera.common;

import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.Result;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

// Scanner for logged-in users that records every scanned code against the track id of its urn (qr:qrtrack:<id>)
public class QRTrackActivity extends QRActivity
{
	private static final String TAG = "QRTrackActivity";

	/**
	 * Stays empty when the extra is missing or yields no ids; scans are then stored under tid "".
	 */
	private String trackId = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		String urn = (extras != null) ? extras.getString("urn") : null;
		if (urn != null)
		{
			// One-element arrays serve as output parameters for the parser; only ids is read
			// afterwards.
			String[] type = new String[1];
			String[] act = new String[1];
			ArrayList<String> ids = new ArrayList<String>();
			if (EPUtility.ParseURNForTypeAndActivity(urn, type, act, ids) && ids.size() > 0)
				trackId = ids.get(0);
		}
		return super.BeforeActivityCreated(savedInstanceState);
	}

	// Started without "define", so the scanner view is built here
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		if (mDefinesView == null)
		{
			mDefinesView = SetHandler(null);
			setContentView(mDefinesView.BuildView(this));
		}
		return true;
	}

	@Override
	public void onDecode(Result result)
	{
		String data = result.getText().trim();
		LogUtil.i(TAG, "Track " + trackId + " scanned: " + data);

		UserProfile userProfile = App.data().getUserProfile();
		// The scan time in seconds becomes idx, so each scan gets its own row. Two scans of the
		// same track within one second share the key, and the later one replaces the earlier.
		if (userProfile.AddWithPrivate("qrtrack", "scanned", trackId, UserProfile.GetTime(), data))
		{
			// priv items are stored with dirty 0, so this sync uploads other pending changes
			// rather than the scan itself.
			userProfile.Sync("normal");
			Toast.makeText(this, EPLocal.getString(576) + ": " + data, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, EPLocal.getString(470), Toast.LENGTH_SHORT).show();
		}
		// Decoding resumes after 2000 ms on both the success and the failure path.
		mHandler.postDelayed(restartDecoderRunnable, 2000);
	}
}
