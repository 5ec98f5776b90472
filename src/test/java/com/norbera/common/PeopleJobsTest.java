/*
 * Robolectric tests for the people screens (speakers, attendees, exhibitors, network and profile,
 * contacts and the user's own card) and for QR scanning and photo uploads, driven through Flow on
 * the sample event. Screen helpers list each row's texts, tap rows, drawer items, handout buttons
 * and dialog buttons, and return to a screen by pausing and resuming it so that it reloads. Device
 * helpers add a usable camera, put a generated QR frame in front of the scanner, decode a shown QR
 * image, store a logged-in user with synced users, and answer Imgur's https address inside the JVM
 * so uploads can be checked. Several tests call these in order: camera() before the scanner opens,
 * login() before network screens or the QR track, and imgur() before any photo is picked.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbera.common.Activity.AttendeeListActivity;
import com.norbera.common.Activity.ContactListActivity;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.SpeakerListActivity;
import com.norbera.common.Utils.EPLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Speakers, attendees, exhibitors, network and profile, contacts, QR, photo uploads. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	// ---------------------------------------------------------------- acting on screens

	static View root(Activity a) { return a.getWindow().getDecorView(); }

	/**
	 * All texts of the screen in one string, joined by " | ", so a test can check for a run of
	 * adjacent texts.
	 */
	static String shown(Activity a) { return String.join(" | ", Flow.texts(root(a))); }

	/**
	 * The menu drawer's own list is skipped, so searches for a list find the screen's content and
	 * not the menu.
	 */
	static <T extends View> T find(View root, Class<T> cls) { return find(root, cls, v -> v.getId() != R.id.drawer_list_view); }

	/**
	 * Breadth-first: the view closest to the root that matches both the class and the test wins.
	 * Unlike a null return, a miss fails the test at once, naming the class.
	 */
	static <T extends View> T find(View root, Class<T> cls, java.util.function.Predicate<T> test) {
		List<View> all = new ArrayList<>(List.of(root));
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (cls.isInstance(v) && test.test(cls.cast(v))) return cls.cast(v);
			if (v instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) all.add(((ViewGroup) v).getChildAt(c));
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The texts of each row of a list. */
	static List<String> rows(AbsListView l) {
		ListAdapter ad = l.getAdapter();
		List<String> out = new ArrayList<>();
		// A row's texts are joined by single spaces; an empty row gives "".
		for (int i = 0; i < ad.getCount(); i++) out.add(String.join(" ", Flow.texts(ad.getView(i, null, l))));
		return out;
	}

	/**
	 * Uses the first list found under the root, the drawer's list excepted.
	 */
	static List<String> rows(Activity a) { return rows(find(root(a), AbsListView.class)); }

	/** Taps the first row of the list showing this text, and returns the screen that the tap started. */
	static Activity tap(Activity a, AbsListView l, String text) throws Exception {
		// The first row whose joined text contains this text, as a substring, is tapped.
		List<String> rows = rows(l);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				// performItemClick runs the list's item-click listener with the row's view,
				// position and id, as a user's tap would.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
				Flow.idle(500);
				// peek leaves the intent in place for Flow.next, which opens it; a tap that
				// started nothing returns null.
				return shadowOf(a).peekNextStartedActivity() == null ? null : Flow.next(a);
			}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/**
	 * Taps a row of the screen's main list.
	 */
	static Activity tapRow(Activity a, String text) throws Exception { return tap(a, find(root(a), AbsListView.class), text); }

	/** Opens the screen's menu drawer and taps its item with this text. */
	static Activity menu(Activity a, String item) throws Exception { return tap(a, a.findViewById(R.id.drawer_list_view), item); }

	/** Taps the handout button with this spoken description (e.g. "Send mail"). */
	static void handout(Activity a, int locId) {
		// Handout buttons are found by their content description in the current language, and the
		// first match is clicked; if none matches, get(0) throws.
		ArrayList<View> found = new ArrayList<>();
		root(a).findViewsWithText(found, EPLocal.getString(locId), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		Flow.idle(300);
	}

	/** Presses a button of the dialog on screen. */
	static void press(int which) {
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Lets the button's posted work run before the test reads what it did.
		Flow.idle(300);
	}

	/**
	 * The edit field is found by its tag anywhere in the screen.
	 */
	static void type(Activity a, String tag, String text) { ((EditText) root(a).findViewWithTag(tag)).setText(text); }

	/** Returns to a screen: Android pauses it while another screen runs and resumes it after. */
	static void back(Activity a) {
		// Pause and then resume makes the screen run its resume work, which is where the list
		// screens here reload their rows.
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		Flow.idle(500);
	}

	static Intent started(Activity a) {
		// Reads and removes the next started intent; the assertion names the screen that started
		// nothing.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(a.getClass().getSimpleName() + " started nothing", i);
		return i;
	}

	static UserProfile profile() { return App.data().getUserProfile(); }

	static String stored(String table, String type, String tid) {
		com.norbera.common.Data.UserProfileItem it = profile().GetItem(table, type, tid);
		// The item's value, or null when the profile has no such item.
		return it == null ? null : it.GetVal();
	}

	// ---------------------------------------------------------------- the device and the outside

	/** A device with a camera that the app may use. */
	static void camera() {
		// Three things are needed: the camera feature, the CAMERA permission and a camera2 camera
		// with id 0 whose sensor is turned 90 degrees.
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(cc).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("0", cc);
	}

	/** Holds a QR code of this text before the scanner's camera: a 400x400 YUV frame with the code in its middle square. */
	static void show(QRActivity scanner, String text) throws Exception {
		// The QR code is 200x200, half the frame's width.
		int w = 400, h = 400;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w / 2, w / 2);
		// A YUV frame holds a full luminance plane of w*h bytes plus half as many chroma bytes:
		// 400*400*3/2 = 240000.
		byte[] yuv = new byte[w * h * 3 / 2];
		// 255 makes every luminance byte white, so only the code's dark modules are drawn.
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y)) yuv[(h / 2 - w / 4 + y) * w + w / 4 + x] = 0;
		// Hands the frame to the scanner's camera manager, which returns it when the scanner asks
		// for a preview frame.
		CameraManager.get().setFrame(yuv, w, h);
		scanner.surfaceCreated(scanner.mHolder);   // Android reports the preview surface; the scanner asks for a frame
		// Up to 5 seconds of idling so decoding and the screen it starts can finish.
		Flow.idle(5000);
	}

	/** The text of the QR code an image view shows. */
	static String decode(ImageView iv) throws Exception {
		// The view has to show a BitmapDrawable; its ARGB pixels feed ZXing's luminance source and
		// binarizer.
		Bitmap b = ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// QRCodeReader throws when no code is found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/**
	 * Logs in as the app stores it once the server has accepted the user (credentials and UserProfile's
	 * uplogin user/status), with the users that the server's sync leaves in the profile's user table
	 * (id, "last:first", state) — the sync itself belongs to the server work.
	 */
	static void login(String me, String... users) {
		// The credentials are stored under the user-profile urn, and the two uplogin items mark
		// the user as logged in.
		App.data().setUsername("urn:norbera:udent:userprofile", "ada");
		App.data().setPassword("urn:norbera:udent:userprofile", "secret");
		profile().AddWithPrivate("system", "uplogin", "user", "0", me);
		profile().AddWithPrivate("system", "uplogin", "status", "0", "loggedin");
		// Flags 0 is SQLiteDatabase.OPEN_READWRITE.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.getAppContext().getDatabasePath("userprofile.db").getPath(), null, 0);
		// Users come in triples, so their count is a multiple of 3; for ("u1", "Lovelace:Ada",
		// "avail") the row gets first name Ada, last name Lovelace and the joined name unchanged,
		// with INSERT OR REPLACE overwriting a row that is already there.
		for (int i = 0; i < users.length; i += 3)
			db.execSQL("INSERT OR REPLACE INTO user VALUES (?, ?, ?, ?, '', ?, ?)", new Object[] {App.data().getCurrentConfid(),
					users[i], users[i + 1].split(":")[1], users[i + 1].split(":")[0], users[i + 1], users[i + 2]});
		db.close();
	}

	/**
	 * The last upload request's method, url and headers, read by pickPhoto's checks.
	 */
	static String imgurRequest;
	/**
	 * The decoded image of the last upload.
	 */
	static byte[] imgurImage;
	/**
	 * Set once the handler factory is installed.
	 */
	static boolean imgurStandIn;

	/**
	 * Imgur is a real outside service: its https address is answered inside this JVM. The request the app
	 * builds is recorded and answered with a link; any other https address fails as it does without internet.
	 */
	static void imgur() {
		// The JVM accepts a URL stream handler factory only once and throws on a second call, so
		// later calls, in this test or later tests in the same JVM, return here.
		if (imgurStandIn) return;
		imgurStandIn = true;
		// Returning null for other protocols keeps the JVM's own handlers for http, file and the
		// rest.
		java.net.URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new java.net.URLStreamHandler() {
			@Override
			protected java.net.URLConnection openConnection(java.net.URL u) throws java.io.IOException {
				if (!u.getHost().equals("api.imgur.com")) throw new java.io.IOException("no internet here");
				// An HttpsURLConnection answered in memory: connect does nothing and the request
				// body is kept in a buffer.
				return new javax.net.ssl.HttpsURLConnection(u) {
					final ByteArrayOutputStream body = new ByteArrayOutputStream();
					@Override public void connect() {}
					@Override public void disconnect() {}
					@Override public boolean usingProxy() { return false; }
					@Override public String getCipherSuite() { return ""; }
					@Override public java.security.cert.Certificate[] getLocalCertificates() { return null; }
					@Override public java.security.cert.Certificate[] getServerCertificates() { return null; }
					@Override public java.io.OutputStream getOutputStream() { return body; }
					@Override public java.io.InputStream getInputStream() {
						// Read once the app asks for the response, after it has written the body,
						// so the request and the image are complete here.
						imgurRequest = getRequestMethod() + " " + url + " " + getRequestProperties();
						// The app sends the image as base64, so it is decoded back to the image's
						// bytes.
						imgurImage = Base64.decode(body.toByteArray(), Base64.DEFAULT);
						// The answer gives the link that the app stores as the photo's url.
						return new ByteArrayInputStream("{\"data\":{\"link\":\"https://i.imgur.com/abc123.png\"}}".getBytes());
					}
				};
			}
		});
	}

	/** The user picks a 300x200 photo in the gallery that the screen opened; waits for the upload to be answered. */
	static void pickPhoto(Activity a, String table, String type, String tid) throws Exception {
		imgur();
		// Cleared so that the wait below sees only this upload.
		imgurRequest = null;
		Intent pick = started(a);
		// The screen starts a chooser that wraps a GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://com.example.gallery/photos/7");
		// The content resolver answers a query on the photo's uri with one row whose _id is 7, and
		// opening that uri gives the PNG bytes.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(List.of("_id"));
		row.setResults(new Object[][] {{7}});
		ShadowContentResolver cr = shadowOf(a.getContentResolver());
		cr.setCursor(photo, row);
		cr.registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the photo as the picker's result to the screen that asked.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// Polls up to 100 times, about 12 seconds, until a request was made and, when tid is
		// given, the profile holds the value; with tid null only the request is awaited.
		for (int i = 0; i < 100 && (imgurRequest == null || tid != null && stored(table, type, tid) == null); i++) {
			Flow.idle(100);
			Thread.sleep(20);
		}
		assertTrue(imgurRequest, imgurRequest.startsWith("POST https://api.imgur.com/3/image {"));
		assertTrue(imgurRequest, imgurRequest.contains("Authorization=[Client-ID ") && imgurRequest.contains("type=[base64]"));
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void speakersListAndDetail() throws Exception {
		// Rows are built from the adapter's views; the first row is empty and the speakers follow
		// with name, title and company.
		Activity list = Flow.tab(Flow.start(), "Speakers");
		assertTrue(list instanceof SpeakerListActivity);
		assertEquals(List.of("", "Lena Fischer Data Engineer Cloudline Data", "Grace Holloway Chief Program Officer Northwind Events",
				"Ravi Menon Android Lead Pocketworks", "Tomasz Nowak Developer Advocate Testbench", "Aiko Tanaka UX Designer Brightmap Ltd"), rows(list));

		Activity detail = tapRow(list, "Grace Holloway");
		String s = shown(detail);
		for (String t : List.of("Grace Holloway", "Chief Program Officer", "Grace has run technology conferences for fifteen years."))
			assertTrue(s, s.contains(t));
		String r = rows(detail).toString();
		for (String t : List.of("Opening Keynote: Apps at Events", "Panel: The Connected Venue", "Closing Session", "Welcome Pack (PDF)"))
			assertTrue(r, r.contains(t));

		handout(detail, 360);   // Send mail
		Intent mail = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("grace.holloway@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		handout(detail, 556);   // Bookmarks
		// The Bookmarks button stores a like whose value is the speaker's id.
		assertEquals("p1", stored("speakers", "like", "p1"));
	}

	@Test
	public void attendeesListAndDetail() throws Exception {
		Activity list = Flow.more(Flow.start(), "Attendees");
		assertTrue(list instanceof AttendeeListActivity);
		// Rows start with the attendee's initials, then name, title and company.
		assertEquals(List.of("", "M A Maria Alvarez Event Manager City Expo", "B C Ben Carter Mobile Developer Pocketworks",
				"F H Fatima Haddad CTO Dataforge", "E L Erik Lund Student Lakeside University", "D O Dana Okafor Marketing Lead Evergreen Print",
				"C W Chen Wei Product Owner Lakeside Tours"), rows(list));

		Activity detail = tapRow(list, "Chen Wei");
		assertTrue(detail instanceof AttendeeDetailActivity);
		assertTrue(shown(detail), shown(detail).contains("Chen Wei | Product Owner | Lakeside Tours"));
		handout(detail, 360);
		assertEquals("chen.wei@example.com", ((Intent) started(detail).getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void exhibitorsTypesListMapDetailLocationAndMeeting() throws Exception {
		Activity expo = Flow.tab(Flow.start(), "Exhibitors");
		// The Type tab groups exhibitors under each type's name and count, such as "Gold Sponsors
		// 2" over its two booths.
		assertEquals(List.of("Gold Sponsors 2", "Acme Beacons Booth 1", "Brightmap Ltd Booth 2", "Exhibitors 2", "Cloudline Data Booth 3",
				"Dataforge Booth 4", "Startups 1", "Evergreen Print Booth 5"), rows(expo));
		// The tab bar's buttons are tagged 0, 1 and 2 in the order Type, Map, List.
		TabBar tabs = find(root(expo), TabBar.class);
		assertEquals(List.of("Type", "Map", "List"), Flow.texts(tabs));
		tabs.findViewWithTag(2).performClick();
		Flow.idle(500);
		assertEquals(List.of("", "Booth 1 Acme Beacons", "Booth 2 Brightmap Ltd", "Booth 3 Cloudline Data", "Booth 4 Dataforge",
				"Booth 5 Evergreen Print"), rows(expo));
		tabs.findViewWithTag(1).performClick();
		Flow.idle(500);
		EPWebView2 mapView = find(root(expo), EPWebView2.class);
		String map = shadowOf(mapView).getLastLoadDataWithBaseURL().data;
		// The map tab loads html naming the venue map image.
		assertTrue(map, map.contains("<h1>Venue Map</h1>") && map.contains("event_images/venue_map.png"));
		WebSettings web = mapView.getSettings();   // the map page's script reads no file or other origin
		assertFalse(web.getAllowUniversalAccessFromFileURLs() || web.getAllowFileAccessFromFileURLs());
		tabs.findViewWithTag(0).performClick();
		Flow.idle(500);

		Activity detail = tapRow(expo, "Acme Beacons");
		assertTrue(detail instanceof ExhibitorDetailActivity);
		String r = rows(detail).toString();
		assertTrue(r, r.contains("Acme Beacons Booth 1") && r.contains("Acme Beacons Brochure Product sheet."));

		handout(detail, 554);   // Location
		Intent loc = started(detail);
		assertEquals(MapEPWeb2Activity.class.getName(), loc.getComponent().getClassName());
		// The Location button opens the map screen on the exhibitor's booth.
		assertEquals("urn:norbera:all:mapview:exh_location:Booth 1", loc.getStringExtra("url"));
		String pin = shadowOf(find(root(Flow.launch(loc)), EPWebView2.class)).getLastLoadDataWithBaseURL().data;
		// The map page drops a pin on the booth by script.
		assertTrue(pin, pin.contains("epMapsListener.Pindrop(\"pin\", \"\", \"\", \"Booth 1\""));

		// the description's "Book a meeting" link
		EPWebView2 desc = find(root(detail), EPWebView2.class);
		String html = shadowOf(desc).getLastLoadDataWithBaseURL().data;
		// Pulls the link's href out of the description html; with (?s) the pattern spans line
		// breaks.
		String link = html.replaceAll("(?s).*href=\"([^\"]*)\">Book a meeting.*", "$1");
		// The web view's client handles the link and starts the meeting screen.
		shadowOf(desc).getWebViewClient().shouldOverrideUrlLoading(desc, link);
		Activity meeting = Flow.next(detail);
		assertTrue(meeting instanceof DateTimeActivity);
		// The meeting form is filled with the exhibitor, its booth and a date.
		assertTrue(shown(meeting), shown(meeting).contains("Add meeting | Done | Cancel | Acme Beacons | Location | Booth 1 | Date | Mar 15, 2027"));

		// an exhibitor with a second booth: the list shows both
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.getManifest().getDatabase().GetDBPathName(), null, SQLiteDatabase.OPEN_READWRITE);
		// Adds a second booth for the exhibitor with id e4.
		db.execSQL("INSERT INTO exhibitors_location_index VALUES ('summit27','e4','Booth 6')");
		db.close();
		Activity two = tapRow(expo, "Dataforge");
		AbsListView l = find(root(two), AbsListView.class);
		// A list's count can differ from its adapter's when it adds header or footer rows; equal
		// counts mean it adds none.
		assertEquals(l.getAdapter().getCount(), l.getCount());   // the rows the list shows are all the adapter's
		String booths = rows(two).toString();
		assertTrue(booths, booths.contains("Booth 4") && booths.contains("Booth 6"));

		((EPViewListener) shadowOf(mapView).getJavascriptInterface("epViewListener")).Close();   // the map page closes its screen
		Flow.idle(300);
		assertTrue(expo.isFinishing());
	}

	@Test
	public void networkProfileVisibilityAndPhoto() throws Exception {
		MainTabsActivity main = Flow.start();
		// Three users in the synced table, u3 hidden; u1 is the one logged in.
		login("u1", "u1", "Lovelace:Ada", "avail", "u2", "Carter:Ben", "avail", "u3", "Wei:Chen", "hide");
		Activity net = Flow.more(main, "Network");
		assertTrue(net instanceof NetworkActivity);
		// Users whose state is hide are left out; the rest are sorted by last name.
		assertEquals(List.of("B C Ben Carter", "A L Ada Lovelace"), rows(net));   // Chen Wei is hidden

		Activity me = tapRow(net, "Ada Lovelace");
		assertTrue(me instanceof UserProfileActivity);
		assertTrue(shown(me), shown(me).contains("User profile | Ada | Lovelace | Visible | ON"));
		find(root(me), ToggleButton.class).performClick();
		// Turning the toggle off stores hide as the profile's state.
		assertEquals("hide", stored("user", "profile", "state"));
		// After the reload Ada, now hidden, is left out of the list.
		back(net);
		assertEquals(List.of("B C Ben Carter"), rows(net));

		me.findViewById(101).performClick();   // the photo
		// The upload's link is stored as the profile's photo and as the user's image.
		pickPhoto(me, "user", "profile", "photo");
		assertEquals("https://i.imgur.com/abc123.png", stored("user", "profile", "photo"));
		com.norbera.common.Data.UserData mine = new com.norbera.common.Data.UserData();
		assertTrue(profile().GetUserDataFromId("u1", mine));
		assertEquals("https://i.imgur.com/abc123.png", mine.GetImage());
		// The image the app sent, decoded from what the upload received.
		Bitmap sent = BitmapFactory.decodeByteArray(imgurImage, 0, imgurImage.length);
		assertEquals(100, sent.getWidth());   // centre-cropped to a square and scaled to 100 px
		assertEquals(100, sent.getHeight());
	}

	@Test
	public void contactsAddViewAndDelete() throws Exception {
		Activity list = Flow.more(Flow.start(), "Contacts");
		assertTrue(list instanceof ContactListActivity);
		assertEquals(List.of("", "Scan a contact code"), rows(list));

		// Menu items are tapped in the drawer's list, which the screen helpers otherwise skip.
		Activity add = menu(list, "Add a contact");
		type(add, "first", "Ben");
		type(add, "last", "Carter");
		type(add, "org", "Pocketworks");
		type(add, "email", "ben@example.com");
		root(add).findViewWithTag("ok").performClick();
		assertTrue(add.isFinishing());
		back(list);
		assertEquals(List.of("", "Scan a contact code", "B C Ben Carter Pocketworks"), rows(list));
		Activity twice = menu(list, "Add a contact");   // the same name again: refused, the form stays open
		type(twice, "first", "Ben");
		type(twice, "last", "Carter");
		root(twice).findViewWithTag("ok").performClick();
		// A name that is already stored is refused with a toast naming the first name, and the
		// form stays open.
		assertEquals("Ben's " + EPLocal.getString(15), ShadowToast.getTextOfLatestToast());
		assertFalse(twice.isFinishing());
		root(twice).findViewWithTag("cancel").performClick();
		back(list);

		Activity card = tapRow(list, "Ben Carter");
		assertTrue(shown(card), shown(card).contains("Contact Info | Ben | Carter | Pocketworks | ben@example.com"));
		root(card).findViewWithTag("delete").performClick();
		// The screen's OK confirms the delete and removes the contact.
		press(AlertDialog.BUTTON_POSITIVE);   // Delete this contact? OK
		back(list);
		assertEquals(List.of("", "Scan a contact code"), rows(list));

		Activity scan = tapRow(list, "Scan a contact code");
		assertTrue(scan instanceof QRHistoryActivity);
		// The scan row opens the history screen, which starts the contact scanner at once with
		// contact set.
		Intent scanner = started(scan);   // it opens the scanner for contact cards at once
		assertEquals(QRActivity.class.getName(), scanner.getComponent().getClassName());
		assertTrue(scanner.getBooleanExtra("contact", false));
	}

	@Test
	public void myCardShareAndSendAsQr() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity list = Flow.more(main, "Contacts");
		// With no card stored, Send as QR only shows a toast.
		menu(list, "Send as QR");   // no card yet: only a hint
		assertEquals(EPLocal.getString(215), ShadowToast.getTextOfLatestToast());

		Activity mine = menu(list, "My Contact Info");
		type(mine, "first", "Ada");
		type(mine, "last", "Lovelace");
		type(mine, "org", "Analytical Ltd");
		type(mine, "email", "ada@example.com");
		root(mine).findViewWithTag("ok").performClick();
		// The card is stored as a MECARD that keeps every field in a fixed order, empty ones
		// included.
		String me = "MECARD:N:Lovelace,Ada;EMAIL:ada@example.com;ORG:Analytical Ltd;TEL:;TITLE:;URL:;NOTE:;;";
		assertEquals(me, stored("contact", "mycard", "0"));
		back(list);

		Activity qr = menu(list, "Send as QR");
		assertTrue(qr instanceof QRSendActivity);
		// The first image view showing a bitmap is the code; other image views are skipped.
		ImageView code = find(root(qr), ImageView.class, v -> v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// The QR image decodes to the stored card.
		assertEquals(me, decode(code));

		Activity share = Flow.more(main, "My Card");
		assertTrue(share instanceof ShareContactActivity);
		assertTrue(shown(share), shown(share).contains("Your contact card is below. | Analytical Ltd | Ada Lovelace | ada@example.com | QR"));
		assertEquals("Edit", root(share).findViewWithTag("edit").getContentDescription());   // its image buttons have words
		assertEquals("Delete", root(share).findViewWithTag("delete").getContentDescription());
		root(share).findViewWithTag("edit").performClick();
		// The edit button opens the contact form on id 0, the user's own card.
		assertEquals("0", started(share).getStringExtra("id"));   // edits my card

		Activity phone = menu(list, "My Contact Info");   // a phone number on my card
		type(phone, "phone", "555 0100");
		root(phone).findViewWithTag("ok").performClick();
		share = Flow.more(main, "My Card");
		root(share).findViewWithTag("phone").performClick();   // dials it
		Intent dial = started(share);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone button dials the stored number as a tel: uri, spaces kept.
		assertEquals("tel:555 0100", dial.getDataString());

		Activity noFirst = menu(list, "My Contact Info");   // only a last name on my card
		type(noFirst, "first", "");
		root(noFirst).findViewWithTag("ok").performClick();
		share = Flow.more(main, "My Card");
		// With no first name the card screen still shows the company and email.
		assertTrue(shown(share), shown(share).contains("Analytical Ltd") && shown(share).contains("ada@example.com"));
	}

	/** Opens "Scan a Code" (the scan history) and its scanner. */
	static QRActivity scanner(MainTabsActivity main, Activity[] history) throws Exception {
		// The camera is added before the scanner opens, since the scanner checks for it when it
		// starts.
		camera();
		history[0] = Flow.more(main, "Scan a Code");
		assertTrue(history[0] instanceof QRHistoryActivity);
		// The Scan button is found by its tag, which is the localized label.
		root(history[0]).findViewWithTag(EPLocal.getString(266)).performClick();   // Scan
		// The history screen is returned through the one-slot array, for later checks.
		return (QRActivity) Flow.next(history[0]);
	}

	@Test
	public void qrScanUrnUrlContactCardAndHistory() throws Exception {
		Activity[] history = new Activity[1];
		QRActivity qr = scanner(Flow.start(), history);
		// The history starts empty.
		assertEquals(List.of(), rows(history[0]));

		show(qr, "urn:norbera:all:speakers:id:p1");
		Intent speaker = started(qr);
		assertEquals(SpeakerDetailActivity.class.getName(), speaker.getComponent().getClassName());
		assertEquals("p1", speaker.getStringExtra("tid"));
		// A speaker urn opens the speaker's detail and is stored as a scanned item.
		assertEquals("urn:norbera:all:speakers:id:p1", stored("speakers", "scanned", "p1"));

		show(qr, "http://127.0.0.1:8765/summit27/poster.html");
		// A web address leaves the app as a view intent for that uri.
		assertEquals(Uri.parse("http://127.0.0.1:8765/summit27/poster.html"), started(qr).getData());

		show(qr, "MECARD:N:Okafor,Dana;ORG:Evergreen Print;EMAIL:dana@example.com;;");
		press(AlertDialog.BUTTON_POSITIVE);   // "Dana Okafor Contact received": OK
		// The received card is stored keyed by last and first name, in the same field order as the
		// user's own card.
		assertEquals("MECARD:N:Okafor,Dana;EMAIL:dana@example.com;ORG:Evergreen Print;TEL:;TITLE:;URL:;NOTE:;;", stored("contact", "mecard", "Okafor:Dana"));

		back(history[0]);
		List<String> seen = rows(history[0]);
		// Each of the three scans is listed once, with its age in minutes.
		assertEquals(seen.toString(), 3, seen.size());
		assertFalse(ShadowToast.showedToast("Resource Error, unable to find bitmap: disclosurebutton@2x"));
		assertTrue(seen.toString(), seen.containsAll(List.of("Grace Holloway 0 m ago", "Dana Okafor 0 m ago",
				"http://127.0.0.1:8765/summit27/poster.html 0 m ago")));
		Activity again = tapRow(history[0], "Grace Holloway");
		assertTrue(shown(again), shown(again).contains("Grace Holloway | Chief Program Officer"));
	}

	@Test
	public void qrRawDataForAPage() throws Exception {
		camera();
		Activity page = Flow.more(Flow.start(), "Help");
		EPViewListener bridge = (EPViewListener) shadowOf(find(root(page), EPWebView2.class)).getJavascriptInterface("epViewListener");
		// LaunchForResult starts the scanner for the page's result.
		bridge.LaunchForResult("urn:norbera:all:qr:rawdata:");   // what a page's scan button calls
		Flow.idle(300);
		// peek keeps the request intent so it can be handed back with the result.
		Intent ask = shadowOf(page).peekNextStartedActivity();
		QRActivity qr = (QRActivity) Flow.next(page);
		show(qr, "BADGE-0042");
		assertTrue(qr.isFinishing());
		assertEquals("BADGE-0042", shadowOf(qr).getResultIntent().getStringExtra("data"));
		// The scanner's result is delivered to the page as Android would, and the page reports it
		// by script.
		shadowOf(page).receiveResult(ask, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		Flow.idle(300);
		String js = shadowOf(find(root(page), EPWebView2.class)).getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("epView.OnResult(true,") && js.contains("BADGE-0042"));
	}

	@Test
	public void qrTrackNeedsLoginThenRecordsScans() throws Exception {
		Activity[] history = new Activity[1];
		QRActivity qr = scanner(Flow.start(), history);
		show(qr, "urn:norbera:all:qr:qrtrack:booths");   // a code that starts the QR track
		// Without a login the QR track code opens the login page instead.
		assertEquals("urn:norbera:all:webview:link:login_login.html", started(qr).getStringExtra("url"));

		login("u1");
		show(qr, "urn:norbera:all:qr:qrtrack:booths");
		QRTrackActivity track = (QRTrackActivity) Flow.next(qr);
		show(track, "BOOTH-7");
		// The scanned code is stored under the track's name.
		assertEquals("BOOTH-7", stored("qrtrack", "scanned", "booths"));
		assertEquals(EPLocal.getString(576) + ": BOOTH-7", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoUpload() throws Exception {
		Activity[] history = new Activity[1];
		QRActivity qr = scanner(Flow.start(), history);
		show(qr, "urn:norbera:all:uploads::");   // e.g. a poster "share your photos"
		Activity up = Flow.next(qr);
		assertTrue(up instanceof UploadsActivity);
		// The negative button chooses File, which opens the picker that pickPhoto answers.
		press(AlertDialog.BUTTON_NEGATIVE);   // File
		// With no tid, pickPhoto only waits for the upload request.
		pickPhoto(up, null, null, null);
		// Polls up to 50 times for the success text, which appears once the upload's answer is
		// handled.
		for (int i = 0; i < 50 && !shown(up).contains(EPLocal.getString(551)); i++) { Flow.idle(100); Thread.sleep(20); }
		assertTrue(shown(up), shown(up).contains(EPLocal.getString(551)));   // Upload successful
		Bitmap sent = BitmapFactory.decodeByteArray(imgurImage, 0, imgurImage.length);
		// The 300x200 photo is sent at 600 pixels wide.
		assertEquals(600, sent.getWidth());
		ArrayList<java.util.Map<String, String>> photos = new ArrayList<>();
		// The last photo item's count and values are read into the list; one photo holds the
		// upload's link.
		assertEquals(1, profile().GetLastItem("global", "photo", photos));   // the event's photo wall (app version >= 8.2.0)
		assertEquals("https://i.imgur.com/abc123.png", photos.get(0).get("val"));
	}
}
