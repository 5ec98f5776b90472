/*
 * Wraps HttpConnection for form posts and turns its handler messages into calls on an
 * HttpPostHandler. The constructor binds a new HttpConnection to an internal Handler, and Request
 * queues a multipart POST of the given id/value pairs and starts it. handleMessage maps DID_ERROR
 * to HttpPostError and DID_SUCCEED to HttpPostSuccess with the header map. It maps DID_REDIRECT to
 * HttpPostRedirect, forwarding at most two redirects per instance.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpPost {

	private static final String TAG = "HttpPost";

    // Handler for handling responses from posts
    public interface HttpPostHandler {

        public abstract void HttpPostError(String msg);

        public abstract void HttpPostSuccess(Map<String, List<String>> headers);

        public abstract void HttpPostRedirect(Map<String, List<String>> headers);
    }

    /**
     * Counts redirects over the object's lifetime and is never reset.
     */
    private int redirectCount = 0;
    protected ArrayList<String> ids = new ArrayList<String>();
    protected ArrayList<String> vals = new ArrayList<String>();

    protected HttpConnection http = null;
    /**
     * The URL given to the constructor; a redirect Location equal to it is ignored. Request posts
     * to its own url argument, not to this field.
     */
    protected String url = "";

	/** Receiver of the post results */
	protected HttpPostHandler postHandler;

    /** Handler to receive messages from the Http Connection */

    private Handler handler = new Handler() {
        // new Handler() binds to the constructing thread's Looper, so HttpPost must be created on
        // a thread that has one, and all callbacks run there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnection.DID_ERROR:
                    try {
                        // HttpConnection may pass an Integer, an exception or null. An Integer
                        // cast to Exception lands in the ClassCastException branch, so
                        // HttpPostError("") is called in every case.
                        if(msg.obj != null)
                            LogUtil.i(TAG, "Download error, " + ((Exception)msg.obj).getMessage());
                        else
                            LogUtil.i(TAG, "Download error, message not found...");
                        postHandler.HttpPostError("");
                    }
                    catch(ClassCastException e) {
                        LogUtil.e(TAG, "ClassCastException: Unable to cast object to integer.");
                        postHandler.HttpPostError("");
                    }
                    break;
                case HttpConnection.DID_REDIRECT:
                    redirectCount++;
                    // Redirects one and two are forwarded, and the third produces HttpPostError.
                    if(redirectCount<3) {
                        Map<String, List<String>> headers = (Map<String, List<String>>) msg.obj;
                        if(headers.containsKey("Location")) {
                            String location = headers.get("Location").get(0);
                            // A Location equal to the constructor URL is only logged, with no
                            // callback.
                            if(!location.equals(url)) { // prevents recursion
                                try {
                                    LogUtil.i(TAG, "Redirect: " + msg.obj.toString());
                                    postHandler.HttpPostRedirect((Map<String,List<String>>)msg.obj);
                                }
                                catch(ClassCastException e) {
                                    LogUtil.e(TAG, e.getLocalizedMessage());
                                }
                            }
                            else
                                LogUtil.e(TAG, "Location header in redirect matches original url " + url);
                        }
                        else
                            LogUtil.e(TAG, "Missing Location header for redirect " + url);
                    }
                    else
                        postHandler.HttpPostError("Too many redirects " + url);
                    break;
                case HttpConnection.DID_SUCCEED:
                    try {
                        LogUtil.i(TAG, "Success: " + msg.obj.toString());
                        // Only a map payload reaches HttpPostSuccess; on the multipart path the
                        // body text sits under connData.
                        postHandler.HttpPostSuccess((Map<String, List<String>>)msg.obj);
                    }
                    catch(ClassCastException e) {
                        LogUtil.e(TAG, e.getLocalizedMessage());
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public HttpPost(String post_path, HttpPostHandler post) {
        url = post_path;
        postHandler = post;
        // One HttpConnection per HttpPost, and its request runs only once, so a second Request
        // sends nothing.
        http = new HttpConnection(handler);
    }

    public boolean Request(String url, ArrayList<String> id, ArrayList<String> val)
    {
        // The empty but non-null params selects the multipart path, so the pairs become form
        // fields followed by an empty file part with an empty name.
        http.post(url, id, val, "", "");
        http.run();
        // Returns true at once; the outcome arrives later through postHandler.
        return true;
    }
}
