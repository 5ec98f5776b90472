/*
 * Asks the user for one or several Android runtime permissions, first with an in-app explanation
 * dialog and then with the system prompt, and ends with RESULT_OK or RESULT_CANCELED. onCreate
 * reads the permission names from the intent. It uses a per-activity SharedPreferences flag and
 * shouldShowRequestPermissionRationale to drop permissions that were asked for before and need no
 * rationale. It then shows the explanation dialog, shows the denial dialog, or finishes at once.
 * Continue in the explanation dialog calls requestPermissions with the HANDLING extra as request
 * code. onRequestPermissionsResult records each permission as asked, then finishes on a full grant
 * or shows the denial dialog; niceAlert holds the showing dialog so onDestroy can dismiss it.
 */
package com.norbera.common.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

public class PermissionRequestActivity extends Activity {
    private static final String TAG = "PermissionReqAct";

    /**
     * Intent extra keys: REQUEST_ARRAY carries several permission names, REQUEST a single one,
     * REQUESTPROMPT the prompt code that picks the dialog text, and HANDLING the request code
     * given to requestPermissions.
     */
    public static final String REQUEST_ARRAY = "request_array";
    public static final String REQUEST = "request";
    public static final String HANDLING = "handling";
    public static final String REQUESTPROMPT = "request_prompt";
    /**
     * Prompt codes used by buildNiceTitle and buildNicePrompt; permissionIntFromString only
     * produces CAMERA, LOCATION, AUDIO or -1, so VIRTUAL is reached only when passed directly as
     * REQUESTPROMPT.
     */
    public static final int CAMERA = 0;
    public static final int LOCATION = 1;
    public static final int VIRTUAL = 2;
    public static final int AUDIO = 3;

    /**
     * Values expected in HANDLING; they come back as requestCode in onRequestPermissionsResult,
     * where only RETURN_RESULT sets RESULT_OK on a grant.
     */
    public static final int RETURN_RESULT = 4;
    public static final int JUST_REQUEST = 5;

    /**
     * requestArray[i] is a permission name and permissionIntArray[i] its prompt code; the
     * filtering in onCreate rebuilds requestArray shorter while permissionIntArray keeps its
     * original length.
     */
    private String[] requestArray;
    private int[] permissionIntArray;
    private int requestPrompt;

    private int handling;

    private boolean subsequentRequest;
    private boolean showCameraRationale = false;

    private AlertDialog niceAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate()");

        // API level of first shipping permissions
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            finish(); // don't need this
            return;
        }

        final Intent intent = getIntent();
        final Bundle b = intent.getExtras();
        if(b != null){
            // getInt yields 0 when HANDLING is absent, which matches neither RETURN_RESULT nor
            // JUST_REQUEST, so a grant then takes the default branch.
            handling = b.getInt(HANDLING);
            // handle single or multi requests
            if(intent.hasExtra(REQUEST_ARRAY)){
                requestArray = b.getStringArray(REQUEST_ARRAY);
                permissionIntArray = permissionIntArrayFromStringArray(requestArray);
                // With no REQUESTPROMPT extra, getInt returns 0, which is the CAMERA prompt code.
                requestPrompt = b.getInt(REQUESTPROMPT);
            }
            else{
                requestArray = new String[] { b.getString(REQUEST) };
                // Example: REQUEST set to ACCESS_FINE_LOCATION gives permissionIntArray {LOCATION}
                // and, without REQUESTPROMPT, the location dialog text.
                permissionIntArray = new int[] {permissionIntFromString(requestArray[0])};
                requestPrompt = b.getInt(REQUESTPROMPT,permissionIntArray[0]); // default to the single permission's prompt
            }
        }
        else{
            finish();
        }

        boolean promptFlag = false;
        int removeCount = 0;
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        // A permission stays in the request if the system wants a rationale or it has never been
        // asked; one kept permission is enough to show the explanation dialog for the whole set.
        for (int i=0;i<permissionIntArray.length;i++){
            // first, check if user has already been prompted
            subsequentRequest = sharedPref.getBoolean("permission_requested_"+requestArray[i],false);

            // second, is it cool to give user a nice dialog? (always prompt first time round, else don't)
            // check with shouldShowRequestPermissionRationale for nice dialog
            boolean shouldShowRationale = shouldShowRequestPermissionRationale(requestArray[i]);

            if(shouldShowRationale || !subsequentRequest){
                // do a nice dialog!
                promptFlag =true;
            }
            else{
                // already requested and no rationale: drop it from the request
                requestArray[i] = null;
                removeCount++;
            }
            // only the camera gets the "not available" rationale dialog
            showCameraRationale = permissionIntArray[i] == CAMERA && shouldShowRationale;

        }
        // Compacts requestArray by skipping nulled entries; e.g. three names with the second
        // nulled give a two-element array of the first and third. If every entry was removed the
        // array is empty and promptFlag is false.
        if(removeCount > 0){
            String[] smallerArray = new String[permissionIntArray.length-removeCount];
            for (int i = 0, index = 0; i < permissionIntArray.length; i++) {
                if (requestArray[i] != null) {
                    smallerArray[index++] = requestArray[i];
                }
            }
            requestArray = smallerArray;
        }


        // Order of choice: the explanation dialog if anything is left to request, else the camera
        // denial dialog, else finish with RESULT_OK without asking the system.
        if(promptFlag)
        {
            LogUtil.d(TAG, "Prompting user");
            ourNiceDialog();
        } else if (showCameraRationale) {
            permissionNotGrantedDialog();
        }
        else{
            // return RESULT_OK
            setResult(RESULT_OK);
            finishThis();
        }
    }

    /**
     * Converts each name with permissionIntFromString in index order, so an unknown name becomes
     * -1 at its own position.
     */
    private int[] permissionIntArrayFromStringArray(String[] strArray){
        int[] i = new int[strArray.length];
        for (int j = 0; j < strArray.length; j++) {
            i[j]=permissionIntFromString(strArray[j]);
        }
        return i;
    }

    /**
     * The first switch maps a name to a code and the second folds VIRTUAL into LOCATION, so coarse
     * and fine location both return LOCATION; any other name logs and returns -1. A null name
     * throws from the string switch.
     */
    private int permissionIntFromString(String s){
        int i;
        switch (s){
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                i = LOCATION;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                i = VIRTUAL;
                break;
            case Manifest.permission.CAMERA:
                i = CAMERA;
                break;
            case Manifest.permission.RECORD_AUDIO:
                i = AUDIO;
                break;
            default:
                i = -1;
                break;
        }

        switch (i){
            case CAMERA:
                return CAMERA;
            case LOCATION:
            case VIRTUAL:
                return LOCATION;
            case AUDIO:
                return AUDIO;
            default:
                LogUtil.d(TAG, "ERROR ERROR ERROR - permissionInt not found");
                return -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity it is attached to.
        if(niceAlert != null) {
            niceAlert.dismiss();
            niceAlert = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so Continue is the only way out, and it leads straight into
     * the system request for the filtered requestArray.
     */
    private void ourNiceDialog(){
        niceAlert = new AlertDialog.Builder(this, App.data().GetDialogTheme())
                .setTitle(buildNiceTitle(requestPrompt))
                .setMessage(buildNicePrompt(requestPrompt))
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        promptSystemRequest();
                    }
                })
                .setCancelable(false).create();
        niceAlert.show();
    }

    /**
     * Maps a prompt code to a title; -1 or any other unmapped code gets the error title.
     */
    private String buildNiceTitle(int requestInt){
        String s;
        switch (requestInt){
            case CAMERA:
                s = "Camera Permission";
                break;
            case LOCATION:
                s = "Location Permission";
                break;
            case VIRTUAL:
                s = "Virtual Meeting Permissions";
                break;
            case AUDIO:
                s = "Audio Permission";
                break;
            default:
                s = "ERROR: Permission not Defined!!!";
        }
        return s;
    }

    /**
     * Starts from the app_name string resource and appends text for the code; the default case
     * replaces the whole message, app name included.
     */
    private String buildNicePrompt(int permissionInt) {
        String s = getResources().getString(R.string.app_name);

        switch (permissionInt){
            case CAMERA:
                s = s +" would like to access the camera for reading QR codes and taking feed or profile photos. Select \u201CContinue\u201D then "
                        +"\u201CAllow\u201D to utilize your device\u2019s camera.";
                break;
            case LOCATION:
                s = s +" wants to send you alerts based on your location. Select \u201CContinue\u201D then \u201CAllow\u201D to receive location-based alerts.";
                break;
            case VIRTUAL:
                s = s +" wants to use your device's camera and audio for the best virtual meeting experience possible." +
                        " Select \u201CContinue\u201D then \u201CAllow\u201D.";
                break;
            case AUDIO:
                s = s +" wants to use your device's audio." +
                        " Select \u201CContinue\u201D then \u201CAllow\u201D.";
                break;
            default:
                s = "An error has a occurred. Please notify Bluefern Studio.";
        }
        return s;
    }

    private void promptSystemRequest(){
        LogUtil.d(TAG, "prompting system to request permissions");

        // handling is passed as the request code and comes back as requestCode in
        // onRequestPermissionsResult.
        requestPermissions(requestArray, handling);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        // On empty arrays nothing is saved and no dialog opens, so the next launch still treats
        // these permissions as never asked.
        LogUtil.d(TAG, "permission results received...");

        // the request from the user can return an empty array
        if(permissions.length == 0 || grantResults.length == 0)
            return;

        // remember that each of these permissions has been requested
        for (String s:permissions) {
            // Saved before the grants are checked, so later launches drop these permissions unless
            // the system asks for a rationale.
            saveRequest(s);
        }

        // granted only if every permission was granted
        boolean bGranted = true;
        // All or nothing: one denial among several permissions makes the whole request count as
        // denied.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED)
                bGranted = false;
        }

        // permission accepted
        if (bGranted){
            // Only RETURN_RESULT sets RESULT_OK; the other branches finish with the activity's
            // default result, which is RESULT_CANCELED.
            switch (requestCode) {
                case RETURN_RESULT:
                    // grant, set result, and finish
                    setResult(RESULT_OK);
                    finishThis();
                    break;
                case JUST_REQUEST:
                    // grant and finish (launcher will continue operation)
                    finishThis();
                    break;
                default:
                    // grant and finish (launcher will continue operation)
                    finishThis();
                    break;
            }

        }else{
            // permission denied
            // in the case of location, need to disable the location upload settings
            if(permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                SettingsHelper.setLocationPermissionDenied();

            // Only the first returned name is checked for location before the denial dialog.
            permissionNotGrantedDialog();

        }
    }

    /**
     * With showCameraRationale, shows localized message 583 with a Settings button that opens this
     * app's system details page and a second button that only cancels; otherwise shows a generic
     * message with one button. Every button sets RESULT_CANCELED and finishes.
     */
    private void permissionNotGrantedDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
        if (showCameraRationale) {
            builder.setMessage(EPLocal.getString(583))
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_CANCELED);
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" scheme URI carrying this app's package name selects its
                            // own app-details settings page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finishThis();
                        }
                    })
                    .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_CANCELED);
                            dialog.dismiss();
                            finishThis();
                        }
                    });
        } else {
            builder.setMessage("Without permission, this feature of the app will not function.").setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // return RESULT CANCEL
                    setResult(RESULT_CANCELED);
                    dialog.dismiss();
                    finishThis();
                }
            });
        }
        builder.setCancelable(false);
        niceAlert = builder.create();
        niceAlert.show();
    }

    /**
     * getPreferences is private to this activity class, so these flags are read only by this
     * activity's onCreate; apply writes them in the background.
     */
    private void saveRequest(String permission){
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);

        // record that this permission has been requested before, all we need is a Bool.
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("permission_requested_"+permission, true);

        edit.apply();
    }
    private void finishThis() {
        finish();
        // The fade transition is set right after finish so the exit replaces the default window
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
