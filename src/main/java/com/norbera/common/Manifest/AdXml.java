/*
 * A MediaXml for ad items that reports it does not use an index.
 */
package com.norbera.common.Manifest;

public class AdXml extends MediaXml {

	public AdXml(String mConfid, String mName) {
		super(mConfid, mName);
	}

	@Override
	protected boolean UsesIndex() {
		return false;
	}
}
