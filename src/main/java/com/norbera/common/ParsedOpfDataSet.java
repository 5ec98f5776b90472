package com.norbera.common;

import java.util.ArrayList;

// What ParseOpfHandler reads from an OPF package: the title, the spine (one chapter per itemref)
// and the manifest's JPEG and PNG images in document order (image i belongs to chapter i).
public class ParsedOpfDataSet {

	public int itemRefCnt = 0;

	String title = "";
	final ArrayList<String> jpgFiles = new ArrayList<String>();
	final ArrayList<String> pngFiles = new ArrayList<String>();

	public void Clear() {
		itemRefCnt = 0;
		title = "";
		jpgFiles.clear();
		pngFiles.clear();
	}

	public String GetTitle() {
		return title;
	}

	public int GetNumChapters() {
		return itemRefCnt;
	}

	public String GetJpgFile(int idx) {
		return idx >= 0 && idx < jpgFiles.size() ? jpgFiles.get(idx) : "";
	}

	public String GetPngFile(int idx) {
		return idx >= 0 && idx < pngFiles.size() ? pngFiles.get(idx) : "";
	}
}
