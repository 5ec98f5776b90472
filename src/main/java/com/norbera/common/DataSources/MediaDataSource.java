/*
 * Media list data source: one group of ids from the media table, queried by name. With no urn,
 * applyFilters limits mediatype to a fixed set of eight types. A "filter" urn installs an override
 * selector set and a prefilter map, and a "type" urn adds a mediatype selector for the types
 * listed in the urn. cleanup gives the where-in list back to the table and clears the override,
 * but only when an override was used.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.SelectorSet;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaDataSource extends EPFilterDataSource {
	
	private final static String TAG = "MediaDataSource";

	protected MediaDataSource(Context context, String urn, EPFilterDataSourceInterface callback) {
		
		super(context, urn, callback);
	}

	public static MediaDataSource create(Context context, String urn, EPFilterDataSourceInterface callback) {
		
		MediaDataSource mediaDS = new MediaDataSource(context, urn, callback);

		mediaDS.init();

		return mediaDS;
	}
	
	@Override
	protected String getIdListQuery() {
		
		// The query is built by the media table using "name".
		return getTable(0).BuildIdListQuery("name");
	}

	public String getTableName(int group) {
		return "media";
	}

	@Override
	public void buildIdList(String intialfilter) {

		// The pre-filters are prepared and applied before fetchIdList replaces the groups with the
		// single query result.
		prepBuildIdList(intialfilter);
		applyPreFilters();

		fetchIdList();
	}

	@Override
	protected ArrayList<String> excludeFieldsFromFiltering() {

		// mediatype is the only field this data source lists for exclusion.
		ArrayList<String> values = new ArrayList<String>();
		values.add("mediatype");

		return values;
	}

	@Override
	protected void initFilters() {
		setupPreFilters();
		super.initFilters();
	}

	protected void setupPreFilters() {

		// A null or empty urn skips all urn handling. applyFilters then sets the default type
		// restriction.
		if (mUrn != null && mUrn.equals("") == false) {

			MediaTable table = (MediaTable) getTable(0);
			ArrayList<String> checks = new ArrayList<String>();
			if (EPUtility.ParseURN(mUrn, "media", "filter", checks) == true) {

				mPrefilterMap = new HashMap<String, String>();
				// Settings are not stored for a urn-driven filter.
				bStoreSettings = false;

				setUseSelectorSet(true);
				mOverrideSelectorSet[0] = new SelectorSet();
				mOverrideSelectorSet[0].initWithURN(mUrn, table.filterableFieldList(), true);
				getDisabledMetafilters();

				mPreFilterHidden = false;
				mPrefilterStr = EPLocal.getString(540) + ": "
						+ mOverrideSelectorSet[0].GetValueListAsString();

				for (Map.Entry<String, SelectorVal> filterItem : mOverrideSelectorSet[0].GetMap().entrySet()) {

					mPrefilterMap.put(filterItem.getKey().toString(), filterItem.getValue().GetValue().toString());
				}

				table.SetOverrideSelectorSet(mOverrideSelectorSet);

				// The where-in list is taken from the table and cleared there. cleanup later puts
				// it back through setWhereIn.
				table.GetWhereIn(mWhereInList);
				table.clearWhereIn();

			} else if (EPUtility.ParseURN(mUrn, "media", "type", checks) == true) {

				bStoreSettings = false;
				
				table.clearOverrideSelectorSet();

				mPreFilterHidden = true;
				mPrefilterStr = EPLocal.getString(540) + ": "
						+ EPLocal.getString(507) + " ";
				// Joins the urn's types with commas. Example: checks ["pdf","youtube"] turns types
				// from "" into "pdf" and then into "pdf,youtube", which is appended to the label.
				String types = "";
				for (int nPos = 0; nPos < checks.size(); ++nPos) {
					if (types.length() > 0) {
						types += ",";
					}
					types += checks.get(nPos);
				}
				mPrefilterStr += types;
				processTypeSelector(table, checks);
			} else {

				// A urn that matches neither form only clears the override selector set.
				table.clearOverrideSelectorSet();
			}
		}
	}
	
	protected void applyFilters() {

		MediaTable mt = (MediaTable) getTable(0);
		ArrayList<String> types = new ArrayList<String>();

		// Default page: the override is cleared, mediatype is set as the field to ignore, and the
		// selector allows only the eight listed types.
		if (mUrn == null || mUrn.equals("")) { // Default Media Page
			mt.clearOverrideSelectorSet();
			mIgnoreSelectorField = "mediatype";

			types.add("xpub");
			types.add("pdf");
			types.add("int/html");
			types.add("youtube");
			types.add("ad");
			types.add("message");
			types.add("html");
			types.add("ext/html");
			processTypeSelector(mt, types);
		} 
	}

	private void processTypeSelector(MediaTable mt, ArrayList<String> types) {
		String typeStr = EPUtility.CreateURNSubValue(types);

		// No selector is added when CreateURNSubValue returns an empty string.
		if (typeStr.length() > 0) {
			mt.AddSelector("mediatype", typeStr);
		}
	}

	public void cleanup() {
		
		// Does nothing unless an override selector set was in use. Otherwise it restores the saved
		// where-in list before it clears the override.
		if (bUseOverrideSelectorSet) {
			
			MediaTable mt = (MediaTable)getTable(0);
			mt.setWhereIn(mWhereInList);
			mt.clearOverrideSelectorSet();
		}
	}
}
