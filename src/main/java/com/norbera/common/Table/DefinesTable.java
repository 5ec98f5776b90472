/*
 * Looks up named values in the table tname, which is keyed and ordered by name and has 50
 * preallocated data objects. GetDefine reads the value column for a single name.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.DefinesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class DefinesTable extends EPTable {
	DefinesTable(NorbeRaDatabase epdb, String tname) {
		super(epdb, tname);

		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");

		tablePrimaryKey = "name";
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableSearchFields.add("name");
		tableSearchField = "name";
		tableOrderField = "name";
		maxRowsToStore = 50;

		AddTable(tname);

		tablePrimaryDataFieldList.add("name");
		
		// preallocate data objects
		for(int i=0;i<maxRowsToStore;i++)
		{
			tableDataList.add(new DefinesData());
		}

		for(int i=0;i<searchMaxRowsToStore;i++)
		{
			searchTableDataList.add(new DefinesData());
		}		
	}

	@Override
	public TableData createDataObject() {
		return new DefinesData();
	}

	public boolean GetDefine( String name, String result[] )
	{
		ArrayList<String> defineList = new ArrayList<String>();
		// GetValueListForId collects the value entries for this name. Only exactly one match
		// counts as success, so a missing or duplicated name returns false and leaves result[0]
		// unchanged.
		boolean retval = GetValueListForId("value", name, defineList);
		
		if (retval && defineList.size()==1)
		{
			result[0] = defineList.get(0);
			return true;
		}
		return false;
	}

}
