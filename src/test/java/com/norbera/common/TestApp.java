package com.norbera.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.norbera.common.Utils.SecureTimeUtil;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it. Robolectric makes the receivers of the manifest before the
 * application's onCreate (Android makes them only for a broadcast, after it), and it does not
 * create a bound service by itself: so the app's data is set up as soon as its context is
 * attached, and the binding to SecureTimeUtil gets that service's binder. Storage is mounted, as on a device.
 */
public class TestApp extends App {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This is set before App's onCreate, so a bind made during set-up gets this binder.
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SecureTimeUtil.class),
				new SecureTimeUtil().new MyBinder());
		super.onCreate();
	}

	/**
	 * Left empty because App's onCreate already ran in attachBaseContext, and a second run would
	 * repeat the set-up.
	 */
	@Override
	public void onCreate() {
	}
}
