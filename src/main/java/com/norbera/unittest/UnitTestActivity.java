package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/*
 * This activity is used to create the designated unit tests for the 
 * events, and to manage when those tests run.
 */

public class UnitTestActivity extends Activity implements UnitTestHandler {
	
	/**
	 * The test at index i is shown at list position i+1, because position 0 is the title row.
	 */
	private ArrayList<UnitTest> testList = new ArrayList<UnitTest>();
	private BaseAdapter listViewAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
		// Global init code
		App.data().setPackageName(getPackageName());
	    
	    Context c = this.getBaseContext();
	    
	    // UI init code
	    UnitTest mapRoutesTest = new MapRouteTest(this, this);
	    testList.add(mapRoutesTest);
	    // --- put new unit tests here ---
	    
	    ListView lv = new ListView(c);
	    lv.setBackgroundColor(Color.WHITE);
	    
	    lv.setAdapter (GetListViewAdapter());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                	if(position == 0) return; // if we are the listview title, just do nothing
                	
                	String testName;
                	
                	// Taps are ignored while a test is running.
                	if(testList.get(position-1).GetResult() == UnitTest.UNIT_TEST_RUNNING) return;
                	
                	// if we are a failed unit test then reset it
                	if(testList.get(position-1).GetResult() == UnitTest.UNIT_TEST_FAILURE){
                		testList.get(position-1).ResetTest();
                	}else if(testList.get(position-1).GetResult() == UnitTest.UNIT_TEST_SUCCESS){ // reset test if we have already succeeded
                		testList.get(position-1).ResetTest();
                	}else{ // TODO: show finished tests in log.
                		testName = testList.get(position-1).GetName();
                		Log.i("UnitTestActivity", "Running Test " + testName + " ************************************");
                		
                		// Set the log to be visible in the application.
                		testList.get(position-1).SetShowLog(true);
                		
                		// Call the run method in our test
  	    	            testList.get(position-1).Run();
                	}
                }
            });
     
	    lv.setTextFilterEnabled(true);

	    setContentView(lv);
	}
	
	/*
	 * Constructors and internals for our listview
	 */
	public BaseAdapter GetListViewAdapter(){
		if(listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter();
		return listViewAdapter;
	}
	
	@Override
	public void UnitTestUpdate(){
		this.GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void UnitTestFinished(boolean success){
		this.GetListViewAdapter().notifyDataSetChanged();
	}
 
	/**
	 * Reports one row more than there are tests, for the title. getItem returns null, so rows are
	 * identified only by position.
	 */
	public class CustomViewAdapter extends BaseAdapter{
		DefinesListView.DefinesListViewHandler handler;

		@Override
		public int getCount() {
			return testList.size()+1; // add one for the ListView header
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * position is the test index, not the list position. A result code not listed here leaves
		 * the colour unchanged.
		 */
		public void SetBackgroundColor(int position, View v){
			if(testList.get(position).GetResult() == UnitTest.UNIT_TEST_SUCCESS) // Success
            	v.setBackgroundColor(Color.GREEN);
            else if(testList.get(position).GetResult() == UnitTest.UNIT_TEST_RUNNING) // Running
            	v.setBackgroundColor(Color.YELLOW);
            else if(testList.get(position).GetResult() == UnitTest.UNIT_TEST_FAILURE) // failure
            	v.setBackgroundColor(Color.RED);
            else if(testList.get(position).GetResult() == UnitTest.UNIT_TEST_NOT_STARTED) // not started
            	v.setBackgroundColor(Color.WHITE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv; // Custom layout for test log in listview
			
			Context c = UnitTestActivity.this.getBaseContext();
			
			if(position == 0){
				LinearLayout ll = new LinearLayout(c);
				ll.setBackgroundColor(Color.WHITE);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				tv = new TextView(c);
				tv.setText("Unit Tests");
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(0x0);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setPaddingRelative(10, 10, 10, 10);
				tv.setTextSize(34f);
				ll.addView(tv);
				return ll;
			}else{
				int testPos = position-1;
				
				LinearLayout ll = new LinearLayout(c);
				ll.setBackgroundColor(Color.WHITE);
		        ll.setMinimumHeight(EPUtility.DP(20)*4); // each unit test row is at least four times 20dp tall
		        ll.setOrientation(LinearLayout.VERTICAL);
		        
	            LinearLayout testTitleLayout = new LinearLayout(c);
	            testTitleLayout.setBackgroundColor(Color.WHITE);
	            testTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
	            SetBackgroundColor(testPos, testTitleLayout);
	            
	            tv = new TextView(c);
	            tv.setText(testList.get(testPos).GetName());
	            tv.setTextSize(24f);
	            tv.setTextColor(Color.BLACK);
	            tv.setBackgroundColor(0x0); // transparent background
	            tv.setTypeface(Typeface.DEFAULT_BOLD);
	            tv.setPaddingRelative(10, 10, 10, 10);
	      
		        testTitleLayout.addView(tv);
		        ll.addView(testTitleLayout);
	        
		        tv = new TextView(c);
		        tv.setTextSize(16f);
		        tv.setTextColor(Color.BLACK);
		        tv.setBackgroundColor(Color.WHITE);
		        tv.setText(testList.get(testPos).GetLog());
		        // GONE rather than INVISIBLE, so a hidden log takes no space in the row.
		        if(testList.get(testPos).ShowLog())
		        	tv.setVisibility(View.VISIBLE);
		        else
		        	tv.setVisibility(View.GONE);
		        ll.addView(tv);
		        
		        return(ll);
			}
		}
	}
}
