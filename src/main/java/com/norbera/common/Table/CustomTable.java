/*
 * Reuses the media table setup for the table named tname. The constructor discards the table and
 * field lists filled in by the MediaTable constructor, registers mediaid and description as the
 * primary data fields, and rebuilds the list query from them.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.CustomData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class CustomTable extends MediaTable {

	protected CustomTable(NorbeRaDatabase epdb, String tname) {
		super(epdb, tname);
		tableNameList.clear();		
		tableNameAliasList.clear();
		AddTable(tname);
		tablePrimaryDataFieldList.clear();
		tableAlternateNameFieldList.clear();
		tableOrderByFieldList.clear();
		
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("description");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");		
		
		BuildListQuery();
	}

@Override
public TableData createDataObject() {
	return new CustomData();
}

@Override
protected void ExcludeFromSearch(String exclude[]) {
}

}
