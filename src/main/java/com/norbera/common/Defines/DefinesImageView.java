/*
 * Builds and fills an Android ImageView from a source string that may be an http URL, a file path,
 * a bundled-resource URN or a drawable name, and sizes the view to the screen. BuildView2 is the
 * main entry point: it creates or reuses the view, applies layout params, and passes the source to
 * BuildImageView. BuildImageView handles each source kind synchronously or hands it to
 * BuildReceiverImageView for asynchronous loading. Http images go through the shared download
 * library, which shows a cached file at once or shows a placeholder and queues the download. The
 * library later calls DownloadLibraryUpdate or DownloadLibraryUpdateFailed, and these compare the
 * reported URL with the url field before changing the image. Setters such as SetImage,
 * SetDimensions and SetCustomScaling must run before BuildView2, since it reads the fields they
 * fill.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.DownloadLibraryItem.DownloadLibraryHandler;
import com.norbera.common.ImageReceiver;
import com.norbera.common.ImageReceiver.ImageReceivedCallback;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements DownloadLibraryHandler so an instance can register itself with the image library and
 * receive completion callbacks for its own url.
 */
public class DefinesImageView extends DefinesView implements DownloadLibraryHandler {
	private static final String TAG = "DefinesImageView";

	/**
	 * Requested view size in pixels; a value of 0 or less leaves that side unsized in BuildView2.
	 * SetCustomScaling overwrites height, and ScaleImage replaces both with the scaled bitmap's
	 * size.
	 */
	private int width = 0 , height = 0;
	private int minHeight = 0;
	private int maxHeight = 0;
	/**
	 * Image source as given to SetImage; its prefix chooses the loading path in BuildView and
	 * BuildImageView.
	 */
	private String mImg = "";
	/**
	 * Created lazily by the Build methods and reused afterwards; its tag is set to this instance,
	 * and BuildImageView and DownloadLibraryUpdate check that tag before resizing the view.
	 */
	private ImageView iv = null;
	private boolean bRound = false;
	private DownloadLibrary imageLibrary = null;
	/**
	 * Set only for http sources; download callbacks compare their URL with this value, so updates
	 * for other URLs do not change this view.
	 */
	private String url = "";
	/**
	 * Placeholder shown while downloading or after a failure; 0 means none, and
	 * SetImageDefaultResource then leaves the image unchanged.
	 */
	private int defaultImgRes = 0;
	private boolean hidden = false;
	private DefinesImageViewHandler imageViewHandler = null;
	private ScaleType scaleType = null;
    private boolean bCustomScaling = false;
    /**
     * When false, BuildHttpImageView queues a missing item without registering any handler, so no
     * completion callback is registered for this view.
     */
    private boolean bRegisterHandler = true;
    
	/**
	 * Optional listener that DownloadLibraryUpdate notifies when the library reports an update for
	 * this view's url.
	 */
	public interface DefinesImageViewHandler {
		public abstract void onDefinesImageViewUpdate(String url);
		public abstract void onDefinesImageViewUpdateFailed(String url);
	}

	/**
	 * Leaves imageLibrary null; BuildView2 and BuildHttpImageView fetch it before use.
	 */
	public DefinesImageView() {
		super(null);
	}

	public DefinesImageView(DefinesImageViewHandler handler) {
		imageViewHandler = handler;
		
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	}

	public DefinesImageView(NorbeRaElement element) {
		super(element);
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	}
	
	public void setRegisterHandler(boolean bRegister)
	{
		bRegisterHandler = bRegister;	
	}

	public void SetDimensions(int w, int h) {
		width = w;
		height = h;
	}
	
	public void SetScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
	
	/**
	 * Turns on a rescale at the end of BuildView2 that fits the loaded bitmap within the screen
	 * width and this height.
	 */
	public void SetCustomScaling(int height) {
		bCustomScaling = true;
		this.height = height;
	}

	/**
	 * A non-http source leaves url at its previous value.
	 */
	public void SetImage(String img) {
		mImg = img;
		if (mImg.startsWith("http")) {
			url = img;
		}
	}
	
	/**
	 * Looks the URL up in the shared image library. A locally cached file is decoded and shown at
	 * once. A missing file resets the item, and an item that failed is downloaded again; both
	 * cases show the placeholder. An unknown URL shows the placeholder, registers a handler if
	 * allowed (this view when none is given) and queues the download, which later arrives through
	 * DownloadLibraryUpdate.
	 */
	public boolean BuildHttpImageView(String imgSrc, ImageView iv, int defaultImgRes, DownloadLibraryHandler handler, boolean bRound) {
		boolean bSuccess = true;
		DownloadLibraryItem item;
		File imgFile;
		
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		item = imageLibrary.GetItem(imgSrc);
		if (item != null) {
			// check if item locally available, if so use it.
			if (item.GetLocal()) {
				imgFile = new File(item.GetFilePath());
				if (imgFile.exists() && !imgFile.isDirectory()) {
					if (bRound) {
						iv.setImageDrawable(EPUtility.getRoundedCornerBitmap(BitmapFactory.decodeFile(item.GetFilePath())));
					} else {
						try {
							Resources res = App.getAppContext().getResources();
							BitmapDrawable d = new BitmapDrawable(res, BitmapFactory.decodeFile(item.GetFilePath()));
							// Intrinsic size is read before setTargetDensity changes the
							// drawable's scaling, so it reflects the density of the app resources.
							// Only images wider than 320 resize the view, and not when the scale
							// type is CENTER_INSIDE.
							int width = d.getIntrinsicWidth();
							int height = d.getIntrinsicHeight();
							if (EPUtility.useHighDensity()) {
								d.setTargetDensity(DisplayMetrics.DENSITY_HIGH);
							} else {
								d.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
							}
							 if (scaleType != ScaleType.CENTER_INSIDE) {
								if (width > 320) {
									AdjustImageView(iv, width, height);
								}
							 }
							iv.setImageDrawable(d);
							}catch (OutOfMemoryError e){
							    LogUtil.e(TAG, "setImageDrawable out of memory: " + e.getLocalizedMessage());
							}catch (Exception e){
							    LogUtil.e(TAG, "setImageDrawable exception: " + e.getLocalizedMessage());
							}
					}
				} else {
					// local file is missing, remove item from library and
					// download it again
					imageLibrary.ResetItem(item.GetURL());
					SetImageDefaultResource(defaultImgRes, iv);
				}
			} else {
				// item failed to download/update do not display.
				SetImageDefaultResource(defaultImgRes, iv);
				// attempt to download item again.
				item.Download();
			}
		} else {
			SetImageDefaultResource(defaultImgRes, iv);
			if (bRegisterHandler) {
    			if (handler == null) {
    				// register with imageLibrary.
    				imageLibrary.Register((DownloadLibraryHandler) this);    				
    			} else {
    				imageLibrary.Register(handler);
    			}
    		}
    	    // failed to find item, add to downloader list.
    		if (!imageLibrary.AddItem(imgSrc)) {
    			LogUtil.e(TAG, "BuildView2: failure to add item - " + imgSrc);
    		}
			bSuccess = true;
		}
		
		return bSuccess;
	}

	/**
	 * Static asynchronous variant. An empty source shows the placeholder. An http source shows the
	 * placeholder and starts an ImageReceiver with the view and the callback. Any other source is
	 * resolved to a drawable resource and set synchronously. Exceptions from creating the
	 * ImageReceiver are rethrown unchecked.
	 */
	public static boolean BuildReceiverImageView(String imgSrc, ImageView iv, int defaultImgRes, ImageReceivedCallback imageReceivedCallback) {
		boolean bSuccess = true;
		
		if (imgSrc.equals("")) {
		    SetImageDefaultResourceStatic(defaultImgRes, iv);
        } else {
            if (imgSrc.startsWith("http")) {
                // assuming since url is http, that it will cause a server get of some sort
                // so we'll use an Async call to populate the imageview
                SetImageDefaultResourceStatic(defaultImgRes, iv);
                try {
                    new ImageReceiver(imgSrc, imageReceivedCallback, iv);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                // URL doesn't start with http (could be null or offline mode)
                // might be a resource (from Asset images, or from app resources)
                // as these are likely cached by Android and not network intensive
                // we'll do a sync method for loading the bitmap / drawable
                iv.setImageResource(FilesUtil.getDrawableResource(imgSrc));
            }
        }
		return bSuccess;
	}
	
	/**
	 * When syncProcess is true, dispatches on the form of imgSrc; otherwise it uses the
	 * asynchronous path. The checks run in order, so an http URL is never taken as a file path
	 * even though it contains slashes.
	 */
	public boolean BuildImageView(String imgSrc, ImageView iv, boolean syncProcess, int defaultImgRes, ImageReceivedCallback imageReceivedCallback, DownloadLibraryHandler handler, boolean bRound) {
		boolean bSuccess = true;
	
		if (syncProcess) {
			// old sync method
			if (imgSrc.startsWith("http")) {
				bSuccess = BuildHttpImageView(imgSrc, iv, defaultImgRes, handler, bRound);
			} else if (imgSrc.contains("/")) {  // it is a real file
				Bitmap bmp = null;
				
				try {
					bmp = BitmapFactory.decodeFile(imgSrc);
					if (bmp != null) {
						ImageView tempIV = iv;
						// The view is resized only when its tag is a DefinesImageView, as it is
						// for views built by this class.
						DefinesImageView dv = (DefinesImageView)tempIV.getTag();
						if (dv != null) {
							AdjustImageView(iv, bmp.getWidth(), bmp.getHeight());
						}
						
						iv.setImageBitmap(bmp);
						iv.invalidate();
					} else {
						bSuccess = false;
					}
				} catch (OutOfMemoryError ex) {
					LogUtil.e(TAG, "OutOfMemoryError: " + ex.getLocalizedMessage());
					Toast.makeText(App.getAppContext(), "Out of Memory Error!", Toast.LENGTH_SHORT).show();
					bSuccess = false;
				} catch (Exception ex) {
					LogUtil.e(TAG, "Exception: " + ex.getLocalizedMessage());
					bSuccess = false;
				}
			} else if (imgSrc.startsWith("urn:norbera:all:file:res:")) {
				int res = 0;
				String[] temp;
				Bitmap bmp = null;
				String src;
				
				// For example, "urn:norbera:all:file:res:logo" splits into six parts, giving src =
				// "logo"; any other part count uses the whole string.
				temp = imgSrc.split(":");
				if (temp.length == 6) {  //see if the file needs to be parsed out of the urn tags and color scheme specifier
					src = temp[5];
				} else { // use what is passed in
					src = imgSrc;
				}
				// A zero result means no drawable resource matched, so the bitmap is looked up
				// under images/ in the assets.
				res = FilesUtil.getDrawableResourceWithOptions(src, true);
				if (res != 0) {
			    	iv.setImageResource(res);
				} else {  // better be in the /assets folder
					bmp = FilesUtil.getBitmapFromAssetImages("images/" + src);
					DefinesImageView tempIV = iv.getTag()==null?null:(DefinesImageView)iv.getTag();
					if (bmp != null) {
						if (tempIV != null) {
						    AdjustImageView(iv, bmp.getWidth(), bmp.getHeight());
						}
						iv.setImageBitmap(bmp);
					} else {
					    LogUtil.e(TAG, "Unable to set bmp, invalid");
					}
				}
			} else if (!imgSrc.equals("")){  
				int res = 0;
				// A name with no matching resource gives 0, which SetImageDefaultResource only
				// logs.
				res = FilesUtil.getDrawableResource(imgSrc);
				SetImageDefaultResource(res, iv);
			} else { // no image srcSpecified use default...can be 0
				SetImageDefaultResource(defaultImgRes, iv);
			}
		} else {
			// new A-sync method
			bSuccess = BuildReceiverImageView(imgSrc, iv, defaultImgRes, imageReceivedCallback);
		}
		
		return bSuccess;
	}
	
	/**
	 * Sets LinearLayout params that fit the view to the screen width and keep the aspect ratio:
	 * new height = height*screenWidth/width, multiplied in int and then divided as float. For
	 * example, a 640x160 image on a 720-pixel screen gives 720x180. On low-density screens, an
	 * integer width/height of exactly 4 (800x200, but also 900x200) uses a fixed 4:1 size instead:
	 * 600x150 on screens at least 600 wide, otherwise screenWidth by screenWidth/4.
	 */
	public static void AdjustImageView(ImageView imageView, int width, int height) {
		int screenWidth = EPUtility.getScreenWidth();
		
    	if (width > 0 && height > 0) {
    	    if (EPUtility.useHighDensity()) {
    			float ratio = (float) ((float)(height*screenWidth)/width);
    			imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,(int)(ratio)));
    	    } else {  // low density device
    	        if (screenWidth >= 600) {
    	            if (width/height != 4) {   // not 4:1 ratio
    	                float ratio = (float) ((float)(height*screenWidth)/width);
    	                imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,(int)(ratio)));
    	            } else {
    	                imageView.setLayoutParams(new LinearLayout.LayoutParams(600,150));
    	            }
    	        } else if (screenWidth < 600) {
    	            if (width/height != 4) {   // not 4:1 ratio
                        float ratio = (float) ((float)(height*screenWidth)/width);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,(int)(ratio)));
                    } else {
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth/4));                                        
                    }
    	        }
    	    }
    	} else {  // width and height not provided (or broken image), use baseline
            // Without usable dimensions, both density branches use a 4:1 banner: 480x120 on
            // screens at least 480 wide, otherwise screenWidth by a quarter of it, for example
            // 400x100 on a 400-pixel screen.
            if (EPUtility.useHighDensity()) {
                if (screenWidth >= 480) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(480,120));
                } else if (screenWidth < 480) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth/4));                    
                }
            } else {  // low density device
                if (screenWidth >= 480) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(480,120));
                } else if (screenWidth < 480) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth/4));
                }
            }
    	}
	}

	/**
	 * Sizes the view from width and height, then loads mImg through BuildImageView; storeImages
	 * chooses the synchronous path. This object is passed both as the receiver callback and as the
	 * library handler.
	 */
	public View BuildView2(Context context) {
		if (iv == null) {
			iv = new ImageView(context);
			iv.setTag(this);
			iv.setBackgroundColor(Color.TRANSPARENT);
		}

		/*
		 * Download mImg as IV, add to download library.
		 */
		// Checking for width and height, do not prescale if less or 0.
		if (width > 0 && height > 0) {
			// Both sides positive gives an exact size; with one side set, the other fills the
			// parent; with neither, the width wraps and the height fills.
			iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else if (width > 0) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.FILL_PARENT));
		} else if (height > 0) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, height));
		} else {
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		// Apply min height
		if (minHeight > 0) {
			iv.setMinimumHeight(minHeight);
		}

		// Apply max height
		if (maxHeight > 0) {
			iv.setMinimumHeight(maxHeight);
		}
		// all images will call this methods and a control
		// mechanism will download and place the image in the
		// appropriate pane.
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		if (!BuildImageView(mImg, iv, storeImages, this.defaultImgRes, this, (DownloadLibraryHandler)this, bRound)) {
			LogUtil.e(TAG, "BuildView2:BuildImageView Failed " + mImg);
		}
        // Runs after loading, so it scales whatever drawable the view holds at this point.
        if (bCustomScaling && height > 0) {
            ScaleImage(iv, EPUtility.getScreenWidth(), height);
        }
		return iv;
	}
	
	/**
	 * Fits the bitmap within w by h and keeps its aspect ratio by using the smaller scale factor.
	 * Example: 1440x400 into 720x300 gives factors 0.5 and 0.75, so the scale is 0.5 and the
	 * result is 720x200; that size also becomes this view's width, height and layout size. A null
	 * drawable returns early, and the cast requires a BitmapDrawable.
	 */
	private void ScaleImage(ImageView iv, int w, int h) {
	    Bitmap b = null;
        Drawable drawable = iv.getDrawable();
        if (drawable == null) {
            LogUtil.e(TAG, "ScaleImage: drawable null");
            return;
        }
        b = ((BitmapDrawable)drawable).getBitmap();
       
        if (b != null) {
            int initWidth = b.getWidth();
            int initHeight = b.getHeight();
            float scaleWidth = ((float) w)/initWidth; 
            float scaleHeight = ((float) h)/initHeight; 
            float scale;
            Bitmap newb = null;
            
            if (scaleWidth <= scaleHeight) {
                scale = scaleWidth;
            } else {
                scale = scaleHeight;
            }
        
            Matrix m = new Matrix(); 
            m.postScale(scale, scale); 
            try {
                // If this fails, newb stays null and the view keeps its current image.
                newb = Bitmap.createBitmap(b, 0, 0, initWidth, initHeight, m, true);                
            } catch (OutOfMemoryError ex) {
                LogUtil.e(TAG, "ScaleImage:OutOfMemoryError: " + ex.getLocalizedMessage());
                Toast.makeText(App.getAppContext(),  "Out of Memory Error!", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                LogUtil.e(TAG, "ScaleImage:Exception: " + ex.getLocalizedMessage());
            }
            if (newb != null) {
                @SuppressWarnings("deprecation")
                Drawable  scaledDrawable = new BitmapDrawable(newb);
                this.width = newb.getWidth();
                this.height = newb.getHeight();
                iv.setImageDrawable(scaledDrawable);
                iv.setLayoutParams(new ViewGroup.LayoutParams(newb.getWidth(), newb.getHeight()));
            }
        }
	    
	}

	/**
	 * Lighter build that loads only local images. Http sources only record url and download
	 * nothing, slash paths are read from the asset images, and other names are resolved to
	 * drawable resources. The hidden flag is applied only in that last case.
	 */
	@Override
	public View BuildView(Context context) {
		if (iv == null) {
			iv = new ImageView(context);
			iv.setTag(this);
		}

		if (mImg.startsWith("http")) {
			url = mImg;
		} else if (mImg.contains("/")) {  // it is a real file
			iv.setImageBitmap(FilesUtil.getBitmapFromAssetImages(mImg));
		} else if (!mImg.equals("")) {  
			int res = 0;
			res = FilesUtil.getDrawableResource(mImg);
			iv.setImageResource(res);
			
			if (hidden) {
				iv.setVisibility(View.INVISIBLE);
			} else {
				iv.setVisibility(View.VISIBLE);
			}
		} else { // no image srcSpecified use default...can be 0
			LogUtil.e(TAG, "No name specified for image");
		}
		
		return iv;
	}
	
	//load the image for the feed  by getting the image URL and doing background thread task
	public void BuildFeedImage(Context context, String img) {
		if (iv == null) {
			iv = new ImageView(context);
			iv.setTag(this);
		}
		iv.setPaddingRelative(10, 25, 10, 10);
		new LoadImagefromUrl().execute(iv, img);
	}

	/**
	 * Blocking fetch and decode, so it must run off the main thread, as LoadImagefromUrl does.
	 * Returns null on a bad URL or I/O failure, or when the stream does not decode to an image.
	 */
	public Bitmap loadBitmap(String url) {
	    try {
	        return BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * Expects the ImageView and then the URL string as arguments. The view is kept in a field so
	 * that onPostExecute, which runs on the main thread, can set the bitmap; a null result clears
	 * the image.
	 */
	private class LoadImagefromUrl extends AsyncTask< Object, Void, Bitmap > {
		ImageView ivPreview = null;

		@Override
		protected Bitmap doInBackground(Object... args) {
			ivPreview = (ImageView) args[0];
			String url = (String) args[1];
			System.out.println(url);
			return loadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ivPreview.setImageBitmap(bitmap);
		}
	}

	/**
	 * Sets resID only when it is nonzero and iv is not null; either failed check is only logged
	 * and leaves the current image. Out-of-memory and other errors while loading the resource are
	 * logged, not thrown.
	 */
	protected void SetImageDefaultResource(int resID, ImageView iv) {
		try {
			if (resID != 0) {
				if (iv != null) {
					iv.setImageResource(resID);
				} else {
					LogUtil.e(TAG, "SetImageDefaultResource:: ImageView is null");
				}
			} else {
				LogUtil.e(TAG, "SetImageDefaultResource:: Invalid ImageView");
			}
		} catch (OutOfMemoryError ex) {
			LogUtil.e(TAG, "SetImageDefaultResource:: Out of memory: " + ex.getLocalizedMessage());
		} catch (Exception ex) {
			LogUtil.e(TAG, "SetImageDefaultResource:: Exception: " + ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Same checks and logging as SetImageDefaultResource, for use from the static builders.
	 */
	public static void SetImageDefaultResourceStatic(int resID, ImageView iv) {
        try {
            if (resID != 0) {
                if (iv != null) {
                    iv.setImageResource(resID);
                } else {
                    LogUtil.e(TAG, "SetImageDefaultResource:: ImageView is null");
                }
            } else {
                LogUtil.e(TAG, "SetImageDefaultResource:: Invalid ImageView");
            }
        } catch (OutOfMemoryError ex) {
            LogUtil.e(TAG, "SetImageDefaultResource:: Out of memory: " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            LogUtil.e(TAG, "SetImageDefaultResource:: Exception: " + ex.getLocalizedMessage());
        }
    }

	/*
	 * DownloadLibraryHandler Overrides
	 */

	@Override
	public void DownloadLibraryUpdate(String expectedURL) {
		// A false result (URL mismatch, missing item, undecodable file or out-of-memory error)
		// falls back to the placeholder. The listener is told only when the reported URL equals
		// this view's url.
		if (!DownloadLibraryUpdate(url, expectedURL, iv, imageLibrary, this)) {
			SetImageDefaultResource(defaultImgRes, iv);
		}	
		if (imageViewHandler != null && expectedURL.equals(url)) {
			LogUtil.i(TAG, "onDefinesImageViewUpdate("+expectedURL+")");
			imageViewHandler.onDefinesImageViewUpdate(url);
		}
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean fatalError) {
		// Passes this view's url as the expected one, so the placeholder is restored only when the
		// failed download is this view's own.
		DownloadLibraryUpdateFailed(this.url, url, iv, this.defaultImgRes, imageLibrary, this);
	}

	/**
	 * No action; the view keeps the image it already shows.
	 */
	@Override
	public void DownloadLibraryAuthenticationError(String URL) {
	}

	@Override
	public void DownloadLibraryPermissionError(String URL) {
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String URL) {
	}

	/*
	 * DownloadLibraryHandler overrides <end>
	 */

	public static boolean DownloadLibraryUpdate(String expectedURL, String URL, ImageView iv, DownloadLibrary imgLibrary, 
			DownloadLibraryHandler handler)
			{
		// Returns true only when the URLs match, the library and view exist, the item is found and
		// its file decodes to a drawable. That drawable is then shown, and the view is resized
		// when its tag is a DefinesImageView.
		boolean bSuccess = true;
		if (expectedURL.equals(URL)) {
			if (imgLibrary != null && iv != null) {
				DownloadLibraryItem item = imgLibrary.GetItem(expectedURL);
				if (item != null) {
					File imgFile = new File(item.GetFilePath());
					if(!imgFile.exists()) {
						LogUtil.i(TAG, "image path does not exist: " + item.GetFilePath());
					} else {
						LogUtil.i(TAG, "createFromPath: iv=" + iv + " path=" + item.GetFilePath());
					}
					try {
						// A path ending in a slash names a directory, not an image file.
						if (!item.GetFilePath().endsWith("/")) {
							Drawable imgDraw = Drawable
									.createFromPath(item.GetFilePath());
							if (imgDraw != null) {
								int width = imgDraw.getIntrinsicWidth();
								int height = imgDraw.getIntrinsicHeight();
								DefinesImageView dv = (DefinesImageView) iv.getTag();
								if (dv != null) {
									AdjustImageView(iv, width, height);
								}
								iv.setImageDrawable(imgDraw);
								
							} else {
								LogUtil.e(TAG, "Unable to create drawable from path: " + item.GetFilePath());
								bSuccess = false;
							}
						} else {
						    LogUtil.e(TAG, "Unable to create drawable from dir path: " + item.GetFilePath());
						    bSuccess = false;
						}
					} catch (OutOfMemoryError E) {
						LogUtil.e(TAG, "OutOfMemoryError: " + E.getLocalizedMessage());
                        bSuccess = false;
					}
				} else {
					LogUtil.e(TAG, "Unable to retrieve item from library");
					bSuccess = false;
				}
			} else {
				LogUtil.e(TAG, "Invalid imageLibrary in DownloadLibraryUpdate");
				bSuccess = false;
			}
		} else {
			LogUtil.e(TAG, "DownloadLibraryUpdate - URLS do not match !!!");
			bSuccess = false;
		}
		
		return bSuccess;
    }

	public static void DownloadLibraryUpdateFailed(String expectedURL, String URL, ImageView iv, int defImgRes, DownloadLibrary imgLibrary, 
			DownloadLibraryHandler handler) {
		// Only a matching URL restores the placeholder; failures for other URLs leave the view
		// unchanged.
		if (expectedURL.equals(URL)) {
			LogUtil.e(TAG, "DownloadLibraryUpdateFailed: " + expectedURL);
			SetImageDefaultResourceStatic(defImgRes, iv);
		}
	}

	/**
	 * Progress is not shown; the placeholder stays until the download completes or fails.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String URL, int inPercent) {
	}

}
