// Part of the stand-in for the event server (see EventServer): its user list, every user's profile items per
// event, and the exchanges built on them (profile sync, messages, comments, schedule sync, ICS files).
package com.norbera.server;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class Profiles {
	static final String MERGED = "\n---- Merged (Remove Line) ----\n";

	static final class User {
		String id, email, pass, first, last;
		long stamp;
	}

	/** One profile item as the app's UserProfileXml names it; owner is the user it belongs to. */
	static final class Item {
		String confid, owner, perm, table, type, tid, idx, ts, oper, val;
		long stamp;   // server clock of the last change

		String key() {
			return String.join("|", confid, owner, table, type, tid, idx);
		}
	}

	final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, String> ics = new HashMap<>();
	private long clock = System.currentTimeMillis() / 1000;   // > 2000-01-01 as ScheduleSync wants

	/** users.txt: one user a line, "id email password first last". */
	Profiles(File usersFile) throws IOException {
		if (usersFile.isFile())
			for (String line : Files.readAllLines(usersFile.toPath())) {
				String[] f = line.trim().split("\\s+");
				if (f.length >= 5 && !f[0].startsWith("#"))
					addUser(f[0], f[1], f[2], f[3], f[4]);
			}
	}

	synchronized User addUser(String id, String email, String pass, String first, String last) {
		User u = new User();
		u.id = id;
		u.email = email;
		u.pass = pass;
		u.first = first;
		u.last = last;
		u.stamp = ++clock;
		users.put(id, u);
		return u;
	}

	/** The user named by id or email, if the password is theirs. */
	synchronized User login(String name, String pass) {
		for (User u : users.values())
			if ((u.id.equals(name) || u.email.equalsIgnoreCase(name)) && u.pass.equals(pass))
				return u;
		return null;
	}

	/** Registers a new user; an error message, or null when done. */
	synchronized String register(String email, String pass, String first, String last) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email))
				return "This email address is already registered";
		addUser("u" + (users.size() + 1), email, pass, first, last);
		return null;
	}

	private synchronized void store(Item it) {
		Item old = items.get(it.key());
		if (it.table.equals("agenda") && it.type.equals("note") && it.val.startsWith("ATIV") && it.val.length() >= 36) {
			// an ATIV note names (by MD5) the text it was edited from; if the stored text is another, both are kept
			String base = it.val.substring(4, 36), text = it.val.substring(36);
			String cur = old == null || !old.oper.equals("store") ? "" : old.val;
			it.val = cur.isEmpty() || cur.equals(text) || base.equalsIgnoreCase(md5(cur)) ? text : text + MERGED + cur;
		}
		it.stamp = ++clock;
		items.put(it.key(), it);
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			return "";
		}
	}

	private static List<Element> parse(String xml, String root) {
		List<Element> out = new ArrayList<>();
		if (xml == null)
			return out;
		try {
			Element r = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			if (!r.getTagName().equals(root))
				return out;
			out.add(r);
			NodeList nl = r.getElementsByTagName("Item");
			for (int i = 0; i < nl.getLength(); i++)
				out.add((Element) nl.item(i));
		} catch (Exception e) {
			out.clear();
		}
		return out;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String itemXml(Item it, String user) {
		return "<Item user=\"" + Req.esc(user) + "\" perm=\"" + Req.esc(it.perm) + "\" table=\"" + Req.esc(it.table)
				+ "\" type=\"" + Req.esc(it.type) + "\" tid=\"" + Req.esc(it.tid) + "\" idx=\"" + Req.esc(it.idx) + "\" ts=\""
				+ Req.esc(it.ts) + "\" oper=\"" + Req.esc(it.oper) + "\">" + Req.esc(it.val) + "</Item>";
	}

	/**
	 * web/userprofile.php: stores the items the user sent and answers with what changed since their lastTs:
	 * "normal" their own items (messages sent to them included) and the user directory, "disc" the
	 * discussion items (perm disc) of all users. Returns null for bad credentials.
	 */
	synchronized String sync(String name, String pass, String kind, String xml) {
		User u = login(name, pass);
		List<Element> doc = parse(xml, "UserProfile");
		if (u == null || doc.isEmpty())
			return null;
		String confid = doc.get(0).getAttribute("confid");
		long lastTs = num(doc.get(0).getAttribute("lastTs"));
		int in = 0;
		for (Element e : doc.subList(1, doc.size())) {
			Item it = new Item();
			it.confid = confid;
			it.owner = e.getAttribute("user").isEmpty() ? u.id : e.getAttribute("user");
			it.perm = e.getAttribute("perm");
			it.table = e.getAttribute("table");
			it.type = e.getAttribute("type");
			it.tid = e.getAttribute("tid");
			it.idx = e.getAttribute("idx");
			it.ts = e.getAttribute("ts");
			it.oper = e.getAttribute("oper");
			it.val = e.getTextContent();
			// another user's item is taken only as a message from this user to them
			boolean message = it.table.equals("message") && it.type.equals("from") && it.perm.equals("nfrom")
					&& it.tid.equals(u.id) && users.containsKey(it.owner);
			if (!it.owner.equals(u.id) && !message || it.perm.equals("priv") || it.perm.equals("system"))
				continue;
			store(it);
			in++;
		}
		StringBuilder out = new StringBuilder();
		int sent = 0;
		boolean disc = kind.equals("disc");
		for (Item it : items.values()) {
			if (!it.confid.equals(confid) || it.stamp <= lastTs)
				continue;
			boolean directory = it.table.equals("user") && it.type.equals("profile") && !it.tid.equals("type");
			if (disc ? it.perm.equals("disc") : it.owner.equals(u.id) || directory) {
				out.append(itemXml(it, it.owner));
				sent++;
			}
		}
		if (!disc)
			for (User o : users.values())
				if (o.stamp > lastTs) {
					Item n = new Item();
					n.perm = "pub";
					n.table = "user";
					n.type = "profile";
					n.tid = "name";
					n.idx = "0";
					n.ts = String.valueOf(o.stamp);
					n.oper = "store";
					n.val = o.last + ":" + o.first;
					out.append(itemXml(n, o.id));
					sent++;
				}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UserProfile confid=\"" + Req.esc(confid) + "\" lastTs=\"" + clock
				+ "\" rate=\"60\" user=\"" + Req.esc(u.id) + "\" err=\"false\"><!-- " + kind + ": " + in + " stored, " + sent
				+ " sent -->" + out + "</UserProfile>";
	}

	/** Discussion comments on one item, oldest first: {user name, text}. */
	synchronized List<String[]> comments(String confid, String table, String tid) {
		List<Item> list = new ArrayList<>();
		for (Item it : items.values())
			if (it.confid.equals(confid) && it.perm.equals("disc") && it.table.equals(table) && it.type.equals("comment")
					&& it.tid.equals(tid) && it.oper.equals("store"))
				list.add(it);
		list.sort((a, b) -> Long.compare(num(a.idx), num(b.idx)));
		List<String[]> out = new ArrayList<>();
		for (Item it : list) {
			User o = users.get(it.owner);
			out.add(new String[] {o == null ? it.owner : o.first + " " + o.last, it.val});
		}
		return out;
	}

	synchronized void comment(User u, String confid, String table, String tid, String text) {
		Item it = new Item();
		it.confid = confid;
		it.owner = u.id;
		it.perm = "disc";
		it.table = table;
		it.type = "comment";
		it.tid = tid;
		it.idx = it.ts = String.valueOf(System.currentTimeMillis() / 1000);
		it.oper = "store";
		it.val = text;
		store(it);
	}

	/**
	 * Schedule sync (EP_ICS_MODE ScheduleSync): the sent changes go into the user's agenda/schedule items,
	 * the reply has those changed since lastTs. Null for bad credentials.
	 */
	synchronized String scheduleSync(String name, String pass, String xml) {
		User u = login(name, pass);
		List<Element> doc = parse(xml, "ScheduleSync");
		if (u == null || doc.isEmpty())
			return null;
		String confid = doc.get(0).getAttribute("confid");
		long lastTs = num(doc.get(0).getAttribute("lastTs"));
		for (Element e : doc.subList(1, doc.size())) {
			Item it = new Item();
			it.confid = confid;
			it.owner = u.id;
			it.perm = "privt";
			it.table = "agenda";
			it.type = "schedule";
			it.tid = e.getAttribute("id");
			it.idx = "0";
			it.ts = e.getAttribute("ts");
			it.oper = e.getAttribute("oper");
			it.val = it.oper.equals("store") ? it.tid : "";
			store(it);
		}
		StringBuilder out = new StringBuilder();
		for (Item it : items.values())
			if (it.confid.equals(confid) && it.owner.equals(u.id) && it.table.equals("agenda") && it.type.equals("schedule")
					&& it.stamp > lastTs)
				out.append("<Item oper=\"").append(it.oper).append("\" ts=\"").append(it.ts).append("\" id=\"")
						.append(Req.esc(it.tid)).append("\"/>");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ScheduleSync confid=\"" + Req.esc(confid) + "\" lastTs=\"" + clock
				+ "\" err=\"false\"><!-- " + (doc.size() - 1) + " changes stored -->" + out + "</ScheduleSync>";
	}

	/**
	 * The ICS calendar last uploaded by the user; an upload replaces it and is answered with a plain note (IcsManager
	 * reads any ICS reply as a download, and uploads again after one). Null for bad credentials.
	 */
	synchronized String ics(String name, String pass, String upload) {
		User u = login(name, pass);
		if (u == null)
			return null;
		if (upload != null && upload.startsWith("BEGIN:VCALENDAR")) {
			ics.put(u.id, upload);
			return "Stored " + (upload.split("BEGIN:VEVENT", -1).length - 1) + " events";
		}
		return ics.getOrDefault(u.id, "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//NorbeRa server//EN\nEND:VCALENDAR\n");
	}
}
