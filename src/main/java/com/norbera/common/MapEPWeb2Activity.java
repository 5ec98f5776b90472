/*
 * Hosts a map screen in an EPWebView2 whose HTML comes from a handler chosen for the launch URL.
 * The extras pick the location data source (agenda, exhibitors, or a combined default) and an
 * optional URN. BuildActivityAfterViewsCreated lays out a header and the web view, then
 * CreateAndLoadHTML creates a single-map or index handler and loads its HTML. Later web view
 * callbacks to HashCodeReplace go to that same handler, so it must exist before content loads.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MapEPWeb2Activity extends EPWebActivity implements ToastHandler, LaunchInterface, BaseEPWebView2Interface {
	private	String				dataSourceType = null;
	private	String				title = null;
	EPWebView2					mapWebView;
	/**
	 * Template name last loaded. CreateAndLoadHTML reloads only when the newly chosen template
	 * differs, and this starts empty.
	 */
	private String 				currentViewName = "";
	protected MapsEPWebView2Handler mapsEPWebView2Handler;
	protected InterfaceMgr		interfaceMgr;

	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			dataSourceType = extras.getString("dataSource");
			title = extras.getString("title");
		}
		
		return true;
	}

	/**
	 * Builds a new data source on every call, so the web view and the handler receive separate
	 * instances. Any dataSource other than agenda or exhibitors, including none, falls back to the
	 * combined source.
	 */
	protected Object GetUserDataObject()
	{
		if (dataSourceType != null) {
			if (dataSourceType.equals("agenda")) return new AgendaLocationDataSource("agenda", false);
			if (dataSourceType.equals("exhibitors")) return new ExhibitorsLocationDataSource("exhibitors", false);
		}
		return new CombinedLocationDataSource("exhibitors", false);		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The handler is created only inside CreateAndLoadHTML, so it is null until content has
		// been built.
		if (mapsEPWebView2Handler != null) {
			mapsEPWebView2Handler.onPause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mapsEPWebView2Handler != null) {
			mapsEPWebView2Handler.onResume();
		}
	}

	protected boolean BuildActivityAfterViewsCreated() {
		String url = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			opt = extras.getString("opt");
		}

		// Missing extras become empty strings so CreateAndLoadHTML's isEmpty check never sees
		// null.
		if (url == null) url = "";
		if (opt == null) opt = "";
		
		LogUtil.d("WebActivity", "BuildActivityAfterViewsCreated\n");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        // The header title comes from localized string 58 here, replacing any title read from the
        // extras in BeforeActivityCreated.
        title = EPLocal.getString(58);
        mDefinesTitleButtonHeaderView.SetTitle(title);
		layout.addView(mDefinesTitleButtonHeaderView.BuildView(this));
		
		interfaceMgr = new MapsInterfaceMgr(this);
		// The web view must exist before CreateAndLoadHTML runs, because that method loads HTML
		// into it.
		mapWebView = new EPWebView2(this, this.GetUserDataObject(), this, this, this, interfaceMgr);
		mapWebView.activity = this;
		mapWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mapWebView.SetHandler(this);
		mapWebView.setTag("WebView");

		CreateAndLoadHTML(url);

		//	show webview
		mapWebView.setVisibility(View.VISIBLE);
		layout.addView(mapWebView);
		setContentView(layout);

		mProgressBar = new ProgressDialog(this);
		mProgressBar.setOnCancelListener(this);
		mProgressBar.setCancelable(true);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setMessage("");
		if (getIntent().hasExtra("nodialog"))
			super.setTheme(android.R.style.Theme);

		return true;
	}

	/**
	 * Picks and creates the handler for the URL, then loads its HTML. With an empty URL the map
	 * count decides: exactly one map file gives map_view, otherwise map_index with the activity's
	 * own URN. A URL that fails to parse leaves the template name empty.
	 */
	public boolean CreateAndLoadHTML(String url) {
		ArrayList<MapInfo> mapInfoList = new ArrayList<MapInfo>();
		LocationDataSource locationDataSource = (LocationDataSource) GetUserDataObject();
		locationDataSource.GetMapFiles(mapInfoList, null);

		String template_name = "";
		String type_array[] = new String[1];
		String activity_array[] = new String[1];
		ArrayList<String> urnids = new ArrayList<String>();

		if (url.isEmpty()) {
			if (mapInfoList.size() == 1) {
				template_name = "map_view";
				mapsEPWebView2Handler = new MapViewEPWebView2Handler(template_name, this, interfaceMgr, mUrn, locationDataSource);
			}
			else {
				template_name = "map_index";
				mapsEPWebView2Handler = new MapIndexEPWebView2Handler(template_name, this, interfaceMgr, mUrn, locationDataSource, "");
			}

		}
		else if (EPUtility.ParseURNForTypeAndActivity(url, type_array, activity_array, urnids) == true) 	{
			String	venue_id = "";
			// Only a venue activity supplies a venue id, taken as the first id parsed from the
			// URN.
			if (activity_array[0].equals("venue")) {
				venue_id = urnids.get(0);
			}

			// This evaluates as (no venue and some activity) or exactly one map file. A location
			// URN with several maps still opens map_view. A venue URN opens the index for that
			// venue unless only one map exists.
			if (venue_id.isEmpty() && !activity_array[0].isEmpty() || mapInfoList.size() == 1) {
				template_name = "map_view";
				mapsEPWebView2Handler = new MapViewEPWebView2Handler(template_name, this, interfaceMgr, url, locationDataSource);
			}
			else {
				if (venue_id.isEmpty())
					template_name = "map_index";
				else
					template_name = "venue_index";

				mapsEPWebView2Handler = new MapIndexEPWebView2Handler("map_index", this, interfaceMgr, url, locationDataSource, venue_id);
			}

		} else {
			template_name = "";
		}


		// The reload is skipped when the same template is already showing. Because currentViewName
		// starts empty, an unparseable URL on the first call loads nothing.
		if (template_name.equals(currentViewName) == false) {
			String html_string[] = new String[1];
			String base_url[] = new String[1];
			// GetHTML fills the one-element arrays as out parameters. On failure a plain message
			// is loaded instead.
			if (mapsEPWebView2Handler.GetHTML(html_string, base_url) == false) {
				html_string[0] = "Unable to load content";
			}

			mapWebView.loadString(html_string[0]);
			currentViewName = template_name;
		}

		return true;
	}

	public void displayToast(String text, View view) {		
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();		
		}
		
	public void SetTitle(String _title) {
        title = _title;
        setTitle(title);
        if (mDefinesTitleButtonHeaderView != null)
            mDefinesTitleButtonHeaderView.SetTitle(title);
    }

	@Override
	public boolean HashCodeStandardReplace(ArrayList<String> keys, ArrayList<String> values) {
		return true;
	}

	@Override
	public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> keys, ArrayList<String> values) {
		// Goes to the handler built in CreateAndLoadHTML, which appends its placeholder pairs to
		// keys and values.
		mapsEPWebView2Handler.HashCodeReplace(hashcodes, keys, values);
		return true;
	}

	@Override
	public void HeightUpdated(int nHeight) {

	}

	@Override
	public void PostMessage(String message) {

	}

	@Override
	public void Redraw(String control) {

	}

	@Override
	public EPWebView2 GetWebView() {
		return(mapWebView);
	}

	@Override
	public void onContentLoadFinished(WebView view, String contentViewName) {

	}

	@Override
	public void executeOnUIThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	@Override
	public boolean UseWidget(String widget_name) {
		return true;
	}

	@Override
	public boolean Launch(String Urn) {
		return(NorbeRaLaunchFactory.LaunchURN(this, Urn));
	}

	@Override
	public void Close() {
		finish();
	}
}
