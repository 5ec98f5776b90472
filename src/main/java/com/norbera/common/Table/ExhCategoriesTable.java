package com.norbera.common.Table;

import com.norbera.common.Data.ExhCategoriesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/*  Implementation for database interaction with exhibitor categories table. */
public class ExhCategoriesTable extends com.norbera.common.Table.EPTable {
	private ExhCategoriesData nullData;

	/* Create a new instance of the table. */
	protected ExhCategoriesTable(NorbeRaDatabase db, String table){
		super(db, table);
		tablePrimaryKey= "name";
		tableSearchField = "name";
		tableSearchFields.add("name");
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableFilterableFieldList.add("name");
		tableOrderField = "position";
	    // This also sets how many data objects the first loop below preallocates.
	    maxRowsToStore = 30;
	    //Initialize null data object.
	    nullData = new ExhCategoriesData();
	    nullData.Init(null);
	    
	    // Define all the sub tables the categories use.
	    AddTable(EPTableFactory.CATEGORIES);

	    // Fill array with EPTableData objects.
	    tablePrimaryDataFieldList.add("categoryid");
		// The three field lists are parallel and indexed in the order tables were added. This
		// single entry belongs to the categories table.
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		int i;
	    for (i=0;i < maxRowsToStore; ++i) {
	    	tableDataList.add(new ExhCategoriesData());
	    }
	    for (i=0;i < searchMaxRowsToStore; ++i) {
	    	searchTableDataList.add(new ExhCategoriesData());
	    }
	};
	
	@Override
	public TableData createDataObject() {
		return new ExhCategoriesData();
	}
	
	public boolean GetCategories(ArrayList<String> categories) {
		// Reads the categories table, not exhcategories. GROUP BY returns each name once, even if
		// it occurs in several rows.
		return epDatabase.GetList
			("SELECT name FROM categories GROUP BY name ORDER BY position", categories, false);
	}
	
	public int GetNumCategories() {
		ArrayList<String> rtList = new ArrayList<String>();
		epDatabase.GetList("SELECT COUNT(*) as cnt FROM "+ EPTableFactory.EXHCATEGORIES, rtList, false);
		int numCategories = 0;
		if (rtList.size() > 0) {
			// COUNT(*) yields one row. A non-numeric value throws NumberFormatException, and an
			// empty result gives 0.
			numCategories = Integer.parseInt(rtList.get(0));
		}
		return numCategories;
	}
	
	/* Get category table data object with a specified name. */
	public boolean GetTableDataByName(String name, ExhCategoriesData td) {
		// The name must match exactly, and it is placed between double quotes as given.
		String query = "SELECT a.* FROM " +  EPTableFactory.EXHCATEGORIES + " a "
				+ "WHERE name=\"" + name; 
		query += "\"";
		/* Lookup the item. */
		return epDatabase.GetItem(query, td);
	}
	
	/* Return item at given list position in the database. */
	public boolean GetTableDataByPos(int pos, ExhCategoriesData td) {
		/* Lookup the item. */
		String query = "SELECT a.* FROM " +  EPTableFactory.EXHCATEGORIES + " a "
				+ "WHERE a.position=" + pos;
		return epDatabase.GetItem(query, td);
	}
}
