/*
 * Shows the contact list as one group whose first child is a fixed scan-contact row, with the data
 * source's contacts in the rows after it. Both the row views and the click handler map child
 * position p (p ≥ 1) to contact index p - 1, so with 5 contacts the list has 6 children and child
 * 3 shows contact 2. Tapping row 0 launches a QR contact URN. Tapping a contact launches its
 * contact activity with its "idx" value, and long clicks are consumed without any action.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.DataSources.ContactListDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPItemViews;

public class ContactListAdapter extends EPExpListAdapter
{
	private static final String TAG = "ContactListAdapter";
	/**
	 * Kept as the concrete ContactListDataSource so getContactData can be called without casting
	 * the base data source.
	 */
	private ContactListDataSource mContactListDataSource;

	public ContactListAdapter(Activity ownerActivity, ContactListDataSource datasource)
	{
		super(ownerActivity, datasource);
		mContactListDataSource = datasource;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		return EPItemViews.TYPE.ATTENDEE.ordinal();
	}

	@Override
	public int getGroupCount()
	{
		return 1;
	}

	// One extra row at the top for the scan-contact entry
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return getDataSource().getChildrenCount(groupPosition) + 1;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Row 0 is inflated fresh on every call and convertView is not reused for it. Its frame,
		// camera icon and disclosure icon are found by view tag, and the frame is tinted with the
		// banner colour.
		if (childPosition == 0) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View qrView = inflater.inflate(R.layout.scan_contact_code, parent, false);
			FrameLayout frameLayout = (FrameLayout) qrView.findViewWithTag("frameLayout");
			frameLayout.setBackgroundColor(App.data().defines().BANNER_COLOR);
			ImageView imageView = (ImageView) qrView.findViewWithTag("cameraImageView");
			imageView.setImageResource(R.drawable.menu_camera);
			ImageView disclosure = (ImageView) qrView.findViewWithTag("accessoryImageView");
			disclosure.setAlpha(0.7f);
			disclosure.setImageResource(R.drawable.disclosurebutton_w);
			return qrView;
		} else {
			// The index is offset by one for the scan row. If no contact exists at that index, the
			// method returns null.
			SpeakerData item = mContactListDataSource.getContactData(childPosition - 1);
			View ret = null;
			if (item != null) {
				AttendeeItemView.ViewHolder holder;
				ret = AttendeeItemView.ViewHolder.CreateView(mContext, convertView);
				holder = (AttendeeItemView.ViewHolder) ret.getTag();
				holder.fill(mContext, "members", item);
			}

			return ret;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		if (childPosition == 0) {
			NorbeRaLaunchFactory.LaunchURN(mActivity, "urn:norbera:all:qr:contact:");
		} else {
			SpeakerData item = mContactListDataSource.getContactData(childPosition - 1);
			if (item != null) {
				NorbeRaLaunchFactory.LaunchContactActivity(mActivity, item.Get("idx"));
			}
		}
		return true;
	}
}
