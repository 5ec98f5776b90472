/*
 * Shows the user's saved contacts in an expandable list, with a filter drawer of actions: send or
 * scan a QR code, add a contact, open the user's own card, and export. A login overlay from
 * getAdditionalViews is shown or hidden by setDisabledVisibility on each resume. On the first
 * resume that cannot display, a login page is launched. onFilterItem sends each drawer action by
 * its id, and export goes through EmailNotes, which builds JSON, turns it into a URN and launches
 * it. One-time hint toasts are remembered in persistent settings, so each appears at most once.
 */
package com.norbera.common.Activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Adapter.ContactListAdapter;
import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.ContactListDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.EmailNotes;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact List Activity
 */
public class ContactListActivity extends EPListActivity implements ContactListDataSource.ContactListDataSourceInterface {
    private static final String TAG = "ContactListActivity";

    /**
     * Set once the login page has been launched from onResume, so later resumes don't launch it
     * again while the user is still logged out.
     */
    protected boolean displayedLogin = false;
    protected boolean loggingIn = false;
    /**
     * Full-screen overlay built in getAdditionalViews. It stays null until then, which
     * setDisabledVisibility checks for.
     */
    protected FrameLayout disabledView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter button is replaced by a menu icon. The drawer's clear control is made inert
        // and blank because these drawer entries are actions, not filters.
        updateFilterButton();
        TextView clear = (TextView) mDrawerLayout.findViewById(R.id.filter_clear);
        clear.setClickable(false);
        clear.setText("");
    }

    // false when EP_BLOCK_BADGE_SCAN is true and the user must log in first
    protected boolean canDisplay() {
        // Same three-way test as the other gated lists: blocking is on only when
        // EP_BLOCK_BADGE_SCAN is exactly "true", and even then profiles disabled or a logged-in
        // user lets the screen display.
        return !App.data().getDefine("EP_BLOCK_BADGE_SCAN").equals("true")
                || !App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")
                || App.data().getUserProfile().IsLoggedIn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDisabledVisibility();
        // The early return skips the export toggle below while the login page is opening.
        if (!canDisplay() && !displayedLogin) {
            displayedLogin = true;
            loggingIn = true;
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
            return;
        }

        // Export is enabled only when the first group has at least one contact, so an empty list
        // cannot start an export.
        if (getDataSource().getChildrenCount(0) == 0) {
            getDataSource().setFilterEnabled("export_contact_info", false);
        } else {
            getDataSource().setFilterEnabled("export_contact_info", true);
        }
    }

    @Override
    public void onClick(View view) {
        // The "login" tag is set on the overlay text in getAdditionalViews. Other clicks go to the
        // base class handling.
        if (view.getTag() != null && view.getTag().equals("login")) {
            loggingIn = true;
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        } else {
            super.onClick(view);
        }
    }

    protected void setDisabledVisibility () {
        if (disabledView == null) return;

        if (canDisplay()) {
            // INVISIBLE rather than GONE keeps the overlay's layout space but lets the list show
            // through.
            disabledView.setVisibility(View.INVISIBLE);
        } else {
            disabledView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateFilterButton() {
        mTitleButtonHeaderView.SetButtonTxt("results:filter", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, true);
        mTitleButtonHeaderView.SetButtonImg("results:filter", "menuab_menu_b", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        mTitleButtonHeaderView.SetImgColor(DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, App.data().defines().BANNER_COLOR);
        mTitleButtonHeaderView.SetDesc(EPLocal.getString(473), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    }

    @Override
    public void onDataEmpty() {
        // The flag is stored after the first toast, so this hint appears only once across app
        // runs.
        if (!SettingsHelper.getMainSettingBool("urn:norbera:all:contacts:show:prompt")) {
            Toast.makeText(this, EPLocal.getString(194), Toast.LENGTH_SHORT).show();
            SettingsHelper.setMainSettingBool("urn:norbera:all:contacts:show:prompt", true);
        }
    }

    @Override
    public void onUserDataEmpty() {
        if (!SettingsHelper.getMainSettingBool("urn:norbera:all:contacts:show:prompt2")) {
            Toast.makeText(this, EPLocal.getString(215), Toast.LENGTH_SHORT).show();
            // The drawer is opened so the user sees the actions that create their own contact
            // data. It is guarded so an already open drawer is left alone.
            if (!mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.openDrawer(Gravity.END);
            }
            SettingsHelper.setMainSettingBool("urn:norbera:all:contacts:show:prompt2", true);
        }
    }

    @Override
    protected EPExpListAdapter getExpListAdapter()
    {
        if (mExpListAdapter == null)
        {
            mExpListAdapter = new ContactListAdapter(this, getDataSource());
        }

        return mExpListAdapter;
    }

    /**
     * Synchronized lazy creation so concurrent callers share one data source. This activity is
     * passed twice, once as the list listener and once as the contact-list callback.
     */
    @Override
    protected synchronized ContactListDataSource getDataSource() {
        if (mDataSource == null) {
            mDataSource = ContactListDataSource.create(this, mUrn,  this, this);
        }
        return (ContactListDataSource) mDataSource;
    }

    @Override
    public List<FilterItem> setupPrimaryFilters() {
        List<FilterItem> primaryFilters = new ArrayList<>();
        primaryFilters.add(new FilterItem("send_qr", EPLocal.getString(11), R.drawable.menu_qr, FilterItem.Type.PRIMARY));
        // The scan entry is offered only on devices that report a camera.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            primaryFilters.add(new FilterItem("read_qr", EPLocal.getString(297), R.drawable.menu_camera, FilterItem.Type.PRIMARY));
        }
        primaryFilters.add( new FilterItem("add_contact", EPLocal.getString(195), R.drawable.menuab_add_b, FilterItem.Type.PRIMARY));
        return primaryFilters;
    }

    @Override
    public List<FilterItem> setupMyFilters() {
        List<FilterItem> myFilters = new ArrayList<>();
        String myTitle = EPLocal.getString(312) + " " + EPLocal.getString(192);
        myFilters.add(new FilterItem("my_contact_info", myTitle, R.drawable.menu_profile, FilterItem.Type.PRIMARY));
        // The export entry is toggled on and off in onResume by its id "export_contact_info", so
        // that id must stay in step.
        myFilters.add(new FilterItem("export_contact_info", EPLocal.getString(553), R.drawable.menu_send, FilterItem.Type.PRIMARY));
        return myFilters;
    }



    /**
     * Each one-element array is an out-parameter filled by the EmailNotes helper. Each failed step
     * logs its error and the method returns false. Only a successful launch records an export in
     * the user profile and returns true.
     */
    boolean EmailNotes()
    {
        String[] output = new String[1];
        String[] error = new String[1];

        EmailNotes notes = new EmailNotes();
        if (notes.BuildContactsJSON(output, error))
        {
            String[] urn = new String[1];
            // The subject is the app name define and the contacts caption joined by " | ".
            // output[0] holds the JSON produced by the step before.
            if (notes.BuildURN("contact", App.data().getDefine("EP_APP_NAME") + " | " + EPLocal.getString(17), output[0], urn, error, false))
            {
                if (NorbeRaLaunchFactory.LaunchURN(this, urn[0]))
                {
                    UserProfileHelper.increment(App.data().getUserProfile(), "export", "privt", "contact", "");
                    return true;
                }
                else
                {
                    LogUtil.e("ContactsListActivity", urn[0]);
                }
            }
            else
            {
                LogUtil.e("ContactsListActivity", "BuildURN failed: " + error[0]);
            }
        }
        else
        {
            LogUtil.e("ContactsListActivity", "BuildContactsJSON failed: " + error[0]);
        }
        return false;
    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
    }

    @Override
    public void onFilterItem(FilterItem filterItem) {
        if (filterItem.mId.equals("send_qr")) {
            // The QR card can be sent only once the user's own contact data exists. Otherwise the
            // same hint as onUserDataEmpty is shown, but without the once-only flag.
            if (!getDataSource().userDataPresent()) {
                Toast.makeText(this, EPLocal.getString(215), Toast.LENGTH_SHORT).show();
            } else {
                NorbeRaLaunchFactory.LaunchQRSendActivity(this);
            }
        } else if (filterItem.mId.equals("read_qr")) {
            NorbeRaLaunchFactory.LaunchQRHistoryActivity(this, "", true);
        } else if (filterItem.mId.equals("add_contact")) {
            // "new" and "0" are handed to the contact screen as given. The own-card entry uses
            // "0".
            NorbeRaLaunchFactory.LaunchContactActivity(this, "new");
        } else if (filterItem.mId.equals("my_contact_info")) {
            NorbeRaLaunchFactory.LaunchContactActivity(this, "0");
        } else if (filterItem.mId.equals("export_contact_info")) {
            EmailNotes();
        }
    }

    @Override
    protected String getActivityTitle()
    {
        return EPLocal.getString(17);
    }

    @Override
    protected String getTableName()
    {
        return "";
    }


    @Override
    protected View getAdditionalViews()
    {
        // Builds the centred gray login prompt. Its tag and click listener send taps to onClick,
        // which opens the login page.
        TextView txtView = new TextView(getBaseContext());

        txtView.setGravity(Gravity.CENTER);
        txtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        txtView.setPaddingRelative(EPUtility.DP(40), 0, EPUtility.DP(40), 0);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        txtView.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        txtView.setTextColor(Color.DKGRAY);
        txtView.setTag("login");
        txtView.setClickable(true);
        txtView.setOnClickListener(this);
        String txt = EPLocal.getString(513) + "\n\n";
        txt+= EPLocal.getString(525);
        txtView.setText(txt);

        disabledView = new FrameLayout(getBaseContext());
        disabledView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The 50 dp top padding leaves the top strip of the screen uncovered by the overlay.
        disabledView.setPaddingRelative(0, EPUtility.DP(50), 0, 0);
        disabledView.addView(txtView);
        // Visibility is applied right away, so the overlay starts in the right state before the
        // first onResume.
        setDisabledVisibility();
        return disabledView;
    }
}
