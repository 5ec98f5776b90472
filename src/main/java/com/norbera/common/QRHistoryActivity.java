/*
 * Shows the user's QR scan history as a list and serves as the entry point to the QR reader.
 * Unless the launching intent's url parses as a qr/history URN, the first onResume starts the
 * reader and the next onResume closes this screen; otherwise each resume reloads scanMapList from
 * the user profile and refreshes the list. The list view calls back into this class for the row
 * count, for each row's view and for clicks, and all of these read the same scanMapList, whose
 * maps carry "ts", "val" and "idx" keys. A clicked row's stored value is dispatched by kind: web
 * link, URN, MECARD contact or other text.
 */
package com.norbera.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesIconWithTitle;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class QRHistoryActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler
{
	private static final String TAG = "QRHistoryActivity";

	private String title = "";
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	/**
	 * Rows of the scan history. GetScannedHistory refills it on every count query and every
	 * resume, so positions index the latest load.
	 */
	private ArrayList<Map<String,String>> scanMapList = new ArrayList<Map<String, String>>();
	/**
	 * Set once the reader has been started from here or a row was opened. onResume uses it to tell
	 * first display from a return, and LoadContent uses it to decide on the empty-history toast.
	 */
	private boolean qrReaderLaunched = false;
	/**
	 * Cleared when the intent asks for the history itself, so onResume lists entries instead of
	 * opening the reader.
	 */
	private boolean bLaunchQRReader = true;
	/**
	 * Passed to the reader on the automatic launch; the header button always passes false.
	 */
	private boolean bContact = false;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		String url = null;
		try
		{
			Intent intent = getIntent();
			boolean bSuccess = false;
			Bundle extras = intent.getExtras();
			if (extras != null) 
			{
				// Missing keys give false and null; SetHandler replaces a null title.
				bContact = extras.getBoolean("contact");
				title = extras.getString("title");
				url = extras.getString("url");
			}
			
			if (url != null) 
			{
				ArrayList<String> parmList = new ArrayList<String>();
				
				// Only a url that ParseURN accepts for "qr" and "history" switches this screen to
				// history mode.
				bSuccess = EPUtility.ParseURN(url, "qr", "history", parmList);
				
				if (bSuccess)
				{
					bLaunchQRReader = false;
				}
			}
		}	
		catch (Exception ex)
		{
			LogUtil.e(TAG, "BeforeActivityCreated: " + ex.getLocalizedMessage());
		}

		// Returning true lets creation continue even after the exception above was logged, and the
		// screen then stays in reader mode.
		return true;
	}
	
	public void onResume()
	{
		super.onResume();
		
        // There are three cases. The first resume in reader mode launches the reader. Returning
        // from the reader in reader mode finishes, so leaving the reader also leaves this screen.
        // History mode reloads the list.
        if (qrReaderLaunched == false && bLaunchQRReader) 
        {
            NorbeRaLaunchFactory.LaunchQRReceiveActivity(QRHistoryActivity.this, bContact);
            qrReaderLaunched = true;
        }
        else if (qrReaderLaunched == true && bLaunchQRReader)
        {
            finish();
        }
        else
        {       
			LoadContent();
			
			// listViewAdapter is only set by GetListViewAdapter, so the list view must have
			// requested it before this branch runs.
			listViewAdapter.notifyDataSetChanged();
		
        }
	}
	
	public void LoadContent()
	{
		int v = App.data().getUserProfile().GetScannedHistory(scanMapList);
		// A return of 0 from the profile shows the toast only once qrReaderLaunched is set, so the
		// first display stays quiet.
		if (v == 0 && qrReaderLaunched) 
		{
            Toast.makeText(QRHistoryActivity.this, EPLocal.getString(267), Toast.LENGTH_SHORT).show();				
		}
	}

	@Override
	protected boolean HasHandler() 
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{
		DefinesLinearView definesLinearView = new DefinesLinearView(false);			

		// Create a header view
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		
		// When the intent gave no title, this falls back to localized string 299.
		if (title == null || title.length() == 0) 
		{
			title = EPLocal.getString(299);
		}

		mDefinesTitleButtonHeaderView.SetTitle(title);
		// The right button's text and tag are the same localized string; onClick identifies the
		// button by comparing its tag to it.
		mDefinesTitleButtonHeaderView.SetText(EPLocal.getString(266), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, false);
		mDefinesTitleButtonHeaderView.SetTag(EPLocal.getString(266), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		definesLinearView.AddDefinesView(mDefinesTitleButtonHeaderView);

		definesListView = new DefinesListView();
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		definesLinearView.AddDefinesView(definesListView);
		
		
		return definesLinearView;
	}

	@Override
	public int NumDefinesListViewItems()
	{
		// Reloads the history each time the count is asked for, so the count and the rows read in
		// DefinesListViewItemView come from the same load.
		App.data().getUserProfile().GetScannedHistory(scanMapList);
		return scanMapList.size();
	}

	
	@Override
	public View DefinesListViewItemView(View view, ViewGroup parent,
			int position) 
	{
		RelativeLayout relativeLayout = new RelativeLayout(this);

		String ts = scanMapList.get(position).get("ts");
		// ts holds seconds. Both it and the current UTC time are cut to whole minutes, so dt is
		// the entry's age in minutes. ts must be a decimal number, or Long.valueOf throws.
		long t = Long.valueOf(ts) / 60;
		long now = EPTime.GetTimeSec(EPTime.LOC_UTC) / 60;
		long dt = now - t;
		
		LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setMinimumHeight(EPUtility.DP(50));
        linearLayout.setGravity(Gravity.END|Gravity.BOTTOM);
		
		LinearLayout rightllLayout = new LinearLayout(this);
		rightllLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rightllLayout.setMinimumHeight(EPUtility.DP(50));
		rightllLayout.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

		ImageView rightImageView = new ImageView(this);
		rightImageView.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(16), EPUtility.DP(16)));
		rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		String disclosureBitmap = "disclosurebutton@2x";
		Bitmap bitmap = FilesUtil.getBitmap(disclosureBitmap);
		// A missing bitmap only produces a toast; the row is still built without the arrow.
		if (bitmap != null) 
		{
			rightImageView.setImageBitmap(bitmap);
		}
		else
		{
            Toast.makeText(QRHistoryActivity.this, new StringBuilder().append("Resource Error, unable to find bitmap: ").append(disclosureBitmap).toString(), Toast.LENGTH_SHORT).show();				
		}
		
		/** Set the image to rotate in RTL mode. This flag indicates if this Image needs to
		 *  alter based on the LayoutDirection.
		 */
		rightImageView.setRotationY(getResources().getInteger(R.integer.rtl_mirror_flip));
		rightllLayout.addView(rightImageView);
		
		String descText = "";
				
		// A negative age, meaning a timestamp ahead of the clock, shows as 0 minutes. Otherwise
		// integer division picks the unit: dt 45 gives "45 m ago", dt 135 gives "2 h ago", and dt
		// 3000 gives 3000/1440 = "2 d ago".
		if (dt < 0) 
		{
			descText = "0" + " m ago";
		}
		else
		{
			if (dt < 60) 
			{
				descText = String.valueOf(dt) + " m ago";
			}	
			else if (dt < 60*24) 
			{
				descText = String.valueOf(dt/60) + " h ago";
			}	
			else 
			{
				descText = String.valueOf(dt / (60*24)) + " d ago";
			}	
		}
		
		TextView ts_tv = new TextView(this);
		ts_tv.setText(descText);
		ts_tv.setTextSize(11);
		ts_tv.setPaddingRelative(0, 0, EPUtility.DP(4), EPUtility.DP(2));
		linearLayout.addView(ts_tv);
		
		String val = scanMapList.get(position).get("val");
		String icon = "tab_mouse_sta_b";
		
    	// One-element arrays act as output parameters for the helpers; title[0] stays null if no
    	// branch fills it.
    	String title[] = new String[1]; 
		if (EPUtility.IsURN(val)) 
		{
			String typeStr[] = new String[1]; 
			String sVal[] = new String[1]; 
			ArrayList<String> parmList = new ArrayList<String>();

			EPUtility.ParseURNForTypeAndActivity(val, typeStr, sVal, parmList);
			
			// Each known URN type maps to a tab icon; any other type gets an empty icon name.
			if (typeStr[0].equals("agenda")) 
			{
	        	icon = "tab_program_sta_b";
			}
			else if (typeStr[0].equals("speakers")) 
			{
				icon = "tab_speaker_sta_b";
			}
			else if (typeStr[0].equals("members")) 
			{
				icon = "tab_exec_sta_b";
			}
			else if (typeStr[0].equals("exhibitors")) 
			{
				icon = "tab_expo_sta_b";
			}
			else if (typeStr[0].equals("media")) 
			{
				icon = "tab_mouse_sta_b";
			}
			else
			{
				icon = "";
			}
			
			EPUtility.GetTitleFromURN(val, title);
		}
		else if (EPUtility.IsMECARD(val)) 
		{
			MECard mECard = new MECard();
			boolean bRet = mECard.Decode(val);
			// The name becomes the title only when decoding succeeds and both first and last names
			// are non-empty; otherwise the row keeps the profile icon but has no title.
			if (bRet && !mECard.GetFirstName().equals("") && !mECard.GetLastName().equals("")) 
			{
				title[0] = mECard.GetFirstName();
				title[0] += " ";
				title[0] += mECard.GetLastName();
			}
			icon = "tab_profile_sta_b";
		}
		else // url?
		{
			// Any other value, such as a plain URL or text, is shown as it is.
			title[0] = val;
		}
		
		DefinesIconWithTitle definesIconWithTitle = new DefinesIconWithTitle();
		definesIconWithTitle.SetIcon(icon);
		// Alpha 179 of 255 is about 70% opacity.
		definesIconWithTitle.SetAlpha(179);
		definesIconWithTitle.SetTitle(title[0]);
		definesIconWithTitle.SetWidth(EPUtility.DP(50));
		definesIconWithTitle.SetBackgroundColor(0);
		// All three children go into the RelativeLayout without placement rules, so they overlap:
		// the icon and title, the age at the bottom end, and the arrow centred at the end.
		relativeLayout.addView(definesIconWithTitle.BuildView(this));
		
		relativeLayout.addView(linearLayout);
		relativeLayout.addView(rightllLayout);

		return relativeLayout;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) 
	{
		// A position outside the current list shows localized string 270 instead.
		if (position < scanMapList.size()) 
		{
			// Setting this before leaving means the next onResume finishes the screen in reader
			// mode, and in history mode it allows the empty-history toast.
			qrReaderLaunched = true;
			// we got a code.  Process it
			String urlStr = scanMapList.get(position).get("val");
			// Order matters: http links go to the web view before the URN and MECARD tests, and
			// anything unrecognized also opens in the web view.
			if (EPUtility.IsHTTP(urlStr)) 
			{
				NorbeRaLaunchFactory.LaunchWebActivity(QRHistoryActivity.this, urlStr);
			}
			else if (EPUtility.IsURN(urlStr)) 
			{
				NorbeRaLaunchFactory.LaunchURN(QRHistoryActivity.this, urlStr);
			}
        	else if (EPUtility.IsMECARD(urlStr)) 
        	{
    			MECard mECard = new MECard();
    			boolean bRet = mECard.Decode(urlStr);
    			if (bRet) 
    			{
        			String label = mECard.GetLastName() + ":";
        			EPUtility.truncateWhenUTF8(label + mECard.GetFirstName(), 20);
    				ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
    				UserProfile userProfile = App.data().getUserProfile();
    				// The row's idx keys the stored contact. Exactly one match opens the contact
    				// screen; any other count shows the decoded card fields in a long toast.
    				String idx = scanMapList.get(position).get("idx");
	    			int v = userProfile.GetContact(idx, mapList);
	    			if (v == 1)
	    			{
                        NorbeRaLaunchFactory.LaunchContactActivity(QRHistoryActivity.this, idx);	    				
	    			}
	    			else
	    			{
	        			// display contact details in a toast
	        			Toast.makeText(QRHistoryActivity.this, mECard.GetFirstName() + " " + mECard.GetLastName() + " " + mECard.GetTitle() + " " + mECard.GetOrg() + " " + mECard.GetPhone() + " " + mECard.GetEmail() + " " + mECard.GetURL() + " " + mECard.GetNote(), Toast.LENGTH_LONG).show();
	    			}
    			}
        	}
        	else
        	{
        		NorbeRaLaunchFactory.LaunchWebActivity(QRHistoryActivity.this, urlStr);
        	}
		}
		else
		{
    		Toast.makeText(QRHistoryActivity.this, EPLocal.getString(270), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int position) 
	{
		return true;
	}

	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// Created once and cached, so the list view and onResume's notifyDataSetChanged work on
		// the same adapter.
		if (listViewAdapter == null) 
		{
			listViewAdapter = new CustomViewAdapter(this);
		}
		
		return listViewAdapter;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		// Matches the header button by the tag set in SetHandler, and other views fall through to
		// the base class. The reader starts with the contact flag false regardless of bContact.
		if (v.getTag().equals(EPLocal.getString(266)))
		{
            NorbeRaLaunchFactory.LaunchQRReceiveActivity(QRHistoryActivity.this, false);
            qrReaderLaunched = true;
		}
		else
		{
			super.onClick(v);
		}
	}

    public void LaunchURN(String valStr)
    {
    	boolean bSuccess = false;
    	
    	// Only a URN that the factory reports as launched is recorded in the history.
    	bSuccess = NorbeRaLaunchFactory.LaunchURN(QRHistoryActivity.this, valStr);
    	
    	if (bSuccess) 
    	{
			UserProfile userProfile = App.data().getUserProfile();
			String idx = "";
			// The timestamp is stored as UTC seconds, the unit DefinesListViewItemView expects for
			// "ts".
			String ts = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
			String type[] = new String[1]; 
			String sVal[] = new String[1]; 
			ArrayList<String> parmList = new ArrayList<String>();

			EPUtility.ParseURNForTypeAndActivity(valStr, type, sVal, parmList);
			String label[] = new String[1];
			boolean bValid = EPUtility.GetTitleFromURN(valStr, label);
			
			// An entry is recorded only when a title can be taken from the URN. When the URN's
			// activity part is "id" with exactly one parameter, that parameter is kept as idx;
			// otherwise idx is empty.
			if (bValid)
			{
				if ("id".equals(sVal[0]) && parmList.size() == 1) 
				{
					idx = parmList.get(0);
					userProfile.AddWithPrivate(type[0], "scanned", idx, ts, valStr);
				}
				else
				{
					userProfile.AddWithPrivate(type[0], "scanned", "", ts, valStr);
				}
			}
    	}
    }
}
