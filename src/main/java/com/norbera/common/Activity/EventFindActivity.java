/*
 * Shows a screen where the user types a search term and picks event projects to open. onCreate
 * builds the view through createView, which first runs init: init reads the optional URN extras
 * into mType and mOnlyOrg, loads the stored project list and requests the project list URL. On
 * Find, submitButton re-reads that data, matches the input, filters the matches with IsValidState
 * and launches either one event start URN or one multi-project URN; if nothing passes, it shows a
 * dialog instead. The typed text and any open dialog message are kept in the saved state and
 * restored after the activity is recreated.
 */
package com.norbera.common.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.R;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.XmlData.ProjectsData;

import java.util.ArrayList;

public class EventFindActivity extends NorbeRaActivity implements
		ProjectsData.ProjectsDataHandler, View.OnClickListener {

	private static final String TAG = "EventFindActivity";

	private TextView mTitleText;
	private Button mFindButton;
	private EditText mEditText;
	private ProjectsData mProjectsData;
	
	private String mSavedInputText = "";
	private String mSavedDialogText = "";
	private String mType = "";
	private String mOnlyOrg = "";

	/**
	 * Ends the activity with EP_RESULT_EXIT; cancelButton posts to it with a delay so the toast is
	 * visible before the screen closes.
	 */
	private Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			setResult(EP_RESULT_EXIT);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createView runs init and assigns mEditText, so the restore below finds the field already
		// created.
		setContentView(createView());
		if (savedInstanceState != null) {
			mSavedInputText = savedInstanceState.getString("savedInputText");
			mSavedDialogText = savedInstanceState.getString("savedDialogText");
			if (mEditText != null) mEditText.setText(mSavedInputText);
			// A non-empty saved message means a dialog was open when the state was saved, so it is
			// shown again.
			if (mSavedDialogText != null && mSavedDialogText.length() > 0) displayMsg(mSavedDialogText);
		}
	}
	
	private void init() {
		FilesUtil.createEventDirectory(App.data().getPrimaryConfid());
		// Default used when no URN parameter is given: the cancel button then shows a toast and
		// exits instead of finishing normally.
		mType = "exit";
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	String urn = extras.getString("url");
	    	ArrayList<String> parm = new ArrayList<String>();
	    	// One parameter sets only the type; two parameters also limit results to that org,
	    	// e.g. "cancel" and "org1" accept only projects whose org is "org1". Any other
	    	// parameter count keeps the defaults.
	    	if (EPUtility.ParseURN(urn, "event", "find", parm)) {
	    		if (parm.size() == 1) {
	    			mType = parm.get(0);
	    		} else if (parm.size() == 2) {
	    			mType = parm.get(0);
	    			mOnlyOrg = parm.get(1);
	    		}
	    	}
	    }
		// The stored project list is read first, then the URL built from the configured domain is
		// requested.
		mProjectsData = new ProjectsData(this);
		mProjectsData.ReadProjectsData();
		String url = App.data().defines().getDomain() + "doc/clients/projects.xml";
		if (ConnectivityUtil.isOnline()) { // Got data connection?
			mProjectsData.Request(url);
		} else {
			mProjectsData.Request(url);
		}
	}

	private View createView() {          			
		
		init();
		
		View view = getLayoutInflater().inflate(R.layout.activity_event_find, null);
		
		mTitleText = (TextView) view.findViewById(R.id.title);
		mTitleText.setText(EPLocal.getString(163));

		mEditText = (EditText) view.findViewById(R.id.input_text);			
		if (mSavedInputText != null && mEditText != null) {
			mEditText.setText(mSavedInputText);
		}
		
		mFindButton = (Button) view.findViewById(R.id.find_event_button);
		mFindButton.setOnClickListener(this);
		mFindButton.setText(EPLocal.getString(399));
		
		return view; 
	}
	
	@Override
	public void ProjectsDataUpdate() {
		LogUtil.i(TAG, "ProjectsDataUpdate");
	}

	@Override
	public void ProjectsDataUpdateFailed() {
		LogUtil.i(TAG, "ProjectsDataUpdateFailed");
	}
	
	/**
	 * A project passes only if all of these hold: its master state fits the build (a published
	 * build accepts "published"; a proof build accepts "proof" or "published"), its version is not
	 * "0", active is "1", event is "1", express is "1" when the edition is Express, and its org
	 * matches mOnlyOrg when mOnlyOrg is set.
	 */
	private boolean IsValidState(int idx) {
		ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
		String state = projectsXml.GetProjectMasterState(idx);
		String version = projectsXml.GetProjectVersion(idx);
		String active = projectsXml.GetProjectActive(idx);
		String express = projectsXml.GetProjectExpress(idx);
		String isEvent = projectsXml.GetProjectEvent(idx);
		String org = projectsXml.GetProjectOrg(idx);
		boolean validState = false;
		boolean validEdition = false;
		boolean validOrg = false;
		String party;
		if (App.data().defines().isProof())
			party = "proof";
		else
			party = "published";
		if (party.equals("published"))
			validState = (state.equals("published"));
		else if(party.equals("proof"))
			validState = (state.equals("proof") || state.equals("published"));
		validEdition = true;
		if (App.data().getDefine("EP_EDITION").equals("Express")) validEdition = express.equals("1");
		validOrg = true;
		if (mOnlyOrg.length() > 0 && !mOnlyOrg.equals(org)) validOrg = false;
		if (validState && !version.equals("0") && active.equals("1") && validEdition && isEvent.equals("1") && validOrg)
			return true;
		return false;
	}
	
	private void displayMsg(String message) {		
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
        builder.setMessage(message).setCancelable(false).setPositiveButton(EPLocal.getString(82),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	mSavedDialogText = "";
                                }})
                                .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {                                         	        	
                                        	mSavedDialogText = "";
                                        }
                });
        AlertDialog messageAlert = builder.create();
        // Stored before show so onSaveInstanceState can reopen the dialog; both buttons clear it.
        mSavedDialogText = message;
        messageAlert.show();		
	}

	private void submitButton() {
		String input = "";
		if (mEditText != null) input = mEditText.getText().toString();
		// Re-read so the search uses any data stored since init, not only what was loaded at
		// startup.
		mProjectsData.ReadProjectsData();
		ArrayList<Integer> selected = new ArrayList<Integer>();
		ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
		if (projectsXml.GetNumItems() == 0) {
			displayMsg(EPLocal.getString(199));
			return;
		}
		// The literal input "all" selects indices 0 up to getNumSubItems(0) minus one, instead of
		// using the text search.
		if (input.equals("all")) {
			for (int ii = 0 ; ii < projectsXml.getNumSubItems(0) ; ++ii) {
				selected.add(ii);
			}
		} else {
			projectsXml.GetIndexSearch(input, selected);
		}
		if (selected.size() > 0) {
			// A single match is launched directly with a start URN if it is valid; otherwise the
			// message is shown.
			if (selected.size() == 1) {
				boolean validState = false;
				validState= IsValidState(selected.get(0));
				if (validState) {
					String url = "urn:norbera:all:event:start:" + projectsXml.GetProjectConfid(selected.get(0));
					NorbeRaLaunchFactory.LaunchURN(this, url);
				} else {
					displayMsg(EPLocal.getString(167));
				}
				return;
			}
			// Valid confids are joined with "|". For example, if matches A, B and C are found and
			// B is invalid, the result is "urn:norbera:all:event:nosearch:A|C".
			String url = "urn:norbera:all:event:nosearch:";
			boolean validState = false;
			for (int ii = 0 ; ii < selected.size() ; ++ii) {
				if (IsValidState(selected.get(ii))) {
					// separate from a previously added confid
					if (validState) url += "|";
					validState = true;
					url += projectsXml.GetProjectConfid(selected.get(ii));
				}
			}
			// validState stays false only when no match passed the check.
			if (validState) {
				NorbeRaLaunchFactory.LaunchURN(this, url);
			} else {
				displayMsg(EPLocal.getString(167));				
			}
		} else {
			displayMsg(EPLocal.getString(167));
		}
	}

	@Override
	public void onClick(View view) {
		// The Find button searches; a view tagged "event:cancel" finishes normally when the type
		// is "cancel" and otherwise exits through cancelButton; views with no tag go to the base
		// class.
		if (view.getId() == R.id.find_event_button) {
			submitButton();
		} else if (view.getTag() != null) {
			if (view.getTag().equals("event:cancel")) {
				if (mType.equals("cancel")) {
					setResult(EP_RESULT_NORMAL);
					finish();
				} else {
					cancelButton();
				}
			}
		} else {
			super.onClick(view);
		}
	}

	private void cancelButton() {
		Toast.makeText(this, EPLocal.getString(219), Toast.LENGTH_SHORT).show();
		// The exit happens 2000 ms after the toast is shown.
		exitHandler.sendEmptyMessageDelayed(10, 2000);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
       	super.onSaveInstanceState(outState);
    	// Saves the typed text and any open dialog message so onCreate can restore them.
    	outState.putString("savedInputText", mEditText.getText().toString());
    	outState.putString("savedDialogText", mSavedDialogText);
    }
}
