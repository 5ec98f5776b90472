/*
 * Robolectric tests that drive the agenda screens through their views. They open tabs and rows,
 * tap buttons and drawer entries, then check the texts shown and the items written to the user
 * profile. Helpers walk the view tree depth-first (find, view, editTexts) and read expandable list
 * adapters group by group (rows, open, drawer). They call the adapters' child-click listeners
 * directly and use Flow's start, tab, more and next to reach screens. Tests that depend on the
 * time of day install EventClock as the shadow of EPTime and set its static now before the screen
 * that reads it opens.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Defines.DefinesActionBarIconView;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.View.AgendaTabBar;
import com.norbera.common.View.EPExpListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The agenda: sessions, tracks, detail, my schedule, notes, likes, history, credits, filters, overlays. */
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

	/** The clock the app reads (EPTime), set to a moment of the event. */
	@Implements(EPTime.class)
	public static class EventClock {
		/**
		 * Static and shared by every test that uses the shadow; each such test sets it before
		 * opening a time-dependent screen.
		 */
		static long now;

		@Implementation
		public static long GetTimeMs(int loc) {
			// The argument is ignored, so every caller sees the same instant.
			return now;
		}
	}

	static UserProfile profile() {
		return App.data().getUserProfile();
	}

	/** Texts of a list screen's rows, in order. */
	static List<String> rows(Activity a) {
		// Each group header's texts come first, then each child's. One row can add several strings
		// (title, time, date, speaker), as the exact list checked at the end of the filter test
		// shows.
		ExpandableListView list = (ExpandableListView) view(a, v -> v instanceof EPExpListView);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			// Views are built fresh with no convertView, so only their texts matter, not reuse.
			out.addAll(Flow.texts(ad.getGroupView(g, true, null, list)));
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				out.addAll(Flow.texts(ad.getChildView(g, c, false, null, list)));
		}
		return out;
	}

	/** Taps the row showing this text in a list screen or a detail screen and returns the screen it opens. */
	static Activity open(Activity a, String text) throws Exception {
		ExpandableListView list = (ExpandableListView) view(a, v -> v instanceof EPExpListView);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (Flow.texts(ad.getChildView(g, c, false, null, list)).contains(text)) {
					((ExpandableListView.OnChildClickListener) ad).onChildClick(list, null, g, c, 0);
					return Flow.next(a);
				}
		throw new AssertionError("no row " + text + " in " + rows(a));
	}

	static View find(View v, java.util.function.Predicate<View> p) {
		// Pre-order search: a parent is tested before its children, and the first match is
		// returned, or null when none matches.
		if (p.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), p);
				if (r != null) return r;
			}
		return null;
	}

	static View view(Activity a, java.util.function.Predicate<View> p) {
		View v = find(a.getWindow().getDecorView(), p);
		assertNotNull(v);
		return v;
	}

	/** The screen's edit fields in order (a meeting's: title, location, date, start, stop, notes). */
	static List<EditText> editTexts(Activity a) {
		List<EditText> fields = new ArrayList<>();
		// The predicate always ends in false, so find never stops early and visits the whole tree,
		// collecting every EditText in tree order.
		find(a.getWindow().getDecorView(), v -> v instanceof EditText && fields.add((EditText) v) && false);
		return fields;
	}

	/** Taps a handout button (they are known by their spoken description) or a text. */
	static void tap(Activity a, String label) {
		// A view matches on its content description (null counts as "") or its text; the first
		// match in tree order is clicked, then pending work is given 500 ms.
		view(a, v -> label.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
				|| v instanceof TextView && label.contentEquals(((TextView) v).getText())).performClick();
		Flow.idle(500);
	}

	/** Taps the day tab of a session list. */
	static void day(Activity list, String... dayTab) {
		AgendaTabBar bar = (AgendaTabBar) view(list, v -> v instanceof AgendaTabBar);
		// The tab is the view whose texts equal the given list exactly, e.g. ["Mon", "15"], and it
		// is passed to the bar's tap handler with coordinates 0,0.
		bar.onSingleTapUp(0, 0, find(bar, v -> Flow.texts(v).equals(Arrays.asList(dayTab))));
	}

	/** Opens the filter drawer item with this label. */
	static void drawer(Activity a, String label) {
		ExpandableListView list = a.findViewById(R.id.drawer_list_view);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		// all gathers the texts of every row visited so the failure message lists them. The first
		// row whose texts contain the label is clicked.
		List<String> all = new ArrayList<>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (all.addAll(Flow.texts(ad.getChildView(g, c, false, null, list))) && all.contains(label)) {
					((ExpandableListView.OnChildClickListener) ad).onChildClick(list, null, g, c, 0);
					Flow.idle(500);
					return;
				}
		throw new AssertionError("no filter " + label + " in " + all);
	}

	/** Opens a session's note editor, types this text and taps Done. */
	static void note(Activity detail, String text) throws Exception {
		// An empty text clears the note, as the filter test relies on.
		tap(detail, "Enter a note");
		Activity notes = Flow.next(detail);
		((EditText) view(notes, v -> v instanceof EditText)).setText(text);
		tap(notes, "Done");
	}

	/**
	 * Every session is opened from the first day's list.
	 */
	static Activity session(MainTabsActivity main, String title) throws Exception {
		Activity list = Flow.tab(main, "Sessions");
		day(list, "Mon", "15");
		return open(list, title);
	}

	@Test
	public void sessionsByDayTimeAndNearMe() throws Exception {
		Activity list = Flow.tab(Flow.start(), "Sessions");
		day(list, "Mon", "15");
		List<String> mon = rows(list);
		assertTrue(mon.toString(), mon.containsAll(List.of("Registration and Breakfast", "Opening Keynote: Apps at Events",
				"Event Data Pipelines", "Panel: The Connected Venue")));
		// Rows of a day are ordered by time, so the earlier session comes before the panel.
		assertTrue(mon.indexOf("Registration and Breakfast") < mon.indexOf("Panel: The Connected Venue"));
		assertFalse(mon.contains("Closing Session"));

		Activity detail = open(list, "Offline-first Mobile Apps");
		// Tapping the time opens the sessions of that time block only.
		tap(detail, "10:30 AM-11:30 AM");          // the time: sessions of this time block
		List<String> block = rows(Flow.next(detail));
		assertTrue(block.toString(), block.containsAll(List.of("Offline-first Mobile Apps", "Event Data Pipelines")));
		assertFalse(block.contains("Opening Keynote: Apps at Events"));
		tap(detail, "Sessions near me");           // at the same time in the rooms nearby
		List<String> near = rows(Flow.next(detail));
		assertTrue(near.toString(), near.contains("Event Data Pipelines"));
		assertFalse(near.contains("Offline-first Mobile Apps"));
		LocationInfo pin = new LocationInfo();                  // a room's pin on the venue map lists its sessions
		// The room's pin is filled with a link whose list shows only that room's sessions.
		assertTrue(new AgendaLocationDataSource("agenda", false).GetLocationInfoForRoomName("Room B", pin));
		NorbeRaLaunchFactory.LaunchURN(detail, pin.link);
		List<String> room = rows(Flow.next(detail));
		assertTrue(room.toString(), room.containsAll(List.of("Event Data Pipelines", "Designing Wayfinding")));
		assertFalse(room.contains("Offline-first Mobile Apps"));
	}

	@Test
	@Config(shadows = EventClock.class)
	public void nowUpcomingAndOnDemand() throws Exception {
		// The clock is set before the app starts, and Happening Now lists only the sessions
		// running at that moment.
		EventClock.now = Instant.parse("2027-03-15T15:45:00Z").toEpochMilli();   // 10:45 at the venue
		MainTabsActivity main = Flow.start();
		List<String> now = rows(Flow.more(main, "Happening Now"));
		assertTrue(now.toString(), now.containsAll(List.of("Offline-first Mobile Apps", "Event Data Pipelines")));
		assertFalse(now.contains("Opening Keynote: Apps at Events"));
		// Changing now between screens works because each screen reads the clock when it opens.
		EventClock.now = Instant.parse("2027-03-15T17:50:00Z").toEpochMilli();   // 12:50
		List<String> next = rows(Flow.more(main, "Coming Up"));
		assertTrue(next.toString(), next.containsAll(List.of("Hands-on Workshop: Android Basics", "Designing Wayfinding")));
		assertFalse(next.contains("Offline-first Mobile Apps"));
		List<String> onDemand = rows(Flow.more(main, "On Demand"));
		assertTrue(onDemand.toString(), onDemand.contains("Recorded: Welcome Message"));
		assertFalse(onDemand.contains("Offline-first Mobile Apps"));
	}

	@Test
	public void tracksAndTheirSessions() throws Exception {
		Activity tracks = Flow.more(Flow.start(), "Tracks");
		ListView list = (ListView) view(tracks, v -> v instanceof ListView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.addAll(Flow.texts(list.getAdapter().getView(i, null, list)));
		// Position 3 is "Data": index 0 is My Schedule.
		assertEquals(List.of("My Schedule", "Keynotes", "Mobile", "Data", "Design", "General"), names);
		list.performItemClick(null, 3, 3);
		Activity data = Flow.next(tracks);
		assertTrue(Flow.texts(data.getWindow().getDecorView()).contains("Prefiltered by: Data"));
		List<String> shown = rows(data);
		assertTrue(shown.toString(), shown.contains("Event Data Pipelines"));
		assertFalse(shown.contains("Offline-first Mobile Apps"));
	}

	@Test
	public void sessionDetailWithSpeakersExhibitorsMediaAndParts() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity workshop = session(main, "Hands-on Workshop: Android Basics");
		List<String> shown = rows(workshop);
		assertTrue(shown.toString(), shown.containsAll(List.of("Hands-on Workshop: Android Basics", "Room A",
				"Ravi Menon", "Tomasz Nowak", "Workshop Handout", "Parts", "Part 1: Layouts and Lists", "Part 2: Local Data")));
		Activity part = open(workshop, "Part 2: Local Data");
		assertTrue(rows(part).contains("Reading an SQLite database from the assets."));
		// A speaker's screen shows the exhibitor linked to them.
		assertTrue(Flow.texts(open(workshop, "Tomasz Nowak").getWindow().getDecorView()).contains("Testbench"));
		assertTrue(rows(session(main, "Event Data Pipelines")).contains("Cloudline Data"));
	}

	@Test
	public void addAndRemoveASessionInMySchedule() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity detail = session(main, "Offline-first Mobile Apps");
		tap(detail, "Schedule");
		// s103 is the id of the session under test; a scheduled session is stored as an
		// agenda/schedule item.
		assertTrue(profile().ItemExists("agenda", "schedule", "s103"));
		assertTrue(Flow.texts(Flow.more(main, "My Schedule").getWindow().getDecorView()).contains("Offline-first Mobile Apps"));
		// A second tap removes the session from the schedule again.
		tap(detail, "Schedule");
		assertFalse(profile().ItemExists("agenda", "schedule", "s103"));
		assertFalse(Flow.texts(Flow.more(main, "My Schedule").getWindow().getDecorView()).contains("Offline-first Mobile Apps"));
	}

	@Test
	public void dayScheduleWithAPersonalMeetingAndItsExport() throws Exception {
		MainTabsActivity main = Flow.start();
		tap(session(main, "Offline-first Mobile Apps"), "Schedule");
		Activity glance = Flow.more(main, "My Schedule");
		drawer(glance, "Add meeting");
		Activity meeting = Flow.next(glance);
		List<EditText> fields = editTexts(meeting);
		// Without a title the meeting is refused with a dialog and nothing is stored; the returned
		// count is 0.
		view(meeting, v -> "results:done".equals(v.getTag())).performClick();          // no title: refused
		assertEquals("No Title Set", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(0, profile().GetItemArrayFromTable("pschedule", new ArrayList<>()));
		fields.get(0).setText("Coffee with Ana");
		fields.get(1).setText("Lobby");
		view(meeting, v -> "results:done".equals(v.getTag())).performClick();
		assertTrue(meeting.isFinishing());
		ArrayList<com.norbera.common.Data.TableData> meetings = new ArrayList<>();
		assertEquals(1, profile().GetItemArrayFromTable("pschedule", meetings));
		glance = Flow.more(main, "My Schedule");
		List<String> shown = Flow.texts(glance.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Offline-first Mobile Apps"));
		// The "PSCHED" tag marks the personal meeting in the day view.
		view(glance, v -> "PSCHED".equals(v.getTag())).performClick();      // the meeting's mark opens it for editing
		Activity edit = Flow.next(glance);
		assertTrue(((EditText) view(edit, v -> v instanceof EditText)).getText().toString().equals("Coffee with Ana"));
		drawer(glance, "Email schedule");
		Intent export = shadowOf(glance).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), export.getComponent().getClassName());
		String post = export.getStringExtra("url");               // posted to the server's schedule page
		assertTrue(post, post.startsWith("urn:norbera:all:html:post:url=127.0.0.1:8765/web/page.php?page=schedule"));
		// The exported data holds only the scheduled session, not the personal meeting.
		assertTrue(post, post.contains("data={\"agenda\":{\"s103\":{\"schedule\":\"true\"}}}"));
		List<EditText> editFields = editTexts(edit);
		// The stop time is set equal to the start time on screen only; the delete still removes
		// the stored meeting.
		editFields.get(4).setText(editFields.get(3).getText());   // the stop time changed on screen, not saved
		view(edit, v -> "results:delete".equals(v.getTag())).performClick();
		assertEquals(0, profile().GetItemArrayFromTable("pschedule", new ArrayList<>()));   // the stored meeting is deleted
	}

	@Test
	public void aNoteOnASession() throws Exception {
		Activity detail = session(Flow.start(), "Offline-first Mobile Apps");
		note(detail, "Ask about sync conflicts");
		// Both accessors return the same stored note.
		assertEquals("Ask about sync conflicts", NotesViewActivity.GetNote("agenda", "note", "s103", "0"));
		assertEquals("Ask about sync conflicts", UserProfileHelper.noteGet("agenda", "s103"));
		tap(detail, "Enter a note");
		Activity notes = Flow.next(detail);
		assertEquals("Ask about sync conflicts", ((EditText) view(notes, v -> v instanceof EditText)).getText().toString());
		((EditText) view(notes, v -> v instanceof EditText)).setText("  ");             // emptied: the note goes
		tap(notes, "Done");
		assertEquals("", NotesViewActivity.GetNote("agenda", "note", "s103", "0"));
	}

	@Test
	public void likesMakeFavorites() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity detail = session(main, "Offline-first Mobile Apps");
		tap(detail, "Bookmarks");
		assertTrue(rows(Flow.more(main, "Favorites")).contains("Offline-first Mobile Apps"));
		// Bookmarks toggles, so the second tap removes the favorite.
		tap(detail, "Bookmarks");
		assertFalse(rows(Flow.more(main, "Favorites")).contains("Offline-first Mobile Apps"));
	}

	@Test
	public void recentlyViewedSessions() throws Exception {
		MainTabsActivity main = Flow.start();
		session(main, "Offline-first Mobile Apps");
		session(main, "Designing Wayfinding");
		List<String> seen = rows(Flow.more(main, "Recently Viewed"));
		assertTrue(seen.toString(), seen.containsAll(List.of("Offline-first Mobile Apps", "Designing Wayfinding")));
		// Only sessions that were opened appear.
		assertFalse(seen.contains("Event Data Pipelines"));
	}

	@Test
	public void creditsNeedALoginThenAreClaimedAndListed() throws Exception {
		Activity detail = session(Flow.start(), "Offline-first Mobile Apps");
		tap(detail, "Flag credit");
		// Without a login the credit is refused with a toast and nothing is stored.
		assertEquals("You must login to claim CME credits. See the Settings tab.", ShadowToast.getTextOfLatestToast());
		assertFalse(profile().ItemExists("agenda", "credit", "s103"));
		// A stored username plus a logged-in status stands in for a real login, with no server
		// sync.
		App.data().setUsername("urn:norbera:udent:userprofile", "ana");     // as a login leaves the profile
		profile().AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedin");
		tap(detail, "Flag credit");
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.idle(500);
		assertTrue(profile().ItemExists("agenda", "credit", "s103"));
		Activity credits = Flow.next(detail);
		assertTrue(rows(credits).toString(), rows(credits).contains("Offline-first Mobile Apps"));
	}

	@Test
	public void filterSessionsByTrackLevelAndVenue() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity list = Flow.tab(main, "Sessions");
		day(list, "Mon", "15");
		drawer(list, "Track");
		drawer(list, "Data");
		ImageView clear = (ImageView) view(list, v -> v instanceof DefinesActionBarIconView);   // the bar's clear mark shows
		// Shifting right by 24 keeps the color's alpha byte; 0xFF means the clear mark is fully
		// opaque while a filter is set.
		assertEquals(0xFF, ((GradientDrawable) clear.getDrawable()).getColor().getDefaultColor() >>> 24);
		List<String> data = rows(list);
		assertTrue(data.toString(), data.contains("Event Data Pipelines"));
		assertFalse(data.contains("Offline-first Mobile Apps"));
		// The filter is cleared, then back returns the drawer to its top level for the next
		// criterion.
		list.findViewById(R.id.filter_clear).performClick();
		list.findViewById(R.id.filter_back).performClick();
		assertTrue(rows(list).contains("Offline-first Mobile Apps"));
		drawer(list, "Level");
		drawer(list, "Beginner");
		List<String> beginner = rows(list);
		assertTrue(beginner.toString(), beginner.containsAll(List.of("Offline-first Mobile Apps", "Hands-on Workshop: Android Basics")));
		assertFalse(beginner.contains("Event Data Pipelines"));
		list.findViewById(R.id.filter_clear).performClick();
		list.findViewById(R.id.filter_back).performClick();
		drawer(list, "Location");
		drawer(list, "Lakeside Congress Center");
		assertTrue(rows(list).containsAll(List.of("Offline-first Mobile Apps", "Event Data Pipelines")));
		list.findViewById(R.id.filter_clear).performClick();
		list.findViewById(R.id.filter_back).performClick();

		Activity detail = open(list, "Offline-first Mobile Apps");   // Notes filter, then its only note emptied
		note(detail, "Ask about sync");
		drawer(list, "Notes");
		// Index 0 is the group header, so index 1 is the first session row.
		assertEquals("Offline-first Mobile Apps", rows(list).get(1));
		note(detail, "");
		// Once the only note is emptied, reopening Sessions switches the Notes filter off.
		list = Flow.tab(main, "Sessions");                       // opens, the filter switched off
		assertFalse(profile().ItemExists("agenda", "filter", "note"));
		day(list, "Mon", "15");
		assertTrue(rows(list).containsAll(List.of("Offline-first Mobile Apps", "Event Data Pipelines")));

		NorbeRaLaunchFactory.LaunchURN(list, App.data().getDefine("EP_SESSION_FILTER_URN"));   // the same, as a link
		Activity selections = Flow.next(list);
		ListView criteria = (ListView) view(selections, v -> v instanceof ListView);
		// Position 1 is the Track criterion.
		criteria.performItemClick(null, 1, 1);                // Track: No filters
		Activity selector = Flow.next(selections);
		ListView values = (ListView) view(selector, v -> v instanceof ListView);
		// The value row shows the track name and its session count.
		assertEquals(List.of("Data", "4"), Flow.texts(values.getAdapter().getView(1, null, values)));
		values.performItemClick(null, 1, 1);
		view(selector, v -> "Done".equals(v.getTag())).performClick();
		assertEquals("Data", profile().GetItem("agenda", "filter", "categoryid").GetVal());
		list = Flow.tab(main, "Sessions");
		day(list, "Mon", "15");
		// Only the Data header and the one matching session's texts remain.
		assertEquals(List.of("Data", "Event Data Pipelines", "10:30 AM-11:30 AM", "Mar 15", "Lena Fischer"), rows(list));
	}

	@Test
	public void tutorialOverlayShowsOnce() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity list = Flow.tab(main, "Sessions");
		day(list, "Mon", "15");
		((ExpandableListView.OnChildClickListener) ((ExpandableListView) view(list, v -> v instanceof EPExpListView))
				.getExpandableListAdapter()).onChildClick(null, null, 0, 0, 0);
		Activity detail = Flow.launch(shadowOf(list).getNextStartedActivity());
		Intent overlay = shadowOf(detail).getNextStartedActivity();
		assertEquals("urn:norbera:all:overlay:transparent:image=ol_detail", overlay.getStringExtra("urn"));
		Activity shown = Flow.launch(overlay);
		assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.overlay_image_view)).getDrawable());
		shown.findViewById(R.id.overlay_layout).performClick();
		assertTrue(shown.isFinishing());
		Activity again = session(main, "Designing Wayfinding");
		// The overlay is not started a second time, even for another session.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
