/*
 * Checks that blocking the first agenda day's sessions keeps their count. Run reads that day's
 * session ids from the agenda table and hands them to the blocks table as one comma-separated
 * string. It passes only if the session ids across all returned blocks add up to the number read.
 */
package com.norbera.unittest;

import com.norbera.common.App;
import com.norbera.common.SessionBlock;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.BlocksTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class ScheduleBlocksUnitTest extends UnitTest {

	public ScheduleBlocksUnitTest(UnitTestHandler h) {
		super(h);
		name = "Schedule Blocks Test";
	}
	
	@Override
	public int Run(){
		mResult = UNIT_TEST_RUNNING; // show state as running on main screen
		handler.UnitTestUpdate();
		
		AgendaTable a = (AgendaTable) App.data().getTable("agenda");
		if(a.GetNumDays() < 1){
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestUpdate();
			return 0;
		}
		
		a.clearSelector("parent");
		a.AddSelector("date", a.GetDayDate(0));
		
		ArrayList<String> sessions = a.getValueListFromCurrentSelectors("sessionid", "", null, "");
		
		if(sessions.size() > 0){
			String sessionIDs = EPUtility.CreateSeparatedString(sessions, ",", true);
			BlocksTable b = (BlocksTable) App.data().getTable("blocks");
			
			ArrayList<ArrayList<SessionBlock>> maxBlocks = new ArrayList<ArrayList<SessionBlock>>();
			
			// get our blocks from the blocks table
			b.GetOrganizedBlocksForSessions(sessionIDs, 5, maxBlocks);
			
			// For example, blocks holding 2, 1 and 3 ids sum to 6, which passes only if exactly 6
			// sessions were selected.
			long sum = 0;
			for(int i = 0; i < maxBlocks.size(); i++){
				for(int j = 0; j < maxBlocks.get(i).size(); j++){
					sum += maxBlocks.get(i).get(j).sessionIDs.size();
				}
			}
			
			if(sum == sessions.size()){
				mResult = UNIT_TEST_SUCCESS;
				handler.UnitTestUpdate();
				// Only success returns 1; every failure path returns 0.
				return 1;
			}else{
				mResult = UNIT_TEST_FAILURE;
				handler.UnitTestUpdate();
			}
		}else{
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestUpdate();
		}
		
		return 0;
	}
}
