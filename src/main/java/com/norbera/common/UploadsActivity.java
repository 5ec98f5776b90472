/*
 * Gets one image from the gallery or the camera, turns it upright by its EXIF orientation, uploads
 * it through ImgurHelper and records the returned link in the image library and the user profile.
 * onResume first checks login, then shows the source dialog once. getImageForImgur starts a
 * gallery chooser or launchCamera, which may first go through PermissionRequestActivity.
 * onActivityResult turns the result into a local file, rotates it and starts the upload, and the
 * helper answers with imgurUploadSuccess or imgurUploadFailure. mPhotoFile carries the camera's
 * target path across that round trip, and alertDialog holds whichever dialog is current so later
 * steps can dismiss it.
 */
package com.norbera.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.norbera.common.Activity.PermissionRequestActivity;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.ImgurHelper;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadsActivity extends NorbeRaDefinesActivity implements ImgurHelper.ImgurHelperInterface {

	private static final String TAG = "UploadActivity";
	/**
	 * Request codes for startActivityForResult; they are separate from the IMAGE_FROM_* source
	 * choices, which never leave this class.
	 */
	private static final int INTENT_GET_FILEPATH = 0;
	private static final int INTENT_TAKE_PICTURE = 1;
	/**
	 * Set by launchCamera before the camera starts, and read in onActivityResult when an
	 * INTENT_TAKE_PICTURE result comes back.
	 */
	private File mPhotoFile = null;
	/**
	 * Keeps the source dialog to the first onResume, so coming back from the chooser or camera
	 * does not open it again.
	 */
	private boolean mDisplayImgur = false;
	private AlertDialog alertDialog;
	
	private DefinesTitleButtonHeaderView mResultsHeaderView;
	private DefinesImageView mImageView;
	private DefinesActivityIndicatorView mActivityIndicatorView;
	private DefinesRelativeView mRelativeView;
	/**
	 * Records that the login page was already launched; a later resume that is still logged out
	 * then closes the activity instead of looping.
	 */
	private boolean mShowedLogin = false;

    // Request code for the camera permission
    private static final int CAMERA_PERMISSION_REQUEST = 11020;

    private static final int IMAGE_FROM_CAMERA = 10;
    private static final int IMAGE_FROM_FILE = 20;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {

		return true;
	}

	@Override
	protected boolean HasHandler() {

		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// Login gate: it applies only when the EP_USERPROFILE_ENABLED define is "true". The return
		// skips the dialog until the user is logged in.
		if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") && 
				App.data().getUserProfile().IsLoggedIn() == false){
			if(mShowedLogin){
				finishActivity();
			}
			else{
				mShowedLogin = true;
				NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
			}
			return;
		}
		
		if (mDefinesTitleButtonHeaderView != null) {
			mDefinesTitleButtonHeaderView.ClearProgressIndicator();
		}
		// The flag is set after the dialog call; a dialog shown here stays open across later
		// resumes.
		if (mDisplayImgur == false) {
			imgurUploadOptionDialog();
			mDisplayImgur = true;
		}

		CallDidYouKnow(this, 0);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if (mDefinesTitleButtonHeaderView != null) {
			mDefinesTitleButtonHeaderView.ClearProgressIndicator();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
	}

	@Override
	protected DefinesView SetHandler(DefinesView rootView) {
		bRoot = false;

		DefinesLinearView rootLinearView = new DefinesLinearView(false);
		rootLinearView.SetWidthWrap(false);
		rootLinearView.SetHeightWrap(false);
		
		mResultsHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mResultsHeaderView.SetTitle(EPLocal.getString(461));
		rootLinearView.AddDefinesView(mResultsHeaderView);

		// Stays empty until imgurUploadSuccess passes the uploaded link to DisplayImage.
		mImageView = new DefinesImageView();
		rootLinearView.AddDefinesView(mImageView);

		// Built with an empty header and label; showActivityIndicator fills in the header later.
		mActivityIndicatorView = new DefinesActivityIndicatorView();
		mActivityIndicatorView.SetHeader("");
		mActivityIndicatorView.SetLabel("");
		mActivityIndicatorView.BuildView(this);

		mRelativeView = new DefinesRelativeView();
		mRelativeView.AddDefinesView(mActivityIndicatorView, this);
		mRelativeView.SetWidthWrap(false);
		mRelativeView.SetHeightWrap(false);
		rootLinearView.AddDefinesView(mRelativeView);
		
		return rootLinearView;
	}

	private void imgurUploadOptionDialog() {
		//check if camera is installed to determine dialog
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			// only start if the user agrees
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage(EPLocal.getString(552));
			// Positive goes to the camera, negative to the gallery, and neutral closes the
			// activity.
			builder.setPositiveButton(EPLocal.getString(467),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							getImageForImgur(IMAGE_FROM_CAMERA);
						}
					});
			builder.setNegativeButton(EPLocal.getString(468),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							getImageForImgur(IMAGE_FROM_FILE);
						}
					});
			builder.setNeutralButton(EPLocal.getString(13),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							finishActivity();
						}
					});
			alertDialog = builder.create();
			alertDialog.show();
		}
		else {
			//Launch photo library
			getImageForImgur(IMAGE_FROM_FILE);
		}		
	}

	private void finishActivity() {
		finish();
	}

	private void getImageForImgur(int from) {
		if (from == IMAGE_FROM_FILE) {
			//launch intent for photo gallery
			Intent intent = new Intent();
			// The chooser result comes back to onActivityResult under INTENT_GET_FILEPATH, with
			// the picked content URI in its data.
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, EPLocal.getString(466)), INTENT_GET_FILEPATH);
		}
		else if (from == IMAGE_FROM_CAMERA) {
			//launch intent for camera
			launchCamera();
		}
	}
	
	private void launchCamera() {

        // In M or higher, we need to check for Camera permission
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // When permission is missing, PermissionRequestActivity asks for it; its
            // CAMERA_PERMISSION_REQUEST result calls launchCamera again on RESULT_OK.
            if( checkSelfPermission( Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED )
            {
                requestCameraPermission();
                return;
            }
        }

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String cameraPath = FilesUtil.getDir(App.data().getCurrentConfid());
			// createTempFile reserves a unique name in the config directory, and the delete
			// removes the empty file so only that path is passed to the camera.
			mPhotoFile = File.createTempFile("tempImg", ".jpg", new File(cameraPath));
			mPhotoFile.delete();
			
			// From M on, a content URI from FileProvider is passed with read and write grants, and
			// its authority must equal the package name plus ".fileprovider"; older versions get a
			// plain file URI.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".fileprovider", 
                    mPhotoFile));
			}
			else{
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			}
			startActivityForResult(intent, INTENT_TAKE_PICTURE);
        } catch (Exception e) { //internal or external storage not available
        	LogUtil.i(TAG, "Can't create file to take picture.");
    		LogUtil.d(TAG, "!!!!!Exception: " + e.getLocalizedMessage());
        }
	}

	private void requestCameraPermission() {

        final Intent intent = new Intent( this, PermissionRequestActivity.class );

        intent.putExtra( "request", Manifest.permission.CAMERA );
        intent.putExtra( "handling", 4 );

        startActivityForResult(intent, CAMERA_PERMISSION_REQUEST );

        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The permission round trip is handled first and returns early, so it never reaches the
        // upload steps or the superclass call.
        if( requestCode == CAMERA_PERMISSION_REQUEST )
        {
            if( resultCode == RESULT_OK )
                launchCamera();
            else
                finish();

            return;
        }

		// Any source dialog still open is closed before the result is processed.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (resultCode == RESULT_OK) {
			LogUtil.d(TAG, "RESULT_OK");
			showActivityIndicator(EPLocal.getString(152));

			String filename = null;
			// Gallery results need the returned data; camera results ignore it because the image
			// was written to mPhotoFile. Any other request code returns here.
			if (data != null && requestCode == INTENT_GET_FILEPATH) {
				filename = GetFullPathFromURI(data.getData());
			}
			else if (requestCode == INTENT_TAKE_PICTURE) {
				filename = mPhotoFile.getPath();
			}
			else {
				return;
			}

			if (filename == null) {
				imgurUploadFailure();
				return;
			}
		    // getImageRotation gives the EXIF angle and rotateImageFile negates its argument
		    // again, so the net turn equals the EXIF value; e.g. ROTATE_90 gives 90, then -90,
		    // then postRotate(90).
		    int degrees = -getImageRotation(filename);
		    filename = rotateImageFile(filename, degrees);
			ImgurHelper imgur = new ImgurHelper(this);
			imgur.uploadImage(filename, 600);
		}
		else if (requestCode == INTENT_TAKE_PICTURE && resultCode == RESULT_CANCELED) {
			//If we didn't get a picture, show error message and dialog to try again.
			hideActivityIndicator();
			Toast.makeText(this, "Image not acquired. Try again.", Toast.LENGTH_LONG).show();
			imgurUploadOptionDialog();
			LogUtil.d(TAG, "error saving or acquiring picture");
		}
		else {
			LogUtil.d(TAG, "NOT CATCHING THIS RETURN!!!!!");
			LogUtil.d(TAG, "   requestCode: "+requestCode);
			LogUtil.d(TAG, "   resultCode:  "+resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns a path to a private copy of the picked content, because a content URI is not a file
	 * path that the EXIF, bitmap and upload steps can open. The query only checks that the URI has
	 * a row, and the copy always gets a .png name whatever the source type is.
	 */
	private String GetFullPathFromURI(Uri uri){
		String ret;
	    ContentResolver cR = getContentResolver();
	    
	    if(cR.query(uri, null, null, null, null).moveToFirst()){
		    InputStream in = null;
		    OutputStream out = null;
		    File actualFile = null;
		    try {
		      // create the output-file:
		      actualFile = File.createTempFile("tmp", ".png", getCacheDir());

		      // open the user-picked file for reading:
		      in = getContentResolver().openInputStream(uri);
		
		      // open the output-file:
		      out = new FileOutputStream(actualFile);
		
		      // transfer bytes from in to out
		      byte[] buf = new byte[1024];
		      int len;
		      // Copies in 1024-byte chunks until read returns -1 at end of stream.
		      while ((len = in.read(buf)) != -1) {
		        out.write(buf, 0, len);
		      }
		      out.flush();
		    } catch (FileNotFoundException e) {
		      LogUtil.e(TAG, "File Not Found Exception:" + e.getLocalizedMessage());
		    } catch (IOException e) {
		      LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
		    } finally {
		      // Both streams are closed whether or not the copy threw, and each is checked for
		      // null because opening may have failed partway.
		      try {
		        // close streams
		        if (in != null) {
		          in.close();
		        }
		        if (out != null) {
		          out.close();
		        }
		      } catch (IOException e) {
		        LogUtil.e(TAG, "IOException " + e.getLocalizedMessage());
		      }
		    }
		    ret = actualFile.getAbsolutePath();
	    }
	    else{
			LogUtil.e(TAG, "Unable to move cursor");
			ret = null;
	    }
		return ret;
	}

	@Override
	public void imgurUploadSuccess(String link) {
		hideActivityIndicator();
		// A null link only logs; the indicator is already hidden and the title stays unchanged.
		if(link != null) {
            App.data().getDownloadLibraryManager().getImageLibrary().AddItem(link);

			UserProfile userProfile = App.data().getUserProfile();
			// The same UTC seconds value is passed to both timestamp slots of the profile entry.
			String ts = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
			// When AppVersionGreaterThanOrEqualTo820() holds, the entry goes under "global" with
			// kind "photo"; otherwise it goes under "photos" with an empty kind.
			if(App.data().AppVersionGreaterThanOrEqualTo820()){
				userProfile.Add("global", "photo", ts, "", ts, "store", link);
			}
			else{
				userProfile.Add("photos", "", ts, "", ts, "store", link);
			}
			// change UI to show success
			mResultsHeaderView.SetTitle(EPLocal.getString(551));
			DisplayImage(link);
			// Sync runs after the local library, profile and UI are updated.
			userProfile.Sync("normal");
		}
		else{
			LogUtil.e(TAG, "Unable to download user photo");
		}
	}

	@Override
	public void imgurUploadFailure() {
		hideActivityIndicator();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		builder.setMessage(EPLocal.getString(463));
		builder.setNegativeButton(EPLocal.getString(82),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishActivity();
					}
				});
		alertDialog = builder.create();
		// Avoids showing a dialog over an activity that is already closing.
		if(!isFinishing()) {
			alertDialog.show();
		}
	}
	
	/**
	 * Returns the clockwise angle read from the EXIF orientation tag, which defaults to 1
	 * (normal). Mirrored or unknown orientations, and files whose EXIF cannot be read, give 0.
	 */
	private int getImageRotation(String filePath) {
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(filePath);
		} catch (IOException e) {
			LogUtil.e(TAG, "Error: Unable to get EXIF information");
			return 0;
		}
	    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	    int nDegrees;
	    switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            nDegrees = 90;
	            LogUtil.i(TAG, "Image rotation: "+nDegrees);
	            return nDegrees;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	        	nDegrees = 180;
	            LogUtil.i(TAG, "Image rotation: "+nDegrees);
	        	return nDegrees;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	        	nDegrees = 270;
	            LogUtil.i(TAG, "Image rotation: "+nDegrees);
	        	return nDegrees;
	    }
	    LogUtil.i(TAG, "Image rotation: 0");
	    return 0;
	}
	
	/**
	 * Returns fileSrc unchanged for 0 degrees or when writing fails. Otherwise it returns a new
	 * JPEG in the cache directory, named by the current millisecond time, holding the bitmap
	 * turned by minus degrees.
	 */
	private String rotateImageFile(String fileSrc, int degrees) {
	    LogUtil.i(TAG, "Rotate image by degrees: "+degrees);
	    if(degrees == 0) return fileSrc;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Turns off density scaling so the bitmap keeps the file's pixel size.
	    options.inScaled = false;
	    Bitmap myBitmap = BitmapFactory.decodeFile(fileSrc, options);
	    int width = myBitmap.getWidth();
	    int height = myBitmap.getHeight();
	    Matrix matrix = new Matrix();
	    matrix.postRotate(-degrees);
	    // For 90 or 270 degrees the output swaps its dimensions, e.g. 4000x3000 becomes 3000x4000;
	    // filtering smooths the resampling.
	    Bitmap resized = Bitmap.createBitmap(myBitmap, 0, 0, width, height, matrix, true);

		File tmpFile = new File(getCacheDir(), "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(tmpFile);
			// Quality 100 keeps the re-encoding loss as small as possible.
			resized.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			LogUtil.i(TAG, "Rotation successful");
			return tmpFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, "FileNotFoundException: Could not access temp file");
		} catch (IOException e) {
			LogUtil.e(TAG, "IOException: Could not access temp file");
		}
		return fileSrc;
	}
	
	private void DisplayImage(final String filePath) {
		// Receives the uploaded link from imgurUploadSuccess, not a local path, despite the
		// parameter name.
		mImageView.BuildFeedImage(this, filePath);
	}

	public void showActivityIndicator(final String message) {
		// Null-checked because the indicator only exists after SetHandler has built the views.
		if (mActivityIndicatorView != null) {
			mActivityIndicatorView.SetHeader(message);
			mActivityIndicatorView.SetVisible(true);
		}
	}

	public void hideActivityIndicator() {
		if (mActivityIndicatorView != null) {
			mActivityIndicatorView.SetVisible(false);
		}
	}

}
