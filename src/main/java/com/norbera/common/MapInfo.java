/*
 * Holds one map's description as public fields: display name, id, image path and size, base64
 * thumbnail, owning venue id and map file.
 */
package com.norbera.common;

public class MapInfo {
	public String mapname;
	public String mapid;
	public String path;
	public int width, height;
	public String thumbnail;
	public String venueid;
	public String mapfile;

	public MapInfo(String _mapname, String _mapid, String _path, int _width,
			int _height, String _thumbnail, String _venueid, String _mapfile) {
		mapname = _mapname;
		mapid = _mapid;
		path = _path;
		width = _width;
		height = _height;
		thumbnail = _thumbnail;
		venueid = _venueid;
		mapfile = _mapfile;
	}

	/**
	 * Copies field by field. Strings are immutable, so reassigning a field on either copy leaves
	 * the other unchanged.
	 */
	public MapInfo(MapInfo mapInfo) {
		mapname = mapInfo.mapname;
		mapid = mapInfo.mapid;
		path = mapInfo.path;
		width = mapInfo.width;
		height = mapInfo.height;
		thumbnail = mapInfo.thumbnail;
		venueid = mapInfo.venueid;
		mapfile = mapInfo.mapfile;
	}

}
