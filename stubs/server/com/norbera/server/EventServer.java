// Stand-in for the event's server (the publisher's web server that the app reaches at ROOT_DOMAIN; not to be had
// here), on the JDK's com.sun.net.httpserver. It serves only what the app's code calls, in the formats that code
// parses, from the event folders and the user list it holds:
//   doc/clients/projects.xml                      the events it holds (ProjectsXml)
//   doc/clients/<org>/<project>/...               an event's files (manifest.xml, defines, databases, images);
//     data/package_<build>.zip, min_package_...   built from the event's manifest (ManifestDownload)
//     data/alert.zip, data/feed.zip               the alert and feed databases, zipped (AlertDbData, FeedDbData)
//   web/api.php         interface=project (event search, ProjectsAPI), feed (version), userprofile (register),
//                       app (download count), answered in ResponseXml's envelope
//   web/userprofile.php the user-profile sync (UserProfile): login, items, messages, comments, user directory
//   web/ics_upload.php, web/ics_download.php      ICS files and ScheduleSync (IcsManager, ScheduleSyncManager)
//   web/chat.php, web/page.php                    the session discussion and export pages (html:post)
// Files under data/ and the web api want the app's credentials (APP_AUTH_1/2 of an event's defines) where the app
// sends them. State (users registered, profiles, ICS files) lives in memory.
//
// Run: EventServer <port> <server folder> [<event folder>...]. The server folder holds users.txt ("id email
// password first last" a line) and event folders; an event folder holds data/manifest.xml and the defines it names
// (EP_ORG_NAME and EP_PROJECT_NAME give its path), and optionally event_static_images/ and event_images/.
package com.norbera.server;

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class EventServer {
	private final HttpServer http;
	private final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
	private final File dir;
	private final List<File> roots = new ArrayList<>();
	final Profiles profiles;
	private final Map<String, Integer> downloads = new HashMap<>();

	/** An event as its folder gives it, read afresh for each request (so changed files are served). */
	static final class Event {
		File root, data;
		String build = "0", version = "";
		final Map<String, String> defines = new HashMap<>();
		final List<String[]> items = new ArrayList<>();   // {s, vers, type, url}

		String get(String key) {
			return defines.getOrDefault(key, "");
		}

		String name() {
			return get("EP_PROJECT_NAME");
		}

		String path() {
			return get("EP_ORG_NAME") + "/" + name();
		}

		/** An item's file: <s>_<vers>.<type>, else the file its url names. */
		File file(String[] it) {
			File f = new File(data, it[0] + "_" + it[1] + "." + it[2]);
			return f.isFile() || it[3] == null ? f : new File(data, new File(it[3]).getName());
		}
	}

	public EventServer(int port, File serverDir, File... eventRoots) throws IOException {
		dir = serverDir;
		roots.addAll(Arrays.asList(eventRoots));
		profiles = new Profiles(new File(serverDir, "users.txt"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(pool);
		http.createContext("/", ex -> {
			try {
				System.out.println("EventServer: " + ex.getRequestMethod() + " " + ex.getRequestURI());
				handle(new Req(ex));
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
	}

	public EventServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: EventServer <port> <server folder> [<event folder>...]");
			System.exit(2);
		}
		File[] events = new File[args.length - 2];
		for (int i = 2; i < args.length; i++)
			events[i - 2] = new File(args[i]);
		EventServer s = new EventServer(Integer.parseInt(args[0]), new File(args[1]), events).start();
		System.out.println("Event server at http://127.0.0.1:" + s.port() + "/ holding " + s.events().keySet());
	}

	// ---------------------------------------------------------------- events

	Map<String, Event> events() {
		List<File> all = new ArrayList<>(roots);
		File[] sub = dir.listFiles(File::isDirectory);
		if (sub != null)
			all.addAll(Arrays.asList(sub));
		Map<String, Event> out = new LinkedHashMap<>();
		for (File root : all) {
			Event e = read(root);
			if (e != null)
				out.put(e.name(), e);
		}
		return out;
	}

	private static Event read(File root) {
		Event e = new Event();
		e.root = root;
		e.data = new File(root, "data");
		try {
			Element m = xml(new File(e.data, "manifest.xml"));
			e.build = m.getAttribute("build");
			e.version = m.getAttribute("major") + "." + m.getAttribute("minor") + "." + e.build;
			NodeList nl = m.getElementsByTagName("Item");
			for (int i = 0; i < nl.getLength(); i++) {
				Element it = (Element) nl.item(i);
				e.items.add(new String[] {it.getAttribute("s"), it.getAttribute("vers"), it.getAttribute("type"), it.getAttribute("url")});
			}
			for (String[] it : e.items)
				if (it[0].equals("defines")) {
					NodeList vl = xml(e.file(it)).getElementsByTagName("Value");
					for (int i = 0; i < vl.getLength(); i++) {
						Element v = (Element) vl.item(i);
						e.defines.put(v.getAttribute("name"), v.hasAttribute("value") ? v.getAttribute("value") : v.getTextContent());
					}
				}
		} catch (Exception x) {
			return null;
		}
		return e.name().isEmpty() ? null : e;
	}

	private static Element xml(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
	}

	/** The app's credentials, as the events' defines give them to the app (none needed if no event sets them). */
	private boolean appAuth(Req r) {
		String user = r.authUser.isEmpty() ? r.get("username") : r.authUser;
		String pass = r.authUser.isEmpty() ? r.get("password") : r.authPass;
		boolean any = false;
		for (Event e : events().values())
			if (!e.get("APP_AUTH_1").isEmpty()) {
				any = true;
				if (e.get("APP_AUTH_1").equals(user) && e.get("APP_AUTH_2").equals(pass))
					return true;
			}
		return !any;
	}

	private static byte[] zip(Map<String, File> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, File> en : entries.entrySet()) {
				z.putNextEntry(new ZipEntry(en.getKey()));
				z.write(Files.readAllBytes(en.getValue().toPath()));
				z.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The newest feed database of an event: data/feed_<version>.jet, else data/feed.jet as version 0. */
	private static int feedVersion(Event e, File[] file) {
		int best = -1;
		File[] fs = e.data.listFiles((d, n) -> n.matches("feed(_\\d+)?\\.jet"));
		for (File f : fs == null ? new File[0] : fs) {
			String n = f.getName();
			int v = n.equals("feed.jet") ? 0 : Integer.parseInt(n.substring(5, n.length() - 4));
			if (v > best) {
				best = v;
				file[0] = f;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- requests

	private void handle(Req r) throws Exception {
		String p = r.path;
		if (p.equals("/doc/clients/projects.xml")) {
			if (!appAuth(r))
				r.send(401, "text/plain", "Unauthorized");
			else
				r.xml(projectsXml());
		} else if (p.startsWith("/doc/clients/"))
			eventFile(r, p.substring("/doc/clients/".length()));
		else if (p.equals("/web/api.php"))
			api(r);
		else if (p.equals("/web/userprofile.php")) {
			String reply = profiles.sync(r.get("username"), r.get("password"), r.get("kind"), r.file("userprofile"));
			if (reply == null)
				r.send(401, "text/plain", "Invalid login");
			else
				r.xml(reply);
		} else if (p.equals("/web/ics_upload.php") || p.equals("/web/ics_download.php")) {
			String sync = r.file("schedulesync");
			String reply = sync != null ? profiles.scheduleSync(r.get("username"), r.get("password"), sync)
					: profiles.ics(r.get("username"), r.get("password"), r.file("ics"));
			if (reply == null)
				r.send(401, "text/plain", "Invalid login");
			else
				r.send(200, sync != null ? "text/xml; charset=utf-8" : reply.startsWith("BEGIN:") ? "text/calendar; charset=utf-8" : "text/plain", reply);
		} else if (p.equals("/web/chat.php"))
			chat(r);
		else if (p.equals("/web/page.php"))
			page(r);
		else
			r.send(404, "text/plain", "Not found");
	}

	private String projectsXml() {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projects>\n");
		for (Event e : events().values())
			s.append(" <item name=\"").append(Req.esc(e.name())).append("\" app_name=\"").append(Req.esc(e.get("EP_APP_NAME")))
					.append("\" master_state=\"published\" state=\"published\" version=\"").append(e.version)
					.append("\" org=\"").append(Req.esc(e.get("EP_ORG_NAME"))).append("\" path=\"").append(Req.esc(e.path()))
					.append("\" start=\"").append(e.get("EP_START_DATE")).append("\" stop=\"").append(e.get("EP_STOP_DATE"))
					.append("\" active=\"1\" hidden=\"0\" express=\"1\" event=\"1\">").append(Req.esc(e.get("EP_ABOUT_DESC")))
					.append("</item>\n");
		return s.append("</projects>\n").toString();
	}

	private void eventFile(Req r, String rest) throws IOException {
		Event e = null;
		for (Event x : events().values())
			if (rest.startsWith(x.path() + "/"))
				e = x;
		if (e == null) {
			r.send(404, "text/plain", "No such event");
			return;
		}
		String name = rest.substring(e.path().length() + 1);
		if (name.startsWith("data/") && !appAuth(r)) {
			r.send(401, "text/plain", "Unauthorized");
			return;
		}
		Map<String, File> zip = new LinkedHashMap<>();
		if (name.equals("data/package_" + e.build + ".zip") || name.equals("data/min_package_" + e.build + ".zip")) {
			zip.put("manifest.xml", new File(e.data, "manifest.xml"));
			for (String[] it : e.items)
				zip.put(it[0] + "_" + it[1] + "." + it[2], e.file(it));
		} else if (name.equals("data/alert.zip"))
			zip.put("alert.jet", new File(e.data, "alert.jet"));
		else if (name.equals("data/feed.zip")) {
			File[] f = new File[1];
			if (feedVersion(e, f) >= 0)
				zip.put("feed.jet", f[0]);
		}
		for (File f : zip.values())
			if (!f.isFile())
				zip.clear();
		File f = new File(e.root, name).getCanonicalFile();
		if (!zip.isEmpty())
			r.send(200, "application/zip", zip(zip));
		else if (f.isFile() && f.getPath().startsWith(e.root.getCanonicalPath()) && !name.endsWith(".zip"))
			r.send(200, type(name), Files.readAllBytes(f.toPath()));
		else
			r.send(404, "text/plain", "Not found");
	}

	private static String type(String name) {
		return name.endsWith(".xml") ? "text/xml" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html" : "application/octet-stream";
	}

	private void api(Req r) throws IOException {
		String iface = r.get("interface"), action = r.get("action");
		Event e = events().get(r.get("confid"));
		if (!appAuth(r) && !iface.equals("feed")) {   // FeedDbData sends no credentials
			r.send(401, "text/plain", "Unauthorized");
		} else if (iface.equals("project")) {
			String term = r.get("searchterm").trim();
			List<Event> found = new ArrayList<>();
			for (Event x : events().values())
				if (action.equals("get_events_by_orgid") ? x.get("EP_ORG_NAME").equalsIgnoreCase(term)
						: action.equals("get_event_by_confid") ? x.name().equals(term)
						: term.equalsIgnoreCase(x.get("EP_EVENT_CODE")) || term.equalsIgnoreCase(x.name()))
					found.add(x);
			if (r.get("alphabetical").equals("true"))
				found.sort((a, b) -> a.get("EP_APP_NAME").compareToIgnoreCase(b.get("EP_APP_NAME")));
			else
				found.sort((a, b) -> a.get("EP_START_DATE").compareTo(b.get("EP_START_DATE")));
			StringBuilder json = new StringBuilder("[");
			for (Event x : found)
				json.append(json.length() > 1 ? "," : "").append("{\"confid\":\"").append(x.name()).append("\",\"appname\":\"")
						.append(x.get("EP_APP_NAME").replace("\"", "\\\"")).append("\",\"orgname\":\"").append(x.get("EP_ORG_NAME"))
						.append("\",\"startdate\":\"").append(usDate(x.get("EP_START_DATE"))).append("\",\"enddate\":\"")
						.append(usDate(x.get("EP_STOP_DATE"))).append("\",\"master_state\":\"published\"}");
			r.response(true, json.append("]").toString());
		} else if (iface.equals("feed") && action.equals("get_version") && e != null) {
			int v = feedVersion(e, new File[1]);
			r.response(v >= 0, "{\"version\":\"" + v + "\",\"feedurl\":\"http://" + r.header("Host") + "/doc/clients/" + e.path()
					+ "/data/feed.zip\",\"interval\":\"60\"}");
		} else if (iface.equals("userprofile") && action.equals("register")) {
			String err = r.get("email").contains("@") && r.get("userpass").length() >= 6
					? profiles.register(r.get("email").trim(), r.get("userpass"), r.get("first").trim(), r.get("last").trim())
					: "Invalid registration";
			r.response(err == null, err == null ? "registered" : err);
		} else if (iface.equals("app") && action.equals("download")) {
			synchronized (downloads) {
				downloads.merge(r.get("confid"), 1, Integer::sum);
				r.response(true, String.valueOf(downloads.get(r.get("confid"))));
			}
		} else
			r.response(false, "Unknown request");
	}

	/** 2027-03-15 as 03/15/2027. */
	private static String usDate(String iso) {
		String[] d = iso.split("-");
		return d.length == 3 ? d[1] + "/" + d[2] + "/" + d[0] : iso;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
				+ Req.esc(title) + "</title></head><body><h1>" + Req.esc(title) + "</h1>" + body + "</body></html>";
	}

	/** web/chat.php?c=&eptable=&id=: the item's discussion; a posted "comment" joins it as the user's. */
	private void chat(Req r) throws IOException {
		Profiles.User u = profiles.login(r.get("username"), r.get("password"));
		String c = r.get("c"), table = r.get("eptable"), id = r.get("id");
		if (u != null && !r.get("comment").trim().isEmpty())
			profiles.comment(u, c, table, id, r.get("comment").trim());
		StringBuilder b = new StringBuilder("<ul class=\"comments\">");
		for (String[] cm : profiles.comments(c, table, id))
			b.append("<li><b>").append(Req.esc(cm[0])).append("</b>: ").append(Req.esc(cm[1])).append("</li>");
		b.append("</ul>");
		if (u != null)
			b.append("<form method=\"post\"><input type=\"hidden\" name=\"username\" value=\"").append(Req.esc(r.get("username")))
					.append("\"><input type=\"hidden\" name=\"password\" value=\"").append(Req.esc(r.get("password")))
					.append("\"><textarea name=\"comment\"></textarea><input type=\"submit\" value=\"Post\"></form>");
		else
			b.append("<p>Log in to join the discussion.</p>");
		r.send(200, "text/html; charset=utf-8", html("Discussion", b.toString()));
	}

	/** web/page.php?page=&project=&title=: the posted data (the app's JSON) as a page. */
	private void page(Req r) throws IOException {
		Profiles.User u = profiles.login(r.get("username"), r.get("password"));
		String data = r.get("data");
		StringBuilder b = new StringBuilder(u == null ? "" : "<p>" + Req.esc(u.first + " " + u.last) + "</p>");
		b.append("<ul>");
		for (String s : data.replaceAll("[\\[\\]{}]", "\n").split("\n"))
			if (!s.replaceAll("[,\\s]", "").isEmpty())
				b.append("<li>").append(Req.esc(s.replaceAll("\"\\w+\"\\s*:", " ").replace("\"", "").replaceAll("^[,\\s]+|[,\\s]+$", "")))
						.append("</li>");
		r.send(200, "text/html; charset=utf-8", html(r.get("title").isEmpty() ? r.get("page") : r.get("title"), b + "</ul>"));
	}
}
