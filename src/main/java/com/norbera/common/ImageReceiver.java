/*
 * Background thread that fetches one image URL and hands the decoded Bitmap to a callback. Each
 * constructor stores the URL, callback and view, then starts the thread itself, so creating the
 * object is enough to begin the download. On a 200 reply with a decodable body, the callback
 * receives an ImageDisplayer built on this thread. A non-200 code, a null decode, an IOException
 * or an OutOfMemoryError is only logged, and no callback fires.
 */
package com.norbera.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread {

	int defaultImg = 0;

	String url;
	ImageReceivedCallback callback;
	ImageView view;

	public interface ImageReceivedCallback {
		public void onImageReceived(ImageDisplayer b);
	}

	@Override
	public void run() {
		run(null);
	}

	public void run(Activity callingActivity) {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			// Only 200 counts as success; a 404, for example, is logged with its code and the
			// connection is closed.
			if (200 == connection.getResponseCode()) {
				// Decode the image from it's stream
				Bitmap bmp = BitmapFactory.decodeStream(connection
						.getInputStream());
				if (null != bmp) {
					// Create a callback for the UI thread
					ImageDisplayer imageDisp = new ImageDisplayer(view, bmp,
							defaultImg);
					// Notify the UI thread to load the bitmap to the image
					// view.
					if (null != callback)
						callback.onImageReceived(imageDisp);
					connection.disconnect();
				} else {
					LogUtil.e("ImageReceiver", "decode failure on: " + url);
					connection.disconnect();
				}
			} else {
				LogUtil.e(
						"ImageReceiver",
						"Connection failed("
								+ connection.getResponseCode() + "): " + url);
				connection.disconnect();
			}
		} catch (OutOfMemoryError oom) {
			LogUtil.e("ImageReceiver", "decodeFile exception: "
					+ oom.getLocalizedMessage());
		} catch (IOException e) {
			LogUtil.e("ImageReceiver", "Unable to decode image stream:"
					+ e.getLocalizedMessage());

		}
	}

	public ImageReceiver(String url, ImageReceivedCallback callback,
			ImageView view) {
		this.url = url;
		this.callback = callback;
		this.view = view;
		// The fields are set before start(), so the new thread sees them.
		start();
	}

	public ImageReceiver(String url, ImageReceivedCallback callback,
			ImageView view, int defaultImg) {
		this.url = url;
		this.callback = callback;
		this.view = view;
		this.defaultImg = defaultImg;
		start();
	}

}
