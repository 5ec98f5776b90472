/*
 * Tests import and export of the agenda in ICS form: Run parses a fixed two-event calendar into
 * the user profile and agenda table, then exports the schedule and compares the text. Both checks
 * run in one synchronous call; passing the first only reports progress, and the second finishes
 * the test.
 */
package com.norbera.unittest;

import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.iCal;

import java.util.HashMap;
import java.util.Map;

public class iCalUnitTest extends UnitTest {

	public iCalUnitTest(UnitTestHandler parent) 
		{
		super(parent);
		this.name = "ICS Parse Test";
		}

	@Override
	public int Run() 
		{
		Log( "Testing iCal format" );
		mResult = 1;
	 	handler.UnitTestUpdate();
		
		iCal ical = new iCal( );
		
		// Called before the agenda table lookup; its return value is not used.
		App.getManifest();
		AgendaTable schedule = (AgendaTable) App.data().getTable( "agenda" );
		
		// Keys 2003 and 2004 match the number inside each event UID below; an empty map after
		// ReadICS counts as success, so any key left over fails the test.
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("2003", "2003");
		myMap.put( "2004", "2004" );
		
		ical.ReadICS( "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//SampleCo/NORBERA//EN\nBEGIN:VEVENT\nUID:SampleCo_SampleShow11_2003_calendar@events.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nBEGIN:VEVENT\nUID:Test_Event0_2004_calendar@events.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nEND:VCALENDAR\n",
				App.data().getUserProfile(), schedule, myMap );
		
		if( myMap.size() == 0 )
			{
			Log( "ICS Test: Success" );
			// Stays at 1, meaning still running, so the export check follows instead of the test
			// finishing here.
			mResult = 1;
			handler.UnitTestUpdate();
			}
		else
			{
			Log( "ICS Test: Failure" );
			mResult = -1;
			handler.UnitTestFinished(false);
			return 0;
			}
		
		String orgName  = App.data().getDefine("EP_ORG_NAME");
		String projName = App.data().getDefine("EP_PROJECT_NAME");
		
		// Exports from the same profile and table that the import has just filled.
		String data = ical.CreateICS_FromSchedule(App.data().getUserProfile(), schedule, "", orgName, projName, false);
		
		// Writes the full exported text to the platform log under the class name, so it can be
		// compared by eye when the check fails.
		Log.i("iCalUnitTest", data );
		
		// The expected text equals the calendar passed to ReadICS, so this checks that an import
		// followed by an export gives back the input exactly, line breaks included.
		if( data.equals("BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//SampleCo/NORBERA//EN\nBEGIN:VEVENT\nUID:SampleCo_SampleShow11_2003_calendar@events.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nBEGIN:VEVENT\nUID:Test_Event0_2004_calendar@events.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nEND:VCALENDAR\n") )
			{
			Log( "ICS Test compare: Success" );
			mResult = 0;
			handler.UnitTestFinished(true);
			}
		else
			{
			Log( "ICS Test compare: Failure" );
			mResult = -1;
			handler.UnitTestFinished(false);
			return 0;
			}
		
		// Reached only when both checks pass, and then returns 0.
		return mResult;
		}

}
