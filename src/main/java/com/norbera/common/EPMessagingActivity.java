/*
 * Drives a one-to-one chat screen on top of MessagingActivity, using parallel lists of message
 * text, direction and timestamp loaded from the user profile. Before sending, it checks the
 * sender's own profile, then stores the message under both users, syncs and reloads the lists. Row
 * callbacks choose name, photo and side by whether a row's type is "to". Notifications for this
 * conversation are suppressed while the screen is resumed, and its messages are marked read on
 * pause.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;

public class EPMessagingActivity extends MessagingActivity {
	private UserProfile up = null;
	
	@Override
	public void OnCellViewClick() {
	}

	@Override
	public void OnMessageBarButtonClick(String btnTag, String text) {
		UserData ud = new UserData();
		
		// Empty input is ignored.
		if (text.length() > 0) { 
			boolean showDialog = false;
			String msg = "";

			// Check here before we add a message
			// to the database.
			//
			up = App.data().getUserProfile();
			
			// A blank own name or a state of "hide" blocks sending and shows a localized dialog.
			// If the own record cannot be read, these checks are skipped and the message is sent.
			if (up.GetUserDataFromId(up.GetMyId(), ud)) {
				String myName = ud.GetName();
				// Cached here for FirstNameToDisplay and LastNameToDisplay.
				myFirst = ud.GetFirst();
				myLast = ud.GetLast();
				String myInvisStatus = ud.GetState();
				if (myName.trim().equals("")) {						
					msg = EPLocal.getString(283);
					showDialog = true;
				} else if (myInvisStatus.equals("hide")) {
					msg = EPLocal.getString(572);
					showDialog = true;
				}				
			}
			
			if (showDialog) {
				AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
	            alertDialog.setTitle(EPLocal.getString(41));
	            alertDialog.setMessage(msg);
	            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), 
						  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
				   		  });
	            alertDialog.show();
				return;
			}

			// Write message to server and
			// local Database.
			//
			up.AddWithPermForUser(mTheirId, "nfrom", "message", "from",
						      mMyId, String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC)), "store", text);				
   			// Together with the "from" record written for the other user, this "to" record stored
   			// under this user carries the same text and current UTC second; ItemIsMyMessage reads
   			// "to" as outgoing.
   			up.AddWithPerm("oto", "message", "to",
					       mTheirId, String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC)), "store", text);
   			
   			// Erase, Reload, Sync, and Display
			// Update message list always and then
			// clear the msgText field.
			//
			valList.clear();
			// The lists are emptied so that GetMessages refills them after the sync.
			typeList.clear();
			tsList.clear();
			up.Sync("normal");
   			up.GetMessages(mTheirId, valList, typeList, tsList, permList);
	    	mDefinesMessageBar.GetTextView().setText("");
	    	UpdateList();
			mDefinesListView.ScrollToBottom();
		}
	}

	@Override
	public int getMessageCount() {
        return App.data().getUserProfile().GetMessages(mTheirId, valList, typeList, tsList, permList);
	}

	@Override
	public void onResume() {
    	// Suppressing this conversation's urn keeps its notifications from appearing while the
    	// screen is visible; onPause undoes it.
    	App.data().getBackgroundMgr().getMessageNotificationMgr().SuppressUrn("urn:norbera:all:messaging:id:" + mTheirId);
		super.onResume();
	}
	
	@Override
	public void onPause() {
    	App.data().getBackgroundMgr().getMessageNotificationMgr().UnSuppressUrn("urn:norbera:all:messaging:id:" + mTheirId);
		
		mDefinesMessageBar.onPause(this);
    	// Mark Messages as Read
		App.data().getUserProfile().MarkMessagesAsRead(mTheirId);
		super.onPause();
	}
	
	@Override
	public String GetTitle() {
        return getTheirName();
	}
	
	@Override
	public String NameToDisplay(int position) {		
		if (ItemIsMyMessage(position)) 
		     return mMyName;
		else return getTheirName();	
	}

	@Override
	public String FirstNameToDisplay(int position) {		
		if (ItemIsMyMessage(position)) 
			 return myFirst;
	    else return theirFirst;
	}
	
	@Override
	public String LastNameToDisplay(int position) {
	    if (ItemIsMyMessage(position)) 
		     return myLast;
        else return theirLast;
	}

	@Override
	public String TimeStamp(Context context, int position) {
		String ts = tsList.get(position);
		// Integer.valueOf throws on non-numeric text, so both timestamps must be whole seconds.
		int lastLocalTs = Integer.valueOf(App.data().getUserProfile().GetLastLocalTs());
		int iTs = Integer.valueOf(ts);
    	// An own message newer than the last local timestamp yields "-1" when that timestamp is
    	// positive and within an hour of now. For example, last 1000, message 1005 and now 2000
    	// give a gap of 1000 < 3600, so "-1" is returned.
    	if (iTs > lastLocalTs && lastLocalTs > 0 && Math.abs(EPTime.GetTimeSec(EPTime.LOC_UTC) - lastLocalTs) < 3600 && ItemIsMyMessage(position)) {
    		return "-1"; 
    	}
		return ts;
	}

	@Override
	public String MessageToDisplay(int position) {
	    return valList.get(position);
	}

	@Override
	public String PhotoToDisplay(int position) {        
	    UserData ud = new UserData();
	    UserProfile up = App.data().getUserProfile();
	    
	    if (ItemIsMyMessage(position)) {
	    	if (up.GetUserDataFromId(mMyId, ud)) 
    		    return ud.GetImage();				
		} else {		
	    	if (up.GetUserDataFromId(mTheirId, ud)) 
    		    return ud.GetImage();				
		}
	    
	    // Returns an empty string when the user record cannot be found.
	    return "";		
	}
		
	@Override
	public boolean PhotoPositionLeft(int position) {	
		return ItemIsMyMessage(position);
	}

	@Override
	public boolean ItemIsMyMessage(int position) {
		// Outgoing messages are those stored with type "to".
		if (typeList.get(position).equals("to"))
			return true;
		return false;
	}

	@Override
	public void UserProfileUpdate(UserProfileItem upi) {		
		// Only message-table changes for either participant refresh the list; every update still
		// reaches the superclass.
		if (upi.GetTable().equals("message") && (upi.GetUser().equals(mMyId) || upi.GetUser().equals(mTheirId))) {
   			// Update GUI
   			App.data().getUserProfile().GetMessages(mTheirId, valList, typeList, tsList, permList);
   		    GetListViewAdapter().notifyDataSetChanged();
   			mDefinesListView.ScrollToBottom();
		}		
		super.UserProfileUpdate(upi);
	}
}
