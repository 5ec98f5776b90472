/*
 * Shows the detail screen for one agenda session, chosen by a "urn" intent extra that is read
 * before the base activity setup runs. The adapter and data source over the "agenda" table are
 * built lazily and cached, so each activity holds one of each. The description web view is paused
 * and resumed with the activity lifecycle. Static helpers add or remove session ids in the user
 * profile's "agenda" schedule and credit lists, and the ICS manager callback refreshes the list.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

public class SessionDetailActivity extends EPBaseDetailActivity implements IcsManager.IcsManagerHandler {
    private static final String TAG = "SessionDetailActivity";

    protected String urn;
    private boolean initialOnResume = true;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

        // If the intent has no extras, urn stays null; only a bundle that lacks the key gives an
        // empty string. Either value is later passed to the data source.
        try {
            final Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                urn = bundle.getString("urn");
                if (null == urn) {
                    urn = "";
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
        }

        super.BeforeActivityCreated(savedInstanceState);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume calls the overlay launcher instead of resuming the web view; later
        // resumes follow an onPause that paused it.
        if (initialOnResume) {
            initialOnResume = false;
            SettingsHelper.launchUrnFirstTimeOnly(this, "SessionDetailActivityInformationalOverlay", "urn:norbera:all:overlay:transparent:image=ol_detail");
        } else {
            if (getExpListAdapter().descriptionView != null) {
                getExpListAdapter().descriptionView.getWebView().Resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Calling getExpListAdapter here builds the adapter, and with it the data source, if
        // neither exists yet.
        if (getExpListAdapter().descriptionView != null) {
            EPWebView2 webView = getExpListAdapter().descriptionView.getWebView();
            if (webView != null) {
                webView.Pause();
            }
        }
    }

    @Override
    protected String getActivityTitle() {
        // Computed once and cached in mTitle: the caption override is asked first, with localized
        // string 105 as its fallback.
        if (mTitle.equals("")) {
            mTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSION", EPLocal.getString(105));
        }
        return mTitle;
    }

    @Override
    protected String getTableName() {
        return "agenda";
    }

    @Override
    protected EPTable getTable() {
        return App.data().getTable("agenda");
    }

    @Override
    protected SessionDetailAdapter getExpListAdapter() {
        if (mExpListAdapter == null) {
            mExpListAdapter = new SessionDetailAdapter(this, getDataSource());
        }
        return (SessionDetailAdapter) mExpListAdapter;
    }

    @Override
    protected SessionDetailDataSource getDataSource() {
        if (mDataSource == null) {
            // init runs exactly once, right after construction, so every caller gets an
            // initialized data source.
            mDataSource = new SessionDetailDataSource(this, mTid, this, urn);

            ((SessionDetailDataSource)mDataSource).init();
        }

        return (SessionDetailDataSource) mDataSource;
    }

    @Override
    protected boolean storePopoverSetting() {
        return false;
    }

    /*
    * Session Detail Helper Functions
    */

    private static boolean ScheduleSessionSync( Context context, ArrayList<String> idArray, String action ) {
        // Builds three parallel arrays with one entry per id, all sharing the current UTC seconds
        // and the action. For example, ids ["a","b"] with "store" give added [t,t] and content
        // ["store","store"], merged in a single call. A null list shows an error toast and returns
        // false; an empty list still merges and returns true.
        if( idArray != null ) {
            final String[] idVals = new String[idArray.size()];
            final String[] added = new String[idArray.size()];
            final String[] content = new String[idArray.size()];
            final String toSend = String.valueOf( EPTime.GetTimeSec( EPTime.LOC_UTC ) );
            for( int i = 0; i < idArray.size(); i++ ) {
                idVals[i] = idArray.get(i);
                added[i] = toSend;
                content[i] = action;
            }
            App.data().getUserProfile().MergeItems( "user", "privt", "agenda", "schedule", idVals, "0", added, content );
            return true;
        } else {
            Toast.makeText( context, "Error: Invalid itinerary list.", Toast.LENGTH_SHORT ).show();
        }
        return false;
    }

    public static boolean ScheduleSessionAdd( Context context, ArrayList<String> idArray ) {
        // The localized toast shows before the sync, so a null list shows it along with the error
        // toast.
        Toast.makeText(context, EPLocal.getString(273), Toast.LENGTH_LONG).show();
        return ScheduleSessionSync( context, idArray, "store" );
    }

    public static boolean ScheduleSessionRemove( Context context, ArrayList<String> idArray ) {
        Toast.makeText(context, EPLocal.getString(274), Toast.LENGTH_LONG).show();
        return ScheduleSessionSync( context, idArray, "remove" );
    }

    /**
     * Unlike the list variants, this one checks the hide define and shows no toast.
     */
    public static boolean ScheduleSessionAdd( String idVal ) {
        // schedule changes are disabled when the schedule button is hidden
        if( App.data().getDefine( "EP_HIDE_SCHEDULE_BUTTON" ).equals( "true" ) ) {
            return false;
        }

        // since this session is being added, see if an alarm needs to be added as well
        EPUtility.AddAgendaAlarm( idVal );

        return App.data().getUserProfile().Add( "agenda", "schedule", idVal, "0", "store", idVal );
    }

    public static boolean ScheduleSessionRemove( String idVal ) {
        // schedule changes are disabled when the schedule button is hidden
        if( App.data().getDefine( "EP_HIDE_SCHEDULE_BUTTON" ).equals( "true" ) ) {
            return false;
        }

        // since this session is being removed, remove its alarm as well
        EPUtility.RemoveAgendaAlarm( idVal );

        return App.data().getUserProfile().Remove( "agenda", "schedule", idVal );
    }

    public static boolean ScheduleSessionExists( String ids ) {
        return App.data().getUserProfile().ItemExists( "agenda", "schedule", ids );
    }

    /**
     * Credit helpers ignore the hide define and touch no alarms.
     */
    public static boolean CreditSessionAdd( String idVal ) {
        return App.data().getUserProfile().Add( "agenda", "credit", idVal, "0", "store", idVal );
    }

    public static boolean CreditSessionRemove( String idVal ) {
        return App.data().getUserProfile().Remove( "agenda", "credit", idVal );
    }

    public static boolean CreditSessionExists( String ids ) {
        return App.data().getUserProfile().ItemExists( "agenda", "credit", ids );
    }

    @Override
    public void IcsManagerUpdated( boolean request ) {
        // Only a true request refreshes the adapter; false leaves the list as it is.
        if( request == true ) {
            getExpListAdapter().notifyDataSetChanged();
        }
    }
}
