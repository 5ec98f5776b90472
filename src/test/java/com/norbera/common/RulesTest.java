/*
 * Robolectric tests that pin down shared rules the jobs depend on: parsing and building norbera
 * URNs, turning conference local times into UTC and minutes, comparing dotted app versions, and
 * keeping user-profile items across a data reset. The sync test routes UserProfile.Sync through
 * the ServerReply shadow, so the uploaded document lands in a static field and a canned XML reply
 * is handed straight back for merging. The test sets `reply` before each Sync and reads `uploaded`
 * after idling the looper.
 */
package com.norbera.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Rules the jobs rest on: URNs, conference time, app versions, the user profile and its sync merge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulesTest.ServerReply.class)
public class RulesTest {

	/** The server's side of a user-profile sync: records the document uploaded and answers with `reply`. */
	@Implements(HttpPostFile.class)
	public static class ServerReply {
		/**
		 * Static because Robolectric makes a new shadow for each HttpPostFile, while the test must
		 * reach these values from outside any instance.
		 */
		static String reply, uploaded;
		@RealObject HttpPostFile post;

		/**
		 * Replaces the network request: it keeps the request body, delivers the reply to the
		 * post's handler, and reports success, all before returning.
		 */
		@Implementation
		protected boolean Request(String domain, ArrayList<String> ids, ArrayList<String> vals) {
			uploaded = post.data;
			// The reply goes to the handler synchronously, under the key connData as a one-element
			// list.
			post.fileHandler.HttpPostFileReceived(Map.of("connData", List.of(reply)));
			return true;
		}
	}

	/**
	 * Writes "type:activity" into typeAct[0], or null when the parse fails, and returns the ids.
	 * For example, urn:norbera:all:agenda:id:s101|s102 gives "agenda:id" and [s101, s102].
	 */
	static List<String> parse(String urn, String[] typeAct) {
		String[] t = new String[1], a = new String[1];
		List<String> ids = new ArrayList<>();
		typeAct[0] = EPUtility.ParseURNForTypeAndActivity(urn, t, a, ids) ? t[0] + ":" + a[0] : null;
		return ids;
	}

	@Test
	public void urnsOfTheSourcesParseAndBuild() {
		String[] ta = new String[1];
		assertEquals(List.of("s101", "s102"), parse("urn:norbera:all:agenda:id:s101|s102", ta));
		assertEquals("agenda:id", ta[0]);
		// An empty activity with an empty id still parses: the ids hold one empty string rather
		// than none, and ta reads "mapview:".
		assertEquals(List.of(""), parse("urn:norbera:all:mapview::", ta));
		assertEquals("mapview:", ta[0]);
		assertEquals(List.of("statushelp#internetoffline"), parse("urn:norbera:all:custom:id:statushelp#internetoffline", ta));
		// an exhibitor's locations: ',' becomes '|', ':' is escaped (ExhibitorDetailActivity)
		assertEquals(List.of("Hall 1:Booth 3", "Hall 2"), parse("urn:norbera:all:mapview:exh_location:Hall 1\\:Booth 3|Hall 2", ta));
		// values holding ':' and '=' (html:post of a URL)
		List<String> post = parse("urn:norbera:all:html:post:url=http://127.0.0.1:8765/web/page.php?a=b|title=My notes", ta);
		String[] name = new String[1], value = new String[1];
		// Only the first '=' separates name from value, so the URL keeps its own "?a=b". An id
		// with no '=' is rejected.
		assertTrue(EPUtility.ParseURNValue(post.get(0), name, value));
		assertArrayEquals(new String[] {"url", "http://127.0.0.1:8765/web/page.php?a=b"}, new String[] {name[0], value[0]});
		assertFalse(EPUtility.ParseURNValue("statushelp", name, value));

		List<String> ids = new ArrayList<>();
		// ParseURN succeeds only when both the type and the activity match the ones asked for, as
		// the next assertion shows with "transparent".
		assertTrue(EPUtility.ParseURN("urn:norbera:all:overlay:clear:image=ol_schedule|position=top", "overlay", "clear", ids));
		assertEquals(List.of("image=ol_schedule", "position=top"), ids);
		assertFalse(EPUtility.ParseURN("urn:norbera:all:overlay:clear:x", "overlay", "transparent", ids));
		// Null, a plain URL, another namespace and a URN that stops after the type all fail: the
		// helper then returns no ids and a null type.
		for (String not : new String[] {null, "http://127.0.0.1:8765/", "urn:other:all:agenda:id:1", "urn:norbera:all:agenda"}) {
			assertTrue(not, parse(not, ta).isEmpty());
			assertNull(not, ta[0]);
		}
		assertTrue(EPUtility.IsURN("urn:norbera:all:event:parent:") && !EPUtility.IsURN(null) && !EPUtility.IsURN("MECARD:N:A;;"));

		String urn = EPUtility.CreateURN("issue", "volissue", Arrays.asList("0", "1"));
		assertEquals("urn:norbera:all:issue:volissue:0|1", urn);
		assertEquals(List.of("0", "1"), parse(urn, ta));
		assertEquals("urn:norbera:all:agenda:id:s101", EPUtility.CreateURN("agenda", "id", "s101"));
		List<String> sub = new ArrayList<>();
		// Round trip: whatever encoding CreateURNSubValue applies to ';', '|' and '%',
		// ParseURNSubValue must restore the three values unchanged.
		EPUtility.ParseURNSubValue(EPUtility.CreateURNSubValue(List.of("a;b", "c|d", "50%")), sub);
		assertEquals(List.of("a;b", "c|d", "50%"), sub);

		// An empty activity with an empty id is valid. An empty id after a named activity, an
		// empty id between '|', an empty type, and a non-URN are not.
		assertTrue(EPUtility.isUrnIdValid("urn:norbera:all:agenda:id:s101") && EPUtility.isUrnIdValid("urn:norbera:all:speakers::"));
		for (String bad : new String[] {"urn:norbera:all:agenda:id:", "urn:norbera:all:agenda:id:s1||s2", "urn:norbera:all::id:s1", "Home"})
			assertFalse(bad, EPUtility.isUrnIdValid(bad));
	}

	@Test
	public void conferenceTimesAndAppVersions() {
		// TIMEZONE America/Chicago: summer time from 14 March 2027, so 09:00 on the 15th is 14:00 UTC, on the 13th 15:00
		assertEquals(1805119200000L, EPUtility.GetTimeMs("2027-03-15 09:00:00"));
		assertEquals("20270315T140000Z", EPUtility.GetUTCFromDateTime2("2027-03-15 09:00"));
		assertEquals("20270313T150000Z", EPUtility.GetUTCFromDateTime2("2027-03-13 09:00"));
		// Text that cannot be parsed as a date gives 0 ms here and "" from GetUTCFromDateTime2.
		assertEquals(0, EPTime.GetUtcMs("15 March"));
		assertEquals("", EPUtility.GetUTCFromDateTime2("soon"));
		// Minutes since midnight: 9*60+30 = 570, which TsiTo24HourTime turns back into "09:30:00".
		assertEquals(9 * 60 + 30, EPUtility.GetTimeInMinutesFromTime("2027-03-15 09:30:00"));
		assertEquals("09:30:00", EPUtility.TsiTo24HourTime(570));
		// The slash form is read month first, so it falls one day before the ISO date and the
		// result is -1.
		assertEquals(-1, EPUtility.CompareDate("03/09/2027", "2027-03-10"));

		int[] r = new int[1];
		// Each row is a, b and the expected sign. Parts compare as numbers, so 2.10 is newer than
		// 2.5 and 9.10 newer than 9.9, and a missing part counts as 0, so 9.2 equals 9.2.0.
		String[][] cases = {{"9.2.5", "9.3.0", "-1"}, {"9.2.5", "9.2.10", "-1"}, {"9.10", "9.9", "1"}, {"9.2", "9.2.0", "0"},
				{"8.3.0", "8.2.2", "1"}};
		for (String[] c : cases) {
			assertTrue(EPUtility.CompareAppVersions(c[0], c[1], r));
			assertEquals(c[0] + " vs " + c[1], Integer.parseInt(c[2]), r[0]);
		}
		assertTrue(EPUtility.CompareAppVersions("9.2.5", "9.2.9", r, false));	// the update check ignores the patch
		assertEquals(0, r[0]);
		// Non-numeric, null or empty versions make the call return false.
		assertFalse(EPUtility.CompareAppVersions("9.x", "9.2", r) || EPUtility.CompareAppVersions(null, "9.2", r)
				|| EPUtility.CompareAppVersions("", "9.2", r));
	}

	@Test
	public void profileItemsAreAddedRemovedAndSurviveARestart() {
		UserProfile up = App.data().getUserProfile();
		up.Add("agenda", "schedule", "s101", "0", "store", "s101");
		up.Add("agenda", "schedule", "s102", "0", "store", "s102");
		up.Add("agenda", "note", "s101", "1", "store", "Bring laptop");
		// Two increments of 1 are read back after the restart as "2".
		up.Increment("app", "restart", "", "uid", "1");
		up.Increment("app", "restart", "", "uid", "1");
		assertTrue(up.Remove("agenda", "schedule", "s102"));
		assertFalse(up.Remove("agenda", "schedule", "s999"));

		// Shutdown comes first so the changes are stored before resetData drops the in-memory data
		// and the profile is loaded anew.
		up.Shutdown();
		App.resetData();	// as the splash does on a new start
		up = App.data().getUserProfile();
		List<String> scheduled = new ArrayList<>();
		assertEquals(1, up.GetFieldArrayFromType("agenda", "schedule", scheduled));
		assertEquals(List.of("s101"), scheduled);
		assertFalse(up.ItemExists("agenda", "schedule", "s102"));
		// A removed item is gone after the reload, and GetItem gives null for it.
		assertNull(up.GetItem("agenda", "schedule", "s102"));
		assertEquals("Bring laptop", up.GetItem("agenda", "note", "s101", "1").GetVal());
		assertEquals("2", up.GetItem("app", "restart", "", "uid", true).GetVal());
		// An item removed earlier can be added again.
		up.Add("agenda", "schedule", "s102", "0", "store", "s102");
		assertTrue(up.ItemExists("agenda", "schedule", "s102"));
	}

	@Test
	public void syncUploadsChangesAndMergesTheReply() {
		String confid = App.data().getCurrentConfid();
		App.data().setUsername("urn:norbera:udent:userprofile", "ana@example.com");
		App.data().setPassword("urn:norbera:udent:userprofile", "secret");
		UserProfile up = App.data().getUserProfile();
		up.Add("agenda", "like", "s101", "0", "store", "s101");
		// A private item is kept out of the upload, as the check on "viewed" below shows.
		up.AddWithPrivate("agenda", "viewed", "s101", "1");
		up.Add("agenda", "schedule", "s103", "0", "store", "s103");

		// The reply stores s104, removes s103 (added locally above), and adds another user's
		// discussion comment. It also sets lastTs, the user id and the query rate.
		ServerReply.reply = "<UserProfile confid=\"" + confid + "\" user=\"u42\" lastTs=\"1800000000\" rate=\"120\">"
				+ "<Item user=\"u42\" perm=\"privt\" table=\"agenda\" type=\"schedule\" tid=\"s104\" idx=\"0\" ts=\"1800000000\" oper=\"store\">s104</Item>"
				+ "<Item user=\"u42\" perm=\"privt\" table=\"agenda\" type=\"schedule\" tid=\"s103\" idx=\"0\" ts=\"1800000001\" oper=\"remove\"></Item>"
				+ "<Item user=\"u7\" perm=\"disc\" table=\"agenda\" type=\"comment\" tid=\"s101\" idx=\"1800000002\" ts=\"1800000002\" oper=\"store\">See you there</Item>"
				+ "</UserProfile>";
		up.Sync("normal");
		// Runs the main looper so any work the reply posted is done before the checks.
		Flow.idle(100);
		assertTrue(ServerReply.uploaded, ServerReply.uploaded.contains("type=\"like\"") && !ServerReply.uploaded.contains("viewed"));
		assertEquals(0, up.GetLastErrCode());
		assertTrue(up.IsLoggedIn() && up.IsMyId("u42"));
		List<String> scheduled = new ArrayList<>();
		up.GetFieldArrayFromType("agenda", "schedule", scheduled);
		// The server's remove wins over the local add of s103, leaving only s104.
		assertEquals(List.of("s104"), scheduled);
		ArrayList<Map<String, String>> comments = new ArrayList<>();
		assertEquals(1, up.GetComments("agenda", "s101", comments));
		assertEquals("u7 See you there", comments.get(0).get("userid") + " " + comments.get(0).get("val"));
		assertEquals(120, up.GetQueryRate());

		// the next upload carries nothing already sent, and the last server time
		up.Sync("normal");
		Flow.idle(100);
		assertTrue(ServerReply.uploaded, ServerReply.uploaded.contains("lastTs=\"1800000000\"") && !ServerReply.uploaded.contains("<Item"));

		// a reply for another event, or an error, changes nothing
		for (String bad : new String[] {"<UserProfile confid=\"other\" lastTs=\"1\"><Item user=\"\" perm=\"privt\" table=\"agenda\" "
				+ "type=\"schedule\" tid=\"s9\" idx=\"0\" ts=\"1\" oper=\"store\">s9</Item></UserProfile>",
				"<UserProfile confid=\"" + confid + "\" err=\"401\"/>"}) {
			ServerReply.reply = bad;
			up.Sync("normal");
			Flow.idle(100);
			// Neither the reply for another confid nor the error reply adds s9.
			assertFalse(up.ItemExists("agenda", "schedule", "s9"));
		}
		// The error reply was the last one, so its err code is kept and the user is logged out.
		assertEquals(401, up.GetLastErrCode());
		assertFalse(up.IsLoggedIn());
	}
}
