/*
 * Runs a camera QR scanner and routes each decoded string by the launch extras, which
 * BeforeActivityCreated reads into the flags. In raw mode the text is returned to the caller; a
 * MECard is saved as a contact; in contact mode the text is wrapped in a custom URN; URNs and web
 * links go to mRunInUI through the shared mQrUrl field. QRActivityHandler runs the decode loop and
 * calls back into onDecode. onResume opens the camera, or surfaceCreated does once the surface
 * exists. onPause closes the camera and cancels the delayed focus and decoder restarts so they
 * cannot reach a closed driver.
 */
package com.norbera.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Activity.PermissionRequestActivity;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.ImageFindView;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class QRActivity extends NorbeRaDefinesActivity 
	implements DefinesBasicView.DefinesBasicViewHandler,
	View.OnClickListener,
	SurfaceHolder.Callback {
	
	private static final String TAG = "QRActivity";

	/**
	 * Set from the "contact" extra; when true, any scan that is not a MECard is sent on as custom
	 * URN data instead of being opened.
	 */
	protected boolean bContact = false;
	private boolean bHasSurface = false;
	private boolean bCameraAvailable = true;
	/**
	 * bSendOnly stays true only when no "mQrUrl" extra was passed; it decides whether the send
	 * screen opens when there is no camera.
	 */
	private boolean bReceiveOnly = false, bSendOnly = true;
	/**
	 * When true, onDecode skips all parsing and returns the scanned text to the caller as the
	 * "data" result.
	 */
	private boolean bRawData = false;
	/**
	 * When true, only scans starting with "http" in any case are handled; anything else shows a
	 * dialog and restarts decoding.
	 */
	private boolean bWebOnly = false;
	@SuppressWarnings("unused")
	private boolean bShowHistory = true;
	protected MECard mMeCard;
	protected String mQrUrl = "";
	private DefinesBasicView definesBasicView = null;
	protected ImageFindView qrImageView = null;
	protected SurfaceHolder mHolder = null;
	protected QRActivityHandler mQrActivityHandler = null;
	/**
	 * Guards the focus loop so repeated startReceiveViewer calls, from onResume and
	 * surfaceCreated, post UpdateCameraRunnable only once.
	 */
	private boolean bUpdateFocus = false;
	Handler updateCameraHandler = new Handler();
	UpdateCameraRunnable updateCameraRunnable = new UpdateCameraRunnable();
	/**
	 * Runs on the UI thread after onDecode has put the scanned link or URN into mQrUrl.
	 */
	protected final Runnable mRunInUI = new Runnable() {
		
		@Override
		public void run() {
			if (EPUtility.IsHTTP(mQrUrl)) {
				
				mQrUrl = mQrUrl.replace("HTTP", "http");
				
				boolean bLiveSurvey = false;
				
				if (mQrUrl.contains("##CONFID##") ||
					mQrUrl.contains("++CONFID++") ||
					mQrUrl.contains("##USERNAME##") ||
					mQrUrl.contains("++USERNAME++")) {
					
					bLiveSurvey = true;
					// A URL carrying these placeholders is rewritten by ModifyURLWithHashCodes
					// before launch.
					mQrUrl = EPUtility.ModifyURLWithHashCodes(mQrUrl, false);
				}
				
				// Only record the scan here when no placeholders were substituted
				if (!bLiveSurvey) {	
					App.data().getUserProfile().AddWithPrivate("web", "scanned", String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC)), mQrUrl);
				}
				
				NorbeRaLaunchFactory.LaunchWebActivity(QRActivity.this, mQrUrl);
			} 
			else if (EPUtility.IsURN(mQrUrl)) {
				if (!EPUtility.isUrnIdValid(mQrUrl)) {
					LogUtil.i(TAG, "QR Code is invalid urn: " + mQrUrl);
					Toast.makeText(QRActivity.this, "Invalid URN.", Toast.LENGTH_SHORT).show();
				} else {
					String type[] = new String[1];
					String activity[] = new String[1];
					ArrayList<String> values = new ArrayList<String>();					
					
					EPUtility.ParseURNForTypeAndActivity(mQrUrl, type, activity, values);
					
					String id[] = new String[1];

	        		// The scan is recorded only when a title can be taken from the URN; the launch
	        		// below happens either way.
	        		if(EPUtility.GetTitleFromURN(mQrUrl, id)) {
	        			// The value is stored as the entry's data only for an "id" activity with
	        			// exactly one value; otherwise the data is empty.
	        			if(activity[0].equals("id") && values.size() == 1) {
	    					String data = values.get(0);
	    					App.data().getUserProfile().AddWithPrivate(type[0],"scanned", data, mQrUrl);
	    				} else {
	    					App.data().getUserProfile().AddWithPrivate(type[0],"scanned", "", mQrUrl);
	    				}
	        		}

					// Launch whatever the URN points to
					LogUtil.i(TAG, "Launching URN: " + mQrUrl);
					NorbeRaLaunchFactory.LaunchURN(QRActivity.this, mQrUrl);
	
				}
			}
		}
	};
	
	protected Handler mHandler = new Handler();
	/**
	 * Does nothing once the surface is gone, so a restart posted before surfaceDestroyed cannot
	 * start decoding without a preview.
	 */
	protected Runnable restartDecoderRunnable = new Runnable() {

			@Override
			public void run() {
				if (bHasSurface) {
					mQrActivityHandler.StartDecoding();	
				}
			}
	};
		
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		
	    // Any exception while reading the extras, such as missing extras, is logged and the field
	    // defaults stay in place.
	    try {
	    	Bundle extras = getIntent().getExtras();
	    	bContact = extras.getBoolean("contact");

	    	String qrurl = extras.getString("mQrUrl");
	    	if (qrurl != null) {
	    		bSendOnly = false;
	    		
	    		// Parse url to see if is urn and check for ?type=receive
	    		ArrayList<String> values = new ArrayList<String>();		
	    		// Only a "qr" URN whose "type" parameter has the single value "receive" marks
	    		// receive-only mode.
	    		if (EPUtility.ParseURN(qrurl, "qr", "type", values)) {
	    			if (values.size() == 1) {
	    				if (values.get(0).equals("receive"))	    		    				
	    					bReceiveOnly = true;
	    			}
	    		}
	    	} else {
	    		bReceiveOnly = true;
	    	}
	    	
	    	bRawData = extras.getBoolean("rawdata", false);
	    	bWebOnly = extras.getBoolean("webOnly", false);
			bShowHistory = extras.getBoolean("history", true);	
			
	    	
	    } catch (Exception e) {
	    	LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
	    }
	    
		bCameraAvailable = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		
		// Without a camera the activity finishes straight away, opening the send screen first when
		// no URL was supplied.
		if (!bCameraAvailable) {
			Toast.makeText(this, EPLocal.getString(296),
					Toast.LENGTH_SHORT).show();
			if (bSendOnly) {
				NorbeRaLaunchFactory.LaunchQRSendActivity(QRActivity.this);
			}

			finish();
		} else if (!checkCameraPermission()) {
			getCameraPermission();
		} else {
			Toast.makeText(this, EPLocal.getString(266),
					Toast.LENGTH_LONG).show();
		}
		
		mMeCard = new MECard();
		
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkCameraPermission() {
		// Before Android M, permissions are granted at install time, so no runtime check is
		// needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		
		int permissionCheck = checkSelfPermission(
			Manifest.permission.CAMERA);
		
		
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}
	
	
	private static final int RQ_CAMERA_PERM = 123;
	/**
	 * Asks for the camera through PermissionRequestActivity; onActivityResult finishes this screen
	 * unless RESULT_OK comes back under RQ_CAMERA_PERM.
	 */
	private void getCameraPermission() {

		Intent intent = new Intent(this, PermissionRequestActivity.class);
		intent.putExtra("request", Manifest.permission.CAMERA);
		intent.putExtra("handling", 4);
		startActivityForResult(intent, RQ_CAMERA_PERM);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public Handler getQrActivityHandler() { return mQrActivityHandler; }
	
	@Override
	public View DefinesBasicViewItemView() {
		
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		SurfaceView surfaceView = new SurfaceView(this);
	    mHolder = surfaceView.getHolder();
	    
	    // Initialize the cameramanager
	    CameraManager.init(getApplication());
	    
	    int iOrientation = 0;
	    android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager) getSystemService(Context.CAMERA_SERVICE);
	    try {
			// Reads the sensor orientation of the first camera id from camera2; it stays 0 if
			// camera access fails.
			String cameraId = manager.getCameraIdList()[0];
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			iOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
	    } catch (CameraAccessException e) {
			e.printStackTrace();
		}


	    CameraManager.get().setOrientation(iOrientation);

	    // The handler exists only from here on, so startReceiveViewer, the restart runnable and
	    // the focus runnable need this view to have been built.
	    mQrActivityHandler = new QRActivityHandler(this);
	    
	    rl.addView(surfaceView);
	    
	    ll.addView(rl);
	    
	    LinearLayout ll2 = new LinearLayout(this);
		ll2.setBackgroundColor(Color.TRANSPARENT);
	    ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	           LinearLayout.LayoutParams.MATCH_PARENT));
	    ll2.setGravity(Gravity.CENTER);
	    
	    qrImageView = new ImageFindView(this);
	    qrImageView.setBackgroundColor(Color.TRANSPARENT);
	    
	    ll2.addView(qrImageView);
	    
	    rl.addView(ll2);

		
		return ll;
	}

	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		
		DefinesLinearView definesLinearView = new DefinesLinearView(false);
		
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, true);
		mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(258));
		
		definesLinearView.AddDefinesView(mDefinesTitleButtonHeaderView);
		
		definesBasicView = (DefinesBasicView)definesView;
		if (definesBasicView == null) { definesBasicView = new DefinesBasicView(); }
		definesBasicView.SetHandler(this);
		definesLinearView.AddDefinesView(definesBasicView);
		
		return definesLinearView;
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by their view tag; untagged clicks fall through to the
		// superclass.
		if (v.getTag().equals("QRHistory")) {
			finish();
		} else if (v.getTag().equals("receive")) {
				startReceiveViewer();
		} 
		else if (v.getTag().equals("send")) {
			NorbeRaLaunchFactory.LaunchQRSendActivity(QRActivity.this);
		}  
		else {
			super.onClick(v);
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == RQ_CAMERA_PERM) {
			if (resultCode != Activity.RESULT_OK) {
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Open failures are only logged, so the activity stays up with no working camera.
	 */
	public void initCamera(SurfaceHolder surfaceHolder) {
	    try {
	    	CameraManager.get().openDriver(surfaceHolder);
	    } catch (IOException ioe) {
	      LogUtil.w(TAG, "IOException" + ioe.getLocalizedMessage());
	    } catch (RuntimeException e) {
	      LogUtil.w(TAG, "Unexpected error initializing camera" + e.getLocalizedMessage());
	    }
	  }
	
	  /**
	   * Starts the preview and one focus request, begins the 5-second periodic refocus once, and
	   * starts decoding only when the surface exists.
	   */
	  public void startReceiveViewer() {
		  CameraManager.get().requestAutoFocus(
					this.mQrActivityHandler, 1000);
		  
		CameraManager.get().startPreview();     
	    
		LogUtil.i(TAG, "receive");
		if (!bUpdateFocus) {
			bUpdateFocus = true;
			updateCameraHandler.postDelayed(updateCameraRunnable, 5000);
		}

		if (bHasSurface)
			mQrActivityHandler.StartDecoding();	          
	  }
	 
	  /**
	   * The scan itself was already stored as a "scanned" entry; confirming adds a "mecard" entry
	   * with the same key and idx holding the re-encoded card. It shows a toast if the add fails
	   * and finishes in both cases.
	   */
	  protected void createReceiveNoteDialog(String FirstName, String LastName, final String last_first, final String idx) {
		  
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage(FirstName + " " + LastName + " " + EPLocal.getString(221));
			builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (!App.data().getUserProfile().AddWithPrivate("contact", "mecard", 
							last_first, idx, mMeCard.Encode(-1))) {
						Toast.makeText(App.getAppContext(), EPLocal.getString(222), Toast.LENGTH_SHORT).show();
					} 
						
					finish();	
				}		
			});
			
			builder.show();
			
			
	  }
	  
	  
	  private void createScanBlockDialog() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setTitle(EPLocal.getString(513));
			
			builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}		
			});
			
			builder.show();
	  }
	  
	  /**
	   * OK only dismisses the dialog; scanning resumes through the restart that onDecode posts 2
	   * seconds later.
	   */
	  private void createWebOnlyDialog() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setTitle(EPLocal.getString(582));
			
			builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}		
			});
			
			builder.show();
	  }
	  
	  
	  /**
	   * Blocks scanning only when EP_BLOCK_BADGE_SCAN and EP_USERPROFILE_ENABLED are both "true"
	   * and the user is not logged in. If profiles are disabled, scanning is allowed even when
	   * blocked.
	   */
	  protected boolean canScanContact() {
		  if (App.data().getDefine("EP_BLOCK_BADGE_SCAN").equals("true")) {
			if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
				if (!App.data().getUserProfile().IsLoggedIn()) {
					return false;
				}
			} 
		}
		  
		  return true;
	  }
	  /**
	   * Called by QRActivityHandler on a SUCCESS message. Decoding is restarted after 4 seconds
	   * unless a branch finished the activity, returned early, or scheduled its own 2-second
	   * restart.
	   */
	  public void onDecode(Result result) {
		  LogUtil.i(TAG, "handleDecode - ***************************************");
		  String qrString = result.getText().trim();
		  if (!bRawData) {
			  if (!bWebOnly || (bWebOnly && qrString.toLowerCase().startsWith("http"))) {
				  
				  mMeCard = new MECard();
				  
				 
						// A MECard is tried first, so contact mode and URL handling below only see
						// text that is not a MECard.
						if (mMeCard.Decode(qrString)) {
							
							if (!canScanContact()) {
								createScanBlockDialog();
								return;
							}
							if (!mMeCard.GetLastName().equals("") &&
									!mMeCard.GetFirstName().equals("")) {
								// The duplicate key is "Last:First", so "Jane Doe" is stored as
								// "Doe:Jane".
								String last_first = mMeCard.GetLastName() + ":" + 
										mMeCard.GetFirstName();
								EPUtility.truncateWhenUTF8(last_first, 20);
								
								UserProfile userProfile = App.data().getUserProfile();
								// The duplicate check looks at "mecard" entries; a new card first
								// adds a "scanned" entry, and the dialog is shown only if that add
								// succeeds.
								if(!userProfile.ItemExists("contact", "mecard", last_first)){
									String idx = UserProfile.GetTime();
									if (userProfile.AddWithPrivate("contact", "scanned", last_first, idx, qrString)){
										createReceiveNoteDialog(mMeCard.GetFirstName(), mMeCard.GetLastName(), last_first,idx);
									}
								} else {
									alreadyExistsDialog();        				
								}        			
							} else {
								Toast.makeText(QRActivity.this, EPLocal.getString(86), Toast.LENGTH_SHORT).show();
							}
						} 
						
						else if (bContact) {
							
							if (!canScanContact()) {
								createScanBlockDialog();
								return;
							} 
							
							ArrayList<String> values = new ArrayList<String>();		
							String type = EPUtility.CreateURNValue("view", "qrdecoder");
							// The raw text is Base64-encoded, using the platform default charset,
							// so any characters survive inside the URN value.
							String res = new String(Base64.encodeBase64(qrString.getBytes()));
							
							String strQrData[] = {type,
											EPUtility.CreateURNValue("qrdata",res),
											EPUtility.CreateURNValue("epfunction", "scan")};
										

							for (String item : strQrData)			
								values.add(item);		
							
							NorbeRaLaunchFactory.LaunchURN(QRActivity.this, EPUtility.CreateURN("custom", "data-id", values));
							finish();
							
						} else {
							// A URL with a URN embedded in it is unwrapped to its "urn" query
							// parameter. Text matching none of these three forms is ignored apart
							// from the restart below.
							if (EPUtility.IsURNEmbeddedURL(qrString)) {
								Uri uri = Uri.parse(qrString);
								mQrUrl = uri.getQueryParameter("urn");
								LogUtil.i(TAG, "URN Found: " + qrString);
								runOnUiThread(mRunInUI);
							} else if (EPUtility.IsURN(qrString)) {
								mQrUrl = qrString;
								LogUtil.i(TAG, "URN Found: " + qrString);
								runOnUiThread(mRunInUI);
							}  else if (qrString.toLowerCase().startsWith("http")) {
								mQrUrl = qrString;
								runOnUiThread(mRunInUI);
							}
						}
				 
			  } else {
				  createWebOnlyDialog();
				  mHandler.postDelayed(restartDecoderRunnable, 2000);  
				  return;
			  }
		  } else {
			  // Raw mode hands the text back to the caller with an empty "err" extra and ends the
			  // scan.
			  Intent intent = new Intent();
			  intent.putExtra("data", qrString);
			  intent.putExtra("err", "");
		      setResult(RESULT_OK, intent);
		      Log.d(TAG, "Setting scan result: " + qrString);
		      finish();
		      return;
		  }
		    mHandler.postDelayed(restartDecoderRunnable, 4000);  
			LogUtil.i(TAG, "Message received: " + qrString);
	  } 	 

		  /**
		   * Non-cancelable, so the user must press OK, which finishes the activity.
		   */
		  private void alreadyExistsDialog() {
			  AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		  builder.setMessage(EPLocal.getString(15)).setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
		    		@Override
					public void onClick(DialogInterface dialog, int which) {
				   
						finish();
						}
		    	})
		    	.setCancelable(false)
		      .create()
		      .show();
		  }
	
	@Override
	public void onPause() {

		super.onPause();
		// The preview is stopped before the driver is closed; the pending focus and decoder
		// callbacks are then removed so neither runs against the closed camera.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();	
		
		this.bUpdateFocus = false;
		this.updateCameraHandler.removeCallbacks(updateCameraRunnable);
		
		mHandler.removeCallbacks(restartDecoderRunnable);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (bHasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(mHolder);
			CameraManager.get().startPreview();
		} else {

			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}
		
		// If the surface is not ready yet, only the preview and focus start here; surfaceCreated
		// calls this again to begin decoding.
		startReceiveViewer();
	}
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened only on the first creation after the surface was lost;
		// surfaceDestroyed clears the flag.
		if (!bHasSurface) {
			bHasSurface = true;
			initCamera(holder);
		}
		startReceiveViewer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bHasSurface = false;
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	public class UpdateCameraRunnable implements Runnable
	{

		@Override
		public void run() {
			// Reposts itself every 5 seconds; the loop ends only when onPause removes the
			// callback.
			CameraManager.get().requestAutoFocus(mQrActivityHandler, mQrActivityHandler.AUTO_FOCUS);
			CameraManager.get().getFramingRect();
			updateCameraHandler.postDelayed(updateCameraRunnable, 5000);
		}
	  }
	
}
