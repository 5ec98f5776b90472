/*
 * Bridges the web page's event screens to native download, lookup and launch services. Register
 * and Unregister keep a reference count that subscribes this object to the default EventBus while
 * at least one page listens, and bus events for system status and manifest download progress are
 * turned into epEvent.StatusUpdate calls. Lookup calls build a ProjectsAPI whose handler forwards
 * the result to a named epEvent callback, while Download, Cancel, Open and Delete drive the
 * manifest manager, event files and an app restart. All script is run on the UI thread through the
 * launch interface.
 */
package com.norbera.common;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Manifest.RemoteManifest;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPEventListener  implements ProjectsAPI.ProjectsAPIResponseHandler {
    private static final String TAG = "mEPEventListener";
	protected EPWebView2 epWebView2;
	protected LaunchInterface launchInterface;
	/**
	 * Number of Register calls not yet matched by Unregister; the bus subscription is wanted only
	 * while this is above zero.
	 */
	private int registeredListeners = 0;
	/**
	 * Handle from the latest Download call; Cancel drops it.
	 */
	private RemoteManifest manifestDownload;
	/**
	 * Callback name chosen by the most recent lookup call, read by projectsApiResponse, so each
	 * new lookup replaces it.
	 */
	private String returnFunctionCall;
	private ProjectsAPI projectsAPI;
	
	public EPEventListener(EPWebView2 epwv2, LaunchInterface li) {
		epWebView2 = epwv2;
		launchInterface = li;
	}

	
	
	
	
    @JavascriptInterface
    public void Register() {
        LogUtil.d(TAG, "EvL SSM: Register");
        // Only the first registration subscribes; later calls just raise the count, and the
        // isRegistered check keeps the object from being subscribed twice.
        ++registeredListeners;
        if (registeredListeners == 1) {
            if (!EventBus.getDefault().isRegistered(this)) {
            	LogUtil.d(TAG, "EvL SSM: REGistering EventBus");
                EventBus.getDefault().register(this);
            }
        }
        LogUtil.d(TAG, "    SSM: " + registeredListeners + " registered listeners");
    }

    @JavascriptInterface
    public void Unregister() {
    	LogUtil.d(TAG, "EvL SSM: Unregister");
        // Unsubscribes when the count returns to zero; an extra Unregister at zero takes it to -1
        // without unsubscribing, then resets it to 0 so the next Register subscribes again.
        --registeredListeners;
        if (registeredListeners == 0) {
            if (EventBus.getDefault().isRegistered(this)) {
            	LogUtil.d(TAG, "EvL SSM: UNregistering EventBus");
                EventBus.getDefault().unregister(this);
            }
        }
        if (registeredListeners < 0)
            registeredListeners = 0;
        LogUtil.d(TAG, "    SSM: " + registeredListeners + " registered listeners");
    }
	
    
    

	
	
    @Subscribe
    public void handleSystemStatusBroadcast( SystemStatusManager.SystemStatusBroadcastEvent statusEvent) {
        // Events that arrive while no page is registered are dropped without a callback.
        if (registeredListeners > 0) {
        	LogUtil.d(TAG, "EvL: handleSystemStatusBroadcast: " + statusEvent.message);

            String confid = "";
            String state = "";
            String data = "";

            try {
                // The message is read as a JSON array whose first object holds event_code and, for
                // download messages, event_data as a nested JSON string with confid and state.
                JSONArray array = new JSONArray(statusEvent.message);
                JSONObject message = array.getJSONObject(0);

                int eventCode = message.getInt("event_code");
                // Messages without event_data are meant for other listeners and produce no
                // callback.
                if (message.has("event_data") == false) {
                    LogUtil.d(TAG, "Non EventListener message. Ignore.");
                    return;
                }
                JSONObject eventData = new JSONObject(message.getString("event_data"));
                confid = eventData.getString("confid");
                state = eventData.getString("state");
                // Maps the code to the data object: 2 is progress, e.g. perc 45 gives
                // {"perc":45,"msg":"Downloading...45%"}; 1 is completion at 100; -1, -2 and -3
                // carry perc -1 with storage, memory and corrupt-file err keys; any other code
                // becomes unhandlederror.
                switch (eventCode) {
                    case 2:
                        int percent = eventData.getInt("perc");
                        data = "{\"perc\":" + percent + ",\"msg\":\"Downloading..." + percent + "%\"}";
                        break;
                    case 1:
                        data =  "{\"perc\":100,\"msg\":\"DOWNLOAD COMPLETE\"}";
                        break;
                    case -2:
                    	data =  "{\"perc\":-1,\"msg\":\"Insufficient memory error\",\"err\":\"insufficientmemory\"}";
                        break;
                    case -1:
                    	data =  "{\"perc\":-1,\"msg\":\"Insufficient storage error\",\"err\":\"insufficientstorage\"}";
                        break;
                    case -3:
                    	data =  "{\"perc\":-1,\"msg\":\"Corrupt file - try again\",\"err\":\"downloadfailed\"}";
                        break;
                    default:
                        data = "{\"perc\":-1,\"msg\":\"Unhandled error\",\"err\":\"unhandlederror\"}";
                        break;
                }
                
            } catch (JSONException e) {
                // After a parse failure the page is still updated, with state set to the error
                // text and whatever confid had been read before the failure.
                e.printStackTrace();
                state = "JSON Error";
                data = "Error parsing the JSON string";
            }
            
            // Wraps state and data as {"data":{"state":...,"data":<data>}} inside a single-quoted
            // script string and passes it with the conference id.
            String code = "epEvent.StatusUpdate('" + confid + "','{\"data\":{\"state\":\"" + state + "\",\"data\":" + data + "}}');";  // data must be a valid json string
            Log.d(TAG, "EvL: Download>StatusUpdate code: " + code);
           	launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }  
	
    
    
    
    /*
    *
    *		Receive download progress of an event and forward it to the webclient
    *
    * */
    @Subscribe
    public void onManifestDownload(ManifestDownload.ManifestDownloadEvent mde) {
	
    	final int percent = mde.percent;
	    final String confid = mde.confid;

	    // Only in-progress values from 0 to 99 are forwarded from this event; negative or
	    // 100-and-above values produce no update here.
	    if(percent < 0 || percent >= 100)
	    	return;

	    String data = "{\"perc\":" + percent + ",\"msg\":\"Downloading..." + percent + "%\"}";
	    String state = "downloading";

        String code = "epEvent.StatusUpdate('" + confid + "','{\"data\":{\"state\":\"" + state + "\",\"data\":" + data + "}}');";  // data must be a valid json string
        Log.d(TAG, "EvL: Download>StatusUpdate code: " + code);
       	launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
	}
    
    



	
	
    //
    //  Get all events by orgid and return formatted json string.
    //
    @JavascriptInterface
    public void GetEventsByOrgid(String orgid, final String cid) {
		// Each lookup stores its callback name and builds a fresh ProjectsAPI whose handler holds
		// that same name, so this reply goes to epEvent.ReturnEvents.
		returnFunctionCall = "epEvent.ReturnEvents";
    	projectsAPI = new ProjectsAPI(responseHandler(returnFunctionCall));
    	projectsAPI.getEventsByOrgid(orgid);
    }



    //
    //  Get an event by confid and return formatted json string.
    //
    @JavascriptInterface
    public void GetEventByConfid(String confid, final String cid) {
    	// Same flow as GetEventsByOrgid, answering through epEvent.ReturnConfid.
    	returnFunctionCall = "epEvent.ReturnConfid";
    	projectsAPI = new ProjectsAPI(responseHandler(returnFunctionCall));
		projectsAPI.getEventByConfid(confid);
    }


    //
    //  Get an event by code and return formatted json string.
    //
    @JavascriptInterface
    public void GetEventByCode(String code, final String cid) {
    	// Same flow again, answering through epEvent.ReturnCode.
    	returnFunctionCall = "epEvent.ReturnCode";
    	projectsAPI = new ProjectsAPI(responseHandler(returnFunctionCall));
		projectsAPI.getEventByCode(code);
    }




	/**
	 * Handler used when a response is sent to this object itself; it answers whichever callback
	 * returnFunctionCall names at that moment, unlike the handlers from responseHandler.
	 */
	@Override
	public void projectsApiResponse(boolean success, String response, String msg) {
        returnToPage(returnFunctionCall, success, response, msg);
	}

	/**
	 * Captures the callback name, so each request answers the function chosen when it was made
	 * even if a later lookup changes returnFunctionCall.
	 */
	private ProjectsAPI.ProjectsAPIResponseHandler responseHandler(final String function) {
		return new ProjectsAPI.ProjectsAPIResponseHandler() {
			@Override
			public void projectsApiResponse(boolean success, String response, String msg) {
				returnToPage(function, success, response, msg);
			}
		};
	}

	private void returnToPage(String function, boolean success, String response, String msg) {
        // JSONObject.quote turns response and msg into double-quoted, escaped script literals, and
        // success becomes the text true or false; e.g. success true, response {"a":1}, msg ok
        // gives epEvent.ReturnCode('true', "{\"a\":1}", "ok");
        String code = function + "('" + success + "', " + JSONObject.quote(response) + ", " + JSONObject.quote(msg) + ");";
        LogUtil.d(TAG, "EvL: Returning javascript call: " + code);
       	launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
	}





	//
	// Stop the download process.
	//
	@JavascriptInterface
    public void Cancel(String confid) {
    	LogUtil.d(TAG, "EvL: Cancel - " + confid);

    	// Stops the manager's download first, then drops the local handle, removes the event's
    	// files and tells the page the state is canceled.
    	App.getManifestManager().cancelEventDownload(confid);
    	if (manifestDownload != null) {
    		manifestDownload = null;
		}

    	// Delete it
    	Delete(confid);

		String state = "canceled";
		String data = "{\"perc\":-1, \"msg\":\"Download of " + confid + " canceled\"}";
		String code = "epEvent.StatusUpdate('" + confid + "','{\"data\":{\"state\":\"" + state + "\",\"data\":" + data + "}}');";  // data must be a valid json string
        Log.d(TAG, "EvL: Download>StatusUpdate code: " + code);
       	launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
    }
    




    //
    // Starts the download process and reports the state (finished, failed) to the webclient where it is known right away.
    //  Data (json object): perc: -1 -> 100, msg: <msg>
    //
    @JavascriptInterface
    public void Download(String confid, String cid) {
		LogUtil.d(TAG, "EvL: Download: " + confid);

        // Cancel any previous download of this event
		App.getManifestManager().cancelEventDownload(confid);

        // The earlier download for this id has already been cancelled by this point, so an offline
        // attempt still stops it and reports failed with perc -1.
        if (ConnectivityUtil.isOnline()) {
            // A returned manifest already in DOWNLOADED state is reported finished at once,
            // otherwise nothing is sent from here; these replies are keyed by cid, while bus
            // updates use confid.
            manifestDownload = App.getManifestManager().startEventDownload(confid, cid);
			// If the returned download is already downloaded -> set status to "finished"
			if (manifestDownload != null && manifestDownload.GetState() == RemoteManifest.State.DOWNLOADED) {
                String state = "finished";
                String data = "{\"perc\":100, \"msg\":\"\"}";
                String code = "epEvent.StatusUpdate('" + cid + "','{\"data\":{\"state\":\"" + state + "\",\"data\":" + data + "}}');";  // data must be a valid json string
                launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
            }
       	} else {
        	String state = "failed";
        	String data =  "{\"perc\":-1, \"msg\":\"No internet\"}";
        	String code = "epEvent.StatusUpdate('" + cid + "','{\"data\":{\"state\":\"" + state + "\",\"data\":" + data + "}}');";  // data must be a valid json string
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
       	}	
    }
	
	
	
	
	//
	//  Makes the event the current one and restarts the app with it.
	//

	@JavascriptInterface
    public void Open(String confid) {  // forces a reload
		LogUtil.d(TAG, "EvL: Open: " + confid);
				
		// Stored alert data is cleared and the current conference switched before restarting, so
		// the restart starts from the new event.
		App.data().getBackgroundMgr().getAlertDataManager().nullifyAlertDbData();

		App.data().setCurrentConfid(confid);
		
		Activity activity = epWebView2.getActivity();
		// When hosted inside a NorbeRaActivity, the parent restarts the app; otherwise a soft
		// restart is launched from this activity.
		if (activity.getParent() instanceof NorbeRaActivity)
			((NorbeRaActivity)activity.getParent()).restartApp(false);
		else
			NorbeRaLaunchFactory.LaunchSoftRestart(activity, null, false);
	}
   
    
    
	//
	//  Deletes the directory and file contents belonging to the event and closes the event libraries.
	//   Also called from Cancel.
	//
	
    @JavascriptInterface
    public void Delete(String confid) {
    	LogUtil.d(TAG, "EvL: Delete " + confid);    	
    	// Removes the event's directory and its matching file path, then closes the event
    	// libraries.
    	EPUtility.DeleteRecursive(new File(FilesUtil.getDir(confid)));
    	EPUtility.DeleteRecursive(new File(FilesUtil.getFile(confid, "")));
    	App.data().getDownloadLibraryManager().closeEventLibraries();
    }






}
