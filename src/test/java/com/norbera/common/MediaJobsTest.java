/*
 * Robolectric tests that start the sample event through Flow and check what the media, home,
 * alert, sharing, notes, settings and web screens show, start or store. Helpers find views in a
 * screen, read the html handed to a web view, and list and tap rows of expandable lists by calling
 * the adapter's own child-click listener. Downloads are finished by writing the bytes under the
 * file name the library expects and then reporting the item updated, so viewers open without a
 * network. Scheduled alarms are fired by sending their PendingIntents, and the posted notification
 * is read back by its tag. Most taps return the next started Intent, which a test either checks or
 * opens with Flow.launch.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.radaee.reader.PDFReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/** Media and viewers, custom pages and home, alerts, share, email notes, settings, web pages. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	/**
	 * Depth-first search for the first view of this type, the given view itself included. It
	 * returns null when nothing in the tree matches, so any caller that dereferences the result
	 * needs that view to exist.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}

	/**
	 * Starts from the window's decor view, so the whole window's hierarchy is searched.
	 */
	static <T extends View> T find(Activity a, Class<T> type) {
		return find(a.getWindow().getDecorView(), type);
	}

	/** The html a screen's web view was given. */
	static String page(Activity a) {
		// Reads the last loadDataWithBaseURL call the shadow recorded. A web view that was only
		// loaded by url yields null here, not its page.
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(find(a, WebView.class)).getLastLoadDataWithBaseURL();
		return d == null ? null : d.data;
	}

	/** The texts of all rows of a list screen's list, group titles included. */
	static List<String> rows(Activity list) {
		// Each group view is built as expanded and each child view is built afresh with no
		// recycled view, so texts come from the adapter even for rows that are not on screen. A
		// group's texts come before its children's.
		ExpandableListView view = find(list, ExpandableListView.class);
		ExpandableListAdapter ad = view.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			out.addAll(Flow.texts(ad.getGroupView(g, true, null, view)));
			for (int c = 0; c < ad.getChildrenCount(g); c++) out.addAll(Flow.texts(ad.getChildView(g, c, false, null, view)));
		}
		return out;
	}

	static Intent tapRow(Activity list, String label) {
		return tapRow(list, label, 0);
	}

	/** Taps the row of a list screen that shows this text (or the row that many below it), as its child-click listener does. */
	static Intent tapRow(Activity list, String label, int below) {
		// Only child rows are searched, group by group, and the first row with a text equal to the
		// label wins, so group titles never match. With below 1, a label found at child 0 of group
		// 2 clicks child 1 of group 2, with id 1.
		ExpandableListView view = find(list, ExpandableListView.class);
		ExpandableListAdapter ad = view.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (Flow.texts(ad.getChildView(g, c, false, null, view)).contains(label)) {
					((ExpandableListView.OnChildClickListener) ad).onChildClick(view, null, g, c + below, c + below);
					// Lets the work posted by the click run before the started intent is read.
					Flow.idle(300);
					// getNextStartedActivity removes the intent from the shadow, so it can be read
					// once per tap. Callers check it or pass it to Flow.launch.
					return shadowOf(list).getNextStartedActivity();
				}
		// No child row carries the label.
		throw new AssertionError("no row " + label);
	}

	/** A file the server sent arrives in the Downloads library: stored (encrypted if asked) and reported done. */
	static void deliver(DownloadLibraryItem item, byte[] data) throws Exception {
		// The library finds a file by the MD5 of its url plus the url's extension, in the item's
		// store directory; a url ending in .jpg is stored as that hash followed by .jpg.
		String path = item.urlFileStore.GetPath(), name = EPUtility.MD5(item.GetURL()) + "." + EPUtility.GetURLExt(item.GetURL());
		OutputStream out = new FileOutputStream(new File(path, name));
		// Items marked for encryption are written through AES with the app's key, so reading them
		// back with that key gives the plain bytes.
		if (item.bEncrypt) {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, App.data().encryptionKey());
			out = new CipherOutputStream(out, cipher);
		}
		// Closing the cipher stream writes its final padded block. The stream is closed before
		// UrlFileUpdate runs, so the file is complete when the item is reported.
		try (OutputStream o = out) { o.write(data); }
		// Reports the item done under its url, path and file name, then idles so the waiting
		// screen can react.
		item.UrlFileUpdate(item.GetURL(), path, name);
		Flow.idle(300);
	}

	/**
	 * The PDF screen shows a downloading message until its bytes arrive; a minimal PDF body is
	 * then enough for the reader to report an opened document.
	 */
	@Test
	public void mediaPdfAndSlidesOpenOnceInTheDownloadsLibrary() throws Exception {
		Activity media = Flow.more(Flow.start(), "Media");
		IntPdfActivity pdf = (IntPdfActivity) Flow.launch(tapRow(media, "Welcome Pack (PDF)"));
		assertTrue(Flow.texts(pdf.getWindow().getDecorView()).toString(), Flow.texts(pdf.getWindow().getDecorView()).contains("Downloading... ..."));
		// The item is looked up by the screen's own url in its library. The slides use that same
		// library, where the deck's entry is a DownloadLibraryXpub holding one item per file path.
		deliver(pdf.downloadLibrary.GetItem(pdf.url), "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes());
		assertTrue(find(pdf, PDFReader.class).PDFGetDoc().IsOpened());

		Intent open = tapRow(media, "Keynote Slides");
		SlidesActivity slides = (SlidesActivity) Flow.launch(open);
		String deck = open.getStringExtra("url");
		DownloadLibraryXpub xpub = (DownloadLibraryXpub) pdf.downloadLibrary.GetItem(deck);
		// The package file lists two jpeg items, and its spine orders them a then b, which the
		// slide screen counts as 1 / 2 and 2 / 2.
		deliver(xpub.GetItem(deck + "/OEBPS/default.opf"), ("<package><metadata><title>Apps at Events</title></metadata><manifest>"
				+ "<item id='a' href='images/slide1.jpg' media-type='image/jpeg'/><item id='b' href='images/slide2.jpg' media-type='image/jpeg'/>"
				+ "</manifest><spine><itemref idref='a'/><itemref idref='b'/></spine></package>").getBytes());
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// One 40x30 JPEG serves as both slides, since only the count and the order are checked.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		deliver(xpub.GetItem(deck + "/OEBPS/images/slide1.jpg"), jpg.toByteArray());
		deliver(xpub.GetItem(deck + "/OEBPS/images/slide2.jpg"), jpg.toByteArray());
		assertTrue(Flow.texts(slides.getWindow().getDecorView()).containsAll(java.util.List.of("Apps at Events", "1 / 2")));
		// A right swipe moves forward here, from slide 1 to slide 2.
		slides.onSwipeRight();
		assertTrue(Flow.texts(slides.getWindow().getDecorView()).contains("2 / 2"));
	}

	/**
	 * Each media row opens by its kind: a web page loads its url, a handout's html is loaded as
	 * data, and the YouTube link leaves the app as an ACTION_VIEW intent that is checked but not
	 * launched.
	 */
	@Test
	public void mediaWebPagesYouTubeAndVideoOpenInTheirViewers() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity media = Flow.more(main, "Media");
		Activity web = Flow.launch(tapRow(media, "Welcome Message (video page)"));
		assertEquals("http://127.0.0.1:8765/doc/clients/northwind/summit27/media/welcome.html", shadowOf(find(web, WebView.class)).getLastLoadedUrl());
		assertTrue(page(Flow.launch(tapRow(media, "Workshop Handout"))).contains("Install Android Studio before the workshop"));
		Intent tube = tapRow(media, "Venue Tour");
		assertEquals(Intent.ACTION_VIEW, tube.getAction());
		assertEquals("https://www.youtube.com/watch?v=summit27tour", tube.getDataString());

		// the keynote's recording: the play button below the keynote's handout in the session's detail
		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:id:s102");
		// Flow.next opens the session detail that LaunchURN started. The play button's intent
		// carries the mp4 type and the recording's url.
		Intent video = tapRow(Flow.next(main), "Welcome Pack (PDF)", 1);
		assertEquals("video/mp4", video.getType());
		assertEquals("http://127.0.0.1:8765/doc/clients/northwind/summit27/media/keynote.mp4", video.getDataString());
	}

	/**
	 * The home page is built from the event's html with alerts and widget text filled in; feeds
	 * are answered through the page's JavaScript bridge.
	 */
	@Test
	public void homePageShowsAlertsWidgetAndFeedAndFollowsItsLinks() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity home = Flow.tab(main, "Home");
		String page = page(home);
		assertTrue(page.contains("NorbeRa Spring Summit 2027"));
		assertTrue(page.contains("<div class=\"alert_title\">Welcome to the Spring Summit</div>"));
		assertTrue(page.contains("Venue Wi-Fi: <b>Summit-Guest</b>"));
		WebView web = find(home, WebView.class);
		CustomIntHtmlViewActivity.EPFeedListener feeds = (CustomIntHtmlViewActivity.EPFeedListener) shadowOf(web).getJavascriptInterface("epFeedListener");
		// The short four-argument form. Its answer reaches the page as evaluated JavaScript, so
		// the script is read only after idling.
		feeds.Get("f1", "news", Integer.MAX_VALUE, 5);
		Flow.idle(100);
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Welcome reception on Monday at 17:00 in the Expo Hall"));
		// the extended call: no feed type, then no limit
		feeds.Get("f2", null, null, null, "text", null, null, null, null, null, "5");
		Flow.idle(100);
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Welcome reception on Monday at 17:00 in the Expo Hall"));
		feeds.Get("f3", "news", null, null, null, null, null, null, null, null, null);
		Flow.idle(100);
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Welcome reception on Monday at 17:00 in the Expo Hall"));

		// tapping an alert shows it; an alert with a link opens its target
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "urn:norbera:all:alert:id:al1");
		// al1 starts a screen whose str extra holds the alert's text; al2 links to session s105,
		// which arrives as the tid extra.
		assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("str").contains("Tap Sessions to plan your days."));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "urn:norbera:all:alert:id:al2");
		assertEquals("s105", shadowOf(home).getNextStartedActivity().getStringExtra("tid"));

		// a banner whose image isn't here yet is left out; the tiles after it still open the banners' block
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				FilesUtil.getDatabaseFile("alert.jet"), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		// Values follow the alert table's column order. The pdf row carries plan.pdf where the ad
		// row has an empty value.
		db.execSQL("INSERT INTO alert VALUES ('summit27','ad1','Sponsor','2020-01-01 00:00:00','2030-12-31 23:59:00','','ad','','','',4,'FFFFFF','','','1','','')");
		db.execSQL("INSERT INTO alert VALUES ('summit27','pdf1','Floor plan','2020-01-01 00:00:00','2030-12-31 23:59:00','','pdf','plan.pdf','','',5,'FFFFFF','','','1','','')");
		db.close();
		// The banner html is built straight from the database, so the rows inserted above count
		// without reloading the screen.
		String banners = ((HomeCustomIntHtmlViewActivity) home).GetAlertBannersAsHtml();
		assertTrue(banners, banners.startsWith("<div class=\"banners\"><div class=\"pdf\"") && banners.endsWith("</span></div></div>"));
	}

	/** The alarm set for this id (its PendingIntent's extras carry the id). */
	static PendingIntent alarm(String id) {
		// Returns the first scheduled alarm whose PendingIntent's saved intent has an id extra
		// equal to this id.
		Context app = RuntimeEnvironment.getApplication();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) return a.operation;
		throw new AssertionError("no alarm for " + id);
	}

	/** Fires the alarm set for this id as the alarm manager does; the notification it posts under that tag. */
	static Notification fire(String id, String tag) throws Exception {
		// send() delivers the PendingIntent as the alarm manager would at its time, so no clock
		// has to move.
		alarm(id).send();
		Flow.idle(300);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up with the tag's hashCode as its id; the session reminder,
		// for example, is read under the tag id:agenda_click.
		return shadowOf(nm).getNotification(tag.hashCode());
	}

	/**
	 * Alarms are set when the home tab loads the alerts; a session reminder is set when the
	 * session is added to the schedule.
	 */
	@Test
	public void alertsAndSessionRemindersNotifyAtTheirTime() throws Exception {
		MainTabsActivity main = Flow.start();
		Flow.tab(main, "Home");
		Notification alert = fire("al2", "al2");
		assertEquals("Workshop room change", alert.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The Android workshop takes place in Room A.", alert.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
		assertEquals("urn:norbera:all:alert:id:al2", tap.getStringExtra("urn"));
		// The tap's intent has to resolve to an activity, so tapping the notification opens the
		// alert.
		assertNotNull(main.getPackageManager().resolveActivity(tap, 0));
		// a location alert waits for its start, then for the device to enter its region
		Intent where = shadowOf(alarm("al3")).getSavedIntent();
		assertEquals("timer:location", where.getStringExtra("type"));
		assertEquals("urn:norbera:all:location:gps:lat=41.8860|lon=-87.6170|radius=300", where.getStringExtra("location"));

		// scheduling a session sets its reminder EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE (15) minutes before it starts
		UserProfileHelper.itemAdd(main, "agenda", "schedule", "s102");
		Flow.idle(300);
		Notification reminder = fire("s102", "id:agenda_click");
		// The reminder text joins the room and the session title with a colon.
		assertEquals("Main Hall: Opening Keynote: Apps at Events", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("urn:norbera:all:agenda:id:s102", shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra("urn"));
	}

	/** The intent a chooser a screen started offers to share. */
	static Intent shared(Activity a) {
		// Reads and removes the next started activity, so each chooser a screen starts can be read
		// only once.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareASessionAndTweetFromNow() throws Exception {
		MainTabsActivity main = Flow.start();
		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:id:s102");
		Activity keynote = Flow.next(main);
		((SessionDetailAdapter) find(keynote, ExpandableListView.class).getExpandableListAdapter()).onHandoutButtonClick("share", 0, 0);
		// The shared text is the session's info link, carrying the project, server and session id,
		// and it ends in a space.
		assertEquals("https://www.vendor.example/appinfo.php?page=Session&project=summit27&server=127.0.0.1:8765&id=s102 ",
				shared(keynote).getStringExtra(Intent.EXTRA_TEXT));

		Activity now = Flow.launch(NorbeRaLaunchFactory.CreateIntent(main, "urn:norbera:all:now::", null));
		ListView options = find(now, ListView.class);
		// The Now screen lists Twitter first and Email second.
		assertEquals(List.of("Twitter", "Email"), List.of(Flow.texts(options.getAdapter().getView(0, null, options)).get(0),
				Flow.texts(options.getAdapter().getView(1, null, options)).get(0)));
		// Clicks the button inside a freshly built first row; this relies on the adapter attaching
		// the button's listener in getView.
		find(options.getAdapter().getView(0, null, options), Button.class).performClick();
		Intent compose = null;
		// The compose screen starts after background work, so this polls up to 50 times, sleeping
		// 50 ms and idling 100 ms each time, about 7.5 seconds at most.
		for (int i = 0; i < 50 && compose == null; i++) { Thread.sleep(50); Flow.idle(100); compose = shadowOf(now).getNextStartedActivity(); }
		Activity tweet = Flow.launch(compose);
		EditText text = find(tweet, EditText.class);
		// The default tweet quotes the event's name and an empty item name.
		assertEquals("Download 'NorbeRa Spring Summit 2027' and View ''", text.getText().toString());
		text.setText("At the Spring Summit today #summit27");
		tweet.getWindow().getDecorView().findViewWithTag("tweet:send").performClick();
		assertEquals("At the Spring Summit today #summit27", shared(tweet).getStringExtra(Intent.EXTRA_TEXT));

		find(options.getAdapter().getView(1, null, options), Button.class).performClick();   // Now > Email: the notes page
		String post = shadowOf(now).getNextStartedActivity().getStringExtra("url");
		// The Email option opens an html post of the favorites page, with the notes' title in its
		// query.
		assertTrue(post, post.startsWith("urn:norbera:all:html:post:url=127.0.0.1:8765/web/page.php?page=favorites&project=summit27&title=My+Spring+Summit+notes"));
	}

	/**
	 * The note and the likes are stored before the screen opens, because opening Email My Notes
	 * hands its mail to the chooser at once.
	 */
	@Test
	public void emailMyNotesReportsNotesAndLikes() throws Exception {
		MainTabsActivity main = Flow.start();
		NotesViewActivity.SetNote("agenda", "note", "s103", "0", "Try the offline sync demo");
		UserProfileHelper.itemAdd(main, "speakers", "like", "p2");
		UserProfileHelper.itemAdd(main, "agenda", "like", "s104");
		Intent mail = shared(Flow.more(main, "Email My Notes"));
		assertEquals("My Spring Summit notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		for (String line : new String[] {"Offline-first Mobile Apps", "Try the offline sync demo", "Ravi Menon ★", "Email: ravi.menon@example.com", "Event Data Pipelines ★"})
			assertTrue(body, body.contains(line));
	}

	@Test
	public void settingsStoreCredentialsAndAboutSendsTheLog() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity settings = Flow.more(main, "Settings");
		String page = page(settings);
		// Settings hides the rows it does not use by script; here the schedule row is hidden and
		// the Twitter row is kept.
		assertTrue(page.contains("$('#SCHEDULE').hide();") && !page.contains("$('#TWITTER').hide();"));
		WebView view = find(settings, WebView.class);
		WebSettings web = view.getSettings();   // the asset page's script reads no other file or origin
		assertFalse(web.getAllowUniversalAccessFromFileURLs() || web.getAllowFileAccessFromFileURLs());
		EPWebView.ExternalJSListener js = (EPWebView.ExternalJSListener) shadowOf(view).getJavascriptInterface("JSListener");
		// The page's bridge takes a JSON object with a urn; this urn opens the credentials dialog.
		js.RetrieveData("{\"urn\":\"urn:norbera:all:webview:action:ep_twitter_settings\"}");
		Flow.idle(300);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<EditText> fields = new ArrayList<>();
		// Edit fields are taken from the dialog's touchable views in order: the first is the user
		// name and the second the password.
		for (View v : dialog.getTouchables()) if (v instanceof EditText) fields.add((EditText) v);
		fields.get(0).setText("summit_fan");
		fields.get(1).setText("secret");
		dialog.findViewWithTag("user:ok").performClick();
		// The dialog's OK stores both values under the Twitter urn.
		assertEquals("summit_fan", App.data().getUsername("urn:norbera:udent:twitter"));
		assertEquals("secret", App.data().getPassword("urn:norbera:udent:twitter"));

		Activity about = Flow.more(main, "About");
		page = page(about);
		assertTrue(page.contains("<h1>NorbeRa Spring Summit 2027</h1>") && page.contains("<b>App Version:</b> 9.2.5"));
		js = (EPWebView.ExternalJSListener) shadowOf(find(about, WebView.class)).getJavascriptInterface("JSListener");
		for (int i = 0; i < 7; i++) js.RetrieveData("{\"urn\":\"urn:norbera:all:webview:action:ep_email_log\"}");   // 7 taps send the log
		Flow.idle(300);
		Intent mail = shared(about);
		assertEquals("NorbeRa Log - summit27", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The string form of EXTRA_STREAM is taken as a file path, and the log file must exist on
		// disk.
		assertTrue(new File(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString()).isFile());
	}

	/** Records what a web view posts (Robolectric's web view keeps only loaded urls). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static, so the test can read what the shadow recorded. Each post replaces the one
		 * before, and the values stay in place across tests in the same JVM.
		 */
		static String url;
		static String data;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			// The posted body is url-encoded, so the test decodes it before checking it.
			data = new String(d);
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void eventWebsiteAndTheFavoritesPostOpenInTheAppsWebView() throws Exception {
		MainTabsActivity main = Flow.start();
		Activity site = Flow.more(main, "Event Website");
		assertEquals("http://127.0.0.1:8765/doc/clients/northwind/summit27/", shadowOf(find(site, WebView.class)).getLastLoadedUrl());

		NotesViewActivity.SetNote("agenda", "note", "s104", "0", "Ask about CSV exports");
		UserProfileHelper.itemAdd(main, "speakers", "like", "p2");
		Activity favorites = Flow.more(main, "Favorites");
		// The email button posts the favorites form to the web page instead of loading a url, and
		// only the shadow's postUrl records that post.
		favorites.getWindow().getDecorView().findViewWithTag("email").performClick();
		Flow.next(favorites);
		// The post goes to the favorites page of this project.
		assertTrue(PostingWebView.url, PostingWebView.url.startsWith("http://127.0.0.1:8765/web/page.php?page=favorites&project=summit27&"));
		String posted = java.net.URLDecoder.decode(PostingWebView.data, "UTF-8");
		// Both the note on s104 and the like on p2 are in the posted JSON, with the event id.
		assertTrue(posted, posted.contains("\"s104\":{\"note\":\"Ask about CSV exports\"}") && posted.contains("\"p2\":{\"like\":") && posted.contains("confid=summit27"));
	}
}
