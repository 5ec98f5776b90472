/*
 * Prepares a local image and uploads it to the Imgur image API off the main thread, then reports
 * the resulting link through a callback. uploadImage stores the target size and starts a one-shot
 * AsyncTask. Its background step square-crops the decoded bitmap around its centre, scales it,
 * re-encodes it as PNG or JPEG by file extension, base64-encodes it and POSTs it. The task keeps
 * the parsed link and a success flag, which onPostExecute reads on the main thread to call exactly
 * one callback method, unless no callback was given.
 */
package com.norbera.common.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.norbera.common.App;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ImgurHelper {
    private static final String TAG = "ImgurHelper";
    private static final String IMGUR_API_URL = "https://api.imgur.com/3/image";
    private static final String IMGUR_CLIENT_ID = "YOUR_IMGUR_CLIENT_ID";
    private ImgurAsyncTask mImgurAsyncTask;
    private ImgurHelperInterface mCallbackInterface;
    /**
     * Side length in pixels of the uploaded square; the task reads this shared field when it runs,
     * so a later uploadImage call can change the size of a task still pending.
     */
    private int nImageSize = 100;

    public interface ImgurHelperInterface {
        void imgurUploadSuccess(String url);
        void imgurUploadFailure();
    }

    public ImgurHelper(ImgurHelperInterface callbackInterface) {
        mCallbackInterface = callbackInterface;
    }

    /**
     * A new task is built per call because an AsyncTask instance can execute only once, and
     * execute must be called from the main thread.
     */
    public void uploadImage(String path, int nSizePx) {
        nImageSize = nSizePx;

        mImgurAsyncTask = new ImgurAsyncTask(path);

        mImgurAsyncTask.execute();
    }

    private class ImgurAsyncTask extends AsyncTask<Void, Void, Void> {

        protected String newUrl;
        /**
         * Stays false on every early return or caught error, which makes onPostExecute report
         * failure.
         */
        protected boolean success = false;
        protected String filePath;

        public ImgurAsyncTask(String path) {
            this.filePath = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Bitmap bitmap1 = BitmapFactory.decodeFile(this.filePath);

                if (bitmap1 != null) {
                    Bitmap.CompressFormat fileType;
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // The extension check ignores case; any other extension returns without
                    // uploading, so the callback gets failure.
                    if (this.filePath.toLowerCase().endsWith(".png"))
                        fileType = Bitmap.CompressFormat.PNG;
                    else if (this.filePath.toLowerCase().endsWith(".jpg") || this.filePath.toLowerCase().endsWith(".jpeg"))
                        fileType = Bitmap.CompressFormat.JPEG;
                    else
                        return null;

                    //Resize image to square based on "ideal" size
                    int width = bitmap1.getWidth();
                    int height = bitmap1.getHeight();
                    // A 400x600 image takes the 400x400 square starting at y=(600-400)/2=100; a
                    // 600x400 image starts at x=100; a square one starts at 0.
                    if (height > width)  //if height > width, it is a vertical image, so crop vertical
                        bitmap1 = Bitmap.createBitmap(bitmap1, 0, (height - width) / 2, width, width);
                    else  //otherwise  (horizontal, or square), crop horizontal
                        bitmap1 = Bitmap.createBitmap(bitmap1, (width - height) / 2, 0, height, height);
                    // With filtering on, the square becomes nImageSize by nImageSize, e.g.
                    // 100x100.
                    bitmap1 = Bitmap.createScaledBitmap(bitmap1, nImageSize, nImageSize, true);

                    //Compress to new size
                    if (bitmap1.compress(fileType, 100, bao)) {
                        // Base64.DEFAULT wraps the output with line breaks; quality 100 above has
                        // no effect for PNG.
                        String imageEncoded = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);

                        URL url = new URL(IMGUR_API_URL);
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        conn.setRequestMethod("POST");

                        // Imgur identifies the calling application through the Client-ID scheme in
                        // this header.
                        conn.setRequestProperty("Authorization", "Client-ID " + IMGUR_CLIENT_ID);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.addRequestProperty("type", "base64");
                        conn.connect();

                        // Push data to service
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());

                        outputStreamWriter.write(imageEncoded);
                        outputStreamWriter.flush();

                        //Get response
                        String json = "";
                        // An HTTP error status makes getInputStream throw, which the generic catch
                        // logs, leaving success false.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String inputString;
                        // Lines are joined without separators, which JSON parsing tolerates.
                        while ((inputString = reader.readLine()) != null) {
                            json += inputString;
                        }

                        reader.close();

                        //Make JSON string into object
                        if (json != null) {
                            JSONObject responseJson = new JSONObject(json);
                            // A response without data.link throws JSONException, so success is
                            // never set.
                            this.newUrl = responseJson.getJSONObject("data").getString("link");
                            this.success = true;
                        }
                    } else {
                        LogUtil.e(TAG, "Unable to compress bitmap to ByteArrayOutputStream.");
                    }
                } else {
                    LogUtil.e(TAG, "Unable to decode file to bitmap. Pathname was: '" + this.filePath + "'.");
                }
            } catch (OutOfMemoryError e) {
                LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
                // Toasts must be shown on the main thread, so this one is posted to the main
                // looper from the worker thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getAppContext(), "Out of Memory Error!", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread after doInBackground; with no callback the result is
            // dropped.
            if (mCallbackInterface == null)
                return;

            if (this.success)
                mCallbackInterface.imgurUploadSuccess(this.newUrl);
            else
                mCallbackInterface.imgurUploadFailure();

        }
    }
}
