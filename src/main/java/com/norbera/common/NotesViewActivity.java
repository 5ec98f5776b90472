/*
 * Screen for viewing and editing one free-text note, keyed by table, type, uid and idx and stored
 * in the app's user profile. The key arrives as intent extras and the current note is loaded
 * before the views are built. The note is saved when OK is tapped, when the activity pauses, and
 * every 5 seconds through a self-rescheduling handler message. Profile sync is halted while the
 * screen is in the foreground and resumed when it pauses.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

public class NotesViewActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler , View.OnClickListener {
	private DefinesBasicView definesBasicView = null;
	private Button okButton = null;
	private EditText textView = null;

	/**
	 * Key of the note in the user profile, filled from intent extras before the views exist.
	 */
	String idx = "";
	String uid = "";
	String type = "";
	String table = "";
	/**
	 * Note loaded at start; only used to prefill the editor.
	 */
	String noteText = "";
	/**
	 * Message code that identifies the autosave tick in notesViewTimerHandler.
	 */
	private static int NOTES_VIEW_TIMER_MSG = 10;

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView dv) {

		definesBasicView = (DefinesBasicView) dv;
		definesBasicView.SetHandler(this);

		return dv;
	}

	/**
	 * Blank or whitespace-only text issues a "remove", even when no note was stored. Other text is
	 * stored only when it differs from the stored value, so the result is false when nothing was
	 * written. For example, if the stored note is "abc", saving "abc" returns false, and saving "
	 * " removes it. Non-blank text is stored untrimmed.
	 */
	public static boolean SetNote(String table, String type, String uid, String idx, String note) {
		boolean m_bModified = true;
		boolean m_bClear = false;

		if (note.trim().length() == 0) {
			note = "";
			m_bClear = true;
		}

		// An absent note reads as "", so "absent" and "empty" are treated the same here.
		String old = NotesViewActivity.GetNote(table, type, uid, idx);
		if (old.equals("")) {
			m_bModified = !note.equals("");
		} else {
			m_bModified = !old.equals(note);
		}

		if (m_bModified || m_bClear) {
			if (m_bClear || note.equals("")) {
				return App.data().getUserProfile().Add(table, type, uid, idx, "", "remove", note);
			} else {
				return App.data().getUserProfile().Add(table, type, uid, idx, "", "store", note);
			}
		}

		return false;
	}

	/**
	 * Returns "" when the profile has no item for this key.
	 */
	public static String GetNote(String table, String type, String uid, String idx) {
		UserProfileItem profileItem = App.data().getUserProfile()
				.GetItem(table, type, uid, idx);

		if (profileItem != null) {
			return profileItem.GetVal();
		}

		return "";
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// getString yields null for a missing key; if there are no extras at all, the
			// exception is caught and the fields keep their "" defaults.
			uid = extras.getString("uid");
			type = extras.getString("type");
			table = extras.getString("table");
			idx = extras.getString("idx");
		} catch (Exception e) {
			LogUtil.e("SessionViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		// Reading the note here, before the views are built, lets DefinesBasicViewItemView prefill
		// the editor.
		noteText = NotesViewActivity.GetNote(table, type, uid, idx);

        // ADJUST_RESIZE shrinks the window for the keyboard, so the weighted editor area gets
        // smaller and the OK bar stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
        // Starts the 5-second autosave loop; each tick schedules the next one in
        // notesTimerRunnable.
        notesViewTimerHandler.sendEmptyMessageDelayed(NOTES_VIEW_TIMER_MSG, 5000);
		return true;
	}
	
	@Override
	public View DefinesBasicViewItemView() {
		final int tiny = EPUtility.DP(3);
		final int small = EPUtility.DP(10);
		
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(EPLocal.getString(40));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPaddingRelative(small, small, small, small);
        myLayout.addView(title);
        
		RelativeLayout relView = new RelativeLayout(this);
		// Weight 1 makes this area take all height left between the title and the button bar.
		relView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		myLayout.addView(relView);
		
		LinearLayout notesView = new LinearLayout(this);
		notesView.setOrientation(LinearLayout.VERTICAL);
		notesView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		notesView.setPaddingRelative(small, tiny, small, tiny);
		

		textView = new EditText(this);

		textView.setGravity(Gravity.TOP);
		textView.setText(noteText);

		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Puts the cursor after the existing text.
        textView.setSelection(textView.length());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
		notesView.addView(textView);
		relView.addView(notesView);
		
		LinearLayout viewBottom = new LinearLayout(this);
		viewBottom.setOrientation(LinearLayout.HORIZONTAL);
		viewBottom.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewBottom.setPaddingRelative(small, tiny, small, tiny);

		okButton = new Button(this);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20.0f);
		okButton.setText(EPLocal.getString(26));
		okButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));						
		okButton.setOnClickListener(this);
		
		LinearLayout.LayoutParams tLPm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tLPm.weight = 1.0f;
		viewBottom.addView(okButton, tLPm);			
		myLayout.addView(viewBottom);
		
		return myLayout;				
	}

	@Override
	public void CallDidYouKnow(Context activity, int msg) {
	}


	@Override
    public void onClick(View eachView) {
		if (eachView == okButton) {
            // onPause runs after finish and calls SetNote again with the same text; for a
            // non-blank note that second call finds no change and writes nothing.
            SetNote(table, type, uid, idx, textView.getText().toString());
            setResult(EP_RESULT_NORMAL);
            finish();
        }
	}
	@Override
	public void onPause() {
		super.onPause();
		// Sync stays halted from onResume until here, so it does not run while the note is being
		// edited.
		UserProfile.ResumeSync();

        SetNote(table, type, uid, idx, textView.getText().toString());
        // Removing pending ticks stops the autosave loop once the screen is no longer in front.
        notesViewTimerHandler.removeMessages(NOTES_VIEW_TIMER_MSG);
    }

	@Override
	public void onResume() {
		super.onResume();
		UserProfile.HaltSync();
	}
    /**
     * This overload takes an Activity, so the framework's onResume() does not invoke it; when
     * called, it forces the soft keyboard visible for the given activity.
     */
    public void onResume(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    /**
     * Saves and then re-queues itself, giving a save every 5 seconds until the pending message is
     * removed.
     */
    final Runnable notesTimerRunnable = new Runnable() {
        @Override
        public void run() {
            SetNote(table, type, uid, idx, textView.getText().toString());
            notesViewTimerHandler.sendEmptyMessageDelayed(NOTES_VIEW_TIMER_MSG, 5000);
        }
    };

    /**
     * Created on the main thread with its looper, so handleMessage already runs on the UI thread
     * and runOnUiThread executes the runnable at once.
     */
    public Handler notesViewTimerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == NOTES_VIEW_TIMER_MSG) {
                runOnUiThread(notesTimerRunnable);
            }
        }
    };
}
