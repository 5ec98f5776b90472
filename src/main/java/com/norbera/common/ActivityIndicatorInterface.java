/*
 * Contract for showing a busy indicator with a message, and for hiding it again.
 */
package com.norbera.common;

public interface ActivityIndicatorInterface {

	public void startActivityIndicator(String text);
	
	public void stopActivityIndicator();

}
