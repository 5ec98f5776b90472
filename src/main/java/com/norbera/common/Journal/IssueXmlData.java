/*
 * Turns a downloaded issue.xml into new rows of the "mediaext" media table. ProcessXmlData starts
 * an AsyncTask whose background step, LoadXmlIntoDatabase, validates and reads the file. It
 * collects a MediaData plus parallel category, tag and author lists for each item whose id is not
 * yet in the table. After the task finishes, a Handler inserts one collected entry per message,
 * spaced 10 ms apart. It counts entries stored with all their metadata and passes that count to
 * IssueXmlDataFinishedProcessing.
 */
package com.norbera.common.Journal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.IssueXml;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class IssueXmlData
{
	private static final String TAG = "IssueXmlData";
	
	/**
	 * Set from the item's file path in LoadXmlIntoDatabase; GetIssueXml uses whatever value it
	 * holds on its first call.
	 */
	String path = "";

	public interface IssueXmlDataHandler
	{
		public void IssueXmlDataUpdate();
		public void IssueXmlDataAuthRequired();
		public void IssueXmlDataFailed();
		public void IssueXmlDataFinishedProcessing(int numInsertedMediaIdx);
	}
	
	IssueXmlDataHandler handler = null;
	
	public IssueXmlData(IssueXmlDataHandler issueHandler)
	{
		handler = issueHandler;
	}
	
	IssueXml issueXml = null;

	/**
	 * Created on first use and cached, so later calls return the same IssueXml even if path
	 * changes.
	 */
	public IssueXml GetIssueXml()
	{
		if (issueXml == null)
		{
			issueXml = new IssueXml(path);
		}
		
		return issueXml;
	}

	public void Request()
	{
	}

	IssueXmlAsyncTask issueXmlAsyncTask = null;
	
	/**
	 * curProcessedMediaIdx is the next collected entry to insert; numInsertedMediaIdx counts
	 * entries whose item and all three metadata lists were stored.
	 */
	int curProcessedMediaIdx = 0;
	int numInsertedMediaIdx = 0;
	
	@SuppressWarnings("unchecked")
	boolean ProcessXmlData(DownloadLibraryItem item)
	{
		// Returns true at once; the result arrives later through IssueXmlDataFinishedProcessing.
		issueXmlAsyncTask = new IssueXmlAsyncTask(item);
		
		issueXmlAsyncTask.execute();
		
		return true;
	}	
	
	/**
	 * Each check (non-null item, ParseXml, XSD validation, OpenFile, media table present) logs and
	 * skips collection on failure. The four output lists stay parallel: index k in each describes
	 * the same item. Returns true only if at least one new item was collected.
	 */
	boolean LoadXmlIntoDatabase(DownloadLibraryItem item, ArrayList<MediaData> mediaList, ArrayList<ArrayList<String>> categoryListList, ArrayList<ArrayList<String>> tagListList, ArrayList<ArrayList<String>> authorListList)
	{
		int insertedMediaIdx = 0;
		
		if (item != null)
		{
			path = item.GetFilePath();
			LogUtil.i("IssueXmlData", "Found issue.xml at:" + path);
			if (item.ParseXml(path))
			{
				if (XsdValidation.ValidateIssue(path))
				{
					IssueXml issueXml = GetIssueXml();
				
					if (issueXml.OpenFile(item.GetFilePath()))
					{	
						MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");
						if (mediaTable != null)
						{
							// now loop through item entries and collect the new ones
							
							int n1 = 0;
							int n2 = 0;
		
							String type = "";
							String src = "";
							String title = "";
							String authexpires = "";
							
							n1 = issueXml.GetNumItems();
							for (int i1 = 0; i1 < n1; i1++)
							{
								n2 = issueXml.getNumSubItems(i1);
								for (int i2 = 0; i2 < n2; i2++)
								{
									String category = "";

									// The category is the enclosing element's name attribute, so
									// every sub-item of group i1 gets that same single category.
									category = (issueXml.getElem(i1) != null ? issueXml.getElem(i1).getAttribute("name") : "");
									
									ArrayList<String> categories = new ArrayList<String>();
									categories.add(category);

									NorbeRaElement e2 = issueXml.GetSubElement("item", i1, i2);
									if (e2 != null)
									{
										// Missing attributes become empty strings.
										authexpires = (e2.GetAttribute("auth_expires")!=null?e2.GetAttribute("auth_expires"):"");
										title = (e2.GetAttribute("title")!=null?e2.GetAttribute("title"):"");

										type = (e2.GetAttribute("type")!=null?e2.GetAttribute("type"):"");
										src = (e2.GetAttribute("src")!=null?e2.GetAttribute("src"):"");

										String embed = item.GetURL();
										
										// idx counts only newly collected items: for items A
										// (new), B (already stored), C (new), A gets "0" and C
										// gets "1".
										String idx = Integer.toString(insertedMediaIdx);

										// Single quotes are doubled, the SQL string-literal
										// escape; authors, tags and the summary are escaped the
										// same way.
										String name = title.replace("'", "''");
										
										String exclusive = "";
										
										// metadata
										
										ArrayList<String> authors = new ArrayList<String>();
										ArrayList<String> tags = new ArrayList<String>();

										ArrayList<NorbeRaElement> e3 = new ArrayList<NorbeRaElement>();

										// authors
										e2.GetSubElementsNonRecursive("author", e3);
										for (int i3 = 0; i3 < e3.size(); i3++)
										{
											String d = e3.get(i3).GetAttribute("name");
											authors.add(d.replace("'", "''"));
										}

										e3.clear();

										// tags
										e2.GetSubElementsNonRecursive("tag", e3);
										for (int i3 = 0; i3 < e3.size(); i3++)
										{
											String d = e3.get(i3).GetAttribute("name");
											tags.add(d.replace("'", "''"));
										}

										e3.clear();

										// summary
										String summary = "";
										e2.GetSubElementsNonRecursive("summary", e3);
										// Each pass overwrites summary, so only the last summary
										// element's text is kept.
										for (int i3 = 0; i3 < e3.size(); i3++)
										{
											String d = e3.get(i3).GetText();
											summary = d.replace("'", "''");
										}
	
										// calculate SHA-1 to get consistent PK
										String id = EPUtility.SHA1_20(src);
										
										MediaData mediaData = new MediaData();
										
										if (!mediaTable.GetItemFromId(id, mediaData))
										{
											mediaData.Init(id, name, "", authexpires, summary, type, src, "", embed, exclusive, idx);
											
											mediaList.add(mediaData);
											categoryListList.add(categories);
											tagListList.add(tags);
											authorListList.add(authors);
											insertedMediaIdx++;
										}
									}
									else
									{
										LogUtil.e("IssueXmlData", "Unable to get item elem from IssueXml");
									}
								}
							}

						}
						else
						{
							LogUtil.e("IssueXmlData", "Unable to fetch media table");
						}
					}
					else
					{
						LogUtil.e("IssueXmlData", "Unable to parse issue " + item.GetFilePath() + " error line:");
					}
				}
				else
				{
					LogUtil.e("IssueXmlData", "Validation failed");
				}
			}
			else
			{
				LogUtil.e("IssueXmlData", "Xml Validation failed");
			}
		}
		else
		{
			LogUtil.e("IssueXmlData", "issue.xml does not exist at expected location " + path);
		}
		
		return (insertedMediaIdx > 0) ? true : false;
	}
	
	private class IssueXmlAsyncTask extends AsyncTask<Void, Void, Void>
	{
		protected DownloadLibraryItem item;
		
		protected ArrayList<MediaData> mediaList = new ArrayList<MediaData>();

		protected ArrayList<ArrayList<String>> categoryListList = new ArrayList<ArrayList<String>>();
		protected ArrayList<ArrayList<String>> tagListList = new ArrayList<ArrayList<String>>();
		protected ArrayList<ArrayList<String>> authorListList = new ArrayList<ArrayList<String>>();
		
		public IssueXmlAsyncTask(DownloadLibraryItem item)
		{
			this.item = item;
		}
		
		// Succeeds only if the item and all three (non-empty) metadata lists were stored
		private boolean InsertTableEntry(MediaTable mediaTable, String confid, MediaData mediaData, ArrayList<String> categories, ArrayList<String> tags, ArrayList<String> authors)
		{
			boolean retItem = false;
			// All three metadata inserts are attempted even after one fails; an empty list counts
			// as a failure. If AddItem fails, no metadata is written.
			boolean retMeta = true;

			if (mediaTable.AddItem(confid, mediaData))
			{
				if (categories.size() <= 0 || !mediaTable.AddMetadata1(confid, mediaData.GetId(), categories))
				{
					retMeta = false;
				}
				if (tags.size() <= 0 || !mediaTable.AddMetadata2(confid, mediaData.GetId(), tags))
				{
					retMeta = false;
				}
				if (authors.size() <= 0 || !mediaTable.AddMetadata3(confid, mediaData.GetId(), authors))
				{
					retMeta = false;
				}
				
				// The item row can already be stored when false is returned because of a metadata
				// failure.
				retItem = retMeta;
			}
			else
			{
				LogUtil.e("IssueXmlData", "Unable to add item " + mediaData.GetId() + " " + mediaData.GetName());
			}
			
			
			return retItem;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// The return value is ignored; when nothing was collected, the lists stay empty and
			// the handler reports zero on its first message.
			LoadXmlIntoDatabase(item, mediaList, categoryListList, tagListList, authorListList);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			Message done = new Message();
			done.what = 10;
			// The first insert is posted 100 ms later; handleMessage does not check msg.what.
			insertXmlDataHandler.sendMessageDelayed(done, 100);
		}
		
		// Inserts one collected entry per message, then reports the count when all are done
		private Handler insertXmlDataHandler = new Handler()
		{
			// With three collected entries, messages insert entries 0, 1 and 2, and a fourth
			// message finds the index equal to the size and reports the count.
			@Override
			public void handleMessage(Message msg)
			{
				String confid = App.data().getCurrentConfid();
				MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");
				
				if (curProcessedMediaIdx < mediaList.size())
				{
					if (InsertTableEntry(mediaTable, confid, mediaList.get(curProcessedMediaIdx), categoryListList.get(curProcessedMediaIdx), tagListList.get(curProcessedMediaIdx), authorListList.get(curProcessedMediaIdx)))
					{
						numInsertedMediaIdx++;
					}
					
					curProcessedMediaIdx++;
					
					// Schedule the next entry
					Message msg2 = new Message();
					msg2.what = 10;
					
					// Each insert runs in its own message, 10 ms after the previous one, instead
					// of all in one loop.
					insertXmlDataHandler.sendMessageDelayed(msg2, 10);
				}
				else
				{
					handler.IssueXmlDataFinishedProcessing(numInsertedMediaIdx);
				}
			}
		};

	}
}
