/*
 * Shows a contact card as an editable form and writes it back to the user profile.
 * BeforeActivityCreated reads the "id" extra and picks a mode: "0" loads the user's own card,
 * "new" starts blank, and any other id loads a stored contact together with its tid and idx.
 * SetHandler builds the header and registers this class as the basic view's handler, whose
 * DefinesBasicViewItemView callback builds the scrolling form from the shared MECard and tags each
 * field. SaveContact finds the fields again by those tags, copies them into the MECard and stores
 * it, while onClick routes the ok, cancel, home and delete buttons.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class ContactActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler, View.OnClickListener {
	/**
	 * Decoded card shared by the form builder, which reads it, and SaveContact, which overwrites
	 * its fields; it is created only when the intent has extras.
	 */
	MECard meCard;
	/**
	 * Encoded card text taken from the profile row's "val" column.
	 */
	String meCardStr;
	/**
	 * id is the mode key ("0", "new" or a stored contact id); tid and idx are filled only when a
	 * stored contact loads, and they are the keys the delete dialog passes to Remove.
	 */
	String    id,tid,idx;
	/**
	 * True only after a stored contact loads; it adds the header delete image and the red delete
	 * button.
	 */
	boolean   deleteButtonExists = false;
	/**
	 * True for the own card and new mode, false once a stored contact loads.
	 */
	boolean   bEditMode = true;
	/**
	 * Set by SaveContact when a new contact's name key already exists, so onClick keeps the screen
	 * open instead of finishing.
	 */
	private boolean bDuplicateName = false;
	/**
	 * Kept from SetHandler so SaveContact can search its view tree by tag.
	 */
	DefinesBasicView definesBasicView = null;
	
	/**
	 * Runs before any view is built, so id, meCard and the flags must be settled here; it always
	 * returns true. If the own card is absent, or a stored id is not found, meCard stays blank,
	 * the form shows only hints, and no delete button appears.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");
			LogUtil.i("ContactActivity", "BeforeActivityCreated: " + id);
			meCard = new MECard();
			ArrayList<Map<String, String>> myRet = new ArrayList<Map<String, String>>();
			UserProfile userProfile = App.data().getUserProfile();
			if (id.equals("0")) {
				// A return of 1 means a row was found; its "val" field holds the encoded card.
				if (userProfile.GetMyContactInfo(myRet) == 1) {//if we have a profile
					meCardStr = myRet.get(0).get("val");
					meCard.Decode(meCardStr);
					bEditMode = true;
				}
			} else if (id.equals("new")) {
				deleteButtonExists = false;
				bEditMode = true;
			} else if (userProfile.GetContact(id, myRet) == 1) {
				//get the contact card info
				meCardStr = myRet.get(0).get("val");
				// Kept only for deletion; CreateDeleteContactDialog is their sole reader.
				tid = myRet.get(0).get("tid");
				idx = myRet.get(0).get("idx");
				meCard.Decode(meCardStr);
				deleteButtonExists = true;
				bEditMode = false;
			}
		}
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesViewHandler) {
		int bgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
		DefinesLinearView definesLinearView = new DefinesLinearView(false);
		definesLinearView.SetBackgroundColor(App.data().defines().BANNER_COLOR);
		DefinesLinearView linearHeaderView = new DefinesLinearView(true);
		linearHeaderView.SetBackgroundColor(App.data().defines().BANNER_COLOR);
		linearHeaderView.SetGravity(Gravity.CENTER);
		// Stored in the inherited field because DefinesBasicViewItemView later recolors the delete
		// image through it.
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		// The own card gets one title; new and stored contacts share another.
		if (id.equals("0"))
			mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(137));
		else
			mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(192));
		if (deleteButtonExists)
			mDefinesTitleButtonHeaderView.SetButtonImg("delete", "sp_tb_donexml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		linearHeaderView.AddDefinesView(mDefinesTitleButtonHeaderView);
		// The supplied view is cast to DefinesBasicView, so any other type would throw
		// ClassCastException here.
		definesBasicView = (DefinesBasicView)definesViewHandler;
		definesBasicView.SetHandler(this);
		definesBasicView.SetBackgroundColor(bgColor);
		// The header row is added before the basic view so it sits above the form.
		definesLinearView.AddDefinesView(linearHeaderView);
		definesLinearView.AddDefinesView(definesBasicView);
		return definesLinearView;
	}

	/**
	 * Builds the form inside a ScrollView: header label, name row, then title, organization,
	 * phone, email, URL and note, followed by ok and cancel and, for stored contacts, a delete
	 * button. Each editable field carries a string tag that SaveContact looks up, so a tag changed
	 * here must be changed there too. Values come from meCard, so a blank card leaves only the
	 * localized hints visible.
	 */
	@Override
	public View DefinesBasicViewItemView() {
		int top5; 
		int top10;
		int lr20;
		int lr25;
		// Spacing values computed once and reused as paddings for every field.
		top5  = EPUtility.DP(5);
		top10 = EPUtility.DP(10);
		lr20  = EPUtility.DP(20);
		lr25  = EPUtility.DP(25);

		String firstName = meCard.GetFirstName();
		String lastName = meCard.GetLastName();
		String title = meCard.GetTitle();
		String org = meCard.GetOrg();
		String phone = meCard.GetPhone();
		String email = meCard.GetEmail();
		String   url = meCard.GetURL();
		String  note = meCard.GetNote();
		
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		scroll.setBackgroundColor(Color.WHITE);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));//W,H
		linearLayout.setOrientation(LinearLayout.VERTICAL); 
		linearLayout.setGravity(Gravity.START);
		linearLayout.setBackgroundColor(Color.WHITE);
		
		LinearLayout linearLayoutFields = new LinearLayout(this);
		linearLayoutFields.setOrientation(LinearLayout.VERTICAL); 
		linearLayoutFields.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));	
		
		LinearLayout llHeader = new LinearLayout(this);
		llHeader.setGravity(Gravity.CENTER);
		TextView headerLabel = new TextView(this);  
		// No text is ever set on this label, so its hint is what the user sees.
		headerLabel.setTag("header");
		headerLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		headerLabel.setBackgroundColor(Color.TRANSPARENT);
		headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		headerLabel.setPaddingRelative(lr20, top10, lr25, top10);
		headerLabel.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		headerLabel.setTextColor(Color.BLACK);
		if (id.equals("0"))
			headerLabel.setHint(EPLocal.getString(158));
		else 
			headerLabel.setHint(EPLocal.getString(193));
		llHeader.addView(headerLabel);
		linearLayoutFields.addView(llHeader);
		
		//names
		LinearLayout llNames = new LinearLayout(this);
		// llNames keeps LinearLayout's default horizontal orientation, so the two name fields sit
		// side by side.
		llNames.setGravity(Gravity.START);
		
		int fontSize = 18;
		EditText textNameFirst = new EditText(this);    
		textNameFirst.setTag("first");
		textNameFirst.setInputType(8192);
		// Both name fields have weight 1, so they split the row into equal halves.
		textNameFirst.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1));
		textNameFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		textNameFirst.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		textNameFirst.setPaddingRelative(lr20, top5, lr25, top10);
		textNameFirst.setTextColor(Color.BLACK);
		textNameFirst.setHint(EPLocal.getString(138));
		textNameFirst.setText(firstName);
		EditText textNameSecond = new EditText(this);    
		textNameSecond.setTag("last");
		textNameSecond.setInputType(8192);
		textNameSecond.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1));
		textNameSecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		textNameSecond.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		textNameSecond.setPaddingRelative(lr20, top5, lr25, top10);
		textNameSecond.setTextColor(Color.BLACK);
		textNameSecond.setHint(EPLocal.getString(139));
		textNameSecond.setText(lastName);
		// For a stored contact the names are made non-focusable so they cannot be edited; the
		// other fields stay editable in every mode.
		if (!(id.equals("new") || id.equals("0"))) {
			textNameFirst.setFocusable(false);
			textNameSecond.setFocusable(false);
		}
		llNames.addView(textNameFirst );
		llNames.addView(textNameSecond);
		linearLayoutFields.addView(llNames);
		
		LinearLayout llTitle = new LinearLayout(this);
		llTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		llTitle.setGravity(Gravity.START);
		
		EditText textTitle = new EditText(this);    
		textTitle.setInputType(8192);
		textTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		textTitle.setTag("title");
		textTitle.setText("");
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		textTitle.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		textTitle.setPaddingRelative(lr20, top5, lr25, top10);
		textTitle.setTextColor(Color.BLACK);
		textTitle.setHint(EPLocal.getString(140));
		textTitle.setText(title);
		llTitle.addView(textTitle);
		linearLayoutFields.addView(llTitle);
		
		LinearLayout llOrganization = new LinearLayout(this);
		llOrganization.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		llOrganization.setGravity(Gravity.START);
		
		EditText textOrganization = new EditText(this);    
		textOrganization.setTag("org");
		textOrganization.setInputType(8192);
		textOrganization.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		textOrganization.setText("");
		textOrganization.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		textOrganization.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		textOrganization.setPaddingRelative(lr25, top5, lr25, top10);
		textOrganization.setTextColor(Color.BLACK);
		textOrganization.setHint(EPLocal.getString(142));
		textOrganization.setText(org);
		llOrganization.addView(textOrganization);
		linearLayoutFields.addView(llOrganization );
		
		LinearLayout llPhone = new LinearLayout(this);
		llPhone.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		llPhone.setGravity(Gravity.START);
		
		EditText txtPhone = new EditText(this);  
		txtPhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		txtPhone.setTag("phone");
		txtPhone.setText("");
		txtPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		txtPhone.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		txtPhone.setPaddingRelative(lr20, top5, lr25, top10);
		txtPhone.setTextColor(Color.BLACK);
		txtPhone.setHint(EPLocal.getString(141));
		txtPhone.setText(phone);
		llPhone.addView(txtPhone);
		linearLayoutFields.addView(llPhone);  
		
		LinearLayout llEmail = new LinearLayout(this);
		llEmail.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		llEmail.setGravity(Gravity.START);
		
		EditText txtEmail = new EditText(this);    
		txtEmail.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		txtEmail.setTag("email");
		txtEmail.setText("");
		txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		txtEmail.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		txtEmail.setPaddingRelative(lr20, top5, lr25, top10);
		txtEmail.setTextColor(Color.BLACK);
		txtEmail.setHint(EPLocal.getString(143));
		txtEmail.setText(email);
		llEmail.addView(txtEmail);
		linearLayoutFields.addView(llEmail);  
		
		LinearLayout llURL = new LinearLayout(this);
		llURL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		llURL.setGravity(Gravity.START);
		
		EditText txtURL = new EditText(this);    
		txtURL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		txtURL.setTag("url");
		txtURL.setText("");
		txtURL.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		txtURL.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		txtURL.setPaddingRelative(lr20, top5, lr25, top10);
		txtURL.setTextColor(Color.BLACK);
		txtURL.setHint(EPLocal.getString(144));
		txtURL.setText(url);
		llURL.addView(txtURL);
		linearLayoutFields.addView(llURL);   
		
		LinearLayout llNote = new LinearLayout(this);
		llNote.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		llNote.setGravity(Gravity.START);

		EditText txtNote = new EditText(this);
		txtNote.setMinimumHeight(EPUtility.DP(80));
		txtNote.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		txtNote.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		txtNote.setTag("note");
		txtNote.setText("");
		txtNote.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		txtNote.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
		txtNote.setPaddingRelative(lr20, top5, lr25, 0);
		txtNote.setTextColor(Color.BLACK);
		txtNote.setHint(EPLocal.getString(268));
		txtNote.setText(note);
		txtNote.setSingleLine();

		llNote.addView(txtNote);
		linearLayoutFields.addView(llNote);

		LinearLayout ll2 = new LinearLayout(this);
		ll2.setGravity(Gravity.CENTER_VERTICAL);
		linearLayoutFields.addView(ll2);
		linearLayout.addView(linearLayoutFields);


		LinearLayout llButtonContainer = new LinearLayout(this);
		llButtonContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		llButtonContainer.setOrientation(LinearLayout.VERTICAL); 

		
		LinearLayout llButton = new LinearLayout(this);
		llButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		llButton.setGravity(Gravity.BOTTOM);
		llButton.setPaddingRelative(top5, top5, top5, top5);

		Button buttonOk = new Button(this);
		// Equal weights split ok and cancel across the row.
		buttonOk.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1));
		buttonOk.setText(EPLocal.getString(82));
		buttonOk.setTag("ok");
		// This class listens to every button; onClick tells them apart by tag.
		buttonOk.setOnClickListener(this);
		llButton.addView(buttonOk);
		
		Button buttonCancel = new Button(this);
		buttonCancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1));
		buttonCancel.setText(EPLocal.getString(13));
		buttonCancel.setTag("cancel");
		buttonCancel.setOnClickListener(this);
		llButton.addView(buttonCancel);
		llButtonContainer.addView(llButton);
		
		linearLayout.addView(llButtonContainer);
		// Only for stored contacts; the header's delete image is turned red to match, using the
		// header view created in SetHandler.
		if (deleteButtonExists) {
			LinearLayout llDeleteContactButton = new LinearLayout(this);
			llDeleteContactButton.setGravity(Gravity.CENTER);
			llDeleteContactButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			
			Button buttonDeleteContact = new Button(this);
			buttonDeleteContact.setLayoutParams(new LayoutParams(EPUtility.DP(200),EPUtility.DP(50)));
			buttonDeleteContact.setGravity(Gravity.CENTER);
			buttonDeleteContact.setText(EPLocal.getString(171));
			buttonDeleteContact.setTextColor(Color.WHITE);
			buttonDeleteContact.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			buttonDeleteContact.setTextAlignment(Button.TEXT_ALIGNMENT_CENTER);
			buttonDeleteContact.setBackgroundColor(Color.RED);
			buttonDeleteContact.setTag("delete");
			buttonDeleteContact.setOnClickListener(this);
			llDeleteContactButton.addView(buttonDeleteContact);
			linearLayout.addView(llDeleteContactButton);
			mDefinesTitleButtonHeaderView.SetImgColor(DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, Color.RED);
		}
		
		scroll.addView(linearLayout);
		return scroll;
	}

	/**
	 * Copies the form back into meCard and stores it. Nothing is saved when any tagged field is
	 * missing, and then bDuplicateName stays false, so the screen still closes. The profile key is
	 * built from last and first name; new contacts are refused when that key already exists, the
	 * own card goes through AddMyContactInfo, and a stored contact is written under both the
	 * "mecard" and "scanned" kinds with its id.
	 */
	public void SaveContact()
	{
		// Reset first so a duplicate found on an earlier tap does not block a later save.
		bDuplicateName = false;
		String tagFirst = "first";
		String tagLast = "last";
		String tagTitle = "title";
		String tagOrg = "org";
		String tagPhone = "phone";
		String tagEmail = "email";
		String tagUrl = "url";
		String tagNote = "note";

		// findViewWithTag returns null when no view carries the tag, so these lookups only succeed
		// once DefinesBasicViewItemView has built the form.
		EditText textName2 = (EditText)definesBasicView.GetView().findViewWithTag(tagLast);
		EditText textName1 = (EditText)definesBasicView.GetView().findViewWithTag(tagFirst);
		EditText textTitle = (EditText)definesBasicView.GetView().findViewWithTag(tagTitle);
		EditText textOrg = (EditText)definesBasicView.GetView().findViewWithTag(tagOrg);
		EditText txtPhone = (EditText)definesBasicView.GetView().findViewWithTag(tagPhone);
		EditText txtEmail = (EditText)definesBasicView.GetView().findViewWithTag(tagEmail);
		EditText txtURL = (EditText)definesBasicView.GetView().findViewWithTag(tagUrl);
		EditText txtNote = (EditText)definesBasicView.GetView().findViewWithTag(tagNote);
		
		if (textName1 != null && textName2 != null && textTitle != null && textOrg != null && txtPhone != null
				&& txtEmail != null && txtURL != null && txtNote != null)
		{
			meCard.SetFirstName(textName1.getText().toString());
			meCard.SetLastName(textName2.getText().toString());
			meCard.SetTitle(textTitle.getText().toString());
			meCard.SetOrg(textOrg.getText().toString());
			meCard.SetPhone(txtPhone.getText().toString());
			meCard.SetEmail(txtEmail.getText().toString());
			meCard.SetURL(txtURL.getText().toString());
			meCard.SetNote(txtNote.getText().toString());

			// The key is last name, colon, first name: last "Smith" and first "Anna" give
			// "Smith:Anna".
			String sname = meCard.GetLastName() + ":";
			sname  = sname + meCard.GetFirstName();
			
			EPUtility.truncateWhenUTF8(sname,20);

			UserProfile userProfile = App.data().getUserProfile();
			// The duplicate check runs only in new mode; saving the own card or a stored contact
			// skips it.
			if (id.equals("new") && userProfile.ItemExists("contact","mecard", sname)) {
				 bDuplicateName = true;
				 // The toast puts the first name before a localized message, and nothing is
				 // stored.
				 Toast.makeText(this, meCard.GetFirstName() + "'s " + EPLocal.getString(15), Toast.LENGTH_SHORT).show();
			} else {
				String meCardStr = meCard.Encode(-1);
				// A new entry gets the current time in the slot where a stored contact passes its
				// id.
				String time = UserProfile.GetTime();
				if (id.equals("0"))//this means changed my card
					userProfile.AddMyContactInfo(meCardStr);
				else if (id.equals("new"))
					userProfile.AddWithPrivate("contact", "mecard", sname, time, meCardStr);
				else {
					// The "mecard" record and a "scanned" record are both written with the same
					// key, id and card text.
					userProfile.AddWithPrivate("contact", "mecard", sname, id, meCardStr);
					if (!id.equals("0"))
						userProfile.AddWithPrivate("contact", "scanned", sname, id, meCardStr);
				}
			}
		}
	}

	
	/**
	 * Routes clicks by the view's tag string.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().equals("ok")) {
			// Closes only when the save was not refused as a duplicate.
			SaveContact();
			if (!bDuplicateName)
				finish();
		} else if (v.getTag().equals("cancel")) {
			finish();
		} else if (v.getTag().equals("HomeButton")) {
			// The superclass handles the home action first, then this screen closes.
			super.onClick(v);
			finish();
		} else if (v.getTag().equals("delete")) {
			CreateDeleteContactDialog();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
		
	@Override
	public void CallDidYouKnow(Context context, int nStringResId) {
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	
	/**
	 * Asks for confirmation before deleting the stored contact. Confirming calls Remove with tid
	 * and idx; on success the screen closes, on failure a localized toast shows and the screen
	 * stays open. The listener parameter named id is the clicked button and hides the contact id
	 * field inside that onClick.
	 */
	protected void CreateDeleteContactDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		alertDialogBuilder.setTitle(EPLocal.getString(160) + "?");
		alertDialogBuilder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UserProfile userProfile = App.data().getUserProfile();
						if (userProfile.Remove("contact", "mecard", tid, idx))
							finish();
						else
							Toast.makeText(ContactActivity.this, EPLocal.getString(196), Toast.LENGTH_SHORT).show();
					}
				});

		// The negative listener does nothing; AlertDialog dismisses itself on a button press, so
		// cancelling just closes the dialog.
		alertDialogBuilder.setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				// Show an alert message
				alertDialogBuilder.show();
	}

}
