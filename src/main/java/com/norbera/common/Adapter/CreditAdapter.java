/*
 * Lists agenda sessions grouped by credit section, with a localized header for each group and one
 * row per session showing its title, credit code and credit status. CreditDataSource.getSection
 * maps each group position to a section number. That section number, not the raw group position,
 * is passed to getId to find the session index, which both the row views and the click handler
 * use. Row content comes from the agenda table and from the user profile's agenda credit item for
 * that session.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DataSources.CreditDataSource;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class CreditAdapter extends EPExpListAdapter
{
	public CreditAdapter(Activity ownerActivity, EPDataSource datasource)
	{
		super(ownerActivity, datasource);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		String strDesc = "";
		// Section 0 gets one header string, and any other section gets the other.
		if (((CreditDataSource)mDataSource).getSection(groupPosition) == 0) {
			strDesc = EPLocal.getString(260);
		} else {
			strDesc = EPLocal.getString(261);
		}
		View v = null;
		if (view == null) {
			v = NorbeRaViewFactory.CreateGroupView(mContext);
		} else {
			v = view;
		}
		return NorbeRaViewFactory.FillGroupView(mContext, v , strDesc);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		int nSection = ((CreditDataSource)mDataSource).getSection(groupPosition);
		String strTitle = "";
		String strCreditCode = "";

		AgendaData agenda = new AgendaData();
		String strIndex = getDataSource().getId(nSection, childPosition);
		AgendaTable table = (AgendaTable) App.data().getTable("agenda");
		
		// A session missing from the agenda table yields a blank View. Otherwise the credit code
		// is the first metaid3 entry, left empty when the list is empty.
		if (table.GetTableData(strIndex, agenda)) {
			strTitle = agenda.GetTitle();
			ArrayList<String> metaid = new ArrayList<String>();
			table.GetIndexList(strIndex, "metaid3", metaid);
			if (metaid.size() > 0) {
				strCreditCode = metaid.get(0);
			}
			
		} else {
			return new View(mContext);
		}

		// Get credit status string
		UserProfileItem agendaItem = App.data().getUserProfile().GetItem("agenda", "credit", strIndex, "0", false);
		String strCreditStatus = "";
		String strImageName = "";
		// Without a profile credit item, status and image stay empty. With one, section 1 always
		// shows the selected check, and other sections choose by whether the item's operation
		// equals "store".
		if (agendaItem != null) {
			if (nSection == 1) {
				strCreditStatus = EPLocal.getString(272);
				strImageName = "ep_check_sel@2x";
			} else {
				if (agendaItem.GetOper().equals("store")) {
					strCreditStatus = EPLocal.getString(273);
					strImageName = "ep_check@2x";
				} else {
					strCreditStatus = EPLocal.getString(274);
					strImageName = "ep_check_dis@2x";
				}
			}
		}
		
		// Reuse the recycled view if there is one
		View v = null;
		if (convertView == null) {
			v = NorbeRaViewFactory.CreateCreditView(mContext);
		} else {
			v = convertView;
		}
		
		return NorbeRaViewFactory.FillCreditView(v, strTitle, strCreditCode, strCreditStatus, strImageName);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		int nSection = ((CreditDataSource)mDataSource).getSection(groupPosition);
		String strIndex = getDataSource().getId(nSection, childPosition);
		String strURN = "urn:norbera:all:agenda:id:" + strIndex;
		// Opens the session through its agenda URN and returns the launcher's result as the
		// click-handled flag.
		return NorbeRaLaunchFactory.LaunchURN(mActivity, strURN);
	}	
}
