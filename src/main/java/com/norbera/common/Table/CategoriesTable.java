/*
 * Wraps the categories table, with name as key and search field and position as sort order.
 * LoadAllItems fills the preallocated data objects in position order, and GetItem reads them back
 * by index. The other methods run one-off queries for the name list, the row count, or a single
 * row by name or position.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class CategoriesTable extends EPTable {
	private int numItems;
	private CategoriesData nullData;

	protected CategoriesTable(NorbeRaDatabase db, String tname) {
		super(db, tname);

		tablePrimaryKey = "name";
		tableSearchField = "name";
		tableSearchFields.add("name");
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableFilterableFieldList.add("name");
		tableOrderField = "position";
		maxRowsToStore = 100;

		nullData = new CategoriesData();
		nullData.Init(null);

		AddTable("categories");
		tablePrimaryDataFieldList.add("categoryid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		// preallocate data objects
		for(int i=0;i<maxRowsToStore;i++)
		{
			// LoadAllItems uses maxRowsToStore as its row limit and writes into this list, so the
			// list holds one object for each row that can be loaded.
			tableDataList.add(new CategoriesData());
		}

		for(int i=0;i<searchMaxRowsToStore;i++)
		{
			searchTableDataList.add(new CategoriesData());
		}
	}

	@Override
	public TableData createDataObject() {
		return new CategoriesData();
	}

public boolean GetCategories(ArrayList<String> objectList)
{
	// GROUP BY name folds duplicate names into a single entry.
	String query = "SELECT name FROM categories GROUP BY name ORDER BY position";
	return epDatabase.GetList(query, objectList, false);
}

public int GetNumCategories()
{
	int numCategories = 0;
	String query = "SELECT COUNT(*) as cnt FROM categories";
	ArrayList<String> objectList = new ArrayList<String>();

	epDatabase.GetList(query, objectList, false);

	// The count arrives as text in the first list element. If the query returns nothing, the
	// method returns 0.
	if (objectList.size() > 0)
	{
		numCategories = Integer.parseInt(objectList.get(0));
	}

	return numCategories;
}

public int LoadAllItems()
{
	String query = "SELECT a.* FROM categories a ORDER BY a.position ";
	// numItems records how many preallocated objects now hold rows. It starts at 0, so GetItem
	// returns null for every position until this has run.
	numItems = epDatabase.GetItemList(query, "", 0, maxRowsToStore, tableDataList);
	return numItems;
}

public CategoriesData GetItem(int position)
{
	// The bound is the last loaded count, not the list size. Objects past it may still hold rows
	// from an earlier, larger load.
	if (position >= numItems)
		return null;

	return (CategoriesData)tableDataList.get(position);
}

public boolean GetTableDataByName(String name, CategoriesData categories)
{
	// double quotes inside the quoted value are doubled
	String escapedName = name == null ? null : name.replace("\"", "\"\"");
	String query = "SELECT a.* FROM categories a WHERE name=\"" + escapedName;
	query = query + "\"";

	return epDatabase.GetItem(query, categories);
}

public boolean GetTableDataByPos(int position, CategoriesData categories)
{
	String query = "SELECT a.* FROM categories a WHERE a.position=" + position;

	return epDatabase.GetItem(query, categories);
}

}
