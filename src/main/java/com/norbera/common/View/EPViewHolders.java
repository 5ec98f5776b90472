/*
 * Maps a table name, and for media rows a type string read from the media table, to a fixed
 * integer view-holder code, returning 99 when nothing matches. These codes are their own
 * numbering, not the TYPE ordinals from EPItemViews, and the recognised media types differ:
 * amazon, book and video appear here while sso/html does not.
 */
package com.norbera.common.View;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.MediaTable;

public class EPViewHolders 
{
    /**
     * Values run 1 to 19 with 99 for the fallback, so each mapping in GetViewHolderType yields a
     * distinct code.
     */
    public static final int TYPE_SPEAKER = 1;
    public static final int TYPE_EXHIBITOR = 2;
    public static final int TYPE_SESSION = 3;
    public static final int TYPE_MEDIAEXT = 4;
    public static final int TYPE_MEDIA_AD = 5;
    public static final int TYPE_MEDIA_YOUTUBE = 6;
    public static final int TYPE_MEDIA_ALERT = 7;
    public static final int TYPE_MEDIA_MESSAGE = 8;
    public static final int TYPE_MEDIA_AMAZON = 9;
    public static final int TYPE_MEDIA_BOOK = 10;
    public static final int TYPE_MEDIA_XPUB = 11;
    public static final int TYPE_MEDIA_VIDEO = 12;
    public static final int TYPE_MEDIA_PDF = 13;
    public static final int TYPE_MEDIA_HTML = 14;
    public static final int TYPE_MEDIA_CACHE_HTML = 15;
    public static final int TYPE_MEDIA_EXT_HTML = 16;
    public static final int TYPE_MEDIA_INT_HTML = 17;
    public static final int TYPE_SEARCH_MORE = 18;
	public static final int TYPE_AGENDA_CATEGORY = 19;
    public static final int OTHER_VIEW_ROW = 99;
	
	/**
	 * table must be non-null. Each media call performs a fresh lookup by ID through
	 * MediaTable.GetTableData; a null media type is treated as empty, and any unmatched type, like
	 * an unknown table, leaves OTHER_VIEW_ROW. For example, table "media" with type "pdf" returns
	 * 13.
	 */
	public static int GetViewHolderType(Context ctx, String table, String ID)
	{
		int type = OTHER_VIEW_ROW;
		if (table.equals("speakers"))
			type = TYPE_SPEAKER;
		else if (table.equals("exhibitors"))
			type = TYPE_EXHIBITOR;
		else if (table.equals("agenda"))
			type = TYPE_SESSION;
		else if (table.equals("mediaext"))
			type = TYPE_MEDIAEXT;
		else if (table.equals("media")) {
			MediaData data = new MediaData();
	    	((MediaTable)App.data().getTable("media")).GetTableData(ID, data);
	    	String picType = data.GetType();
	    	if (picType == null)
	    		picType = "";
	    	if (picType.equals("ad"))
	    		type = TYPE_MEDIA_AD;
	    	else if (picType.equals("youtube"))
	    		type = TYPE_MEDIA_YOUTUBE;
	    	else if (picType.equals("alert"))
	    		type = TYPE_MEDIA_ALERT;
	    	else if (picType.equals("message"))
	    		type = TYPE_MEDIA_MESSAGE;
	    	else if (picType.equals("amazon"))
	    		type = TYPE_MEDIA_AMAZON;
	    	else if (picType.equals("book"))
	    		type = TYPE_MEDIA_BOOK;
	    	else if (picType.equals("xpub"))
	    		type = TYPE_MEDIA_XPUB;
	    	else if (picType.equals("video"))
	    		type = TYPE_MEDIA_VIDEO;
	    	else if (picType.equals("pdf"))
	    		type = TYPE_MEDIA_PDF; 
	    	else if (picType.equals("html"))
	    		type = TYPE_MEDIA_HTML;
	    	else if (picType.equals("cache/html"))
	    		type = TYPE_MEDIA_CACHE_HTML;
			else if (picType.equals("ext/html"))
				type = TYPE_MEDIA_EXT_HTML;
	    	else if (picType.equals("int/html"))
	    		type = TYPE_MEDIA_INT_HTML;
		}
		return type;
	}
	
	
	
}
