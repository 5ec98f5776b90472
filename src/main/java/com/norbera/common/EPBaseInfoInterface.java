/*
 * Supplies two app identifier strings and a debug state flag.
 */
package com.norbera.common;

public interface EPBaseInfoInterface {

	String getAppConfid();

	String getAppAuthId();

	boolean getDebugState();
}
