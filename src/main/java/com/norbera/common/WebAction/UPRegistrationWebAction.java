/*
 * Drives the registration page. ReplaceInPage localizes the form. ActionSubmitDict validates the
 * submitted fields, checks connectivity and posts a register request. The HttpPostHandler
 * callbacks then turn the server reply into either a toast or a move to the confirmation page. The
 * trimmed email is held in a field between submit and the success callback, which saves it as the
 * login username. Validation and HTTP failures go through Failed, which stops the web view's
 * activity indicator and shows a long toast.
 */
package com.norbera.common.WebAction;

import android.util.Patterns;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.HttpPost;
import com.norbera.common.ResponseXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

// Registration page (login_registration.html): checks the form and registers the user with the server's web api
public class UPRegistrationWebAction extends EPWebActionHandler implements HttpPost.HttpPostHandler {
    private static final String TAG = "UPRegistrationWebAction";

    /**
     * Set only after validation and the connectivity check pass, and read by HttpPostSuccess.
     */
    private String email = "";

    UPRegistrationWebAction(String name) {
        super(name);
    }

    @Override
    public String GetRunningMessage(String urn) {
        return EPLocal.getString(384) + " ...";
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        List<String> search = new ArrayList<>();
        List<String> replace = new ArrayList<>();
        // When the inherited error field is non-empty, the page's ready script shows the elements
        // with that class. For example, error "bad" yields $('.bad').show();
        search.add("##ONREADY##");          replace.add(error != null && error.length() > 0 ? "$('." + error + "').show();" : "");
        search.add("##TITLE##");            replace.add(EPLocal.getString(401));
        search.add("##EMAIL##");            replace.add(EPLocal.getString(143));
        search.add("##CONFIRM_EMAIL##");    replace.add(EPLocal.getString(488));
        search.add("##FIRST_NAME##");       replace.add(EPLocal.getString(138));
        search.add("##LAST_NAME##");        replace.add(EPLocal.getString(139));
        search.add("##CREATE_PASSWORD##");  replace.add(EPLocal.getString(443));
        search.add("##CONFIRM_PASSWORD##"); replace.add(EPLocal.getString(445));
        search.add("##I_ACCEPT##");         replace.add(EPLocal.getString(432));
        search.add("##SERVICE_AGREEMENT##"); replace.add(EPLocal.getString(433));
        search.add("##PRIVACY_POLICY##");   replace.add(EPLocal.getString(434));
        search.add("##REGISTER##");         replace.add(EPLocal.getString(401));
        search.add("##CANCEL##");           replace.add(EPLocal.getString(13));
        return StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0]));
    }

    // Form fields: email, email2, first, last, password, password2, agree
    private static int Validate(JSONObject dict) {
        String mail = dict.optString("email").trim();
        String password = dict.optString("password");
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) return 440;
        if (!mail.equals(dict.optString("email2", mail).trim())) return 489;
        if (dict.optString("first").trim().length() == 0) return 441;
        if (dict.optString("last").trim().length() == 0) return 442;
        // The password is not trimmed, so spaces count toward the six-character minimum.
        if (password.length() < 6) return 444;
        if (!password.equals(dict.optString("password2", password))) return 446;
        if (!dict.optString("agree", "true").equals("true")) return 413;
        return -1;
    }

    @Override
    public boolean ActionSubmitDict(final JSONObject dict, EPWebView wv) {
        // Kept for Failed and the asynchronous callbacks, which all use it.
        epWebView = wv;

        int err = Validate(dict);
        if (err >= 0) {
            Failed(EPLocal.getString(err));
            return false;
        }
        if (!ConnectivityUtil.isOnline()) {
            epWebView.StopActivityIndicator();
            epWebView.RequestLoadURN("urn:norbera:all:webview:link:page_nointernet.html", "");
            return false;
        }

        email = dict.optString("email").trim();
        final String url = App.data().getDefine("ROOT_DOMAIN") + "web/api.php";
        final ArrayList<String> ids = new ArrayList<>(Arrays.asList("interface", "action", "confid", "username", "password",
                "email", "first", "last", "userpass"));
        final ArrayList<String> vals = new ArrayList<>(Arrays.asList("userprofile", "register", App.data().getCurrentConfid(),
                EPUtility.genAuthParam1(), EPUtility.genAuthParam2(), email, dict.optString("first").trim(),
                dict.optString("last").trim(), dict.optString("password")));
        // The request is started on the UI thread. The method returns false on every path, and the
        // outcome arrives through the HttpPostHandler callbacks.
        epWebView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HttpPost(url, UPRegistrationWebAction.this).Request(url, ids, vals);
            }
        });
        return false;
    }

    private void Failed(final String message) {
        epWebView.StopActivityIndicator();
        epWebView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(epWebView.activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // HttpPostHandler
    @Override
    public void HttpPostSuccess(Map<String, List<String>> headers) {
        List<String> body = headers.get("connData");
        ResponseXml reply = new ResponseXml();
        // The reply body arrives under the connData key. A missing or empty list, or XML that
        // fails to parse, is reported with one generic message.
        if (body == null || body.isEmpty() || !reply.Parse(new ByteArrayInputStream(body.get(0).getBytes(StandardCharsets.UTF_8)))) {
            Failed(EPLocal.getString(494));
        } else if (!reply.IsSuccess()) {
            LogUtil.w(TAG, "Registration refused: " + reply.GetData());
            // Refusal text sent by the server is shown as it is, and an empty one falls back to a
            // localized string.
            Failed(reply.GetData().length() > 0 ? reply.GetData() : EPLocal.getString(493));
        } else {
            // Saves the username under the login handler's IDENT key before the confirmation page
            // loads.
            App.data().setUsername(UPLoginWebAction.IDENT, email);
            epWebView.StopActivityIndicator();
            epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_regconfirm.html", "");
        }
    }

    @Override
    public void HttpPostError(String msg) {
        LogUtil.e(TAG, "Registration failed: " + msg);
        Failed(EPLocal.getString(379));
    }

    @Override
    public void HttpPostRedirect(Map<String, List<String>> headers) {
        // A redirect is treated as a failed registration.
        Failed(EPLocal.getString(493));
    }
}
