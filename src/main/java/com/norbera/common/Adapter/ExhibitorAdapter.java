/*
 * Builds the group and child rows of an expandable exhibitor list from its data source, and
 * redraws the list when a download library update comes in. Groups with no children get an empty
 * placeholder instead of a header. Each child row uses either a preview layout with image and
 * locations or a plain text layout, chosen per group. Each row also carries note and like flags
 * read from the user profile.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbera.common.App;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.ExhibitorDataSource;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.UserProfileHelper;

import java.util.ArrayList;

public class ExhibitorAdapter extends EPExpListAdapter implements DownloadLibraryItem.DownloadLibraryHandler
{
	public ExhibitorAdapter(Activity activity, EPDataSource dataSource){	super(activity, dataSource);}
	
	@Override
	public View getGroupView(int nGroup, boolean isExpanded, View convertView, ViewGroup parent)
	{
		Context c = parent.getContext();

		//	return an empty view if there are no children
		if(getChildrenCount(nGroup) == 0){ FrameLayout v = new FrameLayout(c); v.setTag("hidden"); return v; }

		// A recycled view tagged "hidden" is a bare FrameLayout, not a group view, so a fresh
		// group view is built rather than filled.
		if(convertView == null || (convertView.getTag() != null && convertView.getTag().equals("hidden"))){ convertView = NorbeRaViewFactory.CreateGroupView(c); }
		
		View v = NorbeRaViewFactory.FillGroupView(c, convertView, ((ExhibitorDataSource)mDataSource).getGroupTitle(nGroup), "");
		//	the banner color is set after the group view has been filled
		v.setBackgroundColor(App.data().defines().BANNER_COLOR);
		return v;
	}

	@Override
	public View getChildView(int nGroup, int nChild, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ArrayList<String> a;

		ExhibitorData tData = (ExhibitorData)mDataSource.getTableDataMainOnly(nGroup, nChild);
		
		String id = tData.GetId();
		boolean bPreview = ((ExhibitorDataSource)mDataSource).isPreviewType(nGroup);	//	preview type is checked per group
		View v;
		
		// Like and note flags are looked up by exhibitor id under "exhibitors" on every call, so a
		// profile change shows the next time the row is drawn.
		boolean bLike = UserProfileHelper.itemExists("exhibitors", "like", id);
		boolean bNote = UserProfileHelper.noteExists("exhibitors", id);
		
		// The preview layout needs a real id to look up locations. With a null or empty id the
		// text layout is used, even in a preview group.
		if(bPreview && id != null && !id.equals(""))
		{
			a = new ArrayList<>();
			((ExhibitorTable)mDataSource.getTable(0)).GetLocationsFromId(id, a);
			
			// Locations looked up by id in table 0 replace the row data's location list before the
			// preview view is built from it.
			tData.SetLoc(a);
			// The adapter passes itself to the factory along with the row data. Of its download
			// callbacks, only DownloadLibraryUpdate acts.
			v = NorbeRaViewFactory.CreateExhibitorPreviewView(mContext, this, tData.GetImg(), tData.GetTitle(), tData.GetLoc(), bNote, bLike);
		}
		else{
			v = NorbeRaViewFactory.CreateExhibitorTextView(mContext, tData.GetTitle(), tData.GetLoc(), bNote, bLike);
		}

		return v;

	}

	@Override
	public void DownloadLibraryUpdateFailed(String sLibraryName, boolean fatalError)
	{
	}

	@Override
	public void DownloadLibraryUpdatePercent(String sLibraryName, int nPercent)
	{
	}

	@Override
	public void DownloadLibraryUpdate(String sLibraryName)
	{
		// A finished library update triggers a full redraw, so rows rebuilt through getChildView
		// show the new content. Failure and progress callbacks do nothing.
		notifyDataSetChanged();
	}

	@Override
	public void DownloadLibraryAuthenticationError(String sLibraryName)
	{

		// Nothing to do here
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String sLibraryName)
	{

		// Nothing to do here
	}

	@Override
	public void DownloadLibraryPermissionError(String sLibraryName)
	{

		// Nothing to do here
	}
}
