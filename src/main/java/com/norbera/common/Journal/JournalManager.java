/*
 * Keeps a list of volumes and their issues, parsed from journal.xml in the journal download
 * library, and answers index-based queries about them. OnStartup must run first because it creates
 * the library that LoadJournal and RequestIssues use; OnResume then reloads the list and requests
 * again. With EP_JOURNAL_SOURCE set to External, issue urls are queued for download and finished
 * files are processed by IssueXmlData against a separate read-write database. Otherwise articles
 * are read from the manifest database. Category lists are cached per issue and dropped when that
 * issue finishes loading.
 */
package com.norbera.common.Journal;

import android.database.DatabaseUtils;

import com.norbera.common.App;
import com.norbera.common.DefaultDownloadLibrary;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.JournalXml;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Volumes and issues come from journal.xml in the journal library; an issue's articles are the table
// rows whose mediaicon is the issue's src url. External journals download issue.xml files and load them.
public class JournalManager implements DownloadLibraryItem.DownloadLibraryHandler
{
	private static final String TAG = "JournalManager";

	/**
	 * The manager holds its handler weakly, so once the handler is garbage collected it simply
	 * receives no more callbacks.
	 */
	public interface JournalManagerHandler
	{
		void JournalManagerUpdate();
		void JournalManagerFailed();
		void JournalManagerAuthRequired();
	}

	private static class Issue
	{
		/**
		 * key comes from the src (or url) attribute and is matched against the mediaicon column to
		 * find the issue's articles.
		 */
		String title, img, key;
	}

	private static class Volume
	{
		String title, img;
		ArrayList<Issue> issues = new ArrayList<Issue>();
	}

	private final String tableName;
	/**
	 * Starts as an empty reference, so handler.get() returns null until a handler is set.
	 */
	private WeakReference<JournalManagerHandler> handler = new WeakReference<JournalManagerHandler>(null);
	/**
	 * Replaced as a whole by LoadJournal rather than edited; readers copy the reference to a local
	 * before indexing.
	 */
	private ArrayList<Volume> volumes = new ArrayList<Volume>();
	private DownloadLibrary library = null;
	private NorbeRaDatabase journalDatabase = null;
	/**
	 * Maps an issue key to its ordered category names; empty results are not cached, so the query
	 * repeats until the issue has categories.
	 */
	private final HashMap<String, ArrayList<String>> categoryCache = new HashMap<String, ArrayList<String>>();
	/**
	 * Urls whose issue XML is being loaded, so a second update does not start a second load of the
	 * same issue.
	 */
	private final HashSet<String> processing = new HashSet<String>();

	public JournalManager(String tableName)
	{
		this.tableName = tableName;
	}

	public void SetHandler(JournalManagerHandler jmh)
	{
		// A null handler is ignored and the previous one is kept.
		if (jmh != null)
			handler = new WeakReference<JournalManagerHandler>(jmh);
	}

	public void OnStartup()
	{
		// The library is per event, named with the current event id.
		library = new DefaultDownloadLibrary("Journal.lib", App.data().getCurrentConfid());
		library.init();
		library.Register(this);
		LoadJournal();
		RequestIssues();
	}

	public void OnResume()
	{
		LoadJournal();
		RequestIssues();
	}

	public synchronized NorbeRaDatabase getJournalDatabase()
	{
		if (journalDatabase == null)
			journalDatabase = NorbeRaDatabase.createReadWriteDatabase();
		return journalDatabase;
	}

	private boolean IsExternal()
	{
		// Any other value, including an empty define, uses the manifest database.
		return App.data().getDefine("EP_JOURNAL_SOURCE").equals("External");
	}

	private NorbeRaDatabase GetDatabase()
	{
		return IsExternal() ? getJournalDatabase() : App.getManifest().getDatabase();
	}

	private static String Attr(Element e, String name, String alt)
	{
		String v = e.getAttribute(name);
		// getAttribute returns an empty string for a missing attribute, so the second name is the
		// fallback; an issue with only url gets its key from url.
		return (v.length() > 0) ? v : e.getAttribute(alt);
	}

	private void LoadJournal()
	{
		String path = library.GetBasePath() + "/journal.xml";
		JournalXml xml = new JournalXml(path);
		ArrayList<Volume> list = new ArrayList<Volume>();
		if (xml.OpenFile(path))
		{
			for (int v = 0; v < xml.GetNumItems(); v++)
			{
				Element ve = xml.getElem(v);
				Volume vol = new Volume();
				vol.title = Attr(ve, "name", "title");
				vol.img = ve.getAttribute("img");
				// getElementsByTagName searches all descendants, so issue elements nested deeper
				// under a volume are counted too.
				NodeList nodes = ve.getElementsByTagName("issue");
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Element ie = (Element) nodes.item(i);
					Issue issue = new Issue();
					issue.title = Attr(ie, "title", "name");
					issue.img = ie.getAttribute("img");
					issue.key = Attr(ie, "src", "url");
					vol.issues.add(issue);
				}
				list.add(vol);
			}
		}
		else
		{
			LogUtil.i(TAG, "No journal found at " + path);
		}
		// Assigned only after parsing is done, so readers never see a half-built list; a missing
		// file leaves an empty list.
		volumes = list;
	}

	// Downloads missing issue files and loads downloaded ones that are not in the table yet
	private void RequestIssues()
	{
		if (!IsExternal())
			return;

		String user = "";
		String pass = "";
		// The logged-in user profile's credentials are passed to each newly queued item; otherwise
		// empty strings are passed.
		if (App.data().getUserProfile().IsLoggedIn())
		{
			user = App.data().getUsername("urn:norbera:udent:userprofile");
			pass = App.data().getPassword("urn:norbera:udent:userprofile");
		}

		for (Volume vol : volumes)
		{
			for (Issue issue : vol.issues)
			{
				// Only http issue keys go to the library; all others are skipped.
				if (!EPUtility.IsHTTP(issue.key))
					continue;

				DownloadLibraryItem item = library.GetItem(issue.key);
				// An unknown issue is queued only when online; a downloaded one goes to LoadIssue,
				// which skips it if it already has articles.
				if (item == null)
				{
					if (ConnectivityUtil.isOnline())
						library.AddItem(issue.key, user, pass);
				}
				else if (item.GetLocal())
				{
					LoadIssue(item);
				}
			}
		}
		if (ConnectivityUtil.isOnline())
			library.AddNextToDownload();
	}

	private void LoadIssue(DownloadLibraryItem item)
	{
		// Skipped while this url is being processed or once its articles are in the table;
		// IssueXmlDataFinishedProcessing removes the url from processing.
		if (processing.contains(item.GetURL()) || CountArticles(item.GetURL()) > 0)
			return;

		processing.add(item.GetURL());
		new IssueXmlData(new IssueLoader(item.GetURL())).ProcessXmlData(item);
	}

	private Issue IssueAt(int vol, int issue)
	{
		List<Volume> list = volumes;
		if (vol < 0 || vol >= list.size())
			return null;
		List<Issue> issues = list.get(vol).issues;
		if (issue < 0 || issue >= issues.size())
			return null;
		return issues.get(issue);
	}

	private int CountArticles(String key)
	{
		NorbeRaDatabase db = GetDatabase();
		// A null database counts as zero articles, and the key is escaped with sqlEscapeString
		// before it enters the query.
		return (db == null) ? 0 : db.GetNumItems("SELECT COUNT(*) FROM " + tableName + " WHERE mediaicon = " + DatabaseUtils.sqlEscapeString(key));
	}

	private synchronized ArrayList<String> GetCategories(String key)
	{
		ArrayList<String> list = categoryCache.get(key);
		if (list == null)
		{
			list = new ArrayList<String>();
			// One row per category, ordered by the smallest article position in it; a category
			// whose first article is at 3 comes after one whose first article is at 1.
			String query = "SELECT b.metaid1 FROM " + tableName + " a, " + tableName + "_metadata1_index b"
					+ " WHERE a.mediaid = b.mediaid AND a.mediaicon = " + DatabaseUtils.sqlEscapeString(key)
					+ " GROUP BY b.metaid1 ORDER BY MIN(a.position)";
			NorbeRaDatabase db = GetDatabase();
			if (db != null)
				db.GetList(query, list);
			if (list.size() > 0)
				categoryCache.put(key, list);
		}
		return list;
	}

	public int GetNumVolumes()
	{
		return volumes.size();
	}

	public int GetNumIssues(int vol)
	{
		List<Volume> list = volumes;
		return (vol >= 0 && vol < list.size()) ? list.get(vol).issues.size() : 0;
	}

	public boolean GetVolumes(int vol, String[] title, String[] img)
	{
		List<Volume> list = volumes;
		if (vol < 0 || vol >= list.size())
			return false;
		title[0] = list.get(vol).title;
		img[0] = list.get(vol).img;
		return true;
	}

	public boolean GetIssue(int vol, int issue, String[] title, String[] key, String[] img)
	{
		Issue i = IssueAt(vol, issue);
		if (i == null)
			return false;
		title[0] = i.title;
		key[0] = i.key;
		img[0] = i.img;
		return true;
	}

	// count[0] is the number of articles loaded for the issue, "0" while it is not available
	public boolean GetIssue(int vol, int issue, String[] title, String[] key, String[] img, String[] count)
	{
		if (!GetIssue(vol, issue, title, key, img))
			return false;
		// Counts table rows with the issue key, so 0 also covers an issue not yet downloaded or
		// loaded.
		count[0] = String.valueOf(CountArticles(key[0]));
		return true;
	}

	public boolean FindIssue(String key, int[] vol, int[] issue)
	{
		List<Volume> list = volumes;
		for (int v = 0; v < list.size(); v++)
		{
			List<Issue> issues = list.get(v).issues;
			for (int i = 0; i < issues.size(); i++)
			{
				if (issues.get(i).key.equals(key))
				{
					vol[0] = v;
					issue[0] = i;
					return true;
				}
			}
		}
		return false;
	}

	// Maps each article id to the key of the issue holding it
	public int FindIssuesWithIds(ArrayList<String> ids, Map<String, String> issueMap)
	{
		if (ids.size() == 0)
			return 0;

		StringBuilder in = new StringBuilder();
		for (String id : ids)
		{
			if (in.length() > 0)
				in.append(",");
			in.append(DatabaseUtils.sqlEscapeString(id));
		}
		ArrayList<String> mediaIds = new ArrayList<String>();
		ArrayList<String> keys = new ArrayList<String>();
		NorbeRaDatabase db = GetDatabase();
		if (db == null)
			return 0;
		// Ids missing from the table are left out of the map, and the return value counts the rows
		// found; 3 ids with 2 in the table give 2.
		db.GetTwoLists("SELECT mediaid, mediaicon FROM " + tableName + " WHERE mediaid IN (" + in + ")", mediaIds, keys);
		for (int i = 0; i < mediaIds.size(); i++)
			issueMap.put(mediaIds.get(i), keys.get(i));
		return mediaIds.size();
	}

	public int GetNumCategories(int vol, int issue)
	{
		Issue i = IssueAt(vol, issue);
		return (i == null) ? 0 : GetCategories(i.key).size();
	}

	public boolean GetCategory(int vol, int issue, int category, String[] name)
	{
		Issue i = IssueAt(vol, issue);
		if (i == null)
			return false;
		ArrayList<String> list = GetCategories(i.key);
		if (category < 0 || category >= list.size())
			return false;
		name[0] = list.get(category);
		return true;
	}

	// Article ids of one category of an issue, in issue order, limited by the table's current id filter
	public int GetArticlesIdList(String category, int vol, int issue, ArrayList<String> ids)
	{
		ids.clear();
		Issue i = IssueAt(vol, issue);
		if (i == null)
			return 0;

		String query = "SELECT a.mediaid FROM " + tableName + " a, " + tableName + "_metadata1_index b"
				+ " WHERE a.mediaid = b.mediaid AND a.mediaicon = " + DatabaseUtils.sqlEscapeString(i.key)
				+ " AND b.metaid1 = " + DatabaseUtils.sqlEscapeString(category);

		EPTable table = App.data().getTable(tableName);
		// With an id filter set on the table, only its ids are kept, each escaped before being
		// joined into the IN list.
		if (table != null && table.isWhereInSet())
		{
			StringBuilder in = new StringBuilder();
			for (String id : table.getWhereIn())
			{
				if (in.length() > 0)
					in.append(",");
				in.append(DatabaseUtils.sqlEscapeString(id));
			}
			query += " AND a.mediaid IN (" + in + ")";
		}
		query += " ORDER BY a.position";

		NorbeRaDatabase db = GetDatabase();
		if (db != null)
			db.GetList(query, ids);
		return ids.size();
	}

	private void NotifyUpdate()
	{
		JournalManagerHandler h = handler.get();
		if (h != null)
			h.JournalManagerUpdate();
	}

	private boolean IsIssue(String url)
	{
		int[] v = new int[1];
		int[] i = new int[1];
		return FindIssue(url, v, i);
	}

	// DownloadLibraryHandler
	@Override
	public void DownloadLibraryUpdate(String url)
	{
		DownloadLibraryItem item = library.GetItem(url);
		// Only finished downloads of urls that are issues in the current list are loaded; other
		// library items are ignored.
		if (item != null && item.GetLocal() && IsIssue(url))
			LoadIssue(item);
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean fatalError)
	{
		LogUtil.w(TAG, "Issue download failed: " + url);
		JournalManagerHandler h = handler.get();
		// Failures reach the screen only for issue urls.
		if (h != null && IsIssue(url))
			h.JournalManagerFailed();
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		JournalManagerHandler h = handler.get();
		if (h != null)
			h.JournalManagerAuthRequired();
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String url)
	{
		LogUtil.w(TAG, "Issue not found: " + url);
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
		DownloadLibraryAuthenticationError(url);
	}

	/**
	 * Routes IssueXmlData's callbacks for one issue url into the manager's handler paths.
	 */
	private class IssueLoader implements IssueXmlData.IssueXmlDataHandler
	{
		private final String url;

		IssueLoader(String url)
		{
			this.url = url;
		}

		@Override
		public void IssueXmlDataUpdate()
		{
			NotifyUpdate();
		}

		@Override
		public void IssueXmlDataAuthRequired()
		{
			DownloadLibraryAuthenticationError(url);
		}

		@Override
		public void IssueXmlDataFailed()
		{
			DownloadLibraryUpdateFailed(url, false);
		}

		@Override
		public void IssueXmlDataFinishedProcessing(int numInserted)
		{
			LogUtil.i(TAG, "Issue " + url + " loaded, articles: " + numInserted);
			// Locks the manager as the synchronized GetCategories does, and clears this issue's
			// entry so its new categories are queried next time.
			synchronized (JournalManager.this)
			{
				categoryCache.remove(url);
			}
			processing.remove(url);
			NotifyUpdate();
		}
	}
}
