/*
 * Shows a map in an EPWebView driven by launch extras. dataSource picks the location source and
 * title sets the header text. url, error, opt and str are handed to LoadPage once the layout is
 * built, and its result becomes the return value of BuildActivityAfterViewsCreated.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

public class MapEPWebActivity extends EPWebActivity implements ToastHandler {
	private	String				dataSourceType = null;
	private	String				title = null;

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

	protected Object GetUserDataObject()
	{
		if (dataSourceType != null) {
			if (dataSourceType.equals("agenda")) return new AgendaLocationDataSource("agenda", false);
			if (dataSourceType.equals("exhibitors")) return new ExhibitorsLocationDataSource("exhibitors", false);
		}
		return new CombinedLocationDataSource("exhibitors", false);		
	}

	protected boolean BuildActivityAfterViewsCreated() {
		LogUtil.d("WebActivity", "BuildActivityAfterViewsCreated\n");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        // Falls back to localized string 58 only when the title extra was absent or empty.
        if (title == null || title.length() == 0) {
        	title = EPLocal.getString(58);
        }
        mDefinesTitleButtonHeaderView.SetTitle(title);
		layout.addView(mDefinesTitleButtonHeaderView.BuildView(this));
		
		epWebView = new EPWebView(this, this.GetUserDataObject(), this, this);
		epWebView.Init(this);
		epWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		epWebView.SetPushNewActivity(true);
	
		layout.addView(epWebView);
		setContentView(layout);

		this.mProgressBar = new ProgressDialog(this);
		this.mProgressBar.setOnCancelListener(this);
		this.mProgressBar.setCancelable(true);
		this.mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mProgressBar.setMessage("");
		// Without the nodialog extra the web view gets fixed 320 by 480 dimensions. With it, only
		// the base theme is applied.
		if (getIntent().hasExtra("nodialog"))
			super.setTheme(android.R.style.Theme);
		else
			epWebView.SetDimensions(320, 480);

		String url = null;
		String error = null;
		String str = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			error = extras.getString("error");
			opt = extras.getString("opt");
			str = extras.getString("str");
		}

		if (url == null) url = "";				// ensure url is valid, not null
		// The other three extras get the same treatment, so LoadPage always receives four non-null
		// strings.
		if (error == null) error = "";
		if (opt == null) opt = "";
		if (str == null) str = "";

		return epWebView.LoadPage(str, url, error, opt);
	}
	
	public void displayToast(String text, View view) {		
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();		
		}

	/**
	 * Updates both the window title and the header view. The header is null if this runs before
	 * the layout is built.
	 */
	public void SetTitle(String _title) {
        title = _title;
        setTitle(title);
        if (mDefinesTitleButtonHeaderView != null)
            mDefinesTitleButtonHeaderView.SetTitle(title);
		}


}
