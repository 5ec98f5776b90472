/*
 * Turns a table-name string into a newly built EPTable subclass bound to the database held by the
 * app manifest. getTable tests the name against the constants below in one if/else chain, and each
 * matching branch constructs a new table object, except the user table, which the user profile
 * supplies. Two names get extra wiring: the external media table can switch to a separate journal
 * database, and the data index table gets a second open database for autocomplete. A null name, a
 * missing database or an unmatched name yields null.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.LogUtil;

public class EPTableFactory {
	// This is the list of possible tables.
	private static final String 	TAG 		= "EPTableFactory";
	/**
	 * Table-name keys accepted by getTable; table classes also use them to name sub tables and to
	 * build queries, for example EXHCATEGORIES in the count query of ExhCategoriesTable.
	 */
	public static final String AGENDA 			= "agenda";
	public static final String SPEAKER 			= "speakers";
	public static final String ATTENDEE 		= "members";
	public static final String EXHIBITOR 		= "exhibitors";
	public static final String MAPS 			= "maps";
	public static final String MAPFILES 		= "mapfiles";
	public static final String VENUES 			= "venues";
	public static final String MEDIA 			= "media";
	public static final String MEDIAEXT 		= "mediaext";
	public static final String CUSTOM 			= "custom";
	public static final String CUSTOMSRCH 		= "customsrch";
	public static final String USER 			= "user";
	public static final String CATEGORIES 		= "categories";
	public static final String EXHCATEGORIES 	= "exhcategories";
	public static final String DATAINDEX 		= "dataindex";
	public static final String BLOCKS 			= "blocks";
	public static final String TIMEBLOCK 		= "timeblock";
	public static final String TEMPLATES 		= "templates";
	public static final String WIDGETS 			= "widgets";
	public static final String DEFINES 			= "defines";
	public static final String LAYOUT 			= "layout";
	public static final String FEEDS 			= "feeds";
	public static final String IMAGE 			= "image";

	/**
	 * Private so the class is used only through its static factory method.
	 */
	private EPTableFactory() {}
	
	/**
	 * Matching uses String.equals, so it is exact and case-sensitive: "Agenda" falls through to
	 * the final else and returns null, just as null input does. Callers must check for null.
	 */
	public static EPTable getTable(String table) {
		if (table == null) return null;
		
		EPTable epTable = null;
		// Fetched on every call, so each new table is bound to whichever database the manifest
		// holds at that moment.
		NorbeRaDatabase db = App.getManifest().getDatabase();
		if (db == null) {
			LogUtil.e(TAG, "GetTable(" + table + "): Failed to get database");
			return null;
		}
		
		if (table.equals(AGENDA)) {
			epTable = new AgendaTable(db, table);
		} else if (table.equals(SPEAKER)) {
			epTable = new SpeakerTable(db, table);
		} else if (table.equals(ATTENDEE)) {
			epTable = new MemberTable(db, table);
		} else if (table.equals(EXHIBITOR)) {
			epTable = new ExhibitorTable(db, table);
		} else if (table.equals(MAPS)) {
			epTable = new MapsTable(db, table);
		} else if (table.equals(MAPFILES)) {
			epTable = new MapFilesTable(db, table);
		} else if (table.equals(VENUES)) {
			epTable = new VenuesTable(db, table);
		} else if (table.equals(MEDIAEXT)){ 
			// Special media db
			String jMgr = App.data().getDefine("EP_JOURNAL_SOURCE");
            // Only the exact define value "External" swaps in the journal database; any other
            // value keeps the manifest database.
            if (jMgr.equals("External")) {
            	// A separate database is used for external journals. 
            	// So initialize the database to the one for journals.
            	db = App.data().getJournalManager(null).getJournalDatabase();
            }
            epTable = new MediaExtTable(db, table);
		} else if ((table.equals(MEDIA) || table.equals("templates") || table.equals(WIDGETS))) {
			epTable = new MediaTable(db, table);
		} else if ((table.equals(CUSTOM) || table.equals(CUSTOMSRCH))) {
			epTable = new CustomTable(db, table);
		} else if ((table.equals(USER))) {
			// Reuses the profile's own table object, so the database fetched above goes unused for
			// this name.
			epTable = App.data().getUserProfile().GetTable();
		} else if ((table.equals(BLOCKS))) {
			epTable = new BlocksTable(db, table);
		} else if (table.equals(CATEGORIES)) {
			epTable = new CategoriesTable(db, table);
		} else if (table.equals(EXHCATEGORIES)) {
			epTable = new ExhCategoriesTable(db, table);
		} else if (table.equals(DATAINDEX)) {
			epTable = new DataIndexTable(db, table);
			// Open another instance of the dataindex database.
			// Give that instance to the table to use autocomplete.
			String cacheDbName = db.GetDBPathName();
			// A second connection to the same file path as the main data index database. If
			// opening it fails, the table is still returned, only without an autocomplete
			// database.
			NorbeRaDatabase cacheDb = new NorbeRaDatabase(cacheDbName, EPTableFactory.DATAINDEX, true);
        	if (cacheDb.openDatabase(true, cacheDbName)) {
        		((DataIndexTable)epTable).SetAutoCompleteDatabase(cacheDb);
        	}
		} else if (table.equals(TIMEBLOCK)) {
			epTable = new TimeBlockTable(db, table);
		} else if (table.equals(DEFINES)) {
			epTable = new DefinesTable(db, table);
		} else if (table.equals(LAYOUT)) {
			epTable = new LayoutTable(db, table);
		} else if (table.equals(IMAGE)) {
			epTable = new ImageTable(db, table);
		} else {
			// Logged at info level, unlike the error logged when the database is missing.
			LogUtil.i(TAG, "Invalid table name, unable to create: " + table);
			return null;
		}
		return epTable;
	}
}
