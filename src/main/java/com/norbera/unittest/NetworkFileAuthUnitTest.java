/*
 * Checks that an authenticated download works. Run reports itself running and stops with a failure
 * result when offline. Otherwise it fetches one file using a user name and password, and records
 * success only when readFileFromNetwork returns 0.
 */
package com.norbera.unittest;

import com.norbera.common.DownloadLibrary;
import com.norbera.common.NetworkFile;
import com.norbera.common.Utils.ConnectivityUtil;

public class NetworkFileAuthUnitTest extends UnitTest {
	private DownloadLibrary library = null;
	
	public NetworkFileAuthUnitTest(UnitTestHandler h) {
		super(h);
		name = "NetworkFileAuth";
	}
	
	@Override
	public int Run(){
		mResult = UNIT_TEST_RUNNING; // show state as running on main screen
		handler.UnitTestUpdate();
		
		if(!ConnectivityUtil.isOnline()){
			Log("Requires Internet");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			return UNIT_TEST_SUCCESS;
		}
		
				
		NetworkFile nf = new NetworkFile();
		if(nf.readFileFromNetwork("http://www.dev-host.example/test/accesstest/NorbeRa4xpub.xpub/OEBPS/images/slide1.png",
				"/data/data/com.norbera.unittest/files/output.png", "YOUR_USERNAME", "YOUR_PASSWORD", false) == 0){
			Log("Success");
			mResult = UNIT_TEST_SUCCESS;
			handler.UnitTestFinished(true);
		}else{
			Log("Failure");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
		}
		
		// Run returns UNIT_TEST_SUCCESS on every path, so the test outcome has to be read from
		// mResult via GetResult.
		return UNIT_TEST_SUCCESS;
	}
}
