/*
 * Drives the splash screen's password prompt from messages on the main looper. The typed text is
 * hashed with SHA-256, written as lowercase hex and compared with the EP_APP_PW define. Success
 * stores an authenticated flag for the event, and failure shows a toast and posts the ask message
 * again.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App password of the splash screen (define EP_APP_PW_SETTING, see Defines.userMustAuthenticate).
 * 101: ask for the password; it must match the define EP_APP_PW, the SHA-256 (hex) of the password.
 * A match marks the app authenticated for the event; cancel ends the start. 103: no network, the app closes.
 */
public class AppPasswordHandler extends Handler
{
	private static final String TAG = "AppPasswordHandler";
	private static final int MSG_AUTHENTICATE = 101;
	private static final int MSG_NO_NETWORK = 103;

	private final SplashActivity mActivity;
	private AlertDialog mDialog = null;

	public AppPasswordHandler(SplashActivity activity)
	{
		// Bound to the main looper, so the dialogs are built on the UI thread whichever thread
		// sends the messages.
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Messages that arrive after the activity began finishing are dropped instead of opening a
		// dialog on it.
		if (mActivity.isFinishing())
			return;

		if (msg.what == MSG_AUTHENTICATE)
			askPassword();
		else if (msg.what == MSG_NO_NETWORK)
			closeWithoutNetwork();
	}

	private void askPassword()
	{
		// A repeated ask message does not stack a second dialog over one that is still showing.
		if (mDialog != null && mDialog.isShowing())
			return;

		final EditText passEdit = new EditText(mActivity);
		passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passEdit.setHint(EPLocal.getString(EPLocal.LOC_PASSWORD));

		mDialog = new AlertDialog.Builder(mActivity, App.data().GetDialogTheme())
				.setTitle(EPLocal.getString(EPLocal.LOC_APP_AUTHENTICATION))
				.setView(passEdit)
				.setCancelable(false)
				.setPositiveButton(EPLocal.getString(EPLocal.LOC_OK), (dialog, which) -> {
					if (passwordMatches(passEdit.getText().toString().trim())) {
						LogUtil.i(TAG, "App password accepted");
						// Keyed by the current event id, so the flag applies to that event only.
						SettingsHelper.setAppAuthenticatedBool(SettingsHelper.getConfid(), true);
					} else {
						Toast.makeText(mActivity, EPLocal.getString(EPLocal.LOC_INVALID_PASSWORD), Toast.LENGTH_SHORT).show();
						sendEmptyMessage(MSG_AUTHENTICATE);
					}
				})
				.setNegativeButton(EPLocal.getString(EPLocal.LOC_CANCEL), (dialog, which) -> {
					// Clears the activity's running flag first, then reports the cancel.
					mActivity.resetAppPasswordAuthRunning();
					mActivity.AppAuthenticationCanceled();
				})
				.create();
		mDialog.show();
	}

	private void closeWithoutNetwork()
	{
		new AlertDialog.Builder(mActivity, App.data().GetDialogTheme())
				.setMessage(EPLocal.getString(EPLocal.LOC_NO_INTERNET_RESTART_TRY_AGAIN))
				.setCancelable(false)
				.setPositiveButton(EPLocal.getString(EPLocal.LOC_OK), (dialog, which) -> {
					mActivity.resetAppPasswordAuthRunning();
					mActivity.finish();
				})
				.show();
	}

	private static boolean passwordMatches(String password)
	{
		String expected = App.data().getDefine("EP_APP_PW").trim();
		// Empty input or an unset define never matches, so no password is accepted without
		// EP_APP_PW.
		if (password.length() == 0 || expected.length() == 0)
			return false;

		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, 64 characters in all; a byte of
			// 0x0a is written as 0a.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			// The define is lowercased so that an uppercase hex value also matches.
			// MessageDigest.isEqual compares the full arrays in time that does not depend on where
			// they differ.
			return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
					expected.toLowerCase().getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(TAG, "SHA-256 unavailable");
			return false;
		}
	}
}
