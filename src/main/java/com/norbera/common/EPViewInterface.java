package com.norbera.common;

/** A content view (list or web) that its screen can redraw or reload with fresh data. */
public interface EPViewInterface {
	public void Redraw();

	public void Reload();
}
