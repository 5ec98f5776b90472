/*
 * Shows the user's own contact card as a QR code for another device to scan, under a banner on a
 * white portrait screen. SetHandler hands the base DefinesBasicView this class as its handler, and
 * the content is then built in DefinesBasicViewItemView. That method reads the profile's own
 * contact entry, checks that it decodes as a MECARD and renders the stored text with
 * CreateQRCodeBitmapFromString. When there is no single entry, decoding fails or encoding throws,
 * the image view is added empty.
 */
package com.norbera.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class QRSendActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler
{
	DefinesBasicView definesBasicView = null;
	private ImageView qrImageView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		// The screen is fixed in portrait before any view is built.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return true;
	}

	/**
	 * Encodes the string as a QR code with ZXing and converts the BitMatrix to an ARGB bitmap,
	 * black for set modules and white otherwise. Throws WriterException when ZXing cannot encode
	 * the input.
	 */
	static Bitmap CreateQRCodeBitmapFromString(String valueString, int width, int height) throws WriterException
	{
	     Hashtable< EncodeHintType, String> hints= null;

	     //setting this attribute to let the scanner know the type of data being stored
	     hints = new Hashtable<EncodeHintType, String>(2);
	     // The UTF-8 hint lets non-ASCII characters, such as accented names, be encoded and read
	     // back correctly.
	     hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

	     //generating qr code in bitmatrix type 
	     BitMatrix matrix = new MultiFormatWriter().encode(valueString, BarcodeFormat.QR_CODE, width, height, hints); 

	     //converting bitmatrix to bitmap 
	     int matrixWidth = matrix.getWidth();
	     int matrixHeight = matrix.getHeight();
	     int pixels[] = new int [matrixWidth * matrixHeight];
	     for (int y=0;y < matrixHeight;y++) 
	     {
	    	 // Pixels are stored row by row: in a 3-wide matrix, point (1, 2) lands at index 2*3+1
	    	 // = 7.
	    	 int offset = y * matrixWidth;
	         for (int x=0; x < matrixWidth;x++)
	         {
	        	 pixels[offset + x] = (matrix.get(x, y) ? Color.BLACK:Color.WHITE);
	         }
	     }//end of for loop 

	     //setting bitmap properties 
	     Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
	     // The stride equals the matrix width because each row fills exactly matrixWidth entries
	     // of the array.
	     bitmap.setPixels(pixels, 0, matrixWidth, 0, 0 , matrixWidth, matrixHeight);

	     return bitmap;
	}

	@Override
	public View DefinesBasicViewItemView() 
	{
		Context ctx = getBaseContext();

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);

		LinearLayout bannerLinearLayout = new LinearLayout(ctx);
        bannerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bannerLinearLayout.setGravity(Gravity.START);

		ImageView bannerImageView = new ImageView(ctx);
		EPUtility.adjustAndSetBannerImage(this, bannerImageView, bannerLinearLayout);
		bannerLinearLayout.addView(bannerImageView);
		
		linearLayout.addView(bannerLinearLayout);
		
		RelativeLayout qrLinearLayout = new RelativeLayout(ctx);
        // Weight 1 lets the QR area take the height left below the banner.
        qrLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        qrLinearLayout.setGravity(Gravity.CENTER);

		qrImageView = new ImageView(ctx);
		qrImageView.setBackgroundColor(Color.TRANSPARENT);
		
		LogUtil.i("QRActivity", "send");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        int h = size.y;
        // The code is requested at half the shorter screen side; for example, 1080x1920 gives
        // 540x540.
        int min = Math.min(w, h);
		MECard mECard = new MECard();
		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		UserProfile userProfile = App.data().getUserProfile();
		Bitmap bitmap = null;
		int v = userProfile.GetMyContactInfo(mapList);
		// Only a single contact row is used; any other count leaves the image empty.
		if (v == 1)
		{
			// The stored value must decode as a MECARD, but the encoded text is the stored value
			// itself, not something rebuilt from mECard.
			boolean bRet = mECard.Decode(mapList.get(0).get("val"));
			if (bRet)
			{
				try 
				{
					LogUtil.i("QRActivity", "Sending: " + mapList.get(0).get("val"));

					bitmap = CreateQRCodeBitmapFromString(mapList.get(0).get("val"), min/2 , min/2);
				} 
				catch (WriterException e) 
				{
					LogUtil.e("QRActivity", "WriterException: " + e.getLocalizedMessage());
				}
				catch (Exception e) 
				{
					// Any other failure is logged as well, so the screen still appears without a
					// code.
					LogUtil.e("QRActivity", "Exception: " + e.getLocalizedMessage());
				}
			}
		}
		
		if (bitmap != null)
		{
			qrImageView.setVisibility(View.VISIBLE);
			qrImageView.setImageBitmap(bitmap);
		}

		qrLinearLayout.addView(qrImageView);

		linearLayout.addView(qrLinearLayout);

		return linearLayout;
	}

	@Override
	public void CallDidYouKnow(Context ctx, int zoomLevel) 
	{
        // Shows a fixed tip through SettingsHelper under the key "mapDidYouKnow".
        SettingsHelper.didYouKnow(this, "mapDidYouKnow", "Did you know?  You can zoom out/in by long-pressing then moving up or down.");	
	}
	
	@Override
	protected boolean HasHandler() 
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{
        // The base must pass a DefinesBasicView here, or the cast throws ClassCastException.
        // Registering this class makes it the source of the view's content.
        definesBasicView = (DefinesBasicView)definesView;
        definesBasicView.SetHandler(this);

        return definesView;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
}
