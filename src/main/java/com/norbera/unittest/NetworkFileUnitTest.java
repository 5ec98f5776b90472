/*
 * Checks an unauthenticated download. Run marks itself running and fails at once when
 * ConnectivityUtil reports no connection. Otherwise it fetches one file into the app's files
 * directory and sets success only when readFileFromNetwork returns 0.
 */
package com.norbera.unittest;

import com.norbera.common.NetworkFile;
import com.norbera.common.Utils.ConnectivityUtil;

public class NetworkFileUnitTest extends UnitTest {

	public NetworkFileUnitTest(UnitTestHandler h) {
		super(h);
		name = "NetworkFile";
	}
	
	@Override
	public int Run(){
		mResult = UNIT_TEST_RUNNING; // show state as running on main screen
		handler.UnitTestUpdate();
		
		// When offline, the test ends through UnitTestFinished(false) before any NetworkFile is
		// built.
		if(!ConnectivityUtil.isOnline()){
			Log("Requires Internet");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			return UNIT_TEST_SUCCESS;
		}
		
		NetworkFile nf = new NetworkFile();
		if(nf.readFileFromNetwork("http://www.files-host.example/clients/sample-client/conference2010/xpub/session_202.xpub/OEBPS/images/slide1.png",
				"/data/data/com.norbera.unittest/files/output.png") == 0){
			Log("Success");
			mResult = UNIT_TEST_SUCCESS;
			handler.UnitTestFinished(true);
		}else{
			Log("Failure");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
		}
		
		return UNIT_TEST_SUCCESS;
	}
}
