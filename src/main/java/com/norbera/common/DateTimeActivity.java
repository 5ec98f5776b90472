/*
 * Builds a form screen for creating or editing a personal meeting (title, location, date, start
 * and stop time, notes) and saves it to the "pschedule" table of the user profile with a timed
 * alert. BeforeActivityCreated reads the intent extras into the string fields, derives the numeric
 * date and time fields from them and builds the view tree. The date and time fields open picker
 * dialogs whose listeners write into the numeric fields and refresh the shown text, with startTime
 * choosing which time is changed. onClick reads the shown text back, validates it and adds,
 * replaces or removes the stored entry and its alarm before finishing.
 */
package com.norbera.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Defines.DefinesTitleDoneCancelHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.Date;

public class DateTimeActivity extends NorbeRaDefinesActivity implements View.OnClickListener {


	private TextView _dateEditView, _startEditView, _stopEditView;
	private EditText _titleEditView, _locEditView, _notesEditView;
	/**
	 * Date parts follow java.util.Date conventions: mYear counts years since 1900 as set both at
	 * startup and by the date listener, mMonth is zero-based, and hours run 0 to 23.
	 */
	private int mYear, mMonth, mDay, mStartHour, mStartMinute, mStopHour, mStopMinute;
	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_START_DIALOG_ID = 1;
	private static final int TIME_STOP_DIALOG_ID = 2;
	/**
	 * Set by the start and stop fields' click handlers just before their picker opens; the shared
	 * time listener and updateTimeDisplay() read it to decide whether the start or the stop fields
	 * change.
	 */
	private boolean startTime = false;
	/**
	 * Strings in the caller's stored formats; date, start and stop are overwritten from the
	 * reparsed display text on every button click, while dateStart and dateStop bound the dates
	 * the picker accepts.
	 */
	private String date = "", dateStart = "", dateStop = "", start = "", stop = "", location = "", _notes = "", title = "";
	private boolean bEditing = false;
	/**
	 * Remembered on the done click so OverwriteMeeting can replay that click after the user
	 * confirms.
	 */
	private Button doneButton;
	/**
	 * Set only by OverwriteMeeting; once true, the collision check is skipped for the rest of this
	 * activity's life.
	 */
	private boolean overwrite;
	/**
	 * The entry's original key, kept so the old row and alarm can still be removed after the user
	 * changes date or times.
	 */
	private String editDate = "", editStart = "", editStop = "";
	/**
	 * One dialog shared by the three Alert methods, each of which resets title, message and button
	 * before showing it; it is created first in BeforeActivityCreated so it exists before any of
	 * them runs.
	 */
	public AlertDialog alertDialog = null;


	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {			public void onTimeSet(TimePicker view, int hour, int minute) {
		// Clearing focus commits a value still being typed into the picker, and the hour and
		// minute are then read back from the view rather than from the callback arguments.
		view.clearFocus();
		int iHourOfDay = view.getCurrentHour();
		int iMinute = view.getCurrentMinute();
		if (startTime){
			mStartHour = iHourOfDay;
			mStartMinute = iMinute;
		} else {
			mStopHour = iHourOfDay;
			mStopMinute = iMinute;
			
		}

		// Refreshes only the field that startTime selects.
		updateTimeDisplay();
	}
	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Both bounds are parsed again on every pick from the caller's startDate and stopDate
		// strings.
		Date sDate = EPUtility.DBDateToDate(dateStart);
		Date eDate = EPUtility.DBDateToDate(dateStop);
		// The picker reports a full year while the Date constructor and mYear use years since
		// 1900, so a picked year Y becomes Y - 1900.
		int tmpYear = year - 1900;
		Date nDate = new Date(tmpYear, monthOfYear, dayOfMonth);
		// The new date is midnight of the chosen day, so a bound that also parses to midnight is
		// accepted; an out-of-range pick leaves the stored date unchanged and only shows the range
		// alert.
		if (nDate.getTime() > eDate.getTime() || nDate.getTime() < sDate.getTime()) {
			AlertDateRange();
		} else {
			mYear = tmpYear;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	}
	};

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
		getWindowManager().getDefaultDisplay().getWidth();
		// Without extras the field defaults are kept and bEditing stays false.
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			date = extras.getString("date");
			dateStart = extras.getString("startDate");
			dateStop = extras.getString("stopDate");
			start = extras.getString("start");
			stop = extras.getString("stop");
			title = extras.getString("meetingtitle");
			location = extras.getString("location");
			_notes = extras.getString("notes");
			bEditing = extras.getBoolean("editing");
		}
		// Snapshot taken before any user change, so delete and replace act on the entry as it was
		// opened.
		if (bEditing){
			editDate = date;
			editStart = start;
			editStop = stop;
		}
		// get the initial date
		if (!date.equals("")){
			// An explicit date wins; otherwise the form opens on the first allowed day, dateStart.
			Date cDate = EPUtility.DBDateToDate(date);
			mYear = cDate.getYear();
			mMonth = cDate.getMonth();
			mDay = cDate.getDate();
		} else {
			Date cDate = EPUtility.DBDateToDate(dateStart);
			mYear = cDate.getYear();
			mMonth = cDate.getMonth();
			mDay = cDate.getDate();
		}
		// Missing times default to 8:00 and 9:00, a pair that passes stopBeforeStart.
		if (!start.equals("")){
			Date cTime = EPUtility.DBTimeToDate(start);
			mStartHour = cTime.getHours();
			mStartMinute = cTime.getMinutes();
		} else {
			mStartHour = 8;
			mStartMinute = 0;	
		}
		if (!stop.equals("")){
			Date cTime = EPUtility.DBTimeToDate(stop);
			mStopHour = cTime.getHours();
			mStopMinute = cTime.getMinutes();
		} else {
			mStopHour = 9;
			mStopMinute = 0;	
		}
		
		// The whole form scrolls so its fields stay reachable once the soft keyboard resizes the
		// window.
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sv.setBackgroundColor(Color.parseColor("#E4E5E6"));
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.parseColor("#E4E5E6"));
		layout.setOrientation(LinearLayout.VERTICAL);
		// The header label depends on whether an existing entry is being edited, and the header is
		// given this activity as its second argument.
		DefinesTitleDoneCancelHeaderView aLabel = new DefinesTitleDoneCancelHeaderView(this, this);
		if (bEditing){
			aLabel.SetText(EPLocal.getString(366));
		} else {
			aLabel.SetText(EPLocal.getString(348));
		}
		layout.addView(aLabel.BuildView(this));
		int pad5 = EPUtility.DP(5);
		int pad10 = EPUtility.DP(10);
		int pad20 = EPUtility.DP(20);
		int pad30 = EPUtility.DP(30);
		int pad40 = EPUtility.DP(40);
	
		//TITLE
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setPaddingRelative(pad40, pad30, pad40, pad20);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_titleEditView = new EditText(this);
		_titleEditView.setText(title);
		_titleEditView.setSingleLine();
		_titleEditView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_titleEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		_titleEditView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		_titleEditView.setPaddingRelative(pad20, pad20, pad20, pad20);
		_titleEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_titleEditView.setHint(EPLocal.getString(367));
		// Title, location and notes are each capped at 100 characters by a length filter.
		_titleEditView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mLayout.addView(_titleEditView);
		layout.addView(mLayout);
		//LOCATION
		mLayout = new LinearLayout(this);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setPaddingRelative(pad20, pad10, pad40, pad10);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView locLB = new TextView(this);
		locLB.setTextColor(Color.BLACK);
		locLB.setMinimumWidth(200);
		locLB.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		locLB.setPaddingRelative(pad20, 0, pad20, 0);
		locLB.setText("Location");
		mLayout.addView(locLB);
		_locEditView = new EditText(this);
		_locEditView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_locEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		_locEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_locEditView.setPaddingRelative(pad20, 0, pad10, pad10);
		_locEditView.setSingleLine();
		_locEditView.setText(location);
		_locEditView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
		mLayout.addView(_locEditView);
		layout.addView(mLayout);

		//DATE
		LinearLayout dateLayout = new LinearLayout(this);
		dateLayout.setGravity(Gravity.CENTER_VERTICAL);
		dateLayout.setPaddingRelative(pad20, pad10, pad40, pad10);
		dateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(dateLayout);
		TextView dTV = new TextView(this);
		dTV.setTextColor(Color.BLACK);
		dTV.setMinimumWidth(200);
		dTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		dTV.setPaddingRelative(pad20, 0, pad20, 0);
		dTV.setText(EPLocal.getString(386));
		dateLayout.addView(dTV);
		// The date, start and stop fields are non-focusable, so tapping never raises the keyboard;
		// their click handlers open the pickers, and their text is what onClick later converts
		// back.
		_dateEditView = new EditText(this);	
		_dateEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		_dateEditView.setSingleLine();
		_dateEditView.setGravity(Gravity.CENTER_HORIZONTAL);
		_dateEditView.setFocusable(false);
		_dateEditView.setCursorVisible(false);
		_dateEditView.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
			// showDialog keeps the dialog onCreateDialog built for each id, so a reopened picker
			// shows its own last state rather than values read again from the fields.
			showDialog(DATE_DIALOG_ID);
		}});
		_dateEditView.setTag("DateEdit");
		_dateEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_dateEditView.setPaddingRelative(pad20, 0, 10, pad10);
		dateLayout.addView(_dateEditView);

		//START TIME
		mLayout = new LinearLayout(this);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setPaddingRelative(pad20, pad10, pad40, pad10);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView sTV = new TextView(this);
		sTV.setTextColor(Color.BLACK);
		sTV.setMinimumWidth(200);
		sTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		sTV.setPaddingRelative(pad20, 0, pad20, 0);
		sTV.setText(EPLocal.getString(387));
		mLayout.addView(sTV);
		_startEditView = new EditText(this);
		_startEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		_startEditView.setGravity(Gravity.CENTER_HORIZONTAL);
		_startEditView.setSingleLine();
		_startEditView.setFocusable(false);
		_startEditView.setCursorVisible(false);
		// Sets startTime before opening so the shared listener updates the start fields.
		_startEditView.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {startTime = true;
			showDialog(TIME_START_DIALOG_ID);
		}});
		_startEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_startEditView.setPaddingRelative(pad20, 0, pad10, pad10);
		mLayout.addView(_startEditView);
		layout.addView(mLayout);


		//STOP TIME
		mLayout = new LinearLayout(this);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setPaddingRelative(pad20, pad10, pad40, pad10);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView stTV = new TextView(this);
		stTV.setTextColor(Color.BLACK);
		stTV.setMinimumWidth(200);
		stTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		stTV.setPaddingRelative(pad20, 0, pad20, 0);
		stTV.setText(EPLocal.getString(388));
		mLayout.addView(stTV);
		_stopEditView = new EditText(this);
		_stopEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		_stopEditView.setGravity(Gravity.CENTER);
		_stopEditView.setSingleLine();
		_stopEditView.setFocusable(false);
		_stopEditView.setCursorVisible(false);
		_stopEditView.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
			startTime = false;
			showDialog(TIME_STOP_DIALOG_ID);
		}});
		_stopEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_stopEditView.setPaddingRelative(pad20, 0, pad10, pad10);
		mLayout.addView(_stopEditView);
		layout.addView(mLayout);

		//NOTES
		mLayout = new LinearLayout(this);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setPaddingRelative(pad20, pad10, pad40, pad10);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(mLayout);
		TextView nTV = new TextView(this);
		nTV.setTextColor(Color.BLACK);
		nTV.setMinimumWidth(200);
		nTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		nTV.setPaddingRelative(pad20, 0, pad20, 0);
		nTV.setText(EPLocal.getString(145));
		nTV.setSingleLine();
		mLayout.addView(nTV);
		_notesEditView = new EditText(this);
		_notesEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		_notesEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_notesEditView.setPaddingRelative(pad5, pad5, pad5, pad10);
		_notesEditView.setSingleLine();
		_notesEditView.setText(_notes);
		_notesEditView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
		mLayout.addView(_notesEditView); 


		// The delete button exists only when editing; its tag routes its click to the removal
		// branch of onClick.
		if (bEditing){
			LinearLayout deleteLayout = new LinearLayout(this);
			deleteLayout.setPaddingRelative(pad20, pad20, pad20, pad20);
			deleteLayout.setGravity(Gravity.CENTER);
			deleteLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			deleteLayout.setOrientation(LinearLayout.VERTICAL);
			int width = EPUtility.DP(200);
			int height = EPUtility.DP(50);
			Button removeButton = new Button(this);
			removeButton.setTextColor(Color.WHITE);
			removeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			removeButton.setTag("results:delete");
			removeButton.setText(EPLocal.getString(368));
			removeButton.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			removeButton.setBackgroundColor(Color.RED);
			removeButton.setGravity(Gravity.CENTER);
			removeButton.setOnClickListener(this);
			deleteLayout.addView(removeButton);
			layout.addView(deleteLayout);
		}
		sv.addView(layout);
		setContentView(sv);
		// display the current date
		updateDateDisplay();
		// Both time fields are filled explicitly because the no-argument updateTimeDisplay
		// refreshes only one of them.
		updateTimeDisplay(true);
		updateTimeDisplay(false);
		return true;
	}	

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called the first time each id is shown; 1900 is added back to mYear for the picker, and
		// both time pickers use 12-hour mode. Unknown ids give null.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear + 1900, mMonth, mDay);
		case TIME_START_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mStartHour, mStartMinute, false);
		case TIME_STOP_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mStopHour, mStopMinute, false);
		}
		return null;
	}


	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView contentView) {
		return null;
	}

	/**
	 * Message joins two localized fragments with the readable forms of dateStart and dateStop; the
	 * OK listener is empty, so pressing it only closes the dialog.
	 */
	private void AlertDateRange(){
		alertDialog.setTitle(EPLocal.getString(41));
		alertDialog.setMessage(EPLocal.getString(369)+" "+EPUtility.DBDateToHRDate(dateStart)+" "+EPLocal.getString(370)+" "+EPUtility.DBDateToHRDate(dateStop));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	/**
	 * Shown both when the date is empty and when stop is not after start.
	 */
	private void AlertTimeRange(){
		alertDialog.setTitle(EPLocal.getString(355));
		alertDialog.setMessage(EPLocal.getString(371));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	private void AlertNoTitle(){
		alertDialog.setTitle("No Title Set");
		alertDialog.setMessage("Personal meeting must have a title.");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	/***
	 * Updates the date we display in the TextView
	 */
	private void updateDateDisplay() {
		// mYear is already in years since 1900, which is what this constructor expects.
		Date cDate = new Date(mYear,mMonth, mDay);
		_dateEditView.setText(EPUtility.DateToHRDate(cDate));
	}
	/***
	 * Updates the time we display in the TextView
	 */
	private void updateTimeDisplay(boolean start) {
		// Builds a Date from the date fields and the chosen hour and minute and shows it as
		// time-of-day text.
		if (start){
			Date cTime = new Date(mYear-1900, mMonth, mDay, mStartHour, mStartMinute);
			_startEditView.setText(EPUtility.DateToHRTime(cTime));
		} else {
			Date cTime = new Date(mYear-1900, mMonth, mDay, mStopHour, mStopMinute);
			_stopEditView.setText(EPUtility.DateToHRTime(cTime));
		}
	}
	/***
	 * Updates one of the time we display in the TextView
	 */
	private void updateTimeDisplay() {
		// Relies on startTime having been set by the field that opened the picker.
		updateTimeDisplay(startTime);
	}


	/***
	 * Button overrides
	 */
	@Override
	public void onClick(View v) {
		// Values come from the displayed text rather than the numeric fields, converted back to
		// stored formats; this runs for every button, including cancel and delete.
		date = EPUtility.HRDateToDBDate(_dateEditView.getText().toString());
		start = EPUtility.HRTimeToDBTime(_startEditView.getText().toString());
		stop = EPUtility.HRTimeToDBTime(_stopEditView.getText().toString());
		String title = _titleEditView.getText().toString();
		String location = _locEditView.getText().toString();
		String notes = _notesEditView.getText().toString();
		// The alarm key is date, start and stop joined, the same form used to remove the old alarm
		// from editDate, editStart and editStop.
		String itemKey = date+start+stop;
		// Delete uses the original key, so it still removes the right entry after the user has
		// changed the fields.
		if (v.getTag().equals("results:delete")){
			App.data().getUserProfile().Remove("pschedule", editDate, editStart, editStop);
			App.data().getBackgroundMgr().getAlertDataManager().removeAlarm(editDate+editStart+editStop);
			finish();
		}
		else if (v.getTag().equals("results:done")){
			doneButton = (Button)v;
			// Checks run in order title, date, then times; each failure shows one alert and keeps
			// the screen open.
			if (title == null || title.equals("")){
				AlertNoTitle();
				return;
			}else if (date == null || date.equals("")){
				AlertTimeRange();
				return;
			} else if (stopBeforeStart()){
				AlertTimeRange();
				return;
			}
			
			// Saving an edited entry at its unchanged slot would otherwise collide with itself.
			boolean sameSlot = bEditing && date.equals(editDate) && start.equals(editStart) && stop.equals(editStop);
			// On a collision the dialog decides: confirming sets overwrite and reruns this branch,
			// which then skips the check.
			if (!overwrite && !sameSlot && MeetingTimeCollision()){
				return;
			}
			// The old row and alarm go first, so an edit that moves the slot leaves no previous
			// entry behind.
			if (bEditing){
				App.data().getUserProfile().Remove("pschedule", editDate, editStart, editStop);
				App.data().getBackgroundMgr().getAlertDataManager().removeAlarm(editDate+editStart+editStop);
			}

			// Stored as the one-element JSON array that DateTimeItem parses back, marked personal
			// with a fixed image and the banner color.
			String val = DateTimeItem.JsonString(title, location, notes, "", App.data().getDefine("BANNER_COLOR"), "mini_personal.png", "true");
			App.data().getUserProfile().Add("pschedule", date, start, stop, "store", val);
			AlertDataMgr alertDataManager = App.data().getBackgroundMgr().getAlertDataManager();
			String minutesBefore = App.data().getDefine("EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE");
            // The alert lead time defaults to 15 minutes when the define is empty.
            int min = 15;
			if (!minutesBefore.equals("")) {
                min = Integer.valueOf(minutesBefore);
            }
            int startMinutes = EPUtility.GetTimeInMinutesFromTime(start);
			// Example: a start converting to 540 minutes with a lead of 15 gives 525; a start
			// earlier than the lead clamps to 0 instead of reaching into the previous day.
			int minutes = startMinutes - min;
            if (minutes < 0) {
                minutes = 0;
            }
			// This local string shadows the startTime field.
			String startTime = EPUtility.TsiTo24HourTime(minutes);
			// The alert spans from the lead time to the stop time on the same date, under the key
			// a later edit or delete removes.
			alertDataManager.timedAlert(
					itemKey
					,"ic_notification_warning"
					,date+" "+startTime
					,date+" "+stop
					,title
					,""
					,"ic_notification_warning"
					,"");
			finish();
		}
		else if (v.getTag().equals("results:cancel")){
			finish();
		}
		else if (v.getTag().equals("HomeButton")){
			// The home button falls through to the base class's click handling.
			super.onClick(v);
		}
	}
	
	/**
	 * True when stop is at or before start on the same day, equal times included. Example: start
	 * 9:30 and stop 9:30 gives true, start 9:30 and stop 10:00 gives false; only hours and minutes
	 * are compared, so a meeting cannot span midnight.
	 */
	private boolean stopBeforeStart(){
		boolean isBefore = false;
		if (mStopHour > mStartHour){
		} else {
			if (mStopHour == mStartHour){
				if (mStopMinute > mStartMinute){
				} else {
					isBefore = true;
				}
			} else {
			  isBefore = true;
			}
		}
		return isBefore;
	}
	
	/**
	 * Looks the slot up by its date, start and stop strings and returns true as soon as one
	 * exists, before the user answers, so the caller stops saving; the dialog cannot be cancelled,
	 * and its negative button only dismisses it.
	 */
	protected boolean MeetingTimeCollision() {
		boolean myResult = false;
		if (App.data().getUserProfile().ItemExists("pschedule", date, start, stop)){
			myResult = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(DateTimeActivity.this,App.data().GetDialogTheme());
			String myMessage = "There is already a meeting at this time.\nOverwrite the previous meeting?";

			builder.setMessage(myMessage)
			.setCancelable(false)
			.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					OverwriteMeeting();
				}
			})

			.setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}); 
			AlertDialog alertConfirmExit = builder.create();
			alertConfirmExit.show();
		}
		return myResult;
	}

	/**
	 * Replays the done click with the flag set; it depends on doneButton having been stored by
	 * that earlier click.
	 */
	protected void OverwriteMeeting(){
		overwrite = true;
		onClick(doneButton);
	}	
	@Override
	public void CallDidYouKnow(Context context, int level) {
	}

}
