/*
 * Shows an alert notification only when the user profile has not recorded its id as notified.
 * MarkAsViewed adds ids to that record, so a viewed alert is not shown again by this class or
 * scheduled again by AlertDataMgr.
 */
package com.norbera.common.Manager;

import com.norbera.common.App;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;

//##################################################################################################

public class AlertNotificationMgr extends EPNotificationManager
{
	//----------------------------------------------------------------------------------------------
	
		public void AlertNotification(String name, String icon, String title, String desc)
		{
	        UserProfile userProfile = App.data().getUserProfile();
			
	        // Check to see if user has already viewed it.
			if(UserProfileHelper.hasBeenNotified(userProfile, name) == false)
			{
				// The alert id serves as the notification name and forms the link
				// urn:norbera:all:alert:id:<id>; no image is passed.
				BigPictureStyleNotification(name, 
											null, 
											icon, 
											title, 
											desc,
											null, // NO imgId
											"urn:norbera:all:alert:id:" + name );
			}
		}

	
	//----------------------------------------------------------------------------------------------
	// Add alerts to markAsViewed list by id
	
	@Override
	public void MarkAsViewed(String id)
	{
		UserProfile userProfile = App.data().getUserProfile();
	    UserProfileHelper.markNotified(userProfile, id);
	}
	
}

//##################################################################################################
