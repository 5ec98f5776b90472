/*
 * Robolectric tests that drive the app from its main tabs through search and venue maps and check
 * what reaches the screen, the WebView bridge and started intents. Flow moves between activities
 * and lets queued work run. MediaJobsTest helpers find views, read list rows and page HTML, and
 * tap rows. The second test also writes map rows straight into the app database, then asks
 * PositionMgr for a route across them.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.View.AutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Search and maps. */
@RunWith(RobolectricTestRunner.class)
public class SearchMapsJobsTest {

	/**
	 * Covers autocomplete, a full query that starts with a stop word, and a search box that
	 * filters only the Speakers list.
	 */
	@Test
	public void searchEverywhereWithAutocompleteAndWithinAList() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity search = Flow.more(main, "Search");
		EditText box = MediaJobsTest.find(search, EditText.class);
		box.setText("keyn");
		// the suggestions come from the data index on a timer and a worker thread
		AutoCompleteView suggest = MediaJobsTest.find(search, AutoCompleteView.class);
		// Polls up to 50 times, each round sleeping 100 ms and then idling, so both the worker
		// thread and the main looper can advance; that gives roughly five seconds before the
		// lookup below fails.
		for (int i = 0; i < 50 && suggest.getVisibility() != View.VISIBLE; i++) { Thread.sleep(100); Flow.idle(100); }
		TextView word = MediaJobsTest.find(suggest, TextView.class);
		// The first TextView in the suggestion view must complete the partial "keyn" to the whole
		// word.
		assertEquals("keynote", word.getText().toString());
		word.performClick();
		Flow.idle(1000);
		assertTrue(MediaJobsTest.rows(search).toString(), MediaJobsTest.rows(search).containsAll(List.of("Opening Keynote: Apps at Events",
				"Morning Keynote: Data at Scale", "Keynote Slides")));
		// tapRow returns the intent the tap started, and its "tid" extra carries the session id.
		assertEquals("s201", MediaJobsTest.tapRow(search, "Morning Keynote: Data at Scale").getStringExtra("tid"));
		box.setText("the keynote");   // a stop word first
		// Enter submits the query; the same three titles are expected, so a leading "the" must not
		// narrow the results.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Flow.idle(1000);
		assertTrue(MediaJobsTest.rows(search).toString(), MediaJobsTest.rows(search).containsAll(List.of("Opening Keynote: Apps at Events",
				"Morning Keynote: Data at Scale", "Keynote Slides")));

		// This search box acts only on the speakers list: the matching speaker stays and a
		// non-matching one drops out.
		Activity speakers = Flow.tab(main, "Speakers");
		box = MediaJobsTest.find(speakers, EditText.class);
		box.setText("Menon");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Flow.idle(1000);
		assertTrue(MediaJobsTest.rows(speakers).contains("Ravi Menon"));
		assertFalse(MediaJobsTest.rows(speakers).contains("Grace Holloway"));
	}

	@Test
	public void mapsShowPinsRoutesAndDirections() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity map = Flow.more(main, "Venue Map");
		WebView web = MediaJobsTest.find(map, WebView.class);
		String page = MediaJobsTest.page(map);
		// The map page embeds the venue image from the app's assets.
		assertTrue(page.contains("src=\"file:///android_asset/event_images/venue_map.png\""));
		// Calls the bridge object registered under "epMapsListener" directly, with the same
		// methods page script would call.
		EPMapsListener maps = (EPMapsListener) shadowOf(web).getJavascriptInterface("epMapsListener");
		maps.Pindrop("pin", "", "", "Booth 2", "portrait");
		assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("Brightmap Ltd"));
		maps.GetRouteObject("m", "Main Hall", "Room B", "portrait");
		String route = shadowOf(web).getLastEvaluatedJavascript();
		// The route JSON is passed inside evaluated script as an escaped string, so its keys
		// appear with backslash-escaped quotes, and the call ends with a true argument.
		assertTrue(route, route.contains("\\\"start\\\":{\\\"name\\\":\\\"Main Hall\\\"") && route.endsWith("true);"));
		// the directions link opens Google Maps on the venue's address
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.google.com/maps/dir/?api=1&destination=1+Harbor+Way%2C+Lakeside");
		Intent directions = shadowOf(map).getNextStartedActivity();
		// The check expects the + signs and %2C from the link decoded to spaces and a comma.
		assertTrue(directions.toString(), directions.toUri(0).contains("destination=1 Harbor Way, Lakeside"));

		// a session's room, from the map button of its detail
		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:id:s103");
		Activity session = Flow.next(main);
		((SessionDetailAdapter) MediaJobsTest.find(session, ExpandableListView.class).getExpandableListAdapter()).onHandoutButtonClick("map", 0, 0);
		Activity room = Flow.next(session);
		assertTrue(MediaJobsTest.page(room).contains("epMapsListener.Pindrop(\"pin\", \"\", \"\", \"Room A\", \"portrait\")"));

		// a route across maps passes through map2 after map21, whose id holds map2's,
		// and not through the cellar, a dead end that is left first
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(App.getManifest().getDatabase().GetDBPathName(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		String[][] levels = {{"map9", "cellar"}, {"map21", "annex"}, {"map2", "level2"}, {"map3", "level3"}};
		for (int i = 0; i < 4; i++) {
			// For i = 2 this inserts map2, named level2, with image level2.png; its door in2 lies
			// on level2.png and out2 on annex.png.
			db.execSQL("INSERT INTO mapfiles VALUES ('summit27',?,?,?,800,600,'0',2,'0','','landscape','','','','','','1','')", new Object[] {levels[i][0], levels[i][1], levels[i][1] + ".png"});
			db.execSQL("INSERT INTO mapfiles_access VALUES ('summit27',?,'Door',10,10,?,'','','','')", new Object[] {"in" + i, levels[i][1] + ".png"});
			// When i < 2 the exit door lies on venue_map.png, so map9 and map21 both branch off
			// map1.
			db.execSQL("INSERT INTO mapfiles_access VALUES ('summit27',?,'Door',20,20,?,'','','','')", new Object[] {"out" + i, i < 2 ? "venue_map.png" : levels[i - 1][1] + ".png"});
			// Connection c_i joins door out_i on the previous map to in_i on the new map, giving
			// map1→map9, map1→map21, map21→map2 and map2→map3.
			db.execSQL("INSERT INTO mapfiles_connections VALUES ('summit27',?,?,?,?,?,'door')", new Object[] {"c" + i, "out" + i, i < 2 ? "map1" : levels[i - 1][0], "in" + i, levels[i][0]});
		}
		db.close();
		java.util.Map<String, String> from = new java.util.HashMap<>(), to = new java.util.HashMap<>();
		from.put("mapid", "map1"); from.put("x", "0"); from.put("y", "0");
		to.put("mapid", "map3"); to.put("x", "0"); to.put("y", "0");
		// Single-element arrays act as out-parameters; found[0] receives the route object.
		org.json.JSONObject[] found = {new org.json.JSONObject()};
		assertTrue(new PositionMgr().FindRouteInVenue2(from, to, found, new String[1]));
		// The route lists only the maps after map1, in order, and leaves out map9.
		assertEquals("[\"map21\",\"map2\",\"map3\"]", found[0].get("mapids").toString());
	}
}
