package com.norbera.unittest;

// Told by a running unit test of its progress and of its result
public interface UnitTestHandler {
	void UnitTestUpdate();
	/**
	 * success tells whether the test passed.
	 */
	void UnitTestFinished(boolean success);
}
