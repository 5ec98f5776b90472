package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.server.EventServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The jobs that talk to the event's server, run against the server stand-in (stubs/server) on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	static final String PAGE = "urn:norbera:all:webview:";
	EventServer server;
	static Path serverDir;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Starts the server stand-in on a copy of its folder (users, the second event) and of the sample event, and
	 * points the app at it: the event's settings name http://127.0.0.1:8765/, so the server's copies get this
	 * server's port, and so does a copy of the shipped defines_0.xml written into the app's event folder (where the
	 * manifest looks first); edits are further define changes.
	 */
	static EventServer startServer(String... edits) throws Exception {
		// serverDir is static, and derive() always uses the server started last.
		Path dir = serverDir = Files.createTempDirectory("eventserver");
		Files.copy(Paths.get("stubs/server/data/users.txt"), dir.resolve("users.txt"));
		// Port 0 binds a free port; s.port() is the one in use.
		EventServer s = new EventServer(0, dir.toFile()).start();
		// The first pair rewrites the fixed port in the settings to the one actually bound; the
		// caller's edits follow and apply after it.
		String[] all = Stream.concat(Stream.of("127.0.0.1:8765", "127.0.0.1:" + s.port()), Stream.of(edits)).toArray(String[]::new);
		copy(Paths.get("src/main/assets/data"), dir.resolve("summit27/data"), all);
		copy(Paths.get("stubs/server/data/fall28/data"), dir.resolve("fall28/data"), all);
		com.norbera.common.XmlData.FeedDbData.Stop();   // a process-wide feed poller, left by an earlier test
		App.getManifest().checkDatabase();
		Path defines = new File(FilesUtil.getDir(App.data().getCurrentConfid()), "defines_0.xml").toPath();
		// Files.copy without REPLACE_EXISTING throws if the event folder already holds a
		// defines_0.xml.
		Files.copy(Paths.get("src/main/assets/data/defines_0.xml"), defines);
		edit(defines, all);
		// Forces the manifest to be read again, now finding the edited defines.
		App.getManifestManager().nullifyManifest();
		return s;
	}

	static void copy(Path from, Path to, String... edits) throws Exception {
		Files.createDirectories(to);
		try (Stream<Path> files = Files.list(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// Files.list is not recursive: a subfolder is copied as an empty folder. Files
				// that already exist throw.
				Files.copy(f, to.resolve(f.getFileName()));
				// Only settings files are edited; databases are copied as they are.
				if (f.toString().endsWith(".xml"))
					edit(to.resolve(f.getFileName()), edits);
			}
		}
	}

	/** Replaces each edits[2i] by edits[2i+1] in the file. */
	static void edit(Path f, String... edits) throws Exception {
		String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
		// Every occurrence is replaced, pair by pair in order, so a later pair sees the results of
		// earlier ones.
		for (int i = 0; i + 1 < edits.length; i += 2)
			s = s.replace(edits[i], edits[i + 1]);
		Files.write(f, s.getBytes(StandardCharsets.UTF_8));
	}

	/** A form POST to the server (as a web page or another device would send it); the reply's body, "" on error. */
	static String post(EventServer s, String path, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			// Only the values are URL-encoded; the names go as given.
			for (int i = 0; i + 1 < fields.length; i += 2)
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + s.port() + "/" + path).openConnection();
			// Writing a body makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	static String define(String name, String value) {
		return "name=\"" + name + "\" value=\"" + value + "\"";
	}

	/** Runs the main looper until the condition holds (the server answers on background threads). */
	static void await(String what, BooleanSupplier done) throws Exception {
		// The deadline is 30 s on a monotonic clock; the idle runs the main looper, and the sleep
		// gives the server's threads time.
		for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
			Flow.idle(100);
			Thread.sleep(20);
		}
		// Checked once more after the deadline; the message names the step that timed out.
		assertTrue(what, done.getAsBoolean());
	}

	/** What a page's form sends to the app (ep.js retrieve(): the link's urn and the named inputs). */
	static void submit(EPWebView wv, String urn, String... fields) throws Exception {
		JSONObject o = new JSONObject().put("urn", urn);
		for (int i = 0; i + 1 < fields.length; i += 2)
			o.put(fields[i], fields[i + 1]);
		// Calls the page's JavaScript bridge directly, with the same JSON a page form would send.
		wv.new ExternalJSListener().RetrieveData(o.toString());
		Flow.idle(300);
	}

	static String page(EPWebView wv) {
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** More > Settings > "Data sync": the login page, or the logout page when logged in. */
	static EPWebView accountPage(MainTabsActivity main) throws Exception {
		EPWebActivity settings = (EPWebActivity) Flow.more(main, "Settings");
		submit(settings.epWebView, PAGE + "action:ep_up_settings");
		return ((EPWebActivity) Flow.next(settings)).epWebView;
	}

	static UserProfile profile() {
		return App.data().getUserProfile();
	}

	/** Logs in on the login page; true if logged in, false if the page was shown again with an error. */
	static boolean login(EPWebView wv, String user, String pass) throws Exception {
		// Compared by identity: any new page load counts as an answer, even one with the same
		// content.
		Object shown = shadowOf(wv).getLastLoadDataWithBaseURL();
		submit(wv, PAGE + "action:ep_up_login", "username", user, "password", pass);
		await("login answered", () -> profile().IsLoggedIn() || shadowOf(wv).getLastLoadDataWithBaseURL() != shown);
		return profile().IsLoggedIn();
	}

	/** Forgets the screens started before (all screens share one queue under Robolectric). */
	static void drain(Activity any) {
		while (shadowOf(any).getNextStartedActivity() != null)
			;
	}

	/** The screen a URN (a link, a tap on a status or a code) opens from a screen. */
	static Activity open(Activity from, String urn) throws Exception {
		// Draining first makes Flow.next return the screen this URN opened, not one queued
		// earlier.
		drain(from);
		NorbeRaLaunchFactory.LaunchURN(from, urn);
		return Flow.next(from);
	}

	/** The texts of the rows of the lists in a screen (as the lists' adapters give them). */
	static List<String> rows(View v) {
		List<String> out = new ArrayList<>();
		// Groups and their children are read in order; the last child of a group gets the
		// isLastChild flag.
		android.widget.ExpandableListAdapter ea = v instanceof ExpandableListView ? ((ExpandableListView) v).getExpandableListAdapter() : null;
		if (ea != null)
			for (int g = 0; g < ea.getGroupCount(); g++) {
				out.addAll(Flow.texts(ea.getGroupView(g, true, null, (ViewGroup) v)));
				for (int c = 0; c < ea.getChildrenCount(g); c++)
					out.addAll(Flow.texts(ea.getChildView(g, c, c == ea.getChildrenCount(g) - 1, null, (ViewGroup) v)));
			}
		else if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null)
			for (int i = 0; i < ((AbsListView) v).getAdapter().getCount(); i++)
				out.addAll(Flow.texts(((AbsListView) v).getAdapter().getView(i, null, (AbsListView) v)));
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(rows(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** A splash screen started by a soft restart, run on (through any further restart) to the main tabs. */
	static MainTabsActivity splashToMain(Activity splash) throws Exception {
		// At most 300 rounds of about half a second; splash is reassigned, so the loop follows
		// each restart until the main tabs appear.
		for (int i = 0; i < 300; i++) {
			Flow.idle(500);
			android.content.Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				splash = Flow.launch(next);
				if (splash instanceof MainTabsActivity)
					return (MainTabsActivity) splash;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the splash screen started nothing");
	}

	@Test
	public void findDownloadAndSwitchToAnotherEventThenReturnToTheParent() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);   // as on a device
		server = startServer();
		MainTabsActivity main = Flow.start();
		Activity find = Flow.more(main, "Find an Event");
		File projects = new File(FilesUtil.getDir(), "projects.xml");
		await("projects.xml downloaded", projects::isFile);
		((android.widget.EditText) find.findViewById(R.id.input_text)).setText("fall28");
		find.findViewById(R.id.find_event_button).performClick();

		Activity detail = Flow.next(find);   // the event's detail: download and switch
		// Waits for both the downloaded database and the detail screen having started its restart.
		await("event downloaded", () -> new File(FilesUtil.getDir("fall28"), "course_0.jet").isFile()
				&& shadowOf(detail).peekNextStartedActivity() != null);
		Flow.idle(1000);
		android.content.Intent restart = null;   // the detail screen asks twice; the later restart replaces the first
		for (android.content.Intent i; (i = shadowOf(detail).getNextStartedActivity()) != null; )
			restart = i;
		main = splashToMain(Flow.launch(restart));
		assertEquals("fall28", App.data().getCurrentConfid());
		List<String> days = Flow.texts(Flow.tab(main, "Sessions").getWindow().getDecorView());   // the new event's days
		assertTrue(days.toString(), days.containsAll(List.of("Tue", "10", "Wed", "11")));
		List<String> session = rows(open(main, "urn:norbera:all:agenda:id:f101").getWindow().getDecorView());
		assertTrue(session.toString(), session.contains("Forum Welcome"));

		// Otherwise Flow.more could pick up a screen queued earlier.
		drain(main);
		main = splashToMain(Flow.more(main, "Back to Summit"));
		assertEquals("summit27", App.data().getCurrentConfid());
		assertEquals("Spring Summit 2027", App.data().getDefine("EP_APP_NAME"));
	}

	@Test
	public void newerEventDataOnTheServerIsDownloadedAndApplied() throws Exception {
		server = startServer();
		derive("course_0.jet", "course_1.jet", "INSERT INTO agenda (confid, sessionid, sessnum, title, description, start, stop,"
				+ " location, active, date) VALUES ('summit27','s108','K5','Late Addition: Lightning Talks','Added after the app"
				+ " shipped.','17:00:00','18:00:00','Main Hall','1','2027-03-15')");   // the publisher adds a session: build 1
		// The server's manifest now names build 1 and points at the derived database.
		edit(serverDir.resolve("summit27/data/manifest.xml"), "build=\"0\"", "build=\"1\"", "vers=\"0\" type=\"jet\" url=\"./course_0.jet\"",
				"vers=\"1\" type=\"jet\" url=\"./course_1.jet\"");

		MainTabsActivity main = Flow.start();
		Activity home = Flow.tab(main, "Home");
		Flow.idle(16000);   // the first check for newer data, 15 s after the start
		await("update downloaded", () -> App.getSystemStatusManager().getStatus().contains("system:softboot"));
		main = splashToMain(open(home, "urn:norbera:all:system:softboot:"));   // the home page's status, tapped
		assertEquals(1, App.getManifestManager().currentManifestVersion());
		List<String> session = rows(open(main, "urn:norbera:all:agenda:id:s108").getWindow().getDecorView());
		assertTrue(session.toString(), session.contains("Late Addition: Lightning Talks"));
	}

	/** Copies a database of the server's sample event and changes the copy. */
	static void derive(String from, String to, String... sql) throws Exception {
		Path data = serverDir.resolve("summit27/data");
		Files.copy(data.resolve(from), data.resolve(to));
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				data.resolve(to).toString(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		for (String q : sql)
			db.execSQL(q);
		db.close();
	}

	@Test
	public void homePageGetsTheServersAlertsAndFeed() throws Exception {
		server = startServer();
		derive("alert.jet", "alert.jet.new", "UPDATE alert_version SET version = 2", "INSERT INTO alert VALUES ('summit27','al9',"
				+ "'Keynote moved to Hall B','2026-01-01 00:00:00','2027-03-16 23:59:00','Follow the signs.','alert','','','',3,"
				+ "'1F4E79','','','1','','')");
		// derive() cannot write over an existing file, so the changed alert database replaces the
		// original by a move.
		Files.move(serverDir.resolve("summit27/data/alert.jet.new"), serverDir.resolve("summit27/data/alert.jet"),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The feed update goes out as a new file; the original stays.
		derive("feed.jet", "feed_1.jet", "UPDATE feed_version SET version = 1", "INSERT INTO feeds VALUES ('summit27',1,"
				+ "1800000000,'news','text','',1,'Shuttle buses leave at 6 pm','','','','')");

		MainTabsActivity main = Flow.start();
		HomeCustomIntHtmlViewActivity home = (HomeCustomIntHtmlViewActivity) Flow.tab(main, "Home");
		App.data().getBackgroundMgr().run();   // as when the app comes to the foreground (EPLifecycleListener)
		await("alerts downloaded", () -> home.GetAlertsAsHtml().contains("Keynote moved to Hall B"));
		// GetItem is null until the first feed download, hence the check before GetVal.
		await("feed downloaded", () -> profile().GetItem("feed", "version", "") != null
				&& profile().GetItem("feed", "version", "").GetVal().equals("1"));
	}

	@Test
	public void registerLogInAndLogOutFromSettings() throws Exception {
		server = startServer(define("EP_USERPROFILE_ENABLED", "false"), define("EP_USERPROFILE_ENABLED", "true"));
		MainTabsActivity main = Flow.start();

		EPWebView wv = accountPage(main);
		assertTrue(page(wv), page(wv).contains("$('.display_register').show();"));
		wv.LoadURN(PAGE + "link:login_registration.html");
		submit(wv, PAGE + "action:ep_up_registration", "email", "carol@example.com", "email2", "carol@example.com",
				"first", "Carol", "last", "Cole", "password", "carol-pw", "password2", "carol-pw", "agree", "true");
		// The confirmation page links back to the login page.
		await("registration confirmed", () -> page(wv).contains(PAGE + "link:login_login.html"));

		wv.LoadURN(PAGE + "link:login_login.html");
		// A wrong password re-shows the page with an error rather than logging in.
		assertFalse(login(wv, "carol@example.com", "wrong-pw"));
		assertTrue(page(wv), page(wv).contains("display_invalid_login"));
		assertTrue(login(wv, "carol@example.com", "carol-pw"));
		assertEquals("u3", profile().GetMyId());
		assertTrue(profile().UserExists("alice"));

		EPWebView out = accountPage(main);
		assertTrue(page(out), page(out).contains("carol@example.com"));
		// Logs out through the logout-with-sync action; the page then shows the logged-out state.
		submit(out, PAGE + "action:ep_up_logout_sync");
		await("logged out", () -> !profile().IsLoggedIn());
		assertTrue(page(out), page(out).contains("display_loggedout"));
	}
}
