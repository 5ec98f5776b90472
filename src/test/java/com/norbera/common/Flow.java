package com.norbera.common;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.MoreActivity;
import com.norbera.common.Activity.OverlayActivity;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Utils.EPLocal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user does: from the launcher to the main tabs, then a tab or a More row. */
public final class Flow {
	private Flow() {}

	public static void idle(long ms) {
		// idleFor moves the paused main-looper clock forward by ms and runs every task due by
		// then, so delayed posts run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the launcher's splash sequence and returns the intent of the screen it starts. */
	public static Intent splash() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// At most 300 rounds of 500 ms of looper time (150 s in all) plus 20 ms of real sleep each
		// (6 s in all) before giving up.
		for (int i = 0; i < 300; i++) {
			idle(500);
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) return next;
			// Only real time lets background threads finish and post to the main looper; idleFor
			// runs only what has already been posted.
			Thread.sleep(20);
		}
		throw new AssertionError("the splash screen started nothing");
	}

	/** The main tabs, reached from the launcher. */
	public static MainTabsActivity start() throws Exception {
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class, splash()).setup().get();
		idle(1000);
		return main;
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name its component explicitly and the class must be an Activity; an
		// implicit intent makes getComponent() return null.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Starts the screen that an intent names, as Android does. */
	public static Activity launch(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		idle(1000);
		return a;
	}

	/** The next screen a screen (or one of its tabs) started, now running (tutorial overlays skipped). */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Skips every OverlayActivity start in the order they were queued, then launches the first
		// other screen.
		while (intent != null && intent.getComponent() != null  // a first-time tutorial overlay is tapped away
				&& intent.getComponent().getClassName().equals(OverlayActivity.class.getName()))
			intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		return launch(intent);
	}

	/**
	 * The screen of the tab with this label, started with the intent MainTabsActivity gives that tab
	 * (Robolectric's TabHost does not host the tabs' activities itself).
	 */
	public static Activity tab(MainTabsActivity main, String label) throws Exception {
		if (label.equals(EPLocal.getString(73)))
			return launch(new Intent(main, MoreActivity.class).putExtra("root", true));
		DefinesLayout layout = new DefinesLayout();
		// Only the first maxTabs - 1 layout items are matched as tabs, or fewer when the layout
		// has fewer items; a label further down fails here.
		for (int i = 0; i < Math.min(MainTabsActivity.maxTabs - 1, layout.GetNumLayoutItems()); i++)
			if (layout.GetLayoutTitle(i).equals(label)) {
				Intent in = NorbeRaLaunchFactory.CreateLayoutIntent(main, i);
				in.putExtra("root", true);
				in.putExtra("tab_index", i);
				return launch(in);
			}
		throw new AssertionError("no tab " + label);
	}

	/** Opens More, taps the row with this label, and returns the screen it starts. */
	public static Activity more(MainTabsActivity main, String label) throws Exception {
		Activity more = tab(main, EPLocal.getString(73));
		ListView list = (ListView) more.getWindow().getDecorView().findViewById(100);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row, so its texts do not depend on
			// what the list has laid out.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(label)) {
				// The row's position is passed as its id too.
				list.performItemClick(row, i, i);
				idle(500);
				return next(more);
			}
		}
		throw new AssertionError("no More row " + label);
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Empty texts are skipped; depth-first, parent before children, so the list follows the
		// order on screen.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
