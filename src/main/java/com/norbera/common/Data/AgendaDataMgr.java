/*
 * Supplies agenda-specific values for the HTML placeholders. The constructor loads the session's
 * main row for the given id into agendaData, which the description hook then reads. GetFilterTitle
 * turns a selector URN into a labelled filter title.
 */
package com.norbera.common.Data;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Utils.EPLocal;

public class AgendaDataMgr extends BaseDataMgr {
	
	AgendaData agendaData = new AgendaData();
	
	AgendaDataMgr(String table, String tid) {
		super(table, tid);

		// The cast requires the table name to refer to an AgendaTable, and the factory creates
		// this manager only for "agenda".
		AgendaTable at = (AgendaTable)App.data().getTable(table);
		at.GetTableDataMainOnly(tid, agendaData);
	}
	
	boolean EP_DATA_CATEGORIES(String val[]) {
		CategoriesTable ct = (CategoriesTable)App.data().getTable("categories");

		ct.GetNumCategories();

		return true;
	}

	@Override
	boolean EP_DATA_FILTER(String val[]) {
		val[0] = "<div class='filters'>";

		EP_DATA_METADATA(val);

		val[0] += "</div>";

		return true;
	}

	@Override
	boolean EP_DATA_DESCRIPTION(String[] val) {
		val[0] = agendaData.GetDesc();

		return true;
	}

	public boolean GetFilterTitle(String urn, String[] postUrn) {

		AgendaSelectorSet ass = new AgendaSelectorSet();
		boolean parsed = ass.initWithURN(urn,null);

		// When the URN does not parse, postUrn is left unchanged and false is returned.
		if (parsed) {
			postUrn[0] = EPLocal.getString(540) + ": ";
			String valueListStr = ass.GetValueListAsString();
			postUrn[0] += valueListStr;

			return true;
		} else {
			return false;
		}
	}
}
