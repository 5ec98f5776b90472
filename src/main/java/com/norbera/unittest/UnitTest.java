package com.norbera.unittest;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

// All classes of type UnitTest run as unit tests from the
// UnitTestActivity class.
public abstract class UnitTest {
	/**
	 * Result codes. FAILURE is the only negative value.
	 */
	public static final int UNIT_TEST_SUCCESS = 0;
	public static final int UNIT_TEST_RUNNING = 1;
	public static final int UNIT_TEST_FAILURE = -1;
	public static final int UNIT_TEST_NOT_STARTED = 2;
	
	String name = "UnitTest"; // The name of the test
	int mResult = UNIT_TEST_NOT_STARTED;
	
	protected boolean showLog = false;
	protected TextView tv = null;
	protected EditText et = null;
	protected String log = "";
	protected UnitTestHandler handler = null;
	
	// run the unit test
	public abstract int Run();
	
	public UnitTest(UnitTestHandler h){
		handler = h;
	}
	
	// return the name of this unit test
	public String GetName(){
		return this.name;
	}
	
	// return the result of this test
	public int GetResult(){
		return this.mResult;
	}
	
	// Return the test log
	public String GetLog(){
		return this.log;
	}
	
	/**
	 * Writes to logcat under the test name and appends to the in-memory log with a leading
	 * newline. The first call with "a" leaves the log as "\na". Returns the whole log.
	 */
	public String Log(String text){
		Log.i(name, text);
		log += "\n" + text;
		return log;
	}
	
	// Set the test log visibility.
	public void SetShowLog(boolean b){
		showLog = b;
	}
	
	public boolean ShowLog(){
		return showLog;
	}
	
	// Reset the test
	public void ResetTest(){
		mResult = UNIT_TEST_NOT_STARTED;
		log = "";
		showLog = false;
		handler.UnitTestUpdate();
	}
}
