package com.norbera.common.Defines;

/** Click on the header cell that shows the item a conversation is about. */
public interface DefinesCellViewHandler {
	public void OnCellViewClick();
}
