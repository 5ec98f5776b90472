/*
 * Robolectric tests that start a local EventServer with edited settings, open the app's main tabs,
 * and check that profile data one user uploads comes back after the device switches user or wipes
 * its local data. Each test calls start first, which sets the server and main fields every other
 * helper reads; stopServer shuts the server after each test. Login, page loading, form submits and
 * polling come from ServerJobsTest. Results are waited for with await on profile or server state,
 * and background sync is triggered by hand rather than by a timer.
 */
package com.norbera.common;

import static com.norbera.common.ServerJobsTest.PAGE;
import static com.norbera.common.ServerJobsTest.accountPage;
import static com.norbera.common.ServerJobsTest.await;
import static com.norbera.common.ServerJobsTest.define;
import static com.norbera.common.ServerJobsTest.login;
import static com.norbera.common.ServerJobsTest.page;
import static com.norbera.common.ServerJobsTest.profile;
import static com.norbera.common.ServerJobsTest.startServer;
import static com.norbera.common.ServerJobsTest.submit;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.server.EventServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The user profile's exchanges with the server stand-in: sync across devices, messages, comments, schedules. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {
	/**
	 * A pair of edits for startServer: the setting's false define, then its true define; start
	 * takes edits two at a time, as add's pair shows.
	 */
	static final String[] PROFILE_ON = {define("EP_USERPROFILE_ENABLED", "false"), define("EP_USERPROFILE_ENABLED", "true")};
	/**
	 * Set by start and stopped after each test.
	 */
	EventServer server;
	MainTabsActivity main;

	@After
	public void stopServer() {
		// Null when a test failed before start set it, so there is nothing to stop.
		if (server != null)
			server.stop();
	}

	/** Defines the sample event does not set, added to the app's copy of its settings. */
	static String[] add(String... namesValues) {
		StringBuilder s = new StringBuilder();
		// Reads names and values two at a time; an odd trailing name is dropped, e.g.
		// ("A","1","B") yields one Value element.
		for (int i = 0; i + 1 < namesValues.length; i += 2)
			s.append("<Value ").append(define(namesValues[i], namesValues[i + 1])).append("/>");
		// The replacement keeps the closing tag after the new Value elements, so the list still
		// closes; with no arguments the pair replaces the tag with itself.
		return new String[] {"</Values>", s + "</Values>"};
	}

	void start(String... edits) throws Exception {
		// The server is started before the app is launched.
		server = startServer(edits);
		main = Flow.start();
	}

	void logIn(String user, String pass) throws Exception {
		// The user is the assertion message, so a failed login names who failed.
		assertTrue(user, login(accountPage(main), user, pass));
	}

	/** Settings > Data sync > (logout page) Switch user > Delete: this device forgets the user's data. */
	void switchUserTo(String user, String pass) throws Exception {
		EPWebView wv = accountPage(main);
		// Loads the switch-user page inside the account web view, then submits its action.
		wv.LoadURN(PAGE + "link:login_switchuser.html");
		submit(wv, PAGE + "action:ep_up_switchuser");
		// display_deleted on the page marks the wipe as done; only then is the profile checked as
		// logged out and the new login made.
		await("user data deleted", () -> page(wv).contains("display_deleted"));
		assertFalse(profile().IsLoggedIn());
		assertTrue(user, login(wv, user, pass));
	}

	static boolean synced(String table, String type) {
		// Synced means no ids of this table and type are still waiting for upload.
		return profile().GetUnSyncedIds(table, type, "store", new ArrayList<>(), true) == 0;
	}

	Activity sessionDetail(String id) throws Exception {
		return ServerJobsTest.open(main, "urn:norbera:all:agenda:id:" + id);
	}

	/** Types into a messaging screen's bar and taps its send button. */
	static void send(MessagingActivity screen, String text) {
		// Sets the text on the message bar's view, then clicks the view tagged "ok".
		screen.mDefinesMessageBar.GetTextView().setText(text);
		screen.getWindow().getDecorView().findViewWithTag("ok").performClick();
		// Gives the send time to run before the caller polls for the upload.
		Flow.idle(300);
	}

	static MessagingActivity chatWith(MainTabsActivity main, String user) throws Exception {
		NetworkActivity network = (NetworkActivity) Flow.more(main, "Network");
		// The full user list is the failure message; the user's index in it is also the list row
		// clicked.
		assertTrue(network.userList.toString(), network.userList.contains(user));
		network.DefinesListViewOnItemClick(null, network.userList.indexOf(user));
		return (MessagingActivity) Flow.next(network);
	}

	/**
	 * Depth-first in view order, so scheduleLogin's first two entries are the dialog's first two
	 * text fields.
	 */
	static void editTexts(View v, ArrayList<EditText> out) {
		if (v instanceof EditText)
			out.add((EditText) v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				editTexts(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void profileFollowsTheUserToAnotherDevice() throws Exception {
		start(PROFILE_ON);
		logIn("alice@example.com", "alice-pw1");
		// Adds s103 to the schedule through its URN, as a link in the app would.
		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:s103");
		assertTrue(profile().ItemExists("agenda", "schedule", "s103"));
		App.data().getBackgroundMgr().getEPConnectDataManager().run();   // the periodic background sync
		await("schedule synced", () -> synced("agenda", "schedule"));

		// Wipes the device's copy and logs the same user back in, so s103 can only return from the
		// server.
		switchUserTo("alice", "alice-pw1");
		assertTrue(profile().ItemExists("agenda", "schedule", "s103"));
	}

	@Test
	public void messageFromOneUserReachesTheOther() throws Exception {
		start(PROFILE_ON);
		logIn("alice@example.com", "alice-pw1");
		send(chatWith(main, "bob"), "Lunch at noon? Q&A after");   // an ampersand in the uploaded profile
		// Waits until no message of type "to" is left unsynced.
		await("message sent", () -> synced("message", "to"));

		switchUserTo("bob@example.com", "bob-pw22");
		// Bob's chat with alice must show the text with its ampersand intact.
		MessagingActivity chat = chatWith(main, "alice");
		assertTrue(Flow.texts(chat.getWindow().getDecorView()).toString(),
				Flow.texts(chat.getWindow().getDecorView()).contains("Lunch at noon? Q&A after"));
	}

	@Test
	public void commentOnASessionReachesOtherUsers() throws Exception {
		String[] commenting = add("EP_USERPROFILE_ENABLE_COMMENTING", "true");
		// Four edits: the profile pair, then the commenting pair.
		start(PROFILE_ON[0], PROFILE_ON[1], commenting[0], commenting[1]);
		logIn("alice@example.com", "alice-pw1");
		Activity detail = sessionDetail("s102");
		((SessionDetailActivity) detail).getExpListAdapter().onMessageItemClick(0);
		// The first message item of the detail opens a messaging screen for the session's
		// comments.
		send((MessagingActivity) Flow.next(detail), "Great keynote");
		await("comment sent", () -> synced("agenda", "comment"));

		switchUserTo("bob", "bob-pw22");
		App.data().getBackgroundMgr().getEPConnectDataManager().run();   // the periodic background sync
		// Polls until at least one comment for s102 is stored locally.
		await("comment received", () -> profile().GetComments("agenda", "s102", new ArrayList<>()) > 0);
		detail = sessionDetail("s102");
		((SessionDetailActivity) detail).getExpListAdapter().onMessageItemClick(0);
		Activity comments = Flow.next(detail);
		assertTrue(Flow.texts(comments.getWindow().getDecorView()).toString(),
				Flow.texts(comments.getWindow().getDecorView()).contains("Great keynote"));
	}

	/** Settings > Schedule settings: the schedule server's login dialog, filled in and confirmed. */
	void scheduleLogin(String user, String pass) throws Exception {
		// Submitting the schedule settings action opens the login dialog read back here.
		EPWebActivity settings = (EPWebActivity) Flow.more(main, "Settings");
		submit(settings.epWebView, PAGE + "action:ep_ics_settings");
		Dialog login = ShadowDialog.getLatestDialog();
		ArrayList<EditText> fields = new ArrayList<>();
		editTexts(login.getWindow().getDecorView(), fields);
		fields.get(0).setText(user);
		fields.get(1).setText(pass);
		// The dialog's confirm button carries the tag "user:ok".
		login.getWindow().getDecorView().findViewWithTag("user:ok").performClick();
	}

	/** The "Schedule" button of a session's detail. */
	void schedule(String session) throws Exception {
		((SessionDetailActivity) sessionDetail(session)).getExpListAdapter().onHandoutButtonClick("schedule", 0, 0);
	}

	@Test
	public void icsScheduleIsUploadedAndDownloadedOnAnotherDevice() throws Exception {
		String[] ics = add("EP_ICS_LOGIN_TYPE", "Username");
		start(define("EP_ICS_ENABLED", "Disabled"), define("EP_ICS_ENABLED", "Enabled"), ics[0], ics[1]);
		scheduleLogin("alice", "alice-pw1");
		schedule("s103");
		// Asks the server for alice's ICS download with her credentials; s103 is present once
		// "_s103_" appears in the reply.
		await("schedule uploaded", () -> ServerJobsTest.post(server, "web/ics_download.php", "username", "alice",
				"password", "alice-pw1").contains("_s103_"));

		profile().DeleteAllUserData();   // another device: no schedule yet
		// Opening My Schedule starts the download.
		Flow.more(main, "My Schedule");
		await("schedule downloaded", () -> profile().ItemExists("agenda", "schedule", "s103"));
	}

	@Test
	public void scheduleLoginByIdAcceptsAnEmptyId() throws Exception {
		// Two edits: the ICS pair, then the login-type pair.
		String[] ics = add("EP_ICS_LOGIN_TYPE", "ID");   // an ID only: no username or password field
		start(define("EP_ICS_ENABLED", "Disabled"), define("EP_ICS_ENABLED", "Enabled"), ics[0], ics[1]);
		EPWebActivity settings = (EPWebActivity) Flow.more(main, "Settings");
		submit(settings.epWebView, PAGE + "action:ep_ics_settings");
		Dialog login = ShadowDialog.getLatestDialog();
		login.getWindow().getDecorView().findViewWithTag("user:ok").performClick();   // the ID left empty
		// An empty ID is accepted: the dialog closes instead of staying open.
		assertFalse(login.isShowing());
		Activity schedule = Flow.more(main, "My Schedule");   // still no ID: the schedule asks for it, in its own window
		// Dialog contexts may be wrappers; unwrapping stops at the first Activity, which must be
		// the schedule screen, so the prompt is not left on Settings.
		Context window = ShadowDialog.getLatestDialog().getContext();
		while (window instanceof ContextWrapper && !(window instanceof Activity)) window = ((ContextWrapper) window).getBaseContext();
		assertSame(schedule, window);
	}

	@Test
	public void scheduleSyncKeepsTheScheduleOnTheServer() throws Exception {
		String[] sync = add("EP_ICS_LOGIN_TYPE", "Username", "EP_ICS_MODE", "ScheduleSync");
		start(define("EP_ICS_ENABLED", "Disabled"), define("EP_ICS_ENABLED", "Enabled"), sync[0], sync[1]);
		scheduleLogin("bob", "bob-pw22");
		schedule("s202");
		// A last sync time other than "0" shows the server has bob's schedule.
		await("schedule synced", () -> !new ScheduleSyncManager(null).GetLastTs().equals("0"));

		profile().DeleteAllUserData();   // another device: no schedule, never synced (a new process: no last sync time)
		// Reset alone is not enough: the static lastTimeSync is also set to 0 through reflection
		// (null target, as the field is static), as a fresh process would start.
		new ScheduleSyncManager(null).Reset();
		java.lang.reflect.Field last = ScheduleSyncManager.class.getDeclaredField("lastTimeSync");
		last.setAccessible(true);
		last.setLong(null, 0);
		// Opening My Schedule must now sync s202 back down from the server.
		Flow.more(main, "My Schedule");
		await("schedule synced back", () -> profile().ItemExists("agenda", "schedule", "s202"));
	}
}
