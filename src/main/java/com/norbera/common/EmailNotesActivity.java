/*
 * Activity that builds a notes email as soon as it starts, opens the email app with it under the
 * report title from the defines, and then finishes itself. The base class hooks are stubbed so
 * that setup always proceeds and no handler is applied.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Defines.DefinesView;

public class EmailNotesActivity extends NorbeRaDefinesActivity implements View.OnClickListener {

	Email email = new Email();
	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	public void onStart(){
	    super.onStart();

	    EmailNotes notes = new EmailNotes();
	    notes.email();
		NorbeRaLaunchFactory.LaunchEmailActivity(this, "",
                App.data().getDefine("EP_EMAIL_REPORT_TITLE"),
                notes.GetEmail());
	    finish();
	}
	

	public void CallDidYouKnow(Context context, int reason) {}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		return null;
	}			
}
