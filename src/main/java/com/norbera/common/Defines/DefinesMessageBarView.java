/*
 * Builds and drives a message input bar: an inflated layout with an edit field, an optional send
 * button with its label, and an optional clear button. Each submitted message goes to a
 * DefinesMessageBarViewHandler. The option setters store values that BuildView reads when it
 * creates the views, so they only take effect if called before BuildView; maxChar is the exception
 * and is read on every text change. A message is submitted either by the send button or by the
 * Enter key, and both pass the text to the handler, empty the field and hide the soft keyboard.
 * onResume forces the keyboard open once, and onPause hides it.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;

public class DefinesMessageBarView extends DefinesView implements View.OnClickListener, View.OnKeyListener
{
	/**
	 * Callback the owner implements: OnMessageBarButtonClick receives the type "ok" and the
	 * entered text, and DefinesMessageBarKeyboardShow is called when the edit field is tapped.
	 */
	public interface DefinesMessageBarViewHandler
	{
		public void OnMessageBarButtonClick(String type, String msg);
		public void DefinesMessageBarKeyboardShow();
	}
	private DefinesMessageBarViewHandler handler = null;
	private ImageButton	button = null;
	private EditText	mEditText = null;
	private TextView	sendTv = null;
	/**
	 * Character limit enforced in onTextChanged; 0 or less turns the limit off.
	 */
	private int			maxChar = 0;
	private boolean     bSingleLine = true;
	private boolean     bIncludeButton = true;
	private boolean     bClearButton = false;
	
    private boolean		setFocus = true;
	private boolean bFirst = true;
	private boolean		bSetFocusOnStart = false;
	private boolean		bEnabled = true;
	
	private Context		context = null;
	
	/**
	 * bButton decides whether BuildView wires up the send button and its label; without it, button
	 * and sendTv stay null and the text listeners skip their updates.
	 */
	public DefinesMessageBarView(Context c, DefinesMessageBarViewHandler h, boolean bButton)
	{
		context = c;
		handler = h;
		bIncludeButton = bButton;
	}
	/**
	 * Returns the edit field, which is null until BuildView has run.
	 */
	public TextView GetTextView()
	{
		return mEditText;
	}
	public void SetClearButton(boolean bShow)
	{
		bClearButton = bShow;
	}
	public void SetMaxCharacters(int c)
	{
		maxChar = c;
	}
	public void SetSingleLine(boolean bSL)
	{
		bSingleLine = bSL;
	}
	public void HideKeyboard(Context c)
	{
		if (mEditText != null)
		{
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
		}
	}
	public void SetFocus(boolean bSetFocus)
	{
		setFocus = bSetFocus;
	}
	public void SetFocusOnStart(boolean bSet)
	{
		bSetFocusOnStart = bSet;
	}
	/**
	 * The flag is stored so that BuildView applies it if the view does not exist yet; if it does
	 * exist, the field is updated at once.
	 */
	public void SetEnabled(boolean bEnabled)
	{
		this.bEnabled = bEnabled;
		if (mEditText != null)
			mEditText.setEnabled(bEnabled);
	}
	/**
	 * Call this after the option setters, since the clear button, send button and focus choices
	 * are read only here.
	 */
	public View BuildView(Context c)
    {
        LayoutInflater mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout mv = (LinearLayout)mInflater.inflate(R.layout.defines_message_bar_layout, null, false);
        mv.setBackgroundColor(bgColor);
        // This gradient replaces the solid bgColor background set on the line before.
        mv.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                Color.parseColor("#EEEEEE"),
                Color.parseColor("#EFEFEF"), Color.parseColor("#EEEEEE")}));

    	mEditText = (EditText) mv.findViewById(R.id.text);
    	// The bar registers itself as key and click listener, so Enter presses and taps on the
    	// field reach onKey and onClick.
    	mEditText.setOnKeyListener(this);
    	mEditText.setOnClickListener(this);
    	mEditText.setEnabled(bEnabled);
    	if (bSetFocusOnStart)
	    	mEditText.requestFocus();
        final Context viewContext = context;
    	mEditText.addTextChangedListener(new TextWatcher() {

    	// Colours the send label black while the field holds text and grey when it is empty.
    	public void afterTextChanged(Editable s) {
    		// the send label only exists when the button is included
    		if (sendTv == null)
    			return;
    		if (!mEditText.getText().toString().equals("")) {			
    			sendTv.setTextColor(0xFF000000);
    		} else {			
    			sendTv.setTextColor(0xFF888888);
    		}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The send button is enabled only while the field holds at least one character. Going over
		// maxChar shows a toast and cuts the text back. The setText call fires this listener
		// again, but the shortened text no longer exceeds the limit, so it does not loop.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	        if (button != null)
    		{
    			if (s.length() > 0)
    				button.setEnabled(true);
    			else
    				button.setEnabled(false);
    		}
    			if (maxChar > 0)
    			{
    				if (s.length() > maxChar)
    				{
    					Toast.makeText(viewContext, "Message cannot exceed " + maxChar + " characters.", Toast.LENGTH_SHORT).show();
    					String str = s.toString();
    					// Exactly one extra character means a single keystroke. With maxChar 5,
    					// text "abXcde" and the cursor at 3 after typing X, this keeps "ab" plus
    					// "cde" and puts the cursor at 2.
    					if (s.length() == maxChar+1)
    					{
    						// drop the character just typed at the cursor
    	    				int pos = mEditText.getSelectionEnd();
    						String d = str.substring(0,pos-1) + str.substring(pos);
    						mEditText.setText(d);
    						mEditText.setSelection(pos-1);
    					}
    					else
    					{
	    					// Longer overflow, such as a paste, keeps only the first maxChar
	    					// characters and places the cursor at maxChar-1.
	    					String d = str.substring(0,maxChar);
	    					mEditText.setText(d);
	    					mEditText.setSelection(maxChar-1);
    					}
    				}
    			}
		}
    	});
    
    	if (bClearButton)
    	{
        	// The clear button is appended after the inflated children and tagged "cancel", which
        	// onClick matches to empty the field.
        	ImageButton cancel = new ImageButton(c);
        	cancel.setTag("cancel");
        	cancel.setImageResource(FilesUtil.getDrawableResource("btn_cancel"));
        	cancel.setBackgroundColor(Color.TRANSPARENT);
        	cancel.setOnClickListener(this);
        	mv.setGravity(Gravity.TOP);
        	mv.addView(cancel);                         
    	}
    	
    	if (bIncludeButton)
    	{
	    	button = (ImageButton) mv.findViewById(R.id.button_image);
	    	// Starts disabled because the field is empty; onTextChanged enables it once text is
	    	// entered.
	    	button.setEnabled(false);
	    	button.setOnClickListener(this);
	    	button.setVisibility(View.VISIBLE);
    	
	    	sendTv = (TextView) mv.findViewById(R.id.send_text);
	    	sendTv.setText(EPLocal.getString(104));
	    	sendTv.setVisibility(View.VISIBLE);
    	}
    	
    	return mv;
    }
	/**
	 * On the first call after BuildView, sets the window to keep the soft keyboard visible and
	 * toggles it on; bFirst stops later resumes from doing this again.
	 */
	public void onResume(Activity c)
	{
        if (mEditText != null)
        {
        	if (bFirst == true)
        	{
        		c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.toggleSoftInput(0, 0);
	            bFirst = false;
        	}
        }
	}
	public void onPause(Context c)
	{
		InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
	}
	
	/**
	 * Clicks are routed by the view's tag string rather than by which view it is; a view whose tag
	 * matches none of "text", "cancel" or "ok" is ignored.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getTag().equals("text"))
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			handler.DefinesMessageBarKeyboardShow();
		}
		else if (v.getTag().equals("cancel"))
		{
			mEditText.setText("");
		}
		else if (v.getTag().equals("ok"))
		{
			// The handler gets the text before the field is cleared, so clearing cannot change the
			// message it receives.
			handler.OnMessageBarButtonClick("ok",  mEditText.getText().toString());
			mEditText.setText("");
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
		}
	}
	
	/**
	 * Key code 66 is KeyEvent.KEYCODE_ENTER. On key down it submits exactly as the "ok" button
	 * does and returns true to consume the event. Every other key, and the Enter key-up, returns
	 * false, so the field handles them normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			handler.OnMessageBarButtonClick("ok",  mEditText.getText().toString());
			mEditText.setText("");
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
			return true;
		}
		return false;
	}
}
