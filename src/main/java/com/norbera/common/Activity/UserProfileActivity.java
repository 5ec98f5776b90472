/*
 * Shows a user's profile header and a visibility toggle, and lets the signed-in user replace or
 * remove their own photo. A tap on the profile image opens a choice dialog when no image is stored
 * and a removal dialog otherwise. A chosen or captured picture comes back through
 * onActivityResult, where it is copied or located on disk, turned upright using its EXIF
 * orientation and handed to ImgurHelper. The success callback writes the returned URL into
 * UserProfile and refreshes the view. The camera temp file in mPhotoFile is shared between
 * launchCamera, onActivityResult and onDestroy, and mUserTable/mUserData are reloaded from the
 * table named by the "table" extra each time current data is needed.
 */
package com.norbera.common.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesProfileView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Table.UserTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.ImgurHelper;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements both callback interfaces so that DefinesProfileView reports image clicks and loads
 * here, and ImgurHelper reports upload results here.
 */
public class UserProfileActivity extends NorbeRaActivity implements DefinesProfileView.DefinesProfileViewHandler, ImgurHelper.ImgurHelperInterface
{
    private final String TAG = "UserProfileActivity";

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int INTENT_TAKE_PICTURE    = 1;
    private static final int INTENT_GET_FILEPATH    = 0;

    /**
     * Option values for getImageForImgur, kept separate from the request codes above.
     */
    private static final int IMAGE_FROM_CAMERA      = 10;
    private static final int IMAGE_FROM_FILE        = 20;

    private DefinesTitleButtonHeaderView mResultsHeaderView;


    /**
     * Set by launchCamera before the camera starts, read back when INTENT_TAKE_PICTURE returns,
     * and deleted in onDestroy.
     */
    private File mPhotoFile = null;
    private UserTable mUserTable = null;
    private UserData mUserData = new UserData();
    private String mUserid = "";
    /**
     * In the shown code this is only ever assigned "", so onDefinesProfileViewUpdate reacts only
     * to an update whose url is empty.
     */
    private String mUrl = "";
    /**
     * Stays "" when no "table" extra is supplied, and that "" is then passed to getTable.
     */
    private String mTable = "";

    private DefinesProfileView mProfileView;
    private ToggleButton mVisibleToggle;

    private static int BACKGROUND_COLOR = Color.parseColor("#E6E7E8");

    /**
     * Request code for PermissionRequestActivity; onActivityResult checks it before any other
     * code.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 11020;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // With no extras, mUserid stays "", so isMyProfile compares "" with the signed-in
            // user's id.
            mUserid = extras.getString("userid");
            if (extras.getString("table") != null)
            {
                mTable = extras.getString("table");
            }
        }

        // Assumes the named table is a UserTable; GetTableData then fills mUserData for mUserid,
        // which must happen before the getters below are read.
        mUserTable = (UserTable) App.data().getTable(mTable);
        mUserTable.GetTableData(mUserid, mUserData);

        String currentPhoto = mUserData.GetImage();
        String first = mUserData.GetFirst();
        String last = mUserData.GetLast();


        mUrl = "";

        mProfileView = new DefinesProfileView(this);
        mProfileView.setStoreImages(true);
        mProfileView.SetIconImage(currentPhoto);
        // Must follow the construction of mProfileView, because setCameraButtonImage does nothing
        // while that field is null.
        setCameraButtonImage(currentPhoto);
        mProfileView.SetParameters(first, last, "", "");

        // The default caption is replaced only when captions are enabled and a user caption is
        // defined, e.g. "true" with "" keeps the default.
        String caption = EPLocal.getString(465);
        if (App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true") && App.data().getDefine("EP_CAPTION_USER").length() > 0)
        {
            caption = App.data().getDefine("EP_CAPTION_USER");
        }

        LinearLayout root = new LinearLayout(this);

        root.setBackgroundColor(Color.DKGRAY);

        // Children are added in order: header, then profile view, then the visibility section from
        // buildMainView.
        mResultsHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        mResultsHeaderView.SetTitle(caption);
        root.addView(mResultsHeaderView.BuildView(this));

        root.addView(mProfileView.BuildView(this));

        root.addView(buildMainView());

        setContentView(root);
    }

    /**
     * Sets the overlay only on the user's own profile: camera icon for an empty path, x icon
     * otherwise. This matches onDefinesProfileImageClick, which offers upload for an empty image
     * and removal otherwise.
     */
    private void setCameraButtonImage(String imagePath)
    {
        if (mProfileView != null)
        {
            if (isMyProfile())
            {
                if (imagePath.equals(""))
                {
                    mProfileView.SetForegroundDrawable("button_camera@2x");
                } else
                {
                    mProfileView.SetForegroundDrawable("button_x@2x");
                }
            }
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Applies only to the speakers or members table when that table's filtering is enabled.
        // The inverted filter icon means neither metaid1 nor metaid2 has a selector value. If
        // either is set, e.g. metaid1 "5", the normal icon is shown.
        if ((mTable.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING)
                || (mTable.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING))
        {
            if (mUserTable.GetSelectorValue("metaid1").equals("") && mUserTable.GetSelectorValue("metaid2").equals(""))
            {
                if (null != mResultsHeaderView)
                    mResultsHeaderView.SetImg("menuab_filter_inv_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
            }
            else
            {
                if (null != mResultsHeaderView)
                    mResultsHeaderView.SetImg("menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
            }
        }
    }

    /**
     * True only when the viewed user id equals the signed-in user's id; every photo editing path
     * checks this first.
     */
    private boolean isMyProfile()
    {
        if (mUserid.equals(App.data().getUserProfile().GetMyId()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * With a camera the dialog offers camera, file, or cancel. Without one it goes straight to the
     * file picker, so the user gets no prompt.
     */
    private void imgurUploadOptionDialog()
    {
        PackageManager pm = getPackageManager();

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

            builder.setMessage(EPLocal.getString(466));

            builder.setPositiveButton(EPLocal.getString(467), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getImageForImgur(IMAGE_FROM_CAMERA);
                }
            });

            builder.setNeutralButton(EPLocal.getString(468), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getImageForImgur(IMAGE_FROM_FILE);
                }
            });

            // A null listener means cancel only dismisses the dialog.
            builder.setNegativeButton(EPLocal.getString(13), null);

            AlertDialog ad = builder.create();

            ad.show();
        } else
        {
            getImageForImgur(IMAGE_FROM_FILE);
        }
    }

    /**
     * Option values other than IMAGE_FROM_FILE and IMAGE_FROM_CAMERA do nothing.
     */
    private void getImageForImgur(int option)
    {
        if (option == IMAGE_FROM_FILE)
        {
            // Get from the gallery
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            // The picked content URI comes back with INTENT_GET_FILEPATH and is copied to a local
            // file by getFullPathFromURI.
            startActivityForResult(Intent.createChooser(photoPickerIntent, EPLocal.getString(466)), INTENT_GET_FILEPATH);
        } else if (option == IMAGE_FROM_CAMERA)
        {
            launchCamera();
        }
    }

    /**
     * On API 23 and later, a missing camera permission sends the user to PermissionRequestActivity
     * and returns. onActivityResult calls this method again once that activity reports RESULT_OK.
     */
    private void launchCamera()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            int permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                requestCameraPermission();
                return;
            }
        }

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            String dir = FilesUtil.getDir(App.data().getCurrentConfid());
            // createTempFile reserves a unique name in the conference directory. The empty file is
            // then deleted so the camera app writes the file itself, and the path is kept in
            // mPhotoFile.
            mPhotoFile = File.createTempFile("tempImg", ".jpg", new File(dir));
            mPhotoFile.delete();
            // From API 23 the output location is a FileProvider content URI under the package name
            // plus ".fileprovider", with a read grant. Older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= 23)
            {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoUri = FileProvider.getUriForFile(UserProfileActivity.this, getApplicationContext().getPackageName() + ".fileprovider", mPhotoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else
            {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            }

            startActivityForResult(cameraIntent, INTENT_TAKE_PICTURE);
        } catch (Exception e)
        {
            LogUtil.i(TAG, "Can't create file to take picture.");
        }
    }

    private void requestCameraPermission()
    {
        // Request Camera Permission
        Intent permissionIntent = new Intent(this, PermissionRequestActivity.class);
        permissionIntent.putExtra("request", Manifest.permission.CAMERA);
        permissionIntent.putExtra("handling", 4);
        // Fade in and fade out animations used for the permission activity transition.
        int NO_ANIM = android.R.anim.fade_in;
        int EXIT_ANIM = android.R.anim.fade_out;
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this,
                NO_ANIM, EXIT_ANIM);
        startActivityForResult(permissionIntent, CAMERA_PERMISSION_REQUEST, options.toBundle());
    }

    /**
     * On confirm, removes the stored photo entry, sets the user's photo to "", and puts the camera
     * icon back. This is reached only from the own-profile path, so GetMyId is the viewed user.
     */
    private void removeImageDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

        builder.setMessage(EPLocal.getString(464));

        builder.setNegativeButton(EPLocal.getString(13), null);

        builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserProfile userProfile = App.data().getUserProfile();

                // Mobile
                userProfile.Remove("user", "profile", "photo", "0");
                userProfile.AddUserPhoto(userProfile.GetMyId(), "");
                mProfileView.SetIconImage("");
                setCameraButtonImage("");
                mProfileView.Refresh();
            }
        });

        AlertDialog ad = builder.create();

        ad.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";

        // The permission result is handled and returned from first, so it never reaches the image
        // branches below.
        if (requestCode == CAMERA_PERMISSION_REQUEST)
        {
            if (resultCode == RESULT_OK)
            {
                launchCamera();
            }
            return;
        }

        if (resultCode == RESULT_OK)
        {
            // A gallery result needs data for its URI. The camera result uses mPhotoFile instead,
            // since the output location was given through EXTRA_OUTPUT.
            if (data != null && requestCode == INTENT_GET_FILEPATH)
            {
                // Get the file path from the URI given by the photo picker.
                mProfileView.SetProgressVisible(true);
                path = getFullPathFromURI(data.getData());
            } else if (requestCode == INTENT_TAKE_PICTURE)
            {
                mProfileView.SetProgressVisible(true);
                path = mPhotoFile.getPath();
            } else
            {
                // Other request codes, or a gallery result with null data, return before the
                // progress indicator is shown.
                return;
            }
            // Rotate the image to correct orientation
            int rotation = getImageRotation(path);
            String rotatedPath = rotateImageFile(path, -rotation);

            // Continue to upload the image
            ImgurHelper imgr = new ImgurHelper(this);
            imgr.uploadImage(rotatedPath, 100);

        } else if (resultCode == RESULT_CANCELED)
        {
            // Only a cancelled camera capture shows a toast; a cancelled gallery pick is silent.
            if (requestCode == INTENT_TAKE_PICTURE)
            {
                Toast.makeText(this, "Error saving image", Toast.LENGTH_LONG).show();
                mProfileView.SetProgressVisible(false);
            }
        }
    }

    /**
     * Copies the content behind the URI into a new .png temp file in the cache directory and
     * returns that file's path. The query only checks that the URI has a first row. Returns null
     * when the cursor cannot move to one.
     */
    private String getFullPathFromURI(Uri uri)
    {
        boolean moved = getContentResolver().query(uri, null, null, null, null).moveToFirst();
        if (moved)
        {
            File destFile = null;
            InputStream is = null;
            OutputStream os = null;

            try
            {
                destFile = File.createTempFile("tmp", ".png", getCacheDir());
                is = getContentResolver().openInputStream(uri);
                os = new FileOutputStream(destFile);
                // Copies in 1024-byte chunks. read returns -1 at end of stream, and only the bytes
                // actually read are written.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1)
                {
                    os.write(buffer, 0, read);
                }
                os.flush();
            } catch (FileNotFoundException e)
            {
                LogUtil.e(TAG, "File Not Found Exception:" + e.getLocalizedMessage());
            } catch (IOException e)
            {
                LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
            } finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                    if (os != null)
                    {
                        os.close();
                    }
                } catch (IOException e)
                {
                    LogUtil.e(TAG, "IOException " + e.getLocalizedMessage());
                }
            }
            return destFile.getAbsolutePath();
        } else
        {
            LogUtil.e(TAG, "Unable to move cursor");
            return null;
        }
    }

    /**
     * Called by ImgurHelper with the uploaded image URL. The URL is stored in the profile entry
     * and as the user's photo, then shown in the view before the progress indicator is hidden. A
     * null URL is logged and ignored.
     */
    @Override
    public void imgurUploadSuccess(String url)
    {
        if(url == null)
        {
            LogUtil.e(TAG, "Unable to download user photo");
            return;
        }
        UserProfile userProfile = App.data().getUserProfile();

        // Mobile
        userProfile.AddWithPerm("disc", "user", "profile", "photo", "0", "store", url);
        userProfile.AddUserPhoto(userProfile.GetMyId(), url);

        mProfileView.SetIconImage(url);
        mProfileView.Refresh();
        mProfileView.SetProgressVisible(false);
    }

    /**
     * Hides the progress indicator and redraws the view with its current image.
     */
    @Override
    public void imgurUploadFailure()
    {
        Toast.makeText(this, "Image upload failure", Toast.LENGTH_SHORT).show();
        mProfileView.SetProgressVisible(false);
        mProfileView.Refresh();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the camera temp file, if one was made, when the activity ends.
        if (mPhotoFile != null)
        {
            mPhotoFile.delete();
        }
    }

    /**
     * Builds a section title and a white row holding the visibility label and a toggle aligned to
     * the end. em is 10dp, used as padding on every side.
     */
    public View buildMainView()
    {
        int em = EPUtility.DP(10);

        LinearLayout overallLayout = new LinearLayout(this);

        overallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        overallLayout.setBackgroundColor(BACKGROUND_COLOR);

        TextView sectionText = new TextView(this);
        sectionText.setText(EPLocal.getString(459));
        sectionText.setTextColor(Color.DKGRAY);
        sectionText.setTextSize(20);
        sectionText.setBackgroundColor(BACKGROUND_COLOR);
        sectionText.setPaddingRelative(em, em, em, em);
        overallLayout.addView(sectionText);

        // Section data
        LinearLayout visibilityLayout = new LinearLayout(this);
        visibilityLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        visibilityLayout.setGravity(Gravity.CENTER_VERTICAL);
        visibilityLayout.setBackgroundColor(Color.WHITE);
        overallLayout.addView(visibilityLayout);

        TextView visibleText = new TextView(this);
        visibleText.setText(EPLocal.getString(460));
        visibleText.setTextColor(Color.BLACK);
        visibleText.setTextSize(20);
        visibleText.setPaddingRelative(em, em, em, em);
        visibleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        visibilityLayout.addView(visibleText);


        LinearLayout visibleSwitchLayout = new LinearLayout(this);
        visibleSwitchLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Align the toggle to the end of the row
        visibleSwitchLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        visibleSwitchLayout.setPaddingRelative(em, em, em, em);
        visibilityLayout.addView(visibleSwitchLayout);

        mVisibleToggle = new ToggleButton(this);

        // Reloads the user's row so the toggle shows the current state. Any state other than
        // "hide", e.g. "avail", shows as checked.
        mUserTable = (UserTable) App.data().getTable(mTable);
        mUserTable.GetTableData(mUserid, mUserData);

        boolean isChecked = !mUserData.GetState().equals("hide");
        mVisibleToggle.setChecked(isChecked);

        
        // A click listener is used, so the setChecked call above never triggers a write; only a
        // user tap calls visibleSwitchPressed.
        mVisibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibleSwitchPressed();
            }
        });

        visibleSwitchLayout.addView(mVisibleToggle);


        return overallLayout;
    }

    /**
     * Runs after a tap has already flipped the toggle, so isChecked is the new value. Checked
     * writes "avail" and unchecked writes "hide", both to the local user state and to the stored
     * profile entry for the signed-in user.
     */
    private void visibleSwitchPressed()
    {
        UserProfile userProfile = App.data().getUserProfile();

        if(mVisibleToggle != null && mVisibleToggle.isChecked())
        {
            userProfile.AddUserState(userProfile.GetMyId(), "avail");
            userProfile.AddWithPerm("disc", "user", "profile", "state", "0", "store", "avail");
        }
        else
        {
            userProfile.AddUserState(userProfile.GetMyId(), "hide");
            userProfile.AddWithPerm("disc", "user", "profile", "state", "0", "store", "hide");
        }
    }

    /**
     * Reacts only when the loaded url equals mUrl. It then updates the overlay icon for that url
     * and redraws.
     */
    @Override
    public void onDefinesProfileViewUpdate(String url)
    {
        if (mUrl.equals(url))
        {
            setCameraButtonImage(url);
            mProfileView.Refresh();
        }
    }

    @Override
    public void onDefinesProfileViewUpdateFailed(String url)
    {

    }

    /**
     * Reloads the user's data so the choice reflects any recent upload or removal. Whitespace-only
     * image values count as empty after trim, so they open the upload dialog.
     */
    @Override
    public void onDefinesProfileImageClick()
    {
        if (isMyProfile())
        {
            mUserTable = (UserTable) App.data().getTable(mTable);
            mUserTable.GetTableData(mUserid, mUserData);
            if (mUserData.GetImage().trim().equals(""))
            {
                imgurUploadOptionDialog();
            } else
            {
                removeImageDialog();
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270. Every other value, including a
     * missing tag, gives 0, and an unreadable file also gives 0.
     */
    private int getImageRotation(String path)
    {
        int result;
        try
        {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    LogUtil.i(TAG, "Image rotation: 90");
                    result = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    LogUtil.i(TAG, "Image rotation: 180");
                    result = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    LogUtil.i(TAG, "Image rotation: 270");
                    result = 270;
                    break;

                default:
                    LogUtil.i(TAG, "Image rotation: 0");
                    result = 0;
                    break;
            }
        }
        catch(IOException ex)
        {
            // Could not get exif info
            LogUtil.e(TAG, "Error: Unable to get EXIF information");
            result = 0;
        }

        return result;
    }

    /**
     * A rotation of 0 returns the input path without decoding or copying. Otherwise the bitmap is
     * rotated by -rotation degrees and saved as a JPEG in the cache directory.
     */
    private String rotateImageFile(String path, int rotation)
    {
        LogUtil.i(TAG, "Rotate image by degrees: " + rotation);

        if(rotation == 0)
        {
            // No rotation needed
            return path;
        }

        // Decodes the image file into a Bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the decoded bitmap at the file's own pixel size, with no density
        // scaling.
        options.inScaled = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);

        // Create new Bitmap
        Matrix matrix = new Matrix();
        matrix.postRotate(-rotation);

        // Rotating with the matrix gives a new bitmap. For 90 or 270 its width and height are
        // swapped, e.g. 4000x3000 becomes 3000x4000.
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        // Save Bitmap to the temp file
        File file = new File(getCacheDir(),"temp_" + System.currentTimeMillis() + ".jpg");

        FileOutputStream fOut;
        try
        {
            fOut = new FileOutputStream(file);
            // Saved as JPEG at quality 100, even when the source was a .png copy from the gallery.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            LogUtil.i(TAG, "Rotation successful");
            return file.getAbsolutePath();
        }
        catch(FileNotFoundException ex)
        {
            LogUtil.e(TAG, "FileNotFoundException: Could not access temp file");
        }
        catch(IOException ex)
        {
            LogUtil.e(TAG, "IOException: Could not access temp file");
        }

        // If the rotated image cannot be written, the original unrotated path is returned so the
        // upload can still go ahead.
        return path;
    }

}
