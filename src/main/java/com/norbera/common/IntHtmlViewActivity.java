/*
 * Displays one media record's HTML description together with optional category, handout toolbar
 * and read-full-article rows. BeforeActivityCreated reads the intent extras, records which sibling
 * ids the user has viewed and loads the record for uid into mMediaData. SetHandler places a list
 * view below an optional title header. That list view asks NumDefinesListViewItems for the row
 * count, which also sets the layout flags, and then DefinesListViewItemView for each row. The left
 * and right buttons and stay-on-page links change uid, reload mMediaData in place and redraw the
 * list. All other taps in the web view go to the launch factory through WebViewOnClick.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesCategoryBannerView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesRightLeftButtonView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as its own list view, handout toolbar and previous/next button handler, so all three read
 * and update the same mMediaData and uid.
 */
public class IntHtmlViewActivity extends BaseDetailActivity implements
		DefinesListView.DefinesListViewHandler, DefinesHandoutView.DefinesHandoutViewHandler,
		DefinesRightLeftButtonView.DefinesRightLeftButtonHandler{

	private DefinesListView mDefinesListView;

	private BaseAdapter mListViewAdapter;

	/**
	 * Ids of the sibling records that the left and right buttons cycle through; it is null or
	 * empty when the caller passed none, and the buttons are then not added.
	 */
	private ArrayList<String> mIdList;

	protected WebView mWebView;

    /**
     * Name of the media table to read; it defaults to mediaext and is replaced by the table extra
     * when one is present.
     */
    protected String mTable = "mediaext";
	
	private MediaTable mMediaTable;

	/**
	 * Record currently shown; it is refilled in place whenever navigation or a stay-on-page link
	 * changes uid.
	 */
	private MediaData mMediaData = new MediaData();  
	/**
	 * Filled with 30 empty MediaData entries in BeforeActivityCreated.
	 */
	private ArrayList<TableData> mMediaDataList = new ArrayList<>();
	
	/**
	 * Placeholder tokens and their replacements are matched by index in DoStringReplacements, so
	 * the two lists must grow in step.
	 */
	protected ArrayList<String> mOrigStrings = new ArrayList<String>();

	protected ArrayList<String> mReplStrings = new ArrayList<String>();
	
	private boolean bDownloaded = false;

	private boolean bAuth = false;
	
	private boolean bPost = false;

	private String uid = "";

	private String title = "";
	
	private String mDesc = "";

	/**
	 * One flag per entry of mIdList, in the same order: true for the opened uid, otherwise whether
	 * the user profile lists that id under viewed.
	 */
	private ArrayList<Boolean> mIdViewedList = new ArrayList<Boolean>();

    /**
     * bHandout, bDisplayCategory and bReadFullArticle are set by NumDefinesListViewItems and read
     * by DefinesListViewItemView, so the count must be taken before any row is built.
     */
    private boolean bHandout = true;
	
	private boolean bDisplayCategory = false;
	
	private boolean bReadFullArticle = false;

	private DefinesHandoutView mHandoutView;

	private static final String TAG = "IntHtmlViewActivity";

	private String mCategoryName = "";
	
	private int mCategoryColor = 0;

	private DefinesCategoryBannerView mCategoryBannerView;

	private View mRightLeftButtonView;
	
	/**
	 * Reads the intent extras before any view exists. A missing extras bundle throws inside the
	 * try and is only logged, which leaves uid, title and mDesc at their defaults and mIdList
	 * null.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		mCategoryColor = App.data().defines().BANNER_COLOR;
		
		try
		{
			Bundle b = getIntent().getExtras();
			uid = b.getString("uid");
			
			if(b.getString("table") != null)
			{
				mTable = b.getString("table");
			}
			
			mIdList = b.getStringArrayList("idList");
			bPost = b.getBoolean("bPost");
			title = b.getString("title");
			mDesc = b.getString("desc");
		}
		catch(Exception e)
		{
			LogUtil.e(TAG,"BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		for (int i = 0; i < 30; i++)
		{
			mMediaDataList.add(new MediaData());    		
		}

		if (mIdList != null && mIdList.size() > 0)
		{
			UserProfile UserProfile = App.data().getUserProfile();
			
			for(int i=0;i<mIdList.size();i++)
			{
				if (mIdList.get(i).equals(uid))
				{
					mIdViewedList.add(i,true);
				}
				else
				{
					mIdViewedList.add(i,UserProfile.ItemExists(mTable, "viewed", mIdList.get(i)));
				}
			}
		}

		
		// The cast assumes the named table is a MediaTable; when getTable returns null, only an
		// error is logged and mMediaData keeps its initial empty state.
		mMediaTable = (MediaTable) App.data().getTable(mTable);

		if (mMediaTable != null)
		{
			mMediaTable.GetTableDataMainOnly(uid, mMediaData);
		}
		else
		{
			LogUtil.e(TAG,"Invalid media table fetched: " + mTable);
		}
		
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}


	/**
	 * Subclasses can override this to drop the title bar, and HasHandler follows the same answer.
	 */
	protected boolean ShowTitleBar()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return ShowTitleBar();
	}

	/**
	 * Returns a full-page web view only for HTML marked NoHeader; otherwise it returns null. The
	 * record's description takes priority over the desc extra.
	 */
	@Override
	protected View BuildView()
	{		
		
		String html = "";
		
		if (mMediaData.GetDesc() != null)
		{
			html = mMediaData.GetDesc();			
		}
		else
		{
			if (mDesc != null)
			{
				html = mDesc;
			}
		}

		if (ShowTitleBar())
		{
			if (DisplayHeader(html))
				return null;
		}
		
		// With a header the content is shown through the list view instead
		if (DisplayHeader(html))
		{
			return null;
		}
		
		App.data().getDefine("ROOT_DOMAIN").equals("http://localhost:8888/");

		// Replacements run before loading so that placeholders such as ##RES_IMG_PATH## point into
		// the asset folder, which is also the base URL.
		html = DoStringReplacements(html, true);
		
		mWebView = CreateWebView();
		
		mWebView.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "utf-8", null);
		
		// Debug builds keep a copy of the final html in IntHtmlDebug.html

		if(Defines.EP_DEBUG) 
    	{
    		FileOutputStream fos;
    		try
    		{
    			fos = openFileOutput("IntHtmlDebug.html",MODE_PRIVATE);
    			fos.write(html.getBytes());
    			fos.close();
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}			
    				
		RelativeLayout relativeLayout = new RelativeLayout(this);

		relativeLayout.addView(mWebView);
		
		return relativeLayout;
		
	}

	/**
	 * Stacks the optional title header above the list view; the list view then calls back into
	 * this activity for its count, its rows and its clicks.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		DefinesLinearView vertLayout = new DefinesLinearView(false);

		if (ShowTitleBar())
		{
			mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());

			mDefinesTitleButtonHeaderView.SetTitle(title);

			vertLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
		}

		mDefinesListView = new DefinesListView();
		mDefinesListView.SetHandler(this);
		vertLayout.AddDefinesView(mDefinesListView);

		return vertLayout;
	}
	
	
	/**
	 * Maps a list position to a row. The base slots are category 0, handout 1, next 2 and
	 * description 3, and they shift down as rows are hidden; the read-full row takes the next slot
	 * only when there is a URL. Example: with no category, the handout shown and no URL, the
	 * handout is 0 and the description drops from 2 to 1. With all rows shown: category 0, handout
	 * 1, read-full 2, description 3.
	 */
	@Override
	public View DefinesListViewItemView(View convertView, ViewGroup parent, int position)
	{
        Context context = getBaseContext();

        // A position of 100 marks a row that is not shown
        int iCatPos;
        int iHandoutPos;
        int iNextPos;
        int iDescPos;
        int iReadFullPos = 100;

		if (bDisplayCategory)
		{
			iCatPos = 0;
			iHandoutPos = 1;
			iNextPos = 2;
			iDescPos = 3;
		}
		else
		{
			iCatPos = 100;
			iHandoutPos = 0;
			iNextPos = 1;
			iDescPos = 2;
		}

		if (!bHandout)
		{
			iNextPos--;
			iDescPos--;
			iHandoutPos = 100;
		}
			
        if(!bReadFullArticle)
        {
        	iDescPos--;
        }
        else
        {
        	iReadFullPos = iNextPos;
        }
        

        String theDesc = "";

        if (position == iCatPos)
		{
			mCategoryBannerView = new DefinesCategoryBannerView(mCategoryName, mCategoryColor, "#FFFFFF");

			return mCategoryBannerView.BuildView(this);
		}
        else if (position == iHandoutPos) {
			mHandoutView = new DefinesHandoutView(this);

			// An empty note string sets the notes button state to 0, and any text sets it to 1.
			String Note = UserProfileHelper.noteGet(mTable, uid);

			if (App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true")) {
				mHandoutView.AddShare(true, position);
			}

			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				// Show the like tool
				if (UserProfileHelper.itemExists(mTable, "like", uid)) {
					mHandoutView.AddLike(true, 1);
				} else {
					mHandoutView.AddLike(true, 0);
				}
			}

			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS)
			{
				if (Note.equals(""))
				{
					mHandoutView.AddNotes(true,0);
				}
				else
				{
					mHandoutView.AddNotes(true,1);
				}
			}

			View handoutView = mHandoutView.BuildView(context);

            return handoutView;
		}
        else if (position == iReadFullPos)
		{
			// Read the Full Article Item

			// Check for ready download
			bDownloaded = false;

			DownloadLibraryItem downloadItem = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(mMediaData.GetURL());

			if (downloadItem != null)
			{
				if (downloadItem.GetLocal() != false)
				{
					bDownloaded = true;
				}
			}

			// Check for handoutExpired
			bAuth = false;

			String start = mMediaData.GetStop();

			String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

			// bAuth is set only when the stop date is non-empty and CompareDate2(today, stop)
			// returns zero or less.
			if(start.length() > 0 && EPUtility.CompareDate2(today, start) <= 0)
			{
				bAuth = true;
			}

			String caption = EPLocal.getString(485);
			caption = EPUtility.CaptionOverride("EP_CAPTION_READ_FULL", caption);

            return NorbeRaViewFactory.CreateMediaIntHtmlItemView2(context, mMediaData.GetType(),
                    caption,"", "icon_paper",bAuth, bDownloaded);
		}
        else if (position == iDescPos)
		{
			if (mMediaData.GetDesc() != null)
			{
				theDesc = mMediaData.GetDesc();
			}
			else
			{
				if(mDesc != null)
				{
					theDesc = mDesc;
				}
			}

			App.data().getDefine("ROOT_DOMAIN").equals("http://localhost:8888/");
	    			
			theDesc = DoStringReplacements(theDesc, true);
			
			RelativeLayout relativeLayout = new RelativeLayout(context);
			
			mWebView = CreateWebView();
					    			
			mWebView.loadDataWithBaseURL("file:///android_asset/", theDesc,
					"text/html", "utf-8", null);
	    	
			relativeLayout.addView(mWebView);

            // The previous/next buttons are laid over the web view only when there are sibling ids
            // to step through.
            if (mIdList != null && mIdList.size() > 0)
            {
                DefinesRightLeftButtonView bib = new DefinesRightLeftButtonView(this);
                
                bib.SetButtonTopPadding(110);

                bib.SetBackgroundColor(0);

                mRightLeftButtonView = bib.BuildView(context);

                relativeLayout.addView(mRightLeftButtonView);
            }

            return relativeLayout;
		}

		// Positions outside the computed layout get no view.
		return null;
	}


	/**
	 * Builds a WebView with JavaScript, DOM storage, database storage under the app's databases
	 * folder, and file access enabled, sized to fill its parent.
	 */
	protected WebView CreateWebView()
	{
		WebView webView = new WebView(this);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 	// Never load content from the cache
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(this.getApplicationInfo().dataDir
				+ "/databases/");
      	webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient());

		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
				
		// Link taps go to WebViewOnClick, whose true result tells the WebView the URL was handled
		// and is not to be loaded in place. Finished pages go to the PageFinished hook, which does
		// nothing in this class.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url)
			{
				LogUtil.i(TAG,"onLoadResource(" + url + ")");				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return WebViewOnClick(view, url);
			}

			@Override
			public void onPageFinished(WebView webView, String theURL) {
				PageFinished(webView, theURL);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				String errorString = description;
				LogUtil.e(TAG,"WebViewError: " + errorString);
			}
		});

		return webView;
	}

	/**
	 * Hook for subclasses; this class returns null.
	 */
	protected Object getJsInterface() {
		return null;
	}

	public void PageFinished(WebView view, String url) {}


	@Override
	protected boolean blockManifestUpdatePrompt() {
		return true;
	}

	/**
	 * Decodes the URL, falling back to the raw string on any decoding error. A media URN whose
	 * record is int/html opens in place only when the current description carries the StayOnPage
	 * meta content: uid and mMediaData switch and the list redraws. tel: and mailto: links return
	 * the phone or email launcher's result. Every other case goes to LaunchURN, with the error URN
	 * as the fallback, and returns true.
	 */
	public boolean WebViewOnClick(WebView view, String url)
	{
		String urn;

		try
		{
			urn = URLDecoder.decode(url, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			LogUtil.e("EPWebView2", e.getLocalizedMessage());

			urn = url;
		}
		catch (Exception e)
		{
			LogUtil.e("EPWebView2", e.getLocalizedMessage());

			urn = url;
		}

		if(EPUtility.IsURN(urn))
		{
			String[] mediaId = new String[1];

			// URN_IsMedia is given a one-element array and its first slot is read afterwards as
			// the media id.
			if(NorbeRaLaunchFactory.URN_IsMedia(urn, mediaId))
			{
				MediaData mediaItem = new MediaData();

				mMediaTable = (MediaTable) App.data().getTable(mTable);

				if (mMediaTable.GetTableData(mediaId[0], mediaItem))
				{
					if(mediaItem.GetType().equals("int/html"))
					{
						if(StringUtils.contains(mMediaData.GetDesc(), " content=\"StayOnPage\">"))
						{
							uid = mediaId[0];

							mMediaTable.GetTableData(uid, mMediaData);

							GetListViewAdapter().notifyDataSetChanged();

							return true;
						}
					}
				}
			}
		}
		else
		{
			if (urn.startsWith("tel:"))
			{
				return NorbeRaLaunchFactory.LaunchPhone(this, urn);
			}
			else if (urn.startsWith("mailto:"))
			{
				return NorbeRaLaunchFactory.LaunchEmail(this, urn);			
			}
		}

		if (!NorbeRaLaunchFactory.LaunchURN(this, urn, null))
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:urn_error::",
					null);

		return true;
	}

	/**
	 * Counts the rows and sets the layout flags. It starts at 3, adds one for a non-empty URL and
	 * removes one each for no category and no handout. For example, one category, the handout
	 * shown and a URL present give 4, which matches positions 0 to 3.
	 */
	@Override
	public int NumDefinesListViewItems()
	{
		bDisplayCategory = false;

		ArrayList<String> result = new ArrayList<String>();
		
		if (mMediaData.GetMetaId1(result)) 
		{
			// A category banner is shown only when exactly one meta id is found, and that value
			// becomes the banner text.
			if (result.size() == 1)
			{
				String categoryColor = EPUtility.getTrackColor(result.get(0));

				bDisplayCategory = true;
				mCategoryName = result.get(0);

				if (categoryColor == null || categoryColor.length() == 0)
				{
					categoryColor = App.data().getDefine("BANNER_COLOR");
				}			
			}
		}
		
		bHandout = DisplayHeader(mMediaData.GetDesc());

		int num = 3;
		
		// This is the initial enable for read full article
		if (mMediaData.GetURL() != null) {
			if (!mMediaData.GetURL().equals("")) {
				bReadFullArticle = true;
				num++;
			} else {
				bReadFullArticle = false;
			}
		}
		else
		{
			bReadFullArticle = false;
		}

        if (!bDisplayCategory)
        {
        	num--;
        }
        
        if (!bHandout)
        {
        	num--;
        }
        
		return num;
	}


	/**
	 * Reacts only to the read-full row, at the position DefinesListViewItemView gives it: 2 with a
	 * category, otherwise 1, minus one without the handout. When the device cannot show PDFs and
	 * the internal viewer is off, it offers a PDF app from the marketplace. Otherwise it launches
	 * the item, mapping int/pdf to pdf.
	 */
	@Override
	public void DefinesListViewOnItemClick(View v, int position) {
		// Do nothing if not read the full article

		if (!bReadFullArticle || position != (bDisplayCategory ? 2 : 1) - (bHandout ? 0 : 1)) {
			return;
		}
		
		if(NorbeRaLaunchFactory.IsPdfCapable(this) == false && !App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true"))
		{
			NorbeRaLaunchFactory.LaunchMarketplace(this, App.data().getDefine("EP_PDF_REC_NAME"), App.data().getDefine("EP_PDF_REC_PACKAGE"));
		}
		else
		{
			String type = mMediaData.GetType();

			if(type.equals("int/pdf"))
			{
				type = "pdf";
			}

			NorbeRaLaunchFactory.LaunchMediaItem(this, type, mMediaData.GetName(),
					mMediaData.GetDesc(), mMediaData.GetURL(), mMediaData.GetId(),
					bPost);
		}
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int position) {
		// Do nothing
		return true;
	}


	/**
	 * Created lazily once and reused, so every notifyDataSetChanged call reaches the adapter the
	 * list is showing.
	 */
	@Override
	public BaseAdapter GetListViewAdapter() {
		if (mListViewAdapter == null)
		{
			mListViewAdapter = new CustomViewAdapter(this);
		}

		return mListViewAdapter;
	}
	
	/**
	 * Returns true unless the HTML carries the NoHeader meta content in double or single quotes;
	 * null HTML returns false.
	 */
	public boolean DisplayHeader(final String html)
	{
		if (html == null)
		{
			return false;
		}

		if (html.contains("content=\"NoHeader\">") == false && html.contains("content='NoHeader'>") == false)
		{
			return true;
		}		
		
		return false;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}
	
	@Override
	protected String GetTable() {
		return mTable;
	}

	@Override
	protected String GetUid() {
		return uid;
	}


	@Override
	protected boolean BuildActivityAfterViewsCreated() { return true; }


	/**
	 * Dispatches toolbar taps by button name. Only like returns a state, while notes, share and
	 * unknown names return 0. Share proceeds only when isOnline passes, using the record URL or,
	 * when that is empty, a share URN built from the record id.
	 */
	@Override
	public int onHandoutButtonClick(String name, int index, int checked)
	{
		if (name.equals("notes"))
		{
			NorbeRaLaunchFactory.LaunchNotesActivity(this, mTable, "note", uid);
		}
		else if (name.equals("like")) {
			return OnHandoutButtonClickLike(index, checked);
		}
		else if (name.equals("share") && isOnline())
		{
			NorbeRaLaunchFactory.LaunchShareActivity(this,StringUtils.isEmpty(mMediaData.GetURL())? "urn:norbera:all:share:IntHtml:" + mMediaData.GetId():mMediaData.GetURL());
		}

		return 0;
	}

	/**
	 * When offline, shows a dialog with a single dismiss button and returns false; when online,
	 * returns true.
	 */
	private boolean isOnline() {
		if(!ConnectivityUtil.isOnline())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

			builder.setMessage(EPLocal.getString(74)).setCancelable(false).setPositiveButton(EPLocal.getString(82), new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
									int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		return true;
	}

	/**
	 * Toggles the like for uid in the user profile and returns the new state: 1 for liked, 0 for
	 * not liked.
	 */
	public int OnHandoutButtonClickLike(int index, int checked) {

		if (!UserProfileHelper.itemExists(mTable, "like", uid))
		{
			UserProfileHelper.itemAdd(this, mTable, "like", uid);

			return 1;
		}
		else
		{
			UserProfileHelper.itemRemove(mTable, "like", uid);

			return 0;
		}
	}

	/**
	 * Rebuilds the rows on return, so like and note states read from the profile are current.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
        GetListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Steps to the previous sibling, wrapping from the first to the last: with ids [a,b,c] while
	 * showing a, uid becomes c and index 2. If the shown id is not in the list, uid is unchanged
	 * and index stays 0. It then calls MarkViewed, flags index as viewed, reloads the record,
	 * updates the handout and scrolls back to the top.
	 */
	@Override
	public void OnLeftButtonClick()
	{
		 int index = 0;;
		 if(mIdList != null && mIdList.size() > 0)
		 {
			 for(int i=0;i<mIdList.size();i++)
			 {
				 if(mIdList.get(i).equals(mMediaData.GetId()))
				 {
					 if(i > 0)
					 {
						 uid = mIdList.get(i-1);
						 index = i-1;
					 }
					 else
					 {
						 uid = mIdList.get(mIdList.size()-1);
						 index = mIdList.size()-1;
					 }
				 }
			 }
		 }
		 
		 MarkViewed();
		 
		 if(mIdViewedList.size() > 0)
				mIdViewedList.set(index,true);
		 
		 mMediaTable  = (MediaTable) App.data().getTable(mTable);
			mMediaTable.GetTableData(uid, mMediaData);
			UpdateHandout(index);
	        GetListViewAdapter().notifyDataSetChanged();
            mDefinesListView.GetLv().setSelectionAfterHeaderView();
	}

	/**
	 * Mirrors OnLeftButtonClick but steps forward, wrapping from the last id to the first: with
	 * [a,b,c] while showing c, uid becomes a and index 0.
	 */
	@Override
	public void OnRightButtonClick()
	{
		 int index = 0;
		 if(mIdList != null && mIdList.size() > 0)
		 {
			 for(int i=0;i<mIdList.size();i++)
			 {
				 if(mIdList.get(i).equals(mMediaData.GetId()))
				 {
					 if(i < mIdList.size() - 1)
					 {
						 uid = mIdList.get(i+1);
						 index = i+1;
					 }
					 else
					 {
						 uid = mIdList.get(0);
						 index = 0;
					 }
				 }
			 }
		 }
		 
		 MarkViewed();
		 
		 if(mIdViewedList.size() > 0)
				mIdViewedList.set(index,true);
		 
		  mMediaTable  = (MediaTable) App.data().getTable(mTable);
			mMediaTable.GetTableData(uid, mMediaData);
			UpdateHandout(index);
	        GetListViewAdapter().notifyDataSetChanged();
            mDefinesListView.GetLv().setSelectionAfterHeaderView();
	}

	/**
	 * Brings the existing like and notes buttons in line with the new uid without rebuilding the
	 * toolbar; it does nothing until the handout row has been built.
	 */
	protected void UpdateHandout(int index)
	{
		if (mHandoutView != null)
		{
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				DefinesHandoutButton bil = mHandoutView.GetButton(this,
						"like");
				bil.SetIndex(index);
				bil.SetEnabled(UserProfileHelper.itemExists(mTable, "like", uid));
			}

			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS)
			{
				String Note = UserProfileHelper.noteGet(mTable, uid);
				DefinesHandoutButton bin = mHandoutView.GetButton(
						this, "notes");
				bin.SetIndex(index);

				if (Note.equals("")) {
					bin.SetEnabled(false);
				} else {
					bin.SetEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Appends the image path and modal tokens to the replacement lists. When bLocalRef is true, it
	 * then swaps each mOrigStrings token for the mReplStrings entry at the same index in one pass.
	 * Null input yields an empty string.
	 */
	protected String DoStringReplacements(String theDesc, boolean bLocalRef)
	{
		
		if (theDesc != null)
		{
			String resImgPath = "file:///android_asset/images";
			
			mOrigStrings.add("##RES_IMG_PATH##");

			mReplStrings.add(resImgPath);
			
			mOrigStrings.add("##MODAL##");

			mReplStrings.add("false");

			if (bLocalRef)
			{
				theDesc = StringUtils.replaceEach(
						theDesc,
						mOrigStrings
								.toArray(new String[0]),
						mReplStrings
								.toArray(new String[0]));
			}
		}
		else
		{
			theDesc = "";
		}
		
		
		
		return theDesc;
	}

}
