/*
 * Loads the alert feed and turns each alert into a scheduled alarm, a boundary watch or an
 * immediate notification. runOnce requests the feed from getAlertUrl. When the shared AlertDbData
 * notifies its observers, update scans the alert table and passes each alert to timedAlert or
 * locationAlarm, which schedule through the inherited createAlarm and createGpsAlarm. Those alarms
 * come back as broadcasts to onReceiveBroadcast, which shows the notice through
 * AlertNotificationMgr or, for a location timer, calls locationAlarm again. Static maps record
 * active alarms and shown GPS notices, and printCurrentAlarms renders them as an HTML report.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPBoundary;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LocationUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.AlertDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

//##################################################################################################

public class AlertDataMgr extends EPDataManager implements Observer
{


	
	//----------------------------------------------------------------------------------------------

	private static final String TAG = "AlertDataMgr";

	/**
	 * Action of the broadcast sent at the end of each update pass over the alert table, when
	 * currContext is set.
	 */
	public static final String INTENT_ALERT_UPDATE = "com.norbera.AlertDataMgr.ALERT_UPDATE";

	private static final String ALERT_ICON = "ic_notification_warning";
	private static final String LOCATION_ICON = "ic_notification_place";
	
	//----------------------------------------------------------------------------------------------

	// Active GPS/Time alarms
	private static HashMap<String, ArrayList<String>> activeGpsAlarms = new HashMap<String, ArrayList<String>>();
	/**
	 * activeGpsAlarms above and this map are keyed by alert id. Each value is built by
	 * incrementDebugCount as title, urn, then start and location only when non-empty, so its
	 * length is two to four. Being static, the maps are shared by all instances.
	 */
	private static HashMap<String, ArrayList<String>> activeTimeAlarms = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps alert id to [title, urn, start, location, immediate flag, entering flag] as written by
	 * incrementViewedNotCount. A later entry for the same id replaces the earlier one.
	 */
	private static HashMap<String, ArrayList<String>> viewedNotifications = new HashMap<String, ArrayList<String>>();

	//----------------------------------------------------------------------------------------------

	private static AlertDbData mAlertDbData = null;

	//----------------------------------------------------------------------------------------------

	private final String TIMER_TYPE_LOCATION = "timer:location";

	/**
	 * Cached feed URL. getAlertUrl fills it on first use and rebuilds it whenever it is empty.
	 */
	private String ALERT_URL = "";

	//----------------------------------------------------------------------------------------------

	public AlertDataMgr()
	{
		super();
		// Creates the shared AlertDbData on the first construction and registers this instance as
		// its observer. A later instance reuses the existing store without registering, so only
		// the first instance receives update calls until nullifyAlertDbData clears it.
		getAlertDbData();
		getAlertUrl();
	}

	//----------------------------------------------------------------------------------------------

	public AlertDbData getAlertDbData()
	{
		if(mAlertDbData == null)
		{
			mAlertDbData = new AlertDbData();

			LogUtil.d(TAG, "Background process (start): AlertDbData");

			mAlertDbData.addObserver(this);
		}

		return mAlertDbData;
	}

	/**
	 * Drops the shared store. The next getAlertDbData call builds a fresh one and registers
	 * whichever instance makes that call.
	 */
	public void nullifyAlertDbData()
	{
		LogUtil.d(TAG, "Background process (stop): AlertDbData");

		mAlertDbData = null;
	}
	
	/**
	 * Joins the domain and the ALERT_URL define, then swaps 'alert.xml' for 'alert.zip', so a
	 * define ending in /alert.xml fetches /alert.zip.
	 */
	public String getAlertUrl()
	{
		if(ALERT_URL == null || ALERT_URL.equals(""))
		{
			ALERT_URL = App.data().defines().getDomain();
			ALERT_URL += App.data().getDefine("ALERT_URL");
			ALERT_URL = ALERT_URL.replace("alert.xml", "alert.zip");
		}
		
		return ALERT_URL;
	}
	
	//----------------------------------------------------------------------------------------------

	public void timedAlert(String mId, String mIdIcon, String mStart, String mStop, String mName,
						   String mDesc, String mImg, String mURN)
	{
		// Alerts the user profile already records as notified are skipped. Otherwise there are
		// three cases: a start in the future schedules an alarm at the start time; a past start
		// with a stop still ahead notifies now; if both have passed, nothing happens.
		boolean inFuture = true;

		UserProfile userProfile = App.data().getUserProfile();

		if( UserProfileHelper.hasBeenNotified(userProfile, mId) == false)
		{
			// create a future timer for it
			inFuture = EPUtility.InFuture(mStart);
			boolean stopFuture = EPUtility.InFuture(mStop);

			if (inFuture)
			{
				// If time accurate to the event is in the future, set the timer to it.
				Bundle extras = new Bundle();
				
				// Type 'timer' sends the returned broadcast to the branch of onReceiveBroadcast
				// that notifies and clears the id from activeTimeAlarms.
				extras.putString("type", "timer");
				extras.putString("icon", mIdIcon);
				extras.putString("id", mId );
				extras.putString("start", mStart);
				extras.putString("stop", mStop);
				extras.putString("title", mName);
				extras.putString("desc", mDesc);
				extras.putString("img", mImg);
				extras.putString("urn", mURN);

				long startTime = EPUtility.GetTimeMs(mStart);
				
				this.createAlarm(mId, extras, startTime);

				// Only feeds the report. Start is passed and location is null, so the entry is
				// [title, urn, start].
				incrementDebugCount(activeTimeAlarms, mId, mName, mURN, mStart, null);
			}
			else if (stopFuture)
			{
				// The start has passed but the stop has not, so send a notice immediately.
				App.data().getBackgroundMgr().getAlertNotificationMgr().AlertNotification( mId, ALERT_ICON, mName, mDesc);
			}
		}
	}

	//----------------------------------------------------------------------------------------------

	protected void locationAlarm(String mId, String mIdIcon, String mLocation, String mStart,
								  final String mStop, String mName, String mDesc, String mImg,
								  String mURN)
	{
		// Without location permission no location alert is scheduled or shown, including one
		// re-entered from a location timer broadcast.
		if(SettingsHelper.locationPermissionDenied())
			return;

		UserProfile userProfile = App.data().getUserProfile();

		if( UserProfileHelper.hasBeenNotified(userProfile, mId) == false)
		{
			boolean startInFuture = EPUtility.InFuture(mStart);
			boolean stopFuture = EPUtility.InFuture(mStop);

			// The bundle carries every argument so that a TIMER_TYPE_LOCATION broadcast can call
			// this method again with the same values.
			Bundle extras = new Bundle();
			
			extras.putString("id", mId);
			extras.putString("icon", mIdIcon);
			extras.putString("location", mLocation );
			extras.putString("start", mStart);
			extras.putString("stop", mStop);
			extras.putString("title", mName);
			extras.putString("desc", mDesc);
			extras.putString("img", mImg);
			extras.putString("urn", mURN);

			// Only gps URNs are acted on. An EPBoundary built from the URN supplies the latitude,
			// longitude, radius and inside flag used below.
			if(mLocation.startsWith("urn:norbera:all:location:gps:"))
			{
				extras.putString("type", "gps");					

				EPBoundary eBoundary = new EPBoundary(mLocation, mId);
				if (eBoundary.getRadius() == 0.f)
					eBoundary = new EPBoundary(mLocation, mId);

				if (startInFuture) {

					long startAlert = EPUtility.GetTimeMs(mStart);

					if (startAlert != 0) { // Return value of 0 means it method failed.
						// When the start time arrives, the broadcast runs this method again. By
						// then the start has passed, so the call falls to the immediate-notice or
						// boundary-watch branch. A start time of 0 schedules nothing.
						extras.putString("type", TIMER_TYPE_LOCATION);
						createAlarm(mId, extras, startAlert);

						// Passed with both start and location, giving [title, urn, start,
						// location].
						incrementDebugCount(activeTimeAlarms, mId, mName, mURN, mStart, mLocation);
					}
				} else if (stopFuture && !eBoundary.getInside() && eBoundary.inRegion()) {
					// The start has passed but the stop has not, so send the
					// notice immediately if they are not in the boundary now
					App.data().getBackgroundMgr().getAlertNotificationMgr()
							.AlertNotification(mId, ALERT_ICON, mName, mDesc);


					// Store this entering GPS notification
					incrementViewedNotCount(mId, mName, mURN, mStart, mLocation, true, false);

				}
				else if (stopFuture)
				{
					// The event has started but not yet stopped - watch the boundary
					extras.putString("type", "gps");

					// The inside flag at setup travels with the alarm. onReceiveBroadcast compares
					// it with an 'entering' flag, a key this class never puts, and notifies only
					// when that key is present.
					extras.putBoolean("inside", eBoundary.getInside());
					
					long transTime = EPUtility.GetTimeMs(mStop);
					
					// Watch the boundary until the stop time, less the location configuration time
					transTime -= EPTime.GetTimeMs(EPTime.LOC_CONF );
					
					this.createGpsAlarm(mId, extras, eBoundary.getLatitude(), eBoundary.getLongitude(), eBoundary.getRadius(), transTime);

					// Start is passed as empty, so this entry is [title, urn, location] and the
					// location sits at index 2.
					incrementDebugCount(activeGpsAlarms, mId, mName, mURN, "", mLocation);
				}
				else
				{
					LogUtil.d(TAG, "ALERT ALERT ALERT ALERT This shouldn't happen - an alert fell all the way through, but it shouldn't. This means it doesn't start in future, and doesn't stop in future either...");
				}
			}
			else if(mLocation.startsWith("urn:norbera:all:location:uuid:"))
			{
				// Beacon-based locations are not scheduled here
			}
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void runOnce()
	{
		// Only requests the feed. Processing happens in update, driven by the AlertDbData
		// notification.
		getAlertDbData().Request(getAlertUrl());
	}

	@Override
	protected void onReceiveBroadcast(Context aContext, Bundle aBundle)
	{
		// Broadcasts without a type are only logged. The type that timedAlert or locationAlarm put
		// in the bundle selects the branch.
		if(aBundle != null && aBundle.getString( "type" ) != null )
		{
			if(aBundle.getString( "type" ).equals( TIMER_TYPE_LOCATION ) )
			{
				//Start up the GPS location
				locationAlarm(aBundle.getString("id"), aBundle.getString("icon"), aBundle.getString( "location" ),
								aBundle.getString( "start" ), aBundle.getString( "stop" ), aBundle.getString( "title" ),
								aBundle.getString( "desc" ), aBundle.getString( "img" ), aBundle.getString("urn"));
			}

			else
			{

				// The notification manager is looked up through the background manager on every
				// broadcast.
				AlertNotificationMgr alertNotificationMgr =  App.data().getBackgroundMgr().getAlertNotificationMgr();


				if(aBundle.getString("type").equals("timer"))
				{
					// Throw up an AlertNotification like normal.
					alertNotificationMgr.AlertNotification(
							aBundle.getString("id"),
							aBundle.getString("icon"),
							aBundle.getString("title"),
							aBundle.getString("desc"));

					// Remove it from the timer
					activeTimeAlarms.remove(aBundle.getString("id"));
					
				}
				else if(aBundle.getString("type").equals("gps"))
				{
					// Permission is checked again when the broadcast arrives. Without it the
					// broadcast is dropped and the id stays in activeGpsAlarms.
					if(SettingsHelper.locationPermissionDenied())
						return;

					LogUtil.d(TAG, "GPS Notification Boundary Broadcast Received");

					String notificationId = aBundle.getString( "id" );
					String title          = aBundle.getString( "title" );
					String urn            = aBundle.getString( "urn" );
					String start          = aBundle.getString( "start" );
					String location       = aBundle.getString( "location" );

					boolean currentlyInside  = aBundle.getBoolean( "inside" );
					// 'entering' sets the trigger direction. When present and true, the alarm
					// fires if inside is true; when present and false, it fires if inside is
					// false; when absent, it never fires.
					boolean enteringExists   = aBundle.containsKey( "entering" );
					boolean shouldBeInside   = aBundle.getBoolean( "entering", false );

					//
					// Need to tap into the location manager here to see if we are in the given area yet
					//

					LocationManager providerInfo = (LocationManager)aContext.getSystemService(Context.LOCATION_SERVICE);
					// Last known fixes from both providers; either may be null.
					Location locationGps = providerInfo.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					Location locationNtw = providerInfo.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					Location currentBestLocation = null;

					long locationGpsTime = 0;
					if (locationGps !=null)
						locationGpsTime = locationGps.getTime();

					long locationNtwTime = 0;
					if (locationNtw != null)
						locationNtwTime = locationNtw.getTime();

					// The newer fix wins. With equal times, including both missing (0), the
					// network fix is chosen. For example, GPS at 1000 ms and network at 2000 ms
					// picks network.
					boolean locationIsGPS = locationGpsTime > locationNtwTime;
					currentBestLocation = locationIsGPS ? locationGps : locationNtw;

					// With no fix at all, nothing is shown and the id stays in activeGpsAlarms.
					// The fix itself is only logged; the trigger test below uses only the bundle
					// flags.
					if(currentBestLocation != null)
					{
						long ageInSeconds = (System.currentTimeMillis() - currentBestLocation.getTime()) / 1000;
						// An accuracy of 0 stands for a fix without accuracy and only appears in
						// the log.
						float currentLocationAccuracy = (currentBestLocation.hasAccuracy()) ? currentBestLocation.getAccuracy() : 0.f;

						LogUtil.d(TAG, "Id =               " + notificationId);
						LogUtil.d(TAG, "Title =            " + title);
						LogUtil.d(TAG, "Urn =              " + urn);
						LogUtil.d(TAG, "Start =            " + start);
						LogUtil.d(TAG, "Location =         " + location);
						LogUtil.d(TAG, "Inside =           " + currentlyInside);
						LogUtil.d(TAG, "Entering Exists =  " + enteringExists);
						LogUtil.d(TAG, "Entering =         " + shouldBeInside);
						LogUtil.d(TAG, "Current Lat/Long = " + currentBestLocation.getLatitude() + ", " + currentBestLocation.getLongitude());
						LogUtil.d(TAG, "Location is GPS =  " + locationIsGPS);
						LogUtil.d(TAG, "Accuracy =         " + currentLocationAccuracy + " m");
						LogUtil.d(TAG, "Age =              " + ageInSeconds + " s");



						//
						// Are we at triggering state?
						// Send out an AlertNotification
						// If we have currently met the criteria, send the notice

						if(enteringExists && ((shouldBeInside && currentlyInside) || (!shouldBeInside && !currentlyInside)))
						{
							// AlertNotification still skips ids that the profile already marks as
							// notified.
							alertNotificationMgr.AlertNotification(
									aBundle.getString("id"),
									aBundle.getString("icon"),
									aBundle.getString("title"),
									aBundle.getString("desc") );

							// Store this entering GPS notification
							incrementViewedNotCount(notificationId, title, urn, start, location, false, shouldBeInside);

						}

						//
						// In all other cases, ignore this and move on.

						// Remove it from the timer
						activeGpsAlarms.remove(aBundle.getString("id"));
					}
				}
				else if(aBundle.getString("type").equals("uuid"))
				{
					// Beacon broadcasts are ignored
				}
			}
		}
		else
		{
			LogUtil.d(TAG, "Received empty broadcast.");
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void update(Observable aObservable, Object aObject)
	{
		// Only AlertDbData notifications are processed; any other observable is logged and
		// ignored.
		if(aObservable instanceof AlertDbData)
		{
			ArrayList<String> alertList = new ArrayList<String>();

			UserProfile   userProfile = App.data().getUserProfile();
			// Besides fetching the table, this call ensures mAlertDbData is set, which the
			// ShouldDisplayAlert call below reads directly.
			AlertTable            aT  = getAlertDbData().GetAlertTable();

			// With no table yet, returns before the INTENT_ALERT_UPDATE broadcast.
			if(aT == null)
			{
				return;
			}

			// The current date-time for EPTime.LOC_CONF, in FORMAT_YYYY_MM_DD_HH_MM_SS form, is
			// the search timestamp.
			String ts = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);

			// Fills alertList with the ids the table matches for this timestamp and type 'alert'.
			// A false result skips straight to the broadcast.
			if (aT.SearchTimeAndTypeFuture(ts, "alert", alertList))
			{
				for (int i = 0; i < alertList.size(); ++i)
				{
					// timedAlert, locationAlarm and AlertNotification repeat this notified check;
					// doing it here avoids loading the row.
					if ( UserProfileHelper.hasBeenNotified(userProfile, alertList.get(i)) == false )
					{
						AlertData alData = new AlertData();
						if (aT.GetTableData(alertList.get(i),alData)==true )
						{
							String start = alData.GetStart();
							String stop  = alData.GetStop();

							// If it doesn't have a start/stop, there's no way we'll ever find the valid time range.
							if ( start.equals("") || stop.equals("") )
							{
								// Logs the loop index, not the alert id.
								LogUtil.d(TAG, "Alert " + i + " missing start/stop time");
							}
							else
							{
								// Is it a proper alert type
								if(alData.GetType().equals("alert"))
								{
									// Do we have a location-based alarm?
									if(alData.GetIcon().startsWith("urn:norbera:all:location:"))
									{
										// For location alerts the icon field holds the location
										// URN. It is passed as the location, and LOCATION_ICON is
										// used as the icon. Location URNs that are not gps are
										// skipped.
										if(alData.GetIcon().startsWith("urn:norbera:all:location:gps:"))
										{
											LogUtil.d(TAG, "Setting up location alert");
											locationAlarm(alData.GetId(),
														   LOCATION_ICON,
														   alData.GetIcon(),
														   alData.GetStart(),
														   alData.GetStop(),
														   alData.GetName(),
														   alData.GetDesc(),
														   alData.GetImg(),
														   alData.GetURL());
										}
									}
									else
									{
										// Do we have a normal time based alarm?
										if( mAlertDbData.ShouldDisplayAlert(alData) )
										{
											// A time alert must pass ShouldDisplayAlert first.
											// timedAlert then chooses between scheduling,
											// notifying now and doing nothing.
											timedAlert(alData.GetId(),
														ALERT_ICON,
														alData.GetStart(),
														alData.GetStop(),
														alData.GetName(),
														alData.GetDesc(),
														alData.GetImg(),
														alData.GetURL());
										}
									}
								}
							}// end of valid start/stop times
						}
					}
				}
			}

			// Sent after every pass over a loaded table, even when no alert was scheduled.
			if (currContext != null)
			{
				Intent aIn = new Intent();
				aIn.setAction( INTENT_ALERT_UPDATE );
				currContext.sendBroadcast(aIn);
			}

		}
		else //DO NOTHING
		{
			LogUtil.i(TAG, "Unexpected observable type: " + aObservable.getClass());
		}
	}


	//----------------------------------------------------------------------------------------------
	// Statistical methods

	private void incrementViewedNotCount(String notificationId, String title, String urn, String start, String location,
										 boolean entering, boolean exiting)
	{
		// Six entries in fixed order. The two flags become 'True'/'False' strings at indices 4 and
		// 5, which notificationCounter prints as 'immediate' and 'entering'. The immediate-notice
		// path passes (true, false); the boundary broadcast passes (false, entering flag).
		ArrayList<String> data = new ArrayList<String>();
		data.add(title);
		data.add(urn);
		data.add(start);
		data.add(location);
		if(entering)
			data.add("True");
		else
			data.add("False");

		if(exiting)
			data.add("True");
		else
			data.add("False");

		viewedNotifications.put(notificationId, data);
	}

	//----------------------------------------------------------------------------------------------

	private void incrementDebugCount(HashMap<String, ArrayList<String>> hashmap, String id, String title, String urn, String startTime, String locationCoords)
	{
		// Log the id, title, urn, start time and location of an alarm, for debugging purposes
		ArrayList<String> data = new ArrayList<String>();
		// Start and location are appended only when non-empty, so later indices shift. A time
		// alarm gives [title, urn, start]; a boundary watch gives [title, urn, location].
		data.add(title);
		data.add(urn);
		if(startTime != null && !startTime.equals(""))
			data.add(startTime);

		if(locationCoords != null && !locationCoords.equals(""))
			data.add(locationCoords);

		hashmap.put(id, data);
	}

	//----------------------------------------------------------------------------------------------

	public String printCurrentAlarms()
	{
		// Builds an HTML report in this order: active GPS alarms, active time alarms, viewed GPS
		// notices, then the profile's notified ids. alarmCounter prepends the current location, so
		// the location appears before each alarm section.
		String tmp = "<br>";

		if(activeGpsAlarms != null )
			tmp += alarmCounter(activeGpsAlarms, "active GPS");

		if(activeTimeAlarms != null )
			tmp += alarmCounter(activeTimeAlarms, "active time");

		if(viewedNotifications != null)
			tmp += notificationCounter("viewed GPS");

		tmp += "<br>" + viewedAlarmIds();

		tmp += "<br>";

		return tmp;
	}

	//----------------------------------------------------------------------------------------------

	public String alarmCounter(HashMap<String, ArrayList<String>> hashMap, String subject)
	{
		String tmp = "";

		// Without location permission, only a notice is returned and the alarms are not listed.
		if(LocationUtil.locationPermissionGranted())
		{
			LocationManager lm;
			lm = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);

			Location locationGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location locationNtw = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			long locationGpsTime = 0;
			if (locationGps !=null)
				locationGpsTime = locationGps.getTime();

			long locationNtwTime = 0;
			if (locationNtw != null)
				locationNtwTime = locationNtw.getTime();

			// Uses the same newer-fix choice as onReceiveBroadcast.
			Location currentBestLocation = (locationGpsTime > locationNtwTime) ? locationGps : locationNtw;

			// Always present current location information
			if (currentBestLocation != null)
			{
				// Location exists - output it
				double latitude = currentBestLocation.getLatitude();
				double longitude = currentBestLocation.getLongitude();
				float currentLocationAccuracy = currentBestLocation.getAccuracy();

				tmp += "GPS Location: " + latitude + ", " + longitude + "<br>";
				tmp += "GPS Accuracy (&sigma;): " + currentLocationAccuracy + " m<br><br>";
			}
			else
			{
				tmp += "GPS Location: unknown <br>";
				tmp += "GPS Accuracy (&sigma;): N/A <br><br>";
			}

			// Each entry prints index 0 as name, 1 as urn, 2 as time and 3, when present, as loc,
			// reading the lists written by incrementDebugCount.
			if (hashMap != null && hashMap.size() != 0) {

				// Do output
				if (hashMap.size() == 1)
					tmp += "There is one " + subject + " alarm:<br>";
				else
					tmp += "There are " + hashMap.size() + " " + subject + " alarms:<br>";

				for (Map.Entry<String, ArrayList<String>> tmpEntry : hashMap.entrySet()) {
					tmp += "&nbsp;&nbsp; id:   " + tmpEntry.getKey() + "<br>";
					tmp += "&nbsp;&nbsp; name: " + tmpEntry.getValue().get(0) + "<br>";
					tmp += "&nbsp;&nbsp; urn:  " + tmpEntry.getValue().get(1) + "<br>";
					if (tmpEntry.getValue() != null && !tmpEntry.getValue().equals(""))
						tmp += "&nbsp;&nbsp; time: " + tmpEntry.getValue().get(2) + "<br>";
					if (tmpEntry.getValue().size() > 3)
						tmp += "&nbsp;&nbsp; loc: " + tmpEntry.getValue().get(3) + "<br>";
					tmp += "<br>";
				}

			} else {

				// No map or map is empty
				tmp += "There are no " + subject + " alarms.<br>";
			}
		}
		else
		{
			LogUtil.d(TAG, "|||||||||||||||| location permission not allowed to do this.... ||||||||||||||||");
			tmp += "Location services unavailable. May be due to permissions - see Settings > Apps to change.<br>";
		}

		return tmp;
	}

	//----------------------------------------------------------------------------------------------

	public String notificationCounter(String subject)
	{
		String tmp = "";

		// Reads indices 0 to 5, which every entry written by incrementViewedNotCount has.
		if(viewedNotifications != null && viewedNotifications.size() != 0)
		{
			// Do output
			if(viewedNotifications.size() == 1)
				tmp += "There is one " + subject +" notifications:<br>";
			else
				tmp += "There are " + viewedNotifications.size() + " " + subject +" notifications:<br>";

			for(Map.Entry<String, ArrayList<String>> tmpEntry: viewedNotifications.entrySet() )
			{
				tmp += "&nbsp;&nbsp; id:        " + tmpEntry.getKey() + "<br>";
				tmp += "&nbsp;&nbsp; title:     " + tmpEntry.getValue().get(0) + "<br>";
				tmp += "&nbsp;&nbsp; urn:       " + tmpEntry.getValue().get(1) + "<br>";
				tmp += "&nbsp;&nbsp; start:     " + tmpEntry.getValue().get(2) + "<br>";
				tmp += "&nbsp;&nbsp; loc:       " + tmpEntry.getValue().get(3) + "<br>";
				tmp += "&nbsp;&nbsp; immediate: " + tmpEntry.getValue().get(4) + "<br>";
				tmp += "&nbsp;&nbsp; entering:  " + tmpEntry.getValue().get(5) + "<br>";
				tmp += "<br>";
			}

		}
		else
		{
			// No map or map is empty
			tmp += "There are no " + subject +" notifications.<br>";
		}

		return tmp;
	}

	//----------------------------------------------------------------------------------------------

	private String viewedAlarmIds()
	{
		String result = "Viewed ids: <br>";

		UserProfile userProfile = App.data().getUserProfile();
		// Lists the ids the profile records as notified. hasBeenNotified checks the same record,
		// and AlertNotificationMgr.MarkAsViewed adds to it.
		String notList = UserProfileHelper.notifiedList(userProfile);

		result += notList;

		return result;
	}

	//----------------------------------------------------------------------------------------------
}

//##################################################################################################
