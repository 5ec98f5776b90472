package com.norbera.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The tabs and More, the journal, rate / update prompts and the unit test screen, on the sample event. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	static final String STORE = "https://play.google.com/store/apps/details?id=com.norbera.summit27";

	/** Starts the app with these defines changed, saved where the app reads the event's files first (as an update leaves them). */
	static MainTabsActivity startWith(String... nameValues) throws Exception {
		String defs = new String(App.getAppContext().getAssets().open("data/defines_0.xml").readAllBytes(), UTF_8);
		for (int i = 0; i < nameValues.length; i += 2)
			defs = defs.replaceAll("<Value name=\"" + nameValues[i] + "\"[^>]*/>", "").replace("</Values>",
					"<Value name=\"" + nameValues[i] + "\" value=\"" + nameValues[i + 1] + "\"/></Values>");
		String confid = App.data().getCurrentConfid();
		FilesUtil.createEventDirectory(confid);
		Files.writeString(Paths.get(FilesUtil.getFile(confid, "defines_0.xml")), defs);
		App.getManifestManager().nullifyManifest();
		return Flow.start();
	}

	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		return null;
	}

	/** What a screen shows: its texts, its web page (url or html) and the subject of a message it hands to a chooser. */
	static String shows(Activity a) {
		StringBuilder s = new StringBuilder(a.getClass().getSimpleName() + " " + Flow.texts(a.getWindow().getDecorView()));
		WebView web = find(a.getWindow().getDecorView(), WebView.class);
		if (web != null) {
			ShadowWebView w = shadowOf(web);
			s.append(w.getLastLoadedUrl());
			if (w.getLastLoadDataWithBaseURL() != null) s.append(w.getLastLoadDataWithBaseURL().data);
		}
		Intent next = shadowOf(a).peekNextStartedActivity();
		if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction()))
			s.append(((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		return s.toString();
	}

	static void clickChild(Activity a, int group, int child) {
		ExpandableListView lv = find(a.getWindow().getDecorView(), ExpandableListView.class);
		lv.performItemClick(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Flow.idle(500);
	}

	/** The tabs and every More row open their screen, which shows its title (or its page or message). */
	@Test
	public void everyTabAndMoreRowOpensItsScreen() throws Exception {
		String[][] rows = {
				{"Home", "HomeCustomIntHtmlViewActivity", "<h1 style=\"background:#1F4E79\">NorbeRa Spring Summit 2027</h1>"},
				{"Sessions", "SessionTabListActivity", "Sessions"}, {"Speakers", "SpeakerListActivity", "Speakers"},
				{"Exhibitors", "ExhibitorsViewActivity", "Exhibitors"}, {"Tracks", "AgendaCategoriesActivity", "Tracks"},
				{"My Schedule", "DayScheduleActivity", "My Schedule"}, {"Happening Now", "SessionNowListActivity", "Happening Now"},
				{"Coming Up", "SessionUpcomingListActivity", "Coming Up"}, {"On Demand", "SessionOnDemandListActivity", "On Demand"},
				{"Attendees", "AttendeeListActivity", "Attendees"}, {"Media", "MediaListActivity", "Media"},
				{"Venue Map", "MapEPWeb2Activity", "Maps"},	// the map screen always shows its own title
				{"Search", "SearchListActivity", "Search"}, {"Favorites", "FavoriteListActivity", "Favorites"},
				{"Recently Viewed", "HistoryListActivity", "Recently Viewed"}, {"Contacts", "ContactListActivity", "Contacts"},
				{"Scan a Code", "QRHistoryActivity", "Scan a Code"}, {"Email My Notes", "EmailNotesActivity", "My Spring Summit notes"},
				{"Network", "NetworkActivity", "Network"}, {"Event Website", "WebActivity", "http://127.0.0.1:8765/doc/clients/northwind/summit27/"},
				{"Help", "CustomIntHtmlViewActivity", "<h1>Help</h1>"}, {"Settings", "EPWebActivity", "Settings"},
				{"About", "EPWebActivity", "About"}, {"Find an Event", "EventFindActivity", "Find an event"}, {"Journal", "JournalActivity", "Volume 12 (2027)"},
				{"My Card", "ShareContactActivity", "Your contact card is below."}};
		MainTabsActivity main = Flow.start();
		assertTrue(Flow.texts(main.getWindow().getDecorView()).containsAll(List.of("Home", "Sessions", "Speakers", "Exhibitors", "More")));
		Activity more = Flow.tab(main, "More");
		ListView list = find(more.getWindow().getDecorView(), ListView.class);
		List<String> moreRows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) moreRows.addAll(Flow.texts(list.getAdapter().getView(i, null, list)));
		List<String> labels = new ArrayList<>();
		for (String[] r : rows) labels.add(r[0]);
		assertEquals(labels.subList(4, labels.size()), moreRows);

		List<String> failed = new ArrayList<>();
		for (int i = 0; i < rows.length; i++)
			try {
				Activity a = i < 4 ? Flow.tab(main, rows[i][0]) : Flow.more(main, rows[i][0]);
				String shown = shows(a);
				if (!shown.startsWith(rows[i][1] + " ") || !shown.contains(rows[i][2])) failed.add(rows[i][0] + " shows " + shown);
			} catch (Throwable e) {
				failed.add(rows[i][0] + ": " + e);
			}
		assertEquals("", String.join("\n", failed));

		// the event website follows a link, and back returns to the page it came from
		WebActivity site = (WebActivity) Flow.more(main, "Event Website");
		WebView web = find(site.getWindow().getDecorView(), WebView.class);
		shadowOf(web).pushEntryToHistory(rows[19][2]);   // the web view's own history: the site, then the page it links to
		shadowOf(web).pushEntryToHistory(rows[19][2] + "schedule.html");
		shadowOf(web).getWebViewClient().onPageFinished(web, rows[19][2] + "schedule.html");
		site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(site.isFinishing());
	}

	/** More > Journal lists the volume and its issue with its article count; the issue its articles by category; an article opens. */
	@Test
	public void journalListsIssuesAndArticles() throws Exception {
		Activity journal = Flow.more(Flow.start(), "Journal");
		assertTrue(shows(journal), shows(journal).endsWith("[NorbeRa, Volume 12 (2027), Spring 2027, 3]"));
		clickChild(journal, 0, 0);
		Activity issue = Flow.next(journal);
		assertTrue(shows(issue), shows(issue).contains("Research, Offline-First Event Apps, Indoor Wayfinding in Practice, "
				+ "Reviews, Review: Ten Years of Conference Apps"));
		clickChild(issue, 1, 0);
		String article = shows(Flow.next(issue));
		assertTrue(article, article.startsWith("IntHtmlViewActivity [NorbeRa, Spring 2027]") && article.contains("<h2>Ten Years of Conference Apps</h2>"));
		issue.getWindow().getDecorView().findViewWithTag("results:filter").performClick();   // the first filter tap shows the tip
		assertEquals(EPLocal.getString(207), ShadowToast.getTextOfLatestToast());
	}

	/** With EP_APP_TESTMODE on, More lists "Test"; its screen runs the test tapped to its end, with log and result colour. */
	@Test
	public void testModeOpensUnitTestsThatRun() throws Exception {
		MainTabsActivity main = startWith("EP_APP_TESTMODE", "true");
		ListView list = null;
		for (int open = 0; open < 2; open++) {		// opened again, it still lists each test once
			list = (ListView) ((ViewGroup) Flow.more(main, "Test").findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(2, list.getAdapter().getCount());
		}
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Flow.idle(2000);
		View row = list.getAdapter().getView(1, null, list);
		String log = Flow.texts(row).toString();
		// the sample event has none of the rooms (1-1A ...) that the route test is written for
		assertTrue(log, log.startsWith("[Map Route Test, \nPrepping test") && log.contains("Could not retrieve map name")
				&& log.contains("Test complete: failure"));
		assertEquals(0xFFFF0000, ((ColorDrawable) ((ViewGroup) row).getChildAt(0).getBackground()).getColor());
	}

	/** On the fifth start the home screen asks for a rating; OK opens the store page, and it is not asked again. */
	@Test
	public void fifthStartAsksForRating() throws Exception {
		for (int i = 0; i < 4; i++) UserProfileHelper.trackAppStartup();
		MainTabsActivity main = startWith("EP_DISABLE_PROMPT_RATE_APP", "false", "ANDROID_DL_LINK", STORE);
		Activity home = Flow.tab(main, "Home");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing() && Flow.texts(ask.getWindow().getDecorView()).contains(EPLocal.getString(EPLocal.LOC_RATE_MSG)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.idle(100);
		assertEquals("market://details?id=com.norbera.summit27", shadowOf(home).getNextStartedActivity().getDataString());
		Flow.tab(main, "Home");
		assertTrue(ShadowDialog.getLatestDialog() == ask);
	}

	/** The event's remote manifest asks for a newer app: the running app says it is out of date; Update opens the store. */
	@Test
	public void newerAppOnServerPromptsUpdate() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] b = "<Manifest major=\"9\" minor=\"3\" build=\"0\" app_version=\"9.3.0\" rate=\"300\"/>".getBytes(UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "com.android.browser";
		shadowOf(App.getAppContext().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
		try {
			MainTabsActivity main = startWith("MANIFEST_URL_LOCATION", "http://127.0.0.1:" + server.getAddress().getPort() + "/manifest.xml",
					"ANDROID_DL_LINK", STORE);
			AlertDialog ask = null;
			for (int i = 0; i < 60 && ask == null; i++) {
				Flow.idle(1000);
				Thread.sleep(50);
				for (android.app.Dialog d : ShadowDialog.getShownDialogs())
					if (d.isShowing() && Flow.texts(d.getWindow().getDecorView()).contains(EPLocal.getString(550))) ask = (AlertDialog) d;
			}
			assertEquals(EPLocal.getString(265), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Flow.idle(100);
			assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
		} finally {
			server.stop(0);
		}
	}
}
