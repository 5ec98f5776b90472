package com.norbera.common;

import android.widget.Toast;

/**
 * Base of the remote schedule exchanges (IcsManager, ScheduleSyncManager).
 */
public abstract class RemoteScheduleManager {
	private boolean loggedIn = false;

	public abstract void Run();

	public void onCreate() {
	}

	// Forget what was exchanged with the server (e.g. on a user switch)
	public void Reset() {
	}

	// True once the remote server accepted this user's schedule exchange
	public boolean IsLoggedIn() {
		return loggedIn;
	}

	protected void SetLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	protected void Warning(String msg) {
		Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_LONG).show();
	}
}
