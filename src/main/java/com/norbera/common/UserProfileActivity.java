/*
 * Shows one user's record from a table named in the intent, with a title header, a profile image
 * view and a single list row that holds an optional edit link and a visibility toggle. When the
 * viewed user is the signed-in user, tapping the image offers either camera or gallery capture, or
 * removal of the current photo. A captured or picked image is copied to a file, turned upright by
 * its EXIF orientation and uploaded through ImgurHelper, whose success callback stores the
 * returned URL in the user profile. BeforeActivityCreated must run before SetHandler, because it
 * builds mProfileView and sets the title that SetHandler places into the layout. Toggling
 * visibility writes "avail" or "hide" to both the user state and the stored profile.
 */
package com.norbera.common;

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

import com.norbera.common.Activity.PermissionRequestActivity;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesProfileView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.NorbeRaListActivity;
import com.norbera.common.Table.UserTable;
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

public class UserProfileActivity extends NorbeRaListActivity implements DefinesProfileView.DefinesProfileViewHandler, ImgurHelper.ImgurHelperInterface {
	private final String TAG = "UserProfileActivity";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The
	 * permission request has its own code, so its result reruns launchCamera instead of starting
	 * an upload.
	 */
	private static final int INTENT_GET_FILEPATH = 0;
	private static final int INTENT_TAKE_PICTURE = 1;

	/**
	 * Source selectors for getImageForImgur; any other value makes it do nothing.
	 */
	private static final int IMAGE_FROM_CAMERA = 10;
	private static final int IMAGE_FROM_FILE   = 20;
	private static final int CAMERA_PERMISSION_REQUEST = 11020;

	/**
	 * Id of the profile being shown, read from the "userid" extra. It is compared with the
	 * signed-in user's id to decide whether the photo may be changed.
	 */
	private String mUserid = "";
	/**
	 * Name of the table the user record is read from. It stays empty when the "table" extra is
	 * absent, and onResume compares it with "speakers" and "members".
	 */
	private String mTable = "";
	private DefinesTitleButtonHeaderView mResultsHeaderView;
	private DefinesProfileView mProfileView;
	private ToggleButton mVisibleToggle;	

	/**
	 * Target file for a camera capture. Its path is read back when the camera result arrives, and
	 * the file is deleted in onDestroy.
	 */
	private File mPhotoFile = null;

	/**
	 * Compared with the URL reported in onDefinesProfileViewUpdate; the only assignment in this
	 * class sets it to the empty string.
	 */
	private String mUrl = "";

    /**
     * Filled in place by UserTable.GetTableData. It is reloaded before the toggle row is built and
     * before an image tap, so both reflect the table's current content.
     */
    private UserData mUserData = new UserData();
    private UserTable mUserTable = null;
                    
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// If the intent carries no extras, getExtras returns null and the resulting exception is
		// only logged, so mUserid and mTable keep their empty defaults.
		try {
			Bundle extras = getIntent().getExtras();
			mUserid = extras.getString("userid");
			if (extras.getString("table") != null) mTable = extras.getString("table");
		}
		catch(Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		// The table is looked up by the name from the extra and cast to UserTable; GetTableData
		// then copies the record for mUserid into mUserData.
		mUserTable = (UserTable) App.data().getTable(mTable);
		mUserTable.GetTableData(mUserid, mUserData);
        String url = mUserData.GetImage();
        String first = mUserData.GetFirst();
        String last  = mUserData.GetLast();

		mUrl = "";
        
		// Built here so the image and names are set before SetHandler assembles the layout.
		// setCameraButtonImage checks mProfileView for null, so it must be called after this line.
		mProfileView = new DefinesProfileView(this);
		mProfileView.setStoreImages(true);

		mProfileView.SetIconImage(url);
		setCameraButtonImage(url);
		
		
		mProfileView.SetParameters(first, last, "" , "");
		// The default title is a localized string. When captions are enabled and a non-empty user
		// caption is defined, that caption replaces it.
		title = EPLocal.getString(465);
		if (App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true") == true) {
       	    if (App.data().getDefine("EP_CAPTION_USER").length() > 0)
    	        title = App.data().getDefine("EP_CAPTION_USER");
		}
		return true;
	}

   	 //////////////////////////////////////////////////////////////////////////////////
   	 // Setup user interface						   		  						 //
   	 //////////////////////////////////////////////////////////////////////////////////
	@Override
	protected DefinesView SetHandler(DefinesView view) {
		// The root stacks three children in this order: the title header, the profile view, and
		// the expandable list that renders the settings row.
		DefinesLinearView rootView = new DefinesLinearView(false);
		rootView.SetWidthWrap(false);
		rootView.SetHeightWrap(false);
			
		// Header with title
		mResultsHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mResultsHeaderView.SetTitle(title);

		// The root is returned in place of the passed view; the incoming argument is not used.
		view = rootView;

		expListView = new DefinesExpListView();
		expListView.SetHandler(this);
		expListView.HideDividers();
		
		expListView.SetBackgroundColor(Color.WHITE);
    
		rootView.AddDefinesView(mResultsHeaderView);
		rootView.AddDefinesView(mProfileView);
		rootView.AddDefinesView(expListView);

		return view;
	}
    @Override
    protected void onResume() {
        super.onResume();


            //Setup the results header button images
            if ((mTable.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING == true) || (mTable.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING == true)) {
                if(mUserTable.GetSelectorValue("metaid1").equals("") && mUserTable.GetSelectorValue("metaid2").equals("")) {
                    if (mResultsHeaderView != null) mResultsHeaderView.SetImg("menuab_filter_inv_xml",DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
                }
                else {
                    if (mResultsHeaderView != null) mResultsHeaderView.SetImg("menuab_filter_xml",DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
                }
            }            
           
 
		// List rows are rebuilt on each resume, so the toggle reloads its state from the table.
		GetExpListViewAdapter().notifyDataSetChanged();
    }

	/**
	 * There is one section with one row; any other section gets zero rows.
	 */
	@Override
	protected int GetNumberOfRows(int section) {
		int rows = 0;
		switch(section) {
		case 0: {
			rows = 1;
			break;
		}
		}
		return rows;
	}

	@Override
	protected String GetSectionTitle(int section) {
		String title = "";
			
		return title;
	}

	@Override
	protected int GetNumberOfSections() {
		return 1;
	}

	@Override
	public View CreateGroupView(int groupPosition, boolean isExpanded) {
		return NorbeRaViewFactory.CreateGroupViewNoArrow(this);
	}
	
	@Override
	public View FillGroupView(int groupPosition, View view, boolean isExpanded) {
		return NorbeRaViewFactory.FillGroupViewNoArrow(this, view, "");
	}

    /**
     * True when the viewed id equals the signed-in user's id. This guards photo editing and the
     * camera/remove overlay on the image.
     */
    private boolean isMyProfile() {
        if (mUserid.equals(App.data().getUserProfile().GetMyId())) {
            return true;
        }
        else {
            return false;
        }
    }
	////////////////////////////////////////////////////////////////////////////////////////////
	// Imgur 							   		  						                      //
	////////////////////////////////////////////////////////////////////////////////////////////
	private void imgurUploadOptionDialog() {
		// Devices without a camera skip the dialog and go straight to the file picker. Otherwise
		// the user picks camera, file, or cancel, and cancel does nothing.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			AlertDialog.Builder b = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			b.setMessage(EPLocal.getString(466));
			b.setPositiveButton(EPLocal.getString(467), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getImageForImgur(IMAGE_FROM_CAMERA);
				}
			});
			b.setNeutralButton(EPLocal.getString(468), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getImageForImgur(IMAGE_FROM_FILE);
				}
			});
			// Do nothing on clicking "cancel"
			b.setNegativeButton(EPLocal.getString(13), null);
			AlertDialog ad = b.create();
			ad.show();
		}
		else {
			getImageForImgur(IMAGE_FROM_FILE);
		}
	}

	private void getImageForImgur(int source) {
		if (source == IMAGE_FROM_FILE) {
			// Offers any image type through a chooser. The result comes back under
			// INTENT_GET_FILEPATH with a content URI in the data.
			Intent getImageFile = new Intent();
			getImageFile.setType("image/*");
			getImageFile.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(getImageFile, EPLocal.getString(466)), INTENT_GET_FILEPATH);
		}
		else if (source == IMAGE_FROM_CAMERA) {
			launchCamera();
		}
	}

	private void launchCamera() {
		// On Android 6.0 and later, when camera permission is missing, the request is handed to
		// PermissionRequestActivity. onActivityResult calls launchCamera again when that activity
		// returns RESULT_OK.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestCameraPermission();
			return;
		}

		Intent captureImageFile = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String path = FilesUtil.getDir(App.data().getCurrentConfid());
			// createTempFile reserves a unique name in the conference directory. Deleting the
			// empty file leaves that path for the camera app to write to.
			mPhotoFile = File.createTempFile("tempImg", ".jpg", new File(path));
			mPhotoFile.delete();
			// From Android 6.0 on, the path is passed as a FileProvider content URI with a read
			// grant, under the authority packageName + ".fileprovider". Older versions get a plain
			// file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				captureImageFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileprovider", mPhotoFile);
				captureImageFile.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);

			}
			else {
				captureImageFile.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			}
			startActivityForResult(captureImageFile, INTENT_TAKE_PICTURE);
		}
		catch (Exception e) {
			LogUtil.i(TAG, "Can't create file to take picture.");
		}
	}

	private void requestCameraPermission() {
		// Passes the permission name and a handling value to PermissionRequestActivity and opens
		// it with a fade in/out transition.
		Intent i = new Intent(this, PermissionRequestActivity.class);
		i.putExtra("request", Manifest.permission.CAMERA);
		i.putExtra("handling", 4);
		startActivityForResult(i, CAMERA_PERMISSION_REQUEST, ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
	}

	private void removeImageDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		b.setMessage(EPLocal.getString(464));
		// Do nothing on clicking "cancel"
		b.setNegativeButton(EPLocal.getString(13), null);
		b.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirmed removal clears the stored photo entry and the user's photo URL. It
				// then resets the view to no image and restores the camera icon.
				UserProfile profile = App.data().getUserProfile();
				profile.Remove("user", "profile", "photo", "0");
				profile.AddUserPhoto(profile.GetMyId(), "");
				mProfileView.SetIconImage("");
				setCameraButtonImage("");
				mProfileView.Refresh();
			}
		});

		AlertDialog ad = b.create();
		ad.show();
	}

	/**
	 * Shows the camera icon when no image is set and the remove icon when one is, matching which
	 * dialog a tap on the image will open.
	 */
	private void setCameraButtonImage(String url) {
		// Only change the button image if this is my profile
		if (mProfileView != null && isMyProfile()) {
			if (url.equals("")) {
				mProfileView.SetForegroundDrawable("button_camera@2x");
			} else {
				mProfileView.SetForegroundDrawable("button_x@2x");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The permission result is handled on its own. On success the camera is launched again,
		// and in every case the method returns before the upload path.
		if (requestCode == CAMERA_PERMISSION_REQUEST) {
			if (resultCode == RESULT_OK) {
				launchCamera();
			}
			return;
		}

		if (resultCode == RESULT_OK) {
			String path = "";
			// Gallery results need the data intent for the URI. Camera results do not, since the
			// image was written to mPhotoFile. Any other request code ends here.
			if (data != null && requestCode == INTENT_GET_FILEPATH) { // Get File from Gallery
				mProfileView.SetProgressVisible(true);
				path = GetFullPathFromURI(data.getData());
			} else if (requestCode == INTENT_TAKE_PICTURE) { //get file from camera
				mProfileView.SetProgressVisible(true);
				path = mPhotoFile.getPath();
			} else { //Not valid intent
				return;
			}

			// Example: EXIF rotate 90 makes getImageRotation return 90, rotateImageFile receives
			// -90, and its matrix applies postRotate(90). An orientation of 0 passes the path
			// through unchanged.
			int rotation = getImageRotation(path);
			path = rotateImageFile(path, -rotation);
			ImgurHelper handler = new ImgurHelper(this);
			// The upload result arrives later in imgurUploadSuccess or imgurUploadFailure, which
			// both hide the progress indicator.
			handler.uploadImage(path, 100);
		} else if (resultCode == RESULT_CANCELED) {
			mProfileView.SetProgressVisible(false);
			Toast.makeText(this, "Image not acquired. Try again.", Toast.LENGTH_LONG).show();
			imgurUploadOptionDialog();

			if (requestCode == INTENT_TAKE_PICTURE) {
				LogUtil.d(TAG, "error saving or acquiring picture");
			}
		}
	}

	// Copies the content behind the URI into a temp file in the cache dir and returns its path
	private String GetFullPathFromURI(Uri contentUri) {
		// The query only checks that the URI resolves to at least one row; its columns are not
		// read. The content is copied through a 1 KB buffer into a new ".png" temp file in the
		// cache directory, whatever the real image format.
		if (getContentResolver().query(contentUri, null, null, null, null).moveToFirst()) {
			InputStream is = null;
			OutputStream os = null;
			File file = null;
			try {
				file = File.createTempFile("tmp", ".png", this.getCacheDir());
				is = getContentResolver().openInputStream(contentUri);
				os = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.flush();
			} catch (FileNotFoundException e) {
				LogUtil.e("UserProfileActivity", "File Not Found Exception:" + e.getLocalizedMessage());
			} catch (IOException e) {
				LogUtil.e("UserProfileActivity", "IOException: " + e.getLocalizedMessage());
			} finally {
				// Both streams are closed here whether or not the copy succeeded, and a close
				// error is only logged.
				try {
					if (is != null) is.close();
					if (os != null) os.close();
				} catch (IOException ex) {
					LogUtil.e("UserProfileActivity", "IOException " + ex.getLocalizedMessage());
				}
			}

			return file.getAbsolutePath();
		} else {
			// When the query yields no row, no file is created and null is returned.
			LogUtil.e("UserProfileActivity", "Unable to move cursor");
			return null;
		}
	}

	@Override
	public void imgurUploadSuccess(	String url ) {
		// For a URL, registers it with the image library, stores it under the profile photo key
		// and as the user's photo, then shows it and hides the progress indicator.
		if (url != null) {
			App.data().getDownloadLibraryManager().getImageLibrary().AddItem(url);

			UserProfile profile = App.data().getUserProfile();
			profile.AddWithPerm("disc", "user", "profile", "photo", "0", "store", url);
			profile.AddUserPhoto(profile.GetMyId(), url);

			mProfileView.SetIconImage(url);
			mProfileView.Refresh();
			mProfileView.SetProgressVisible(false);
		} else {
			LogUtil.e(TAG, "Unable to download user photo");
		}
	}

	@Override
	public void imgurUploadFailure() {
		// Hides the progress indicator and redraws the view with its current image.
		Toast.makeText(this, "Image upload failure", Toast.LENGTH_SHORT).show();
		mProfileView.SetProgressVisible(false);
		mProfileView.Refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the camera target file if one was set up during this activity's life.
		if (mPhotoFile != null) mPhotoFile.delete();
	}

    ///////////////////////////////////////////////////////////////////////////
    // Exp List View                                                         //
    ///////////////////////////////////////////////////////////////////////////
	@Override
	public View DefinesExpListViewItemView(View view, int section, int row,
			boolean parent) {
		// Only section 0, row 0 is built; other positions return the passed view unchanged. Each
		// call creates a new layout and a new ToggleButton, which replaces mVisibleToggle.
		switch(section) {
		case 0: {
			switch(row) {
			case 0: {
				// Padding values converted from 10 and 20 dp to pixels.
				final int p10 = EPUtility.DP(10);
				final int p20 = EPUtility.DP(20);
																		
				LinearLayout root = new LinearLayout(this);
				root.setOrientation(LinearLayout.VERTICAL);
				root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.MATCH_PARENT));		
				root.setBackgroundColor(Color.WHITE);

                // The edit block holds a title, a blue edit text that opens the configured edit
                // target, a divider and a description. It is shown only when EP_USER_PROFILE_EDIT
                // is exactly "true".
                if (GetUserEditData() == true) {
                    LinearLayout editLayout = new LinearLayout(this);
                    editLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    editLayout.setGravity(Gravity.CENTER_VERTICAL);
                    editLayout.setBackgroundColor(Color.WHITE);

                    root.addView(editLayout);

                    TextView editTitle = new TextView(this);
                    editTitle.setText(EPLocal.getString(547));
                    editTitle.setTextColor(Color.BLACK);
                    editTitle.setTextSize(20);
                    editTitle.setPaddingRelative(p10, p10, p10, p10);
                    editTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    editLayout.addView(editTitle);


                    LinearLayout editEditBtn = new LinearLayout(this);
                    editEditBtn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    editEditBtn.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    editEditBtn.setPaddingRelative(p10, p10, p10, p10);

                    editLayout.addView(editEditBtn);

                    TextView editEdit = new TextView(this);
                    editEdit.setText(EPLocal.getString(548));
                    editEdit.setTextColor(Color.BLUE);
                    editEdit.setTextSize(20);
                    editEdit.setPaddingRelative(p10, p10, p10, p10);
                    editEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                    editEditBtn.addView(editEdit);

                    editEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditProfilePressed();
                        }
                    });

                    View divider = new View(this);
                    divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 2));
                    divider.setBackgroundColor(Color.BLACK);

                    root.addView(divider);

                    TextView editDesc = new TextView(this);
                    editDesc.setText(EPLocal.getString(549));
                    editDesc.setTextColor(Color.GRAY);
                    editDesc.setTextSize(20);
                    editDesc.setBackgroundColor(Color.WHITE);
                    editDesc.setPaddingRelative(p10, p10, p10, p20);

                    root.addView(editDesc);
                }
                                        
                // The visibility block is always shown: a divider, a row with a title and the
                // toggle, another divider, and a description.
                View divider3 = new View(this);
                divider3.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 2));
                divider3.setBackgroundColor(Color.BLACK);
                        
                root.addView(divider3);
                        
                LinearLayout visibleLayout = new LinearLayout(this);
                visibleLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                visibleLayout.setGravity(Gravity.CENTER_VERTICAL);
                visibleLayout.setBackgroundColor(Color.WHITE);

                root.addView(visibleLayout);

                TextView visibleTitle = new TextView(this);
                visibleTitle.setText(EPLocal.getString(460));
                visibleTitle.setTextColor(Color.BLACK);
                visibleTitle.setTextSize(20);
                visibleTitle.setPaddingRelative(p10, p10, p10, p10);
                visibleTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                visibleLayout.addView(visibleTitle);


                LinearLayout visibleBtnLayout = new LinearLayout(this);
                visibleBtnLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                visibleBtnLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                visibleBtnLayout.setPaddingRelative(p10, p10, p10, p10);

                visibleLayout.addView(visibleBtnLayout);

                mVisibleToggle = new ToggleButton(this);

                // The record is reloaded so the toggle shows the stored state. Only "hide"
                // unchecks it; any other value, including empty, leaves it checked.
                mUserTable = (UserTable) App.data().getTable(mTable);
                mUserTable.GetTableData(mUserid, mUserData);
                boolean state = true;
                if (mUserData.GetState().equals("hide")) state = false;
                mVisibleToggle.setChecked(state);

                mVisibleToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VisibleSwitchPressed();
                    }
                });

                visibleBtnLayout.addView(mVisibleToggle);

                View divider2 = new View(this);
                divider2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 2));
                divider2.setBackgroundColor(Color.BLACK);

                root.addView(divider2);
                        
                TextView desc = new TextView(this);
                desc.setText(EPLocal.getString(459));
                desc.setTextColor(Color.GRAY);
                desc.setTextSize(20);
                desc.setBackgroundColor(Color.WHITE);
                desc.setPaddingRelative(p10, p10, p10, p10);

                root.addView(desc);


                return root;
			}
			}		
		}
		}

        return view;
	}
    private boolean GetUserEditData() {
        if (App.data().getDefine("EP_USER_PROFILE_EDIT").equals("true")) return true;
        return false;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Button Handlers                                        				 //
    ///////////////////////////////////////////////////////////////////////////
    private void EditProfilePressed() {
        // An empty define means there is no edit target, and the tap does nothing.
        String id = App.data().getDefine("EP_USER_CAN_EDIT_PROFILE");

        if (id.length() > 0) {
            NorbeRaLaunchFactory.LaunchURN(this, id);
        }
    }
    private void VisibleSwitchPressed() {
		UserProfile userProfile = App.data().getUserProfile();
		// Checked writes "avail" and unchecked writes "hide", both under the signed-in user's id.
		// If no toggle has been created yet, "hide" is written.
		if (mVisibleToggle != null) {
			if (mVisibleToggle.isChecked()) {
				userProfile.AddUserState(userProfile.GetMyId(), "avail");

				userProfile.AddWithPerm("disc", "user", "profile", "state", "0", "store", "avail");
			}
			else {
				userProfile.AddUserState(userProfile.GetMyId(), "hide");

				userProfile.AddWithPerm("disc", "user", "profile", "state", "0", "store", "hide");
			}
		}
		else {
			userProfile.AddUserState(userProfile.GetMyId(), "hide");

			userProfile.AddWithPerm("disc", "user", "profile", "state", "0", "store", "hide");
		}
    }

	@Override
	public void onDefinesProfileViewUpdate(String url) {
		// Acts only when the finished URL equals mUrl: it updates the button icon and redraws.
		if (mUrl.equals(url)) {
			setCameraButtonImage(url);
			mProfileView.Refresh();
		}
	}

	@Override
	public void onDefinesProfileViewUpdateFailed(String url) {
	}

	@Override
	public void onDefinesProfileImageClick() {
		// Taps on other users' profiles are ignored. The record is reloaded so the choice follows
		// the current image: an empty or whitespace-only URL opens the upload choice, and anything
		// else opens removal.
		if (isMyProfile()) {
			mUserTable = (UserTable) App.data().getTable(mTable);
			mUserTable.GetTableData(mUserid, mUserData);
			if (mUserData.GetImage().trim().equals("")) {
				imgurUploadOptionDialog();
			} else {
				removeImageDialog();
			}
		}
	}

	/**
	 * Returns the EXIF orientation in clockwise degrees. Unreadable files, and orientations other
	 * than the three plain rotations (such as flips or undefined), give 0.
	 */
	private int getImageRotation(String path) {
		ExifInterface ei;
		try {
			ei = new ExifInterface(path);
		} catch (IOException e) {
			LogUtil.e(TAG, "Error: Unable to get EXIF information");
			return 0;
		}

		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				LogUtil.i(TAG, "Image rotation: 90");
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				LogUtil.i(TAG, "Image rotation: 180");
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				LogUtil.i(TAG, "Image rotation: 270");
				return 270;
			default:
				LogUtil.i(TAG,"Image rotation: 0");
				return 0;
		}
	}

	/**
	 * Decodes the image at full size without density scaling, rotates it by -rotation degrees with
	 * filtering, and writes it as JPEG at quality 100 to a time-named cache file, returning that
	 * path. If writing fails, the original path is returned.
	 */
	private String rotateImageFile(String path, int rotation) {
		LogUtil.i(TAG, "Rotate image by degrees: " + rotation);
		if (rotation == 0) return path;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap rotatedImg = BitmapFactory.decodeFile(path, options);
		Matrix mat = new Matrix();
		mat.postRotate(-rotation);
		rotatedImg = Bitmap.createBitmap(rotatedImg, 0, 0, rotatedImg.getWidth(), rotatedImg.getHeight(), mat, true);

		File rotatedFile = new File(getCacheDir(), "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

		try {
			FileOutputStream outStream = new FileOutputStream(rotatedFile);
			rotatedImg.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			LogUtil.i(TAG, "Rotation successful");
			return rotatedFile.getAbsolutePath();
		}
		catch (FileNotFoundException e) {
			LogUtil.e(TAG, "FileNotFoundException: Could not access temp file");
		}
		catch (IOException e) {
			LogUtil.e(TAG, "IOException: Could not access temp file");
		}

		return path;
	}
}
