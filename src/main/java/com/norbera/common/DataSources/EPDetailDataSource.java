/*
 * Base for data sources about a single record: it keeps the record's table name and id and sets
 * bDetailType to true. It declares its own mContext and mUrn, which hide the base fields. mUrn is
 * set in both this class and the base, and this class leaves its own mContext unset.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public abstract class EPDetailDataSource extends EPDataSource {

	protected String mTable;
	protected String mTid;

	protected Context mContext;
	protected String mUrn;

	public EPDetailDataSource(Context context, String table, String id, String urn) {

		super(context, urn);
		mTable = table;
		mTid = id;
		mUrn = urn;
		bDetailType = true;
	}

	public String getDetailId() {
		return mTid;
	}

	public String getDetailTable() {
		return mTable;
	}
}
