/*
 * Builds one list-row view for a user by reading that user's note, like, blocked and message state
 * from the shared user profile. It packs those flags with the name and image into a Bundle and
 * hands it to AttendeeItemView.fill. The envelope state is worked out only for other users, and a
 * new message takes precedence over an old one.
 */
package com.norbera.common.View;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;

public class UserItemView
{
    public static View getView(Context c, UserData ud)
    {
        UserProfile profile = App.data().getUserProfile();
        UserProfileItem note = profile.GetItem("user", "note", ud.GetId());
        // A note counts only if the item exists and its value is non-empty; the null check runs
        // first, so GetVal is never called on a missing item.
        boolean isNote = (null != note)
                && !note.GetVal().equals("");
        boolean isLike = profile.ItemExists("user", "like", ud.GetId());
        boolean isBlocked = UserProfileHelper.isUserBlocked(profile, ud.GetId());

		// Both flags stay false for the user's own row, when no message item exists, or when
		// neither permission matches.
		boolean isNewMsg = false;
        boolean isMsg = false;

        //Setting UnreadAvatar Icon (Envelope)
        if(!profile.IsMyId(ud.GetId())) {

            if (profile.ItemExists("message", "from", ud.GetId())) {

                // "nfrom" is checked before "ofrom", so a user matching both is shown as having a
                // new message.
                if (profile.ItemExistsWithPerm("nfrom", "message", "from", ud.GetId())) {
                    isNewMsg = true;
                    isMsg = false;
                } else if (profile.ItemExistsWithPerm("ofrom", "message", "from", ud.GetId())) {
                    isNewMsg = false;
                    isMsg = true;
                }
            }
        }

        // This Bundle is the only way the computed fields reach the item view's fill call below.
        Bundle b = new Bundle();

        b.putString("firstname", ud.GetFirst());
        b.putString("lastname", ud.GetLast());
        b.putString("image", ud.GetImage());
        b.putBoolean("like", isLike);
        b.putBoolean("note", isNote);
		b.putBoolean("newmsg", isNewMsg);
        b.putBoolean("msg", isMsg);
        b.putBoolean("blocked", isBlocked);

        AttendeeItemView v = new AttendeeItemView(c, null, false, false, true, true, true);
		v.fill(c, b);

        return v;
    }
}
