/*
 * Presents a share screen for the item named by the "urn" intent extra, as a column of buttons
 * over a translucent backdrop. BeforeActivityCreated parses the URN into the activity, type and id
 * fields and decides which share kinds map to which list positions. SetHandler and
 * DefinesListViewItemView then build one button per position, each tagged with its kind. onClick
 * dispatches on that tag: Twitter builds a shortened link or a text message on a background task
 * and then opens a tweet composer, LinkedIn opens a prebuilt share URL in a web activity, and
 * email either mails an HTML summary or launches a favorites URN. The static CreateLink and
 * CreateTweetWithLink build the public link for any URN.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTwitterHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareActivity extends NorbeRaDefinesActivity  implements DefinesListView.DefinesListViewHandler, 
DefinesImageView.DefinesImageViewHandler, View.OnClickListener
{
	// Twitter API Helper class to register broadcast receiver
	private EPTwitterHelper mTwitterHelper;
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	/**
	 * Taken from the "urn" intent extra in BeforeActivityCreated; stays empty if the extras are
	 * missing.
	 */
	private String urn = "";
	private static final String TAG = "ShareActivity";
	
	/**
	 * activity, type and valueList are filled in place by ParseURNForTypeAndActivity, which writes
	 * its second and third arguments into the one-element arrays; valueList.get(0) is the item id
	 * used throughout.
	 */
	private String [] activity = new String[1];
	private String [] type = new String[1];
	private ArrayList<String> valueList = new ArrayList<String>();
	/**
	 * List positions assigned to each share kind; BeforeActivityCreated overwrites these before
	 * any row is built.
	 */
	private int SHARE_TWITTER = 0;
	private int SHARE_LINKEDIN = 100;
	private int SHARE_EMAIL = 2;
	private int NUM_SHARE_TYPES = 3;
	
	/**
	 * On an encoding failure the empty starting value is returned, so callers get "" rather than
	 * null.
	 */
	private String Encode(String s)
	{
		String es = "";
		try {
			es += URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "Unsupported encoding: " + e.getLocalizedMessage());
		}
		return es;
	}
	
	/**
	 * GetIcon, GetText and GetActivity compare in the same order (Twitter, LinkedIn, Email), so
	 * one position always yields a matching icon, label and click tag.
	 */
	private String GetIcon(int id)
	{
		if( id == SHARE_TWITTER )
			return "nav_twitter";
		if( id == SHARE_LINKEDIN )
			return "nav_linkedin";
		
		if( id == SHARE_EMAIL )
			return "nav_email";
		
		return "nav_twitter";
	}
	
	private String GetText(int id)
	{
		if( id == SHARE_TWITTER )
			return "Twitter";
		if( id == SHARE_LINKEDIN )
			return "LinkedIn";
		if( id == SHARE_EMAIL )
			return EPLocal.getString(35);
		
		return EPLocal.getString(275);
	}
	
	private String GetActivity(int id)
	{
		if( id == SHARE_TWITTER )
			return "tweet";
		if( id == SHARE_LINKEDIN )
			return "linkedIn";
		if( id == SHARE_EMAIL )
			return "email";
		
		return EPLocal.getString(275);
	}
	
	private String CreateLinkEscaped()
	{
		return Encode(CreateLink(urn));		
	}
	
	private static String GetServerFromRootDomain(){
		String rootStr = "";
		
		rootStr = App.data().getDefine("ROOT_DOMAIN");
		
		if(rootStr.length()>0){
			if(rootStr.equals("http://localhost:8888/"))
			{
				return "http://10.0.2.2:8888/";	// Special server from android emulator
			}
			// Strip the scheme and slashes to leave only the host name
			rootStr = rootStr.replace("https://", "");
			rootStr = rootStr.replace("http://", "");
			rootStr = rootStr.replace("/", "");
			
		}
			
		
		return rootStr;
		
		
	}
	
	/**
	 * Used as the tweet text: the public link, a space, then the configured hashtag.
	 */
	public static String CreateTweetWithLink(String urn)
	{
		return CreateLink(urn)+" "+App.data().getDefine("TWITTER_HASH_TAG");
	}
	
	/**
	 * Returns "" for anything that is not a URN. For an activity "session" with id "42" the result
	 * is ".../appinfo.php?page=Session&project=<EP_PROJECT_NAME>&server=<host>&id=42". The parsed
	 * activity must be non-empty, because substring(0, 1) throws on "".
	 */
	public static String CreateLink(String urn){
		String link = "";
		
		if (EPUtility.IsURN(urn))
		{
			String server = GetServerFromRootDomain();
			// A fallback host is used when ROOT_DOMAIN is empty.
			if(server.length()==0)
				server = "share.server.example";
			
			String [] atype = new String[1];
			String [] aactivity = new String[1];
			ArrayList<String> valueList = new ArrayList<String>();
			EPUtility.ParseURNForTypeAndActivity(urn, atype, aactivity, valueList);
			
			
			
			// Capitalize the first letter of the activity for the page name
			String new_activity = aactivity[0].substring(0, 1);
			link = "https://www.vendor.example/appinfo.php?page="+new_activity.toUpperCase()
					+ aactivity[0].substring(1);
			
			link += "&project="+App.data().getDefine("EP_PROJECT_NAME");
			
			link += "&server="+server;
			
			link += "&id=";
			
			// With no id in the URN, the link ends in an empty "&id=".
			if (valueList.size() >= 1)
			{
				link += valueList.get(0);
			}
		}
		return link;
	}
	
	
	/**
	 * Relies on ROOT_DOMAIN ending in "/" because the path is appended directly, giving
	 * ROOT_DOMAIN + "doc/clients/<org>/<project>/event_static_images/icon_large.png".
	 */
	private String CreateImg(){
		String link = "";
		link = link + App.data().getDefine("ROOT_DOMAIN");
		link += "doc/clients/";
		link += App.data().getDefine("EP_ORG_NAME");
		link += "/";
		link += App.data().getDefine("EP_PROJECT_NAME");
		link += "/";
		link += "event_static_images/icon_large.png";
		return link;
	}
	
	private String CreateUnEscapedTitle()
	{
		return CreateUnEscapedTitle(100);	
		
	}
	
	
	/**
	 * For a URN, valueList must hold at least one id. "xpub" items take their name from the media
	 * table without truncation. Other types resolve a "title" URN and are cut to max_length - 1
	 * characters when they are longer: a 150-character title with max 100 becomes 99 characters.
	 */
	private String CreateUnEscapedTitle(int max_length)
	{
		String title = "";
		
		if (EPUtility.IsURN(urn))
		{	
			if (type[0].equals("xpub"))
			{
				MediaTable table = (MediaTable) App.data().getTable("media");
				MediaData val = new MediaData();
				
				table.GetTableDataMainOnly(valueList.get(0), val);
				title = val.GetName();
			}
			else
			{	
				title = NorbeRaLaunchFactory.RetrieveValueFromURN( EPUtility.CreateURN( type[0], "title",  valueList.get(0) ));
				
				if ( title.length() > max_length )
					title = title.substring(0, max_length - 1);
			}	
		}	
		else	// Not an URN - mediaurl
		{
			// A non-URN value is treated as a media URL; a title is taken only when exactly one
			// mediaext row matches it, so zero or several matches leave "".
			MediaTable table = (MediaTable) App.data().getTable("mediaext");
			if (table != null)
			{
				ArrayList<String> mids = new ArrayList<String>();
				table.GetTableSearchId("mediaurl", urn, mids);
				if (mids.size() == 1)
				{
					MediaData val = new MediaData();
					if (table.GetTableData(mids.get(0), val))
						title = val.GetName();
				}
			}
		}
		
		return title;
	}

	
	private String CreateEscapedTitle()
	{
		return Encode(CreateUnEscapedTitle());	
	}
	
	/**
	 * The URL parameters and the Long result are unused; the outcome is passed through the link
	 * field, which onPostExecute reads on the UI thread.
	 */
	private class GetTwitterTinyURL extends  AsyncTask<URL, Integer, Long>  
	{
		String link = "";
		
		protected Long doInBackground(URL... urls) 
		{	
			// Create the link
    		link = CreateLink(urn);
    		
    		// If the shortening request throws, link keeps the long CreateLink value, because the
    		// assignment from the response is never reached.
    		if (link.length() > 0)
    		{
    			// Get the tiny url of it
    			String request = "http://tinyurl.com/api-create.php?url=" + Encode(link);
    			try 
    			{
					URL url = new URL(request);
					URLConnection conn = url.openConnection();
					// Five-second connect and read limits keep the progress bar from hanging
					// indefinitely on a slow shortener.
					conn.setConnectTimeout(5000);
		    		conn.setReadTimeout(5000);
					InputStream response = conn.getInputStream();
		    		
					if (response != null)
					{
			            link = readInputStreamAsString(response);
			            // Drop the first 7 characters (the "http://" scheme) of the short link
			            link = link.substring(7, link.length());
		        	}
					else
						link = "";
				} 
    			catch (MalformedURLException e) 
    			{
					LogUtil.e(TAG, "MalformedURLException: " + e.getLocalizedMessage());
				} 
    			catch (IOException e) 
    			{
					LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
				}
    		}
    		else
    		{	
    			// Without a link, builds a text message from localized phrases, the conference
    			// name and the quoted item title instead.
    			int index = 137;
    			int len = App.data().getDefine("TWITTER_HASH_TAG").length();
    			index -= len;
				
    			link += EPLocal.getString(170) + " '";
    			link += App.data().getDefine("CONFERENCE_NAME") + "' ";
    			link += EPLocal.getString(370) + " " + EPLocal.getString(391);
    			
    			link += " '" + CreateUnEscapedTitle() + "'";
    			
    	        int max = 137;
    			// Leaves room for the hashtag: with a 10-character hashtag, a message longer than
    			// 137 is cut to 127 characters, trailing spaces are trimmed, and "..." is
    			// appended.
    			if (link.length() > max)
    			{
    				index = max - len;
    				link = link.substring(0, index);
    				while (link.endsWith(" "))
    					link= link.substring(0,link.length()-1);
    				link += "...";
    			}
    			
    			// Fix ":" for twitter
    			link = link.replace(":", "%3A");
    		}
    		   
    		return null;
    	}
		    
		
		protected void onProgressUpdate(Integer... progress) 
		{
			
		}

		protected void onPostExecute(Long result) 
		{
			// Runs on the UI thread after doInBackground, so it can start the composer activity
			// and close the progress bar shown by twitterButtonPressed.
			NorbeRaLaunchFactory.LaunchEPTweetComposerActivity(ShareActivity.this, link);
			
			// Cancel
			if (mProgressBar != null)
				mProgressBar.dismiss();
		}

		
	}
	
	
	/**
	 * Reads one byte at a time until -1, then decodes the whole buffer with the platform default
	 * charset.
	 */
	private static String readInputStreamAsString(InputStream in) throws IOException {
	    
	    BufferedInputStream bis = new BufferedInputStream(in);
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    int result = bis.read();
	    while(result != -1) {
	      buf.write((byte) result);
	      result = bis.read();
	    }        
	    return buf.toString();
	}
	
	private void twitterButtonPressed()
	{
		CreateProgressBar();
		// The network call must stay off the UI thread, so the work runs in an AsyncTask; the
		// progress bar is created first so the task can dismiss it when it finishes.
		GetTwitterTinyURL task = new GetTwitterTinyURL();
		task.execute();
	}
	
	
	/**
	 * URLEncoder-escaped values are spliced into LinkedIn's shareArticle query; the app name has
	 * only its spaces replaced with %20. The escaped item title is used as both title and summary.
	 */
	private void linkedinButtonPressed()
	{
		String link = "";
		
		link += "http://www.linkedin.com/shareArticle?";
		
		link += "mini=true";
		
		link += "&url=" + CreateLinkEscaped();
		
		link += "&title=";
		
		
		link += App.data().getDefine("EP_APP_NAME").replace(" ", "%20");
		link += "%20%7C%20";	// | character
		
		
		
		
		link += CreateEscapedTitle();
		
		link += "&source=";
		link += "powered%20by%20NorbeRa";
		
		
		link += "&summary=";
		link += CreateEscapedTitle();
		

		link += "&_mSplash=1";
		
		LogUtil.i(TAG, "Share LinkedIn: " + link);
		
		NorbeRaLaunchFactory.LaunchWebActivity(this, link);
	}
	
	private void emailButtonPressed()
	{
		// For "xpub" items, mails an HTML body linking to the page currently shown for that item,
		// along with the note saved for that page. LaunchEmailActivity receives an empty first
		// argument, the app name and the HTML body.
		if(type[0]!=null && type[0].equals("xpub"))
		{
			MediaTable table = (MediaTable) App.data().getTable("media");
			MediaData val = new MediaData();
			
			table.GetTableDataMainOnly(valueList.get(0), val);
			
			String url = val.GetURL();
			String ep_name = App.data().getDefine("EP_APP_NAME");
			
			String body = "<html><head>\n" +
				     "<style type=\"text/css\">\n" + 
				     "</style>\n" +
				     "</head><body>\n";
				     
				     body += "<h3 style=\"color:#505050;font-style:italic;\">";
				     body += App.data().getDefine("EP_APP_NAME");
					 body += " " + EPLocal.getString(110) + " for\n";
					 
					 body += "<i>" + val.GetName() + "</i>";
					 
					 body += "</h3>\n";
					 
					 int page = SlidesActivity.GetCurIndex(valueList.get(0));
					 body += "\n\n<p><a href=\"" + url + "/index.php?page=" + page + "\">";
					 body += EPLocal.getString(352)	+ " " + EPLocal.getString(111);
					 body += "</a></p><p>\n";
					 
					 String note = NotesViewActivity.GetNote("media", "note", valueList.get(0), String.valueOf(page));
					 
					 body += note;
					 
					 body += "</p><hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n" +
					 
					 "<p align=\"right\"><font color=\"gray\"> " +
					 
					 EPLocal.getString(96) +
					 " <a href=\"http://www.vendor.example\">NorbeRa</a></font></p>\n" +
					 
					 "</body></html>";
					
								
			NorbeRaLaunchFactory.LaunchEmailActivity(this, "", ep_name, body);
		}
		else
		{
			EmailNotes notes = new EmailNotes();
			
			String [] urn = new String[1];
			String conf_name = App.data().getDefine("CONFERENCE_NAME");
			String title = App.data().getDefine("EP_EMAIL_REPORT_TITLE");
			String[] query = {""};
			
			// The query nests the id twice, e.g. id "42" of type "int/html" gives
			// {"media":{"42":{"current":"42"}}}. Types other than media or session leave the
			// prefix empty, and the title stays EP_EMAIL_REPORT_TITLE.
			if( type[0].equals("int/html") || type[0].equals("IntHtml"))
			{
				query[0] = "{\"media\":{\"";
				MediaTable table = (MediaTable) App.data().getTable("media");
				MediaData val = new MediaData();
				
				if (table.GetTableData(valueList.get(0), val))
					title = conf_name + " | " + val.GetName();
				else
					title = "Abstract";
			}
			else if( type[0].equals("session") )
			{
				query[0] = "{\"agenda\":{\"";
				AgendaTable table = (AgendaTable) App.data().getTable("agenda");
				AgendaData val = new AgendaData();
				
				if (table.GetTableData(valueList.get(0), val))
					title = conf_name + " | " + val.GetTitle();
				else
					title = "Session";
			}
			
			if (valueList.size() >= 1)
				query[0] += valueList.get(0);
			
			query[0] += "\":{\"";
			
			query[0] += "current\":\"";
			if (valueList.size() >= 1)
				query[0] += valueList.get(0);
			query[0] += "\"}}}";
			
			String [] dataURN = new String [1];
			// BuildURN fills dataURN[0]; the screen closes only if launching that URN succeeds,
			// and otherwise stays open with the error logged.
			if(notes.BuildURN("favorites", title, query[0], dataURN, urn, false))
			{
				if(NorbeRaLaunchFactory.LaunchURN(this, dataURN[0]) == true)
				{
					
					this.finish();
				}
				else
				{
					LogUtil.e("FavoritesListActivity", dataURN[0]);
				}
				
			}
			else
				LogUtil.e("FavoritesListActivity", "BuildURN failed: " + query[0]);
		}
		
		
	}

	@Override
	public void onDefinesImageViewUpdate(String path) 
	{
		
	}
	

	@Override
	public void onDefinesImageViewUpdateFailed(String src) 
	{	
		
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		try
		{
			// getExtras() can be null when the intent carries no extras; the exception is caught
			// and urn stays "".
			urn = getIntent().getExtras().getString("urn", "");
		} 
		catch (Exception e) 
		{
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		// With Twitter hidden, Email takes position 0 and a single row is shown. Otherwise Twitter
		// is row 0 and Email is row 1.
		if (App.data().getDefine("EP_HIDE_ALL_TWITTER").equals("true"))
		{
			// All Twitter hidden
			SHARE_LINKEDIN = 100;
			SHARE_TWITTER = 100;
			SHARE_EMAIL = 0;
			NUM_SHARE_TYPES = 1;
		}
		else
		{
			SHARE_LINKEDIN = 100;
			SHARE_TWITTER = 0;
			SHARE_EMAIL = 1;
			NUM_SHARE_TYPES = 2;
			
		}
		EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList);
		// "issue" items are handled as "IntHtml" so that emailButtonPressed takes its media-table
		// path for them.
		if (type[0] != null && type[0].equals("issue"))
			type[0] = "IntHtml";
		
		return true;
	}
	
	
	@Override
	protected DefinesView SetHandler(DefinesView dv) 
	{
		// Wraps the list in a semi-transparent black container, padded 25dp at the sides and 150dp
		// at the top, so the buttons float over the previous screen.
		DefinesLinearView definesLinearView;
		definesLinearView = new DefinesLinearView(false);
		definesLinearView.SetBackgroundColor("#AA000000");
		definesLinearView.setPaddingRelative(EPUtility.DP(25), EPUtility.DP(150), EPUtility.DP(25), 0);
		
		definesListView = (DefinesListView) dv;
		definesListView.SetSeparator(false);
		definesListView.SetBackgroundColor(Color.TRANSPARENT);
		definesListView.SetHandler(this);
		
		definesLinearView.AddDefinesView(definesListView);
		
		return definesLinearView;
	} 
	
	
	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// Created once and reused on later calls.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		
		return listViewAdapter;
	}
	
	
	@Override
	public int NumDefinesListViewItems() 
	{
		return NUM_SHARE_TYPES; // Num options shown
	}
	
	
	/**
	 * Builds a fresh row on every call without reusing cv. The button tag from GetActivity is what
	 * onClick dispatches on.
	 */
	@Override
	public View DefinesListViewItemView(View cv, ViewGroup parent, int position) 
	{
		LinearLayout ll = new LinearLayout(this);
		ll.setMinimumHeight(60);
		ll.setPaddingRelative(0, 10, 0, 10);
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setGravity(Gravity.CENTER);
		
		Button button = new Button(this);
		button.setBackgroundColor(App.data().defines().BANNER_COLOR);
		button.setTag(GetActivity(position));
		button.setOnClickListener(this);
		button.setMinimumWidth(EPUtility.getScreenWidth() - (int)80);
		
		String icon = GetIcon(position);
		// High-density screens load the "@2x" asset variant.
		if (EPUtility.useHighDensity())
			icon = icon + "@2x";
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Bitmap bitMap = FilesUtil.getBitmapFromAssetImages("images/" + icon);
	    float outt_width = bitMap.getWidth();
	    float outt_height = bitMap.getHeight();

	    // Scales the icon by scaledDensity on both axes: with a density of 2, a 32x32 asset
	    // becomes 64x64.
	    float scale_x = metrics.scaledDensity;
	    float scale_y = metrics.scaledDensity;
	    
		Matrix matrix1 = new Matrix();
	    matrix1.postScale(scale_x, scale_y);
	    
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitMap, 0, 0, (int)outt_width, (int)outt_height, matrix1, true);
	   	  
		Drawable d = new BitmapDrawable(resizedBitmap); 
		
		button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		button.setText(GetText(position));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		button.setTextColor(Color.WHITE);
		
		ll.addView(button);
		return ll;
	}

	
	
	@Override
	public void DefinesListViewOnItemClick(View v, int position) 
	{
	}
	
	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int position) 
	{
		return true;
	}
	
	
	@Override
	public void onClick(View button) 
	{
		// Tags not listed here are ignored. "HomeButton" is forwarded to the superclass's click
		// handling.
		if (button.getTag().equals("tweet"))
		{
			twitterButtonPressed();
		}
		else if (button.getTag().equals("linkedin"))
		{	
			linkedinButtonPressed();
		}
		else if (button.getTag().equals("email"))
		{	
			emailButtonPressed();
		}
		else if (button.getTag().equals("HomeButton"))
		{	
			super.onClick(button);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate builds the views for it to take effect.
		setTheme(R.style.CustomIntHtmlViewActivityTheme);
		super.onCreate(savedInstanceState);

		// Twitter sharing
		mTwitterHelper = new EPTwitterHelper(this, this);
		
	}	// onCreate()
	
	/**
	 * Registering here and unregistering in onPause keeps the Twitter receiver active only while
	 * the screen is in the foreground.
	 */
	@Override
	protected void onResume() 
	{
		// Register the twitter receiver
		mTwitterHelper.registerReceiver();
		
		super.onResume();
	}	// onResume()

	@Override
	protected void onPause() 
	{
		// Unregister the twitter receiver
		if (mTwitterHelper != null)
			mTwitterHelper.unregisterReceiver();
		
		super.onPause();
	}
	
	@Override
	protected boolean HasHandler() 
	{
		return true;
	}
	 
	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
}
