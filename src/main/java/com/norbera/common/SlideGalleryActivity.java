/*
 * Shows a Gallery with one image URL, taken from the "URL" intent extra. onImageReceived posts
 * each displayer to the main thread. startDownloadOpfAndParse starts a worker thread that posts
 * mUpdateResults back through mHandler.
 */
package com.norbera.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Gallery;

import java.util.ArrayList;

public class SlideGalleryActivity extends Activity implements ImageReceiver.ImageReceivedCallback {

    private String mUrl;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread here because the activity is constructed there.
     */
    final Handler mHandler = new Handler();
    private Gallery mGv;

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateDownloadOpfAndParseInUi();
        }
    };

    protected void DownloadOpfAndParse() { }

    protected void startDownloadOpfAndParse() {

        // Post the UI update from a background thread
        Thread t = new Thread() {
            public void run() {

                // The worker only posts the runnable, so updateDownloadOpfAndParseInUi runs on the
                // main thread.
                mHandler.post(mUpdateResults);
            }
        };
        t.start();
    }

    private void updateDownloadOpfAndParseInUi() { }

    private void createViews(ArrayList<String> urlList) {

        mGv = new Gallery(this);
        ImageAdapter adp = new ImageAdapter(this, urlList);
        mGv.setAdapter(adp);
        setContentView(mGv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            mUrl = extras.getString("URL");
        }

        final ArrayList<String> urlList = new ArrayList<String>();
        // A missing extra becomes an empty string, so the adapter always gets exactly one entry.
        urlList.add(mUrl != null ? mUrl : "");

        createViews(urlList);
    }

    @Override
    public void onImageReceived(ImageDisplayer displayer) {

        // Posting to the main looper makes the displayer run on the UI thread, whichever thread
        // delivered the image.
        new Handler(Looper.getMainLooper()).post(displayer);
    }
}
