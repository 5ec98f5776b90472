/*
 * Maps a data table name, and for media rows the media type string, to a TYPE value whose ordinal
 * serves as an integer view type. getViewType passes no MediaData, so media rows are looked up by
 * ID in the "media" table before their type is read.
 */
package com.norbera.common.View;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;

import java.util.ArrayList;

public class EPItemViews {

	/**
	 * Because getViewType returns ordinal(), inserting or reordering constants changes the integer
	 * for every constant after that point.
	 */
	public enum TYPE {
		OTHER, SPEAKER, ATTENDEE, NETWORK, EXHIBITOR, SESSION, SESSION_PARENT, MEDIAEXT, MEDIA_AD, MEDIA_YOUTUBE, MEDIA_ALERT, MEDIA_MESSAGE,
		MEDIA_XPUB, MEDIA_PDF,
		MEDIA_HTML, MEDIA_CACHE_HTML, MEDIA_EXT_HTML, MEDIA_INT_HTML, MEDIA_SSO_HTML, 
		SEARCH_MORE,
		// TYPE MUST BE UNIQUE
		SESSION_BANNER_SUBSESSION, SESSION_BANNER_TRACK, DETAIL_AD, SESSION_DETAIL_TITLE, SESSION_DETAIL_TIME_LOC, SESSION_DETAIL_DESCRIPTION, DETAIL_COMMENT, SESSION_DETAIL_HANDOUT,
		COMMENT_NEW, CUSTOM
	};

	public static int getViewType(String table, String ID) {
		return getViewEnum(table, ID, null).ordinal();
	}

	/**
	 * table must be non-null since equals is called on it. For "media", a null or unknown type
	 * falls out of the inner chain to the final return of OTHER; e.g. type "sso/html" gives
	 * MEDIA_SSO_HTML, while type "video" gives OTHER.
	 */
	public static TYPE getViewEnum(String table, String ID, MediaData data) {
		if (table.equals("speakers"))
			return TYPE.SPEAKER;
		else if (table.equals("members"))
			return TYPE.ATTENDEE;
		else if (table.equals("exhibitors"))
			return TYPE.EXHIBITOR;
		else if (table.equals("agenda"))
			return TYPE.SESSION;
		else if (table.equals("mediaext"))
			return TYPE.MEDIAEXT;
		else if (table.equals("media")) {
			// A MediaData supplied by the caller skips the table lookup; otherwise a fresh object
			// is filled for ID.
			if (data == null) {
				data = new MediaData();
				App.data().getTable("media").GetTableData(ID, data, new ArrayList<String>());
			}
			String type = data.GetType();
			if (type == null)
				type = "";
			if (type.equals("ad"))
				return TYPE.MEDIA_AD;
			else if (type.equals("youtube"))
				return TYPE.MEDIA_YOUTUBE;
			else if (type.equals("alert"))
				return TYPE.MEDIA_ALERT;
			else if (type.equals("message"))
				return TYPE.MEDIA_MESSAGE;
			else if (type.equals("xpub"))
				return TYPE.MEDIA_XPUB;
			else if (type.equals("pdf"))
				return TYPE.MEDIA_PDF;
			else if (type.equals("html"))
				return TYPE.MEDIA_HTML;
			else if (type.equals("cache/html"))
				return TYPE.MEDIA_CACHE_HTML;
			else if (type.equals("ext/html"))
				return TYPE.MEDIA_EXT_HTML;
			else if (type.equals("int/html"))
				return TYPE.MEDIA_INT_HTML;
			else if (type.equals("sso/html"))
				return TYPE.MEDIA_SSO_HTML;
		}
		else if (table.equals("search"))
			return TYPE.SEARCH_MORE;
		else if (table.equals("user"))
			return TYPE.NETWORK;
		else if(table.equals("custom"))
			return TYPE.CUSTOM;
		
		return TYPE.OTHER;
	}
}
