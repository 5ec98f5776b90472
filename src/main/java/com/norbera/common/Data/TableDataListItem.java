package com.norbera.common.Data;

/**
 * Holds a comma-separated id string that is split on first access, not in the constructor.
 */
public class TableDataListItem
{
	private String ids = "";
	private String [] idList;
	private String idListStr;

	TableDataListItem(){}

	/**
	 *  Initializes the item with the passed comma separated ids
	 *  @param ids The list of ids
	 */
	TableDataListItem(String ids)
	{
		Init(ids);
	}

	void Init(String ids)
	{
		this.ids = ids;
		// Resetting idList makes the next Get split the new string.
		idList = null;
		idListStr = "";
	}

	/***
	 * 	Gets the number of Ids in this item
	 * 	@return	The number of IDs
	 ***/
	public int GetNum()
	{
		Get(0);
		return idList != null ? idList.length : 0;
	}

	/***
	 * 	Returns the Id at the nth index of list
	 * 	@param index	The index of the id within the list
	 * 	@return	The Id
	 ***/
	public String Get(int index)
	{
		if(idList == null && ids != null)
		{
			// An empty string means zero ids rather than one empty id.
			if(ids.length() == 0)
			{
				idList = null;
			}else
			{
				idList = ids.split(",");
			}
		}
		if (idList != null && index < idList.length)
			return idList[index];
		return "";
	}

	/***
	 * 	Returns the comma separated, singlequoted list of ids in the format "'id1','id2','id3'".
	 * 	@return A list of IDs for use in a query
	 ***/
	String Get()
	{
		// Example: ids "3,7" gives "'3','7'", and no ids gives "".
		idListStr = "";
		for (int i = 0; i < GetNum(); ++i)
		{
			if(i > 0)
				idListStr += ",";
			idListStr += "'";
			idListStr += Get(i);
			idListStr += "'";
		}
		return idListStr;
	}
}
