/*
 * Builds a compose screen in code: a header with a send button tagged tweet:send, an edit box
 * capped at 280 characters, and a counter of the characters left. The start text comes from the
 * EXTRA_TWEET_TEXT extra or, when that is missing or empty, from the TWITTER_HASH_TAG define. Send
 * puts the text in an ACTION_SEND intent, aimed at the package in TWITTER_PACKAGE when that app is
 * enabled and at a chooser otherwise, then closes the screen.
 */
package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

// Lets the user edit a tweet (extra EXTRA_TWEET_TEXT) and hands it to the Twitter app or a share target
public class EPTweetComposerActivity extends NorbeRaDefinesActivity implements TextWatcher
{
	private static final String TAG = "EPTweetComposerActivity";
	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
	private static final int MAX_CHARS = 280;

	private EditText textEdit = null;
	private TextView countView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		String text = getIntent().getStringExtra("EXTRA_TWEET_TEXT");
		if (text == null || text.length() == 0)
			text = App.data().getDefine("TWITTER_HASH_TAG");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(121));
		// onClick matches this tag to call Send.
		mDefinesTitleButtonHeaderView.SetButtonTxt("tweet:send", EPLocal.getString(104), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, true);
		layout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

		textEdit = new EditText(this);
		textEdit.setGravity(Gravity.TOP | Gravity.START);
		textEdit.setMinLines(4);
		// The filter also cuts over-long text passed to setText, so the counter never goes below
		// zero.
		textEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHARS) });
		textEdit.setText(text);
		textEdit.addTextChangedListener(this);
		layout.addView(textEdit);

		countView = new TextView(this);
		countView.setGravity(Gravity.END);
		countView.setPaddingRelative(0, 0, EPUtility.DP(10), 0);
		layout.addView(countView);
		// Called once by hand so the counter is filled before the user types; a 20-character start
		// text shows 260.
		afterTextChanged(textEdit.getText());

		setContentView(layout);
		return true;
	}

	private void Send()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, textEdit.getText().toString());
		try
		{
			if (EPUtility.isApplicationEnabled(TWITTER_PACKAGE))
			{
				intent.setPackage(TWITTER_PACKAGE);
				startActivity(intent);
			}
			else
			{
				startActivity(Intent.createChooser(intent, EPLocal.getString(109)));
			}
			// Reached only when startActivity did not throw, so on failure the screen stays open
			// with the text kept.
			finish();
		}
		catch (ActivityNotFoundException e)
		{
			LogUtil.e(TAG, "No activity to tweet: " + e.getLocalizedMessage());
			Toast.makeText(this, EPLocal.getString(118), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v != null && "tweet:send".equals(v.getTag()))
			Send();
		else
			super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			sendBroadcast(new Intent(COMPOSE_CANCEL).setPackage(getPackageName()));
		return super.onKeyDown(keyCode, event);
	}

	// TextWatcher
	@Override
	public void afterTextChanged(Editable s)
	{
		// Characters left are 280 minus the current length, e.g. 280 - 35 = 245, followed by a
		// localised label.
		countView.setText((MAX_CHARS - s.length()) + " " + EPLocal.getString(487));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
