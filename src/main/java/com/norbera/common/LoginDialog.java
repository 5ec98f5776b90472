/*
 * Shows a login dialog that collects a badge ID, a username and password, or both, saves what was
 * entered through App.data() under the login identifier, and reports the outcome to a
 * LoginDialogHandler. Show() builds the dialog lazily through CreateLogin(). The view factory
 * routes its buttons back to onClick by view tag, and onClick reads whichever edit fields
 * CreateLogin left non-null. A stored username of "not set" marks a cancelled login, and an empty
 * one means none was entered yet.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Activity.NorbeRaActivity;

public class LoginDialog implements View.OnClickListener {

	public static interface LoginDialogHandler {
		void LoginCancel();
		void LoginOk(Context v, String user, String pw);
	}

	protected AlertDialog.Builder builder;
	protected AlertDialog alertDialog;
	protected String badgeId = "";
	protected String user = "";
	protected String pass = "";
	protected boolean bCancelled = false;
	protected String login_identifier = "";
	protected EditText badgeEdit = null;
	protected EditText userEdit = null;
	protected EditText passEdit = null;

	private String msg, icon;
	
	private LoginDialogHandler handler = null;

	public LoginDialog(LoginDialogHandler handler, String type, String msg, String icon) {
		this.handler = handler;
		this.login_identifier = type;
		this.msg = msg;
		this.icon = icon;
	}
	public void Show() {
		// The dialog is built once, so later calls reuse the same dialog and edit fields.
		if (alertDialog == null) {
			CreateLogin();
		}
		alertDialog.show();
	}
	
	public boolean NoCredentials() {
		if (App.data().getUsername(login_identifier).equals("")) {
			return true;
		}
		return false;
	}
	public boolean CancelledCredentials() {
		if (App.data().getUsername(login_identifier).equals("not set")) {
			return true;
		}
		return false;
	}

	public boolean CreateLogin() {
		Context context = NorbeRaActivity.GetCurrentActivity() != null ? NorbeRaActivity.GetCurrentActivity() : App.getAppContext();

		builder = new AlertDialog.Builder(context, App.data().GetDialogTheme());
		userEdit = new EditText(context);
		passEdit = new EditText(context);
		String title = "";
		String hint = "";

		// Only this identifier picks its fields from settings. For any other identifier both text
		// fields stay, badgeEdit keeps its earlier value (null on first build), and the title and
		// hint stay empty.
		if ("urn:norbera:udent:ics".equals(login_identifier)) {
			String u = App.data().getUsername(login_identifier);
			String p = App.data().getPassword(login_identifier);
			builder = new AlertDialog.Builder(context, App.data().GetDialogTheme());
			hint = App.data().getDefine("EP_ICS_USER_DLG_ID_HINT");
			title = App.data().getDefine("EP_ICS_USER_DLG_SUBTITLE");
			String at = App.data().getDefine("EP_ICS_LOGIN_TYPE");
			// EP_ICS_LOGIN_TYPE may contain both "Username" and "ID", which shows all three
			// fields. A stored username fills the user field only when a password is also stored;
			// otherwise it fills the badge field.
			if (at.contains("Username")) {
				userEdit = new EditText(context);
				if (p.length() > 0) {
					userEdit.setText(u);
				}
				passEdit = new EditText(context);
				passEdit.setText(p);
			} else {
				userEdit = null;
				passEdit = null;
			}
			if (at.contains("ID")) {
				badgeEdit = new EditText(context);
				if (p.length() == 0) {
					badgeEdit.setText(u);
				}
			} else {
				badgeEdit = null;
			}
		} 
		
		View view = NorbeRaViewFactory.CreateUsernameDialogView(context, this, icon, msg, title, hint, badgeEdit, userEdit, passEdit);
		builder.setView(view);
		alertDialog = builder.create();
		
		return true;
	}

	@Override
	public void onClick(View v) {

		String tag = (String) v.getTag();
		if (tag != null) {
			if (tag.equals("user:ok")) {
				bCancelled = false;
				if (badgeEdit != null) {
					badgeId = badgeEdit.getText().toString().trim();
				}
				if (userEdit != null) {
					user = userEdit.getText().toString().trim();
				}
				if (passEdit != null) {
					pass = passEdit.getText().toString().trim();
				}
				// An entered username wins. Failing that, a password alone keeps the user text
				// even if it is empty. Otherwise the badge ID becomes the username: badge "4711"
				// with empty user and password gives user "4711".
				if (userEdit != null && user.length() != 0) {
					// ok
				} else if (passEdit != null && pass.length() != 0) {
					// ok
				} else {
					user = badgeId;
				}
				App.data().setUsername(login_identifier, user);
				App.data().setPassword(login_identifier, pass);
				alertDialog.dismiss();

				// Credentials are saved before this callback, and handler must be non-null.
				handler.LoginOk(v.getContext(), user, pass);

			} else if (tag.equals("user:cancel")) {
				bCancelled = true;
				if (badgeEdit != null) {
					badgeId = badgeEdit.getText().toString();
				}
				if (userEdit != null) {
					user = userEdit.getText().toString();
				}
				if (passEdit != null) {
					pass = passEdit.getText().toString();
				}
				// Cancel saves "not set" when username and password are both empty, or whenever a
				// badge field exists; otherwise stored values stay. The text here is not trimmed.
				if (userEdit != null && pass.length() == 0 && user.length() == 0) {
					user = "not set";
					App.data().setUsername(login_identifier, user);
				} else if (badgeEdit != null) {
					user = "not set";
					App.data().setUsername(login_identifier, user);
				}
				alertDialog.dismiss();
				handler.LoginCancel();
			}
		}
	}
}
