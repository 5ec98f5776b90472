/*
 * Opens the URL from the "url" extra in a Chrome Custom Tab once the user is logged in. onCreate
 * reads the URL, and onResume decides what happens. If the user is logged in, it opens the tab and
 * finishes. If not, the first time it starts the login web screen, and any later resume finishes.
 * Coming back from the login screen runs onResume again, which repeats the check.
 */
package com.norbera.common.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;

public class SSOWebViewActivity extends AppCompatActivity {

    private static final String TAG = "SSOWebViewActivity";

    // passed in through the intent
    private String url;
    /**
     * Lets the login screen be offered only once; after it returns, a user who is still logged out
     * sees the activity finish.
     */
    private boolean bInitialLoginCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
            // map localhost to the emulator's host address over plain http
            if(url.startsWith("https://localhost:8888") ||url.startsWith("http://localhost:8888")) {
                url = url.replace("localhost:8888", "10.0.2.2:8888");
                url = url.replace("https://", "http://");
            }
            Log.d(TAG, "Url found: " + url);
        } else {
            Log.d(TAG, "No url found...");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(App.data().getUserProfile().IsLoggedIn()) {
            launchCustomTabIntent();
        }else if (bInitialLoginCheck){
            bInitialLoginCheck = false;
            launchLogin();
        }else{
            finish();
        }
    }

    public void launchCustomTabIntent() {
        if (EPUtility.isApplicationEnabled("com.android.chrome")) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            // Setting the package makes Chrome handle the tab instead of letting another browser
            // take it.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } else {
            // chrome not installed or disabled
            Toast.makeText(this, "Please install and/or enable Chrome!", Toast.LENGTH_SHORT).show();
        }

        // finish and send user back where they came from
        finish();

    }

    public void launchLogin(){
        String sURN = "urn:norbera:all:webview:link:login_login.html";

        Intent in = NorbeRaLaunchFactory.CreateEPWebIntent(this,sURN);
        // Request code 1040; onActivityResult only forwards to super, and the login outcome is
        // checked in the next onResume.
        startActivityForResult(new Intent(in),1040);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
    }
}
