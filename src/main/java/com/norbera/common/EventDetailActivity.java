/*
 * Shows one remote event project, picked by confid, and lets the user download, activate or delete
 * its package. BeforeActivityCreated reads the cached project list, requests a fresh projects.xml
 * when online and storage is available, and parses the intent's "url" extra to pick the confid and
 * decide whether to activate straight after downloading. The list has three or four rows;
 * SetListViewRows fixes their positions, and the banner and button rows are rebuilt from two
 * facts: whether a manifest exists and whether this confid is the active one. Download progress
 * comes from EventBus subscribers and from a Handler that polls package sizes, plus a timeout
 * message that shows a toast. onPause, onCancel and a finishing onDestroy cancel the download and
 * remove both messages; a successful download runs mRunInUI, which either restarts into the event
 * or asks first.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Defines.DefinesCategoryBannerView;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.BaseManifest;
import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Manifest.RemoteManifest;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.RoundedButtonView;
import com.norbera.common.XmlData.ProjectsData;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class EventDetailActivity extends NorbeRaDefinesActivity
        implements DefinesListView.DefinesListViewHandler, ProjectsData.ProjectsDataHandler, DefinesEventView.DefinesEventViewHandler, View.OnClickListener, DialogInterface.OnCancelListener, LaunchInterface {

    private static final String TAG = "EventDetailActivity";

    /**
     * Row positions for the list adapter, all zero until SetListViewRows assigns them. For the
     * active event the buttons row gets 200, which lies beyond NUM_EVENT_DETAIL_VIEWS = 3, so no
     * position ever matches it and that row is not shown.
     */
    private int EVENT_DETAIL_VIEW_BANNER = 0;
    private int EVENT_DETAIL_VIEW_EVENT = 0;
    private int EVENT_DETAIL_VIEW_BUTTONS = 0;
    private int EVENT_DETAIL_VIEW_DESC = 0;
    private int NUM_EVENT_DETAIL_VIEWS = 0;
    /**
     * Set when the intent URN is an event "start" form. ProjectsDataUpdate then starts the
     * download by itself, a successful download launches without asking, and the download button's
     * click does nothing.
     */
    private boolean bDownloadAndActivate = false;
    /**
     * Only while this is true does setDownloadProgress pass the real percentage to the dialog;
     * otherwise the bar is set to 0. startDownload and the delete confirmation set it; mRunInUI
     * clears it after a finished download.
     */
    private boolean bDownloadPrimary = true;
    /**
     * True between onResume and onPause. onManifestDownload forwards percentages below 100 only
     * while it is set.
     */
    private boolean bProgressBarVisible = false;

    private int mProjectIndex = 0;
    /**
     * Opaque light gray in ARGB, used as the list background in SetHandler.
     */
    private int bgColor = 0xFFCCCCCC;
    private int mPercentDownload = 0;
    private String bannerTxtColor = "#FFFFFF";
    /**
     * Banner text shown before any state is known; SetBannerState replaces it and the colour each
     * time the banner row is built.
     */
    private String bannerStr = EPLocal.getString(191);
    private String mEventConfid = "";
    private ProjectsData mProjectsData = null;
    private BaseAdapter mListViewAdapter = null;
    private DefinesEventView mEventView = null;
    private DefinesDescriptionView mDescriptionView = null;
    private ProjectsXml mProjectsXml = null;
    private RoundedButtonView mDownloadButton = null;
    private RoundedButtonView mDeleteButton = null;
    private ProgressDialog mProgressBar = null;
    private ProgressDialog mProgressBar2 = null;
    private boolean bLaunchConfid = false;

    /**
     * Holds the RemoteManifest returned by startEventDownload. The failure branch of
     * onManifestDownload reads its error and cancels its task.
     */
    RemoteManifest manifestDownload = null;

    /**
     * Message codes for mManifestPercTimerHandler. Code 10 triggers a size poll; code 15 is the
     * timeout that startDownload posts 150000 ms (150 s) ahead, which onManifestDownload removes
     * as soon as any event for this confid arrives.
     */
    @SuppressWarnings("CanBeFinal")
    private static int MANIFEST_PERC_TIMER_MSG = 10;
    // determine download timeout failure
    @SuppressWarnings("CanBeFinal")
    private static int TIMEOUT_TIMER_MSG = 15;

    /**
     * Runs on the UI thread after a successful download event. It refreshes the buttons and list,
     * stores the confid of the selected project, makes sure a progress dialog exists, and then
     * either launches at once or asks the user.
     */
    private final Runnable mRunInUI = new Runnable() {
        public void run() {
            SetButtonStates();
            String confid = mProjectsXml.GetProjectConfid(mProjectIndex);
            GetListViewAdapter().notifyDataSetChanged();
            mEventConfid = confid;
            if (mProgressBar == null) {
                mProgressBar = createProgressBar();
                if (mProgressBar != null) {
                    if (! IsPaused())
                        mProgressBar.show();
                }
            }
            // With bDownloadPrimary cleared, any later setDownloadProgress call sets the bar to 0
            // rather than a stale percentage.
            if (mProgressBar != null)
                bDownloadPrimary = false;
            if (bDownloadAndActivate)
                launchNewEvent();
            else
                displayActivateDialog();
        }
    };

    /**
     * Pushes the current mPercentDownload into the dialog; posted from the polling handler and
     * from ManifestContentDownloadEvent, which may run off the UI thread.
     */
    private final Runnable mRunProgInUI = new Runnable() {
        public void run() {
            setDownloadProgress(mPercentDownload);
        }
    };

    /** Display a toast to the user. */
    final Runnable mToastInUI = new Runnable() {
        // After the timeout, the download dialog becomes cancelable so the user can back out
        // through onCancel.
        public void run(){
            if (mProgressBar != null)
                mProgressBar.setCancelable(true);
            Toast.makeText(EventDetailActivity.this, EPLocal.getString(364), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so
     * handleMessage runs there. Code 10 recomputes the percentage from sizes the manifest manager
     * reports; code 15 posts the timeout toast.
     */
    public Handler mManifestPercTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MANIFEST_PERC_TIMER_MSG) {
                long downloadSize = App.getManifestManager().getPackageDownloadSize(mEventConfid);
                long fileSize = App.getManifestManager().getPackageFileSize(mEventConfid);
                // If either size is still 0 (nothing known yet), the percentage resets to 0 and
                // polling carries on.
                if ( downloadSize != 0 && fileSize != 0) {
                    // The float ratio is truncated, e.g. fileSize 750 of downloadSize 1000 gives
                    // 75. Polling continues every 2 s until the value is exactly 100 or the
                    // messages are removed.
                    mPercentDownload = (int) ((((float) fileSize / downloadSize) * 100));
                    // For large sizes that differ by only a few bytes, the float ratio can round
                    // to 1.0; clamping to 99 keeps polling going until the byte counts are equal.
                    if (mPercentDownload == 100 && downloadSize != fileSize) // Only report 100% once the sizes match
                        mPercentDownload = 99;
                    runOnUiThread(mRunProgInUI);
                }
                else
                    mPercentDownload = 0;
                // Poll again until 100%
                if (mPercentDownload != 100)
                    mManifestPercTimerHandler.sendEmptyMessageDelayed(MANIFEST_PERC_TIMER_MSG,2000);
            }
            else if (msg.what == TIMEOUT_TIMER_MSG)
                runOnUiThread(mToastInUI);
        }
    };

    /**
     * Reads the cached project data first, so getProjectIndex can fill the view before the network
     * reply. The spinner shown here is dismissed by ProjectsDataUpdate or
     * ProjectsDataUpdateFailed; cancelling it goes to onCancel, which finishes the activity.
     */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        mProjectsData = new ProjectsData(this);
        mProjectsData.ReadProjectsData();
        String remoteURL = App.data().defines().getDomain() + "doc/clients/projects.xml";
        if (ConnectivityUtil.isOnline()) {
            if (EPUtility.externalDriveAvailable()) {
                if (mProgressBar2 == null && ! IsPaused()) {
                    mProgressBar2 = new ProgressDialog(this, App.data().GetDialogTheme());
                    mProgressBar2.setOnCancelListener(this);
                    mProgressBar2.setCancelable(true);
                    mProgressBar2.setCanceledOnTouchOutside(false);
                    mProgressBar2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressBar2.setMessage(EPLocal.getString(181) + " ...");
                    mProgressBar2.show();
                }
                // The reply arrives through the ProjectsDataHandler callbacks ProjectsDataUpdate
                // or ProjectsDataUpdateFailed.
                mProjectsData.Request(remoteURL);
            } else
                displayDialog(EPLocal.getString(186),false);
        } else
            displayDialog(EPLocal.getString(183),false);
        try {
            // Missing extras or a missing "url" throws here; the catch below only logs, so
            // mEventConfid keeps its initial value.
            String projectIDURL = getIntent().getExtras().getString("url");
            if (!projectIDURL.equals("")) {
                ArrayList<String> values = new ArrayList<>();
                // The "id" form only selects the event. The "start" form also sets
                // bDownloadAndActivate. In both cases the first parsed value is the confid.
                if (EPUtility.ParseURN(projectIDURL, "event", "id", values))
                    mEventConfid = values.get(0);
                else if (EPUtility.ParseURN(projectIDURL, "event", "start", values)) {
                    bDownloadAndActivate = true;
                    mEventConfid = values.get(0);
                }
            }
        }
        catch (Exception e) {
            LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
        }
        // Must run after mEventConfid is known, because the row layout depends on whether that
        // confid is the active one. It is not recomputed later in the shown code.
        SetListViewRows();
        mEventView = new DefinesEventView(this);
        mEventView.setStoreImages(true);
        mDescriptionView = new DefinesDescriptionView("", "", this);
        if (getProjectIndex())
            UpdateDetailView();
        // The progress dialog is created and hidden at once, so later code finds a non-null
        // mProgressBar and only needs to show it.
        mProgressBar = createProgressBar();
        mProgressBar.hide();
        return true;
    }

    private void UpdateDetailView() {
        ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
        String name = projectsXml.GetProjectAppName(mProjectIndex);
        String start = projectsXml.GetProjectStart(mProjectIndex) + " - " + projectsXml.GetProjectStop(mProjectIndex);
        String domain = App.data().defines().getDomain() + "doc/clients/" + projectsXml.GetProjectPath(mProjectIndex);
        String iconPath = EPUtility.useHighDensity() ? domain + "/event_static_images/icon@2x.png" : domain + "/event_static_images/icon.png";
        if (mEventView != null) {
            mEventView.SetIconImage(iconPath);
            mEventView.SetParameters(name, start, "", "", "", false);
        }
        String description = projectsXml.GetProjectDescription(mProjectIndex).trim();
        if (mDescriptionView != null)
            mDescriptionView.SetDescription(description);
        GetListViewAdapter().notifyDataSetChanged();
    }

    /**
     * Linear search over the first sub-item list for mEventConfid. On a miss it returns false and
     * mProjectIndex keeps its previous value (0 at first).
     */
    private boolean getProjectIndex() {
        ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
        for (int i = 0; i < projectsXml.getNumSubItems(0); i++) {
            String confid = projectsXml.GetProjectConfid(i);
            if (confid.equals(mEventConfid)) {
                mProjectIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Locks this screen to portrait.
     */
    protected boolean BuildActivityAfterViewsCreated() {
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    protected boolean HasHandler() {
        return true;
    }

    /**
     * The passed view is not used; a fresh list view is returned with this activity as its row
     * provider and background bgColor.
     */
    protected DefinesView SetHandler(final DefinesView dv) {
        DefinesListView listView = new DefinesListView();
        listView.SetHandler(this);
        listView.SetSeparator(false);
        listView.SetBackgroundColor(bgColor);
        return listView;
    }

    /**
     * Example: if the stored "confid" setting equals mEventConfid, the rows are banner 0, event 1,
     * description 2, with a count of 3. Otherwise the count is 4 and the buttons sit at 2 with the
     * description at 3.
     */
    private void SetListViewRows() {
        final boolean isActive = SettingsHelper.getMainSettingString("confid").equals(mEventConfid);
        if (isActive) {
            EVENT_DETAIL_VIEW_BANNER = 0;
            EVENT_DETAIL_VIEW_EVENT = 1;
            EVENT_DETAIL_VIEW_BUTTONS = 200;
            EVENT_DETAIL_VIEW_DESC = 2;
            NUM_EVENT_DETAIL_VIEWS = 3;
        } else {
            EVENT_DETAIL_VIEW_BANNER = 0;
            EVENT_DETAIL_VIEW_EVENT = 1;
            EVENT_DETAIL_VIEW_BUTTONS = 2;
            EVENT_DETAIL_VIEW_DESC = 3;
            NUM_EVENT_DETAIL_VIEWS = 4;
        }
    }

    /**
     * Three states. With a manifest and this event active, both buttons are hidden. With a
     * manifest and the event inactive, the download button is retagged "activate" and delete is
     * shown. With no manifest, only the download button is shown. The tags set here decide
     * onClick's branch. The buttons exist only once the buttons row has been built; before that
     * this method only logs.
     */
    private void SetButtonStates() {
        final boolean isActive = SettingsHelper.getMainSettingString("confid").equals(mEventConfid);
        if ( new BaseManifest(mEventConfid).manifestExists() ) {
            if ( isActive ) {
                if ( mDownloadButton != null ) {
                    mDownloadButton.setVisibility(View.GONE);
                    mDeleteButton.setVisibility(View.GONE);
                }
                else
                    LogUtil.e(TAG, "DownloadButton not created, can not remove");
            }
            else {
                // Show activate and remove buttons
                if ( mDownloadButton != null && mDeleteButton != null ) {
                    mDownloadButton.setText(EPLocal.getString(225));
                    mDownloadButton.setTag("activate");
                    mDeleteButton.setText(EPLocal.getString(171));
                    mDownloadButton.setVisibility(View.VISIBLE);
                    mDeleteButton.setVisibility(View.VISIBLE);
                }
                else
                    LogUtil.e(TAG, "DownloadButton and/or DeleteButton not created, can not remove");
            }
        } else {
            // Show download button
            if ( mDownloadButton != null && mDeleteButton != null ) {
                mDownloadButton.setText(EPLocal.getString(170));
                mDownloadButton.setTag("download");
                mDownloadButton.setVisibility(View.VISIBLE);
                mDeleteButton.setVisibility(View.GONE);
            }
            else
                LogUtil.e(TAG, "DownloadButton and/or DeleteButton not created, can not remove");
        }
    }

    /**
     * Same two conditions as SetButtonStates pick the banner: green for the active event, black
     * for a downloaded but inactive event, gray when nothing is downloaded. The text comes from
     * the matching EPLocal id.
     */
    private void SetBannerState() {
        final boolean isActive = SettingsHelper.getMainSettingString("confid").equals(mEventConfid);
        if ( new BaseManifest(mEventConfid).manifestExists() ) {
            if (isActive) {
                bannerTxtColor = "#4CD964"; //GREEN
                bannerStr =  EPLocal.getString(190);
            } else {
                bannerTxtColor = "#1A1A1A"; //BLACK
                bannerStr = EPLocal.getString(177);
            }
        }
        else {
            bannerTxtColor = "#B3B3B3"; //GRAY
            bannerStr = EPLocal.getString(191);
        }
    }

    /**
     * Ignores convertView and builds each row anew. Building the buttons row replaces
     * mDownloadButton and mDeleteButton, so those fields always point at the latest row's buttons.
     * Returns null for any position that matches no row.
     */
    public View DefinesListViewItemView(View convertView, ViewGroup parent, int position) {
        if (position == EVENT_DETAIL_VIEW_BANNER) {
            SetBannerState();
            DefinesCategoryBannerView cgv = new DefinesCategoryBannerView(bannerStr, bannerTxtColor);
            // DP converts density-independent units to pixels: 20 dp on the sides, 30 dp top and
            // bottom.
            int padding = EPUtility.DP(20.0f);
            int padding2 = EPUtility.DP(30.0f);
            cgv.setPaddingRelative(padding, padding2, padding, padding2);
            cgv.SetTextSize(16);
            convertView = cgv.BuildView(this);
            return convertView;
        }
        if (position == EVENT_DETAIL_VIEW_EVENT) {
            convertView = mEventView.BuildView(this);
            convertView = mEventView.BuildViewFromTags(this, convertView);
            return convertView;
        }
        if (position == EVENT_DETAIL_VIEW_BUTTONS) {
            LinearLayout ll = (new LinearLayout(this));
            ll.setPaddingRelative(0, EPUtility.DP(20.0f), 0, EPUtility.DP(20.0f));
            // setMinimumHeight takes raw pixels, unlike the DP-converted padding around it.
            ll.setMinimumHeight(60);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            int p = EPUtility.DP(10.0f);
            //Create download button
            mDownloadButton = new RoundedButtonView(this, this, 0xFF333333, 0xFF333333, 0xFF333333, 100, 40);
            mDownloadButton.setPaddingRelative(p, p, p, p);
            mDownloadButton.SetTextColor(0xFFF5F5F5);
            mDownloadButton.setTag("download");
            ll.addView(mDownloadButton);
            //Create delete button
            mDeleteButton = new RoundedButtonView(this, this, 0xFFF5F5F5, 0xFFF5F5F5, 0xFFDEDEDE, 100, 40);
            mDeleteButton.setPaddingRelative(p, p, p, p);
            mDeleteButton.SetTextColor(0xFF333333);
            mDeleteButton.setTag("delete");
            ll.addView(mDeleteButton);
            // Applies the current download, activate or delete state to the freshly built buttons.
            SetButtonStates();
            convertView = ll;
            return convertView;
        }
        if (position == EVENT_DETAIL_VIEW_DESC) {
            convertView = mDescriptionView.BuildView(this);
            return convertView;
        }
        return null;
    }

    /**
     * synchronized makes sure only one adapter instance is ever created, whichever thread asks
     * first.
     */
    synchronized public BaseAdapter GetListViewAdapter() {
        if (mListViewAdapter == null)
            mListViewAdapter = new CustomViewAdapter(this);
        return mListViewAdapter;
    }

    /**
     * The value set by SetListViewRows: 3 when this event is active, otherwise 4.
     */
    public int NumDefinesListViewItems() {
        return NUM_EVENT_DETAIL_VIEWS;
    }

    public void DefinesListViewOnItemClick(View v, int position) {
    }

    public boolean DefinesListViewOnItemLongClick(View v, int position) {
        return true;
    }

    /**
     * Dismisses the spinner, resolves the index again against the fresh data, and stores the xml
     * that startDownload needs. It then creates the directory for the selected project's confid
     * and, for a "start" URN, begins downloading when no manifest exists yet.
     */
    public void ProjectsDataUpdate() {
        if (mProgressBar2 != null && ! IsPaused())
            mProgressBar2.dismiss();
        //Update project data to reflect most up to date data
        if (getProjectIndex())
            UpdateDetailView();
        ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
        mProjectsXml = projectsXml;
        if (projectsXml != null) {
            String confid = projectsXml.GetProjectConfid(mProjectIndex);
            FilesUtil.createEventDirectory(confid);
            //Should we start a download immediately
            if (bDownloadAndActivate)
                if ( ! App.getManifestManager().eventManifestExists(mEventConfid) )
                    startDownload();
        }
    }

    /**
     * Keeps the cached data and only refreshes the buttons, so the screen still works offline.
     */
    public void ProjectsDataUpdateFailed() {
        if (mProgressBar2 != null)
            mProgressBar2.dismiss();
        SetButtonStates();
    }

    public void OnDefinesEventViewUpdate(String url) {
        GetListViewAdapter().notifyDataSetChanged();
    }

    public void OnDefinesEventViewUpdateFailed(String errorMessage) {
    }

    /**
     * On confirmation it deletes the event's directory and file recursively and closes the
     * downloaded event libraries. It then sets bDownloadPrimary so the next download shows its
     * real percentage, and refreshes the buttons and rows.
     */
    private void displayDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
        builder.setMessage(EPLocal.getString(174)).setCancelable(false)
                .setPositiveButton(EPLocal.getString(82),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                bDownloadPrimary = true;
                                File current = new File( FilesUtil.getDir(mEventConfid));
                                EPUtility.DeleteRecursive(current);
                                current = new File( FilesUtil.getFile(mEventConfid, "") );
                                EPUtility.DeleteRecursive (current);
                                App.data().getDownloadLibraryManager().closeEventLibraries();
                                SetButtonStates();
                                GetListViewAdapter().notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(EPLocal.getString(13),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * Makes this event the current one; launchNewEvent calls it just before restarting.
     */
    private void setConfid() {
        App.data().setCurrentConfid(mEventConfid);
        bLaunchConfid = true;
    }

    /**
     * Both buttons only close the dialog, which AlertDialog does on any button press.
     */
    private void displayDialog(String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
        builder.setMessage(message).setCancelable(cancelable)
                .setPositiveButton(EPLocal.getString(82),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        })
                .setNegativeButton(EPLocal.getString(13),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
        builder.create().show();
    }

    private void displayActivateDialog() {
        // Skipped while paused, so a download that finishes in the background shows no prompt.
        if (! IsPaused()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
            builder.setMessage(EPLocal.getString(176)).setCancelable(false)
                    .setPositiveButton(EPLocal.getString(82),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    launchNewEvent();
                                }
                            })
                    .setNegativeButton(EPLocal.getString(13),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            });
            builder.create().show();
        }
    }

    private void launchNewEvent() {
        setConfid();
        restartApp(false);
    }

    // Start downloading the data
    public boolean startDownload() {
        if (mProjectsXml == null)
            return false;
        App.getManifestManager().cancelEventDownload(mEventConfid);
        //Start the handler to update the download percentage
        mManifestPercTimerHandler.sendEmptyMessageDelayed(MANIFEST_PERC_TIMER_MSG,1000);
        // Start quick timeout timer
        mManifestPercTimerHandler.sendEmptyMessageDelayed(TIMEOUT_TIMER_MSG,150000);
        //Reset percentage
        mPercentDownload = 0;
        if (mProgressBar == null) {
            mProgressBar = createProgressBar();
            if (mProgressBar != null)
                if (! IsPaused())
                    mProgressBar.show();
        }
        if (mProgressBar != null) {
            bDownloadPrimary = true;
            mProgressBar.setCancelable(true);
            mProgressBar.setCanceledOnTouchOutside(false);
        }
        // Shows 0% before the transfer begins, and reshows the dialog when not paused.
        setDownloadProgress(mPercentDownload);
        manifestDownload = App.getManifestManager().startEventDownload(mProjectsXml, mEventConfid);
        if (manifestDownload != null) {
            if (manifestDownload.GetState() == RemoteManifest.State.DOWNLOADED) {
                if (bDownloadAndActivate)
                    launchNewEvent();
                else
                    displayActivateDialog();
            }
        }
        return true;
    }

    /**
     * A horizontal bar, not cancelable until startDownload or the timeout toast allows it.
     * Cancelling routes to onCancel. A null number format hides the current/max text.
     */
    private ProgressDialog createProgressBar() {
        ProgressDialog progressBar = new ProgressDialog(this, App.data().GetProgressDialogTheme());
        progressBar.setOnCancelListener(this);
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgressNumberFormat(null);
        return progressBar;
    }

    @Override
    @Subscribe
    public void onManifestDownload(ManifestDownload.ManifestDownloadEvent event) {
        if ( ! mEventConfid.equals(event.confid) )
            return;
        LogUtil.i(TAG, "MDUP: " + event.confid + ": " + event.percent);
        // Download is responding, cancel the timeout timer
        mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);

        if (bProgressBarVisible && event.percent < 100) {
            setDownloadProgress(event.percent);
        } else {
            if (event.success)
                runOnUiThread(mRunInUI);
            else {
                LogUtil.d(TAG, "Manifest download failure - drop everything and run away from the dinosaurs...");
                if (bProgressBarVisible)
                    mProgressBar.hide();
                // The error text has to be read before cancelTask, and it is shown in
                // downloadFailureDialog.
                downloadFailureString = manifestDownload.getError();
                manifestDownload.cancelTask();
                downloadFailureDialog();
            }
        }
    }

    @Subscribe
    public void ManifestContentDownloadEvent(ManifestUpdateHandler.ManifestContentDownloadEvent event) {
        if ( ! event.confid.equals(mEventConfid) )
            return;
        if (mProgressBar != null) {
            mPercentDownload = (event.progress /event.max);
            runOnUiThread(mRunProgInUI);
        }
    }

    /**
     * Message for downloadFailureDialog, taken from the manifest's error in onManifestDownload.
     */
    private String downloadFailureString;

    private void downloadFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
        builder.setTitle("Device Error").setMessage(downloadFailureString).setCancelable(false)
                .setPositiveButton(EPLocal.getString(82),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
        builder.create().show();
    }

    // Set progress bar dialog percentage
    private void setDownloadProgress(int progress){
        mPercentDownload = progress;
        if (mProgressBar != null) {
            int percent = 0;
            if (bDownloadPrimary)
                percent = progress;
            mProgressBar.setProgress(percent);
            if (progress != 100)
                if (mProgressBar != null) {
                    if (! IsPaused())
                        mProgressBar.show();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bProgressBarVisible = true;
        if (SettingsHelper.getMainSettingString("confid").equals(mEventConfid)) {
            long downloadSize = App.getManifestManager().getPackageDownloadSize(mEventConfid);
            long fileSize = App.getManifestManager().getPackageFileSize(mEventConfid);
            if (downloadSize == fileSize) {
                NorbeRaLaunchFactory.LaunchMainTabsActivity(this, null);
                finish();
            }
        }
        if (mProgressBar != null)
            mProgressBar.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bProgressBarVisible = false;
        App.getManifestManager().cancelEventDownload(mEventConfid);
        if ( mManifestPercTimerHandler != null ) {
            // Manifest percentage downloaded timer
            mManifestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
            // determine download timeout failure
            mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressBar != null)
            mProgressBar.dismiss();
        if (isFinishing()) {
            App.getManifestManager().cancelEventDownload(mEventConfid);
            if ( mManifestPercTimerHandler != null ) {
                // Manifest percentage downloaded timer
                mManifestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
                // determine download timeout failure
                mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
            }
        }
    }

    /**
     * Shared cancel handler for both the project spinner and the download dialog. It stops the
     * download and timers and closes the activity.
     */
    public void onCancel(DialogInterface arg0) {
        if (mProgressBar != null)
            mProgressBar.dismiss();
        App.getManifestManager().cancelEventDownload(mEventConfid);
        if ( mManifestPercTimerHandler != null ) {
            // Manifest percentage downloaded timer
            mManifestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
            // determine download timeout failure
            mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
        }
        finish();
    }

    /***********************************************************************
     * Handles button click action in the event detail view
     *
     * @param view View of the button that has been clicked on
     *
     **********************************************************************/
    public void onClick(View view) {
        if(view.getTag().equals("download"))
        {
            //If this is not already download and activate
            if(bDownloadAndActivate == false)
                if (ConnectivityUtil.isOnline())
                    if (EPUtility.externalDriveAvailable())  {
                        if (! startDownload())
                            Toast.makeText(EventDetailActivity.this, EPLocal.getString(187) + ", " + EPLocal.getString(202), Toast.LENGTH_LONG).show();
                    }
                    else
                        displayDialog(EPLocal.getString(186), false);
                else
                    displayDialog(EPLocal.getString(183), false);
        }
        else if(view.getTag().equals("activate"))
        {
            displayActivateDialog();
        }
        else if(view.getTag().equals("delete"))
        {
            displayDeleteDialog();
        }
        else
            super.onClick(view);
    }

    /***********************************************************************
     * Launches the given URN
     *
     * @param url URN to launch
     *
     **********************************************************************/
    public boolean Launch(String url) {
        //Try to launch URN
        return NorbeRaLaunchFactory.LaunchURN(this, url);
    }

    /**
     * Finishing here makes onDestroy see isFinishing and cancel the download.
     */
    public void Close() {
        finish();
    }

    public void Redraw(String url) {
        mListViewAdapter.notifyDataSetChanged();
    }

    /***********************************************************************
     * Queues a runnable on the ui thread.
     *
     * @param runnable the runnable to run on the ui thread.
     *
     **********************************************************************/
    public void executeOnUIThread(Runnable runnable) {
        // runOnUiThread runs the runnable at once when already on the UI thread; otherwise it
        // posts it to the main looper.
        this.runOnUiThread(runnable);
    }

    public void PostMessage(String message) {
    }

    public void onContentLoadFinished(WebView view, String url) {
    }

}
