package com.norbera.common.Table;

import com.norbera.common.Data.ImageData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

/**
 * Implementation for database interaction with image table
 */
public class ImageTable extends EPTable {
	
	private int numItems;
	private ImageData nullData = new ImageData();
	
	protected ImageTable(NorbeRaDatabase db, String table) {
		super(db, table);
		
		nullData.Init(null);
	}
	
	@Override
	public TableData createDataObject() {
		return new ImageData();
	}
	
	/**
	 * Search the table for the a record with the image attribute equal to the 
	 * given value and return the version
	 * @param image		The value to search for
	 * @param proof		true to get proof version, false to get the regular version.
	 * @return the version found in the database
	 **/
	public String GetImageVersion(String image, boolean proof) {
		// proof only changes the column read, proof_version instead of version. The image must
		// match exactly.
		String query = (proof?"SELECT proof_version":"SELECT version") + " FROM images WHERE image='";
		query += image;
		query += "'";
		return epDatabase.GetValue(query);
	}
	
}
