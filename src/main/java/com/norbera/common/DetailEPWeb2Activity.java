/*
 * Shows a detail screen made of a title header above an EPWebView2 whose HTML comes from a
 * DetailEPWebView2Handler. BuildActivityAfterViewsCreated reads the table, tid and url extras and
 * looks up the agenda record for tid to get dataTitle. It then builds the vertical layout and
 * creates interfaceMgr and the web view before CreateAndLoadHTML fills the view. The activity acts
 * as toast handler, launcher and web view interface, and HashCodeReplace offers dataTitle for the
 * ##TITLE## key.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * WebView Activity
 */
public class DetailEPWeb2Activity extends EPWebActivity implements
	ToastHandler, LaunchInterface, BaseEPWebView2Interface
{
	protected DetailEPWebView2Handler detailEPWebView2Handler;
	protected InterfaceMgr interfaceMgr;
	EPWebView2 mapWebView;
	String mTitle = "";
	String mTable = "";
	String mTid = "";
	/**
	 * Title of the agenda record for mTid; stays empty when the agenda table is unavailable.
	 */
	String dataTitle = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		return(true);
	}
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		String url = "";

		// Without extras, mTable, mTid and url keep their empty starting values.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mTable = bundle.getString("table");
			mTid = bundle.getString("tid");
			url = bundle.getString("url");
		}

		AgendaData data = new AgendaData();
		dataTitle = "";
		// A null table leaves dataTitle empty, so ##TITLE## is paired with an empty string.
		EPTable table = EPTableFactory.getTable("agenda");
		if (table != null)
		{
			table.GetTableData(mTid, data);
			dataTitle = data.GetTitle();
		}

		LogUtil.d("WebActivity", "BuildActivityAfterViewsCreated\n");
		int size = ViewGroup.LayoutParams.MATCH_PARENT;
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this,
				isRoot());
		// A title stored earlier through SetTitle wins; otherwise a localized string from EPLocal
		// is used.
		if ((mTitle == null) || (mTitle.length() == 0))
		{
			mTitle = EPLocal.getString(105);
		}
		mDefinesTitleButtonHeaderView.SetTitle(mTitle);
		view.addView(mDefinesTitleButtonHeaderView.BuildView(this));

		// Must exist before the web view and the handler are built, since both receive it.
		interfaceMgr = new InterfaceMgr(this);

		// The activity is passed as all three listener arguments, and GetUserDataObject gives null
		// here.
		mapWebView = new EPWebView2(this, GetUserDataObject(),
				this, this, this, interfaceMgr);

		mapWebView.activity = this;
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(size, size);
		mapWebView.setLayoutParams(params2);
		mapWebView.SetHandler(this);
		mapWebView.setTag("WebView");

		// Uses mapWebView, so it has to run after the web view is created above.
		CreateAndLoadHTML(url);

		mapWebView.setVisibility(View.VISIBLE);
		view.addView(mapWebView);

		setContentView(view);

		mProgressBar = new ProgressDialog(this);
		mProgressBar.setOnCancelListener(this);
		mProgressBar.setCancelable(true);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setMessage("");

		// The "nodialog" extra only needs to be present; its value is not read.
		if (getIntent().hasExtra("nodialog"))
		{
			super.setTheme(android.R.style.Theme);
		}

		return(true);
	}
	public boolean CreateAndLoadHTML(String url)
	{
		ArrayList<String> contents = new ArrayList<String>();
		boolean result = false;

		// Each call builds a new handler that replaces the previous one; mUrn is not declared in
		// this class.
		detailEPWebView2Handler = new DetailEPWebView2Handler("detail_view",
				this, interfaceMgr, mUrn);

		// The one-element arrays act as out-parameters for GetHTML; endDated is not read
		// afterwards.
		String [] html = new String [1];
		String [] endDated = new String [1];
		result = detailEPWebView2Handler.GetHTML(html, endDated);
		// On failure a fixed message is loaded instead, and the method still returns true.
		if (result == false)
		{
			html[0] = "Unable to load content";
		}

		mapWebView.loadString(html[0]);

		return(true);
	}

	@Override
	public void displayToast(String msg, View v)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onContentLoadFinished(WebView view, String url)
	{
	}
	@Override
	public void PostMessage(String msg)
	{
	}
	@Override
	public void HeightUpdated(int height)
	{
	}
	@Override
	public void Redraw(String name)
	{
	}
	@Override
	public boolean UseWidget(String widget)
	{
		return(true);
	}
	public EPWebView2 GetWebView()
	{
		return(null);
	}
	@Override
	protected Object GetUserDataObject()
	{
		return(null);
	}
	/**
	 * Before the header exists only mTitle is stored, and BuildActivityAfterViewsCreated later
	 * puts it in the header.
	 */
	public void SetTitle(String title)
	{
		mTitle = title;
		this.setTitle(mTitle);
		if (mDefinesTitleButtonHeaderView != null)
		{
			mDefinesTitleButtonHeaderView.SetTitle(mTitle);
		}
	}
	/**
	 * Adds one pair, ##TITLE## mapped to dataTitle; feature_replace is not consulted.
	 */
	@Override
	public boolean HashCodeReplace(HashMap<String, String> feature_replace,
			ArrayList<String> keyList, ArrayList<String> valueList)
	{
		keyList.add("##TITLE##");
		valueList.add(dataTitle);

		return(true);
	}
	@Override
	public boolean HashCodeStandardReplace(ArrayList<String> keyList,
			ArrayList<String> valueList)
	{
		return(true);
	}
	@Override
	public boolean Launch(String URN)
	{
		return(NorbeRaLaunchFactory.LaunchURN(this, URN));
	}
	@Override
	public void Close()
	{
		finish();
	}
	@Override
	public void executeOnUIThread(Runnable r)
	{
		runOnUiThread(r);
	}
}
