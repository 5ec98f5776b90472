/*
 * Shows an image chosen by a single string, and falls back to an optional default image when the
 * string is empty or cannot be loaded. loadImage picks the source from the string's form. HTTP
 * addresses go through the app's image download library, strings with a slash are decoded as
 * files, and anything else is looked up by name as a drawable resource or asset. The view
 * registers itself with the library as a download handler and keeps the current address in url,
 * which the update callbacks compare against before changing the picture.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

/** ImageView that shows a default image and loads a drawable name, a file path or a URL (through the image library). */
public class EPImageView extends ImageView implements DownloadLibraryItem.DownloadLibraryHandler {
    private static final String TAG = "EPImageView";

    public interface Interface {
        void onIconImageViewUpdate(String url);
    }

    public enum CustomScaleType { CENTER_CROP, FILL_CENTER }

    protected String defaultImage;
    protected Interface handler;
    protected String url = "";
    /**
     * Library this view is registered with, or null when no download is pending; it is kept so the
     * registration can be removed when a new image is requested.
     */
    protected DownloadLibrary library = null;

    public EPImageView(Context context, Interface handler) {
        this(context, null, handler);
    }

    public EPImageView(Context context, String defaultImage, Interface handler) {
        super(context);
        this.defaultImage = defaultImage;
        this.handler = handler;
        setScaleType(ScaleType.FIT_CENTER);
        showDefault();
    }

    public void setCustomScaleType(CustomScaleType type) {
        setScaleType(type == CustomScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void loadImage(String path) {
        // Drop the old registration first so updates for a previous address stop reaching this
        // view.
        if (library != null) {
            library.UnRegister(this);
            library = null;
        }
        url = (path == null) ? "" : path;
        if (url.isEmpty()) {
            showDefault();
        } else if (EPUtility.IsHTTP(url)) {
            loadFromLibrary();
        } else if (url.contains("/")) {
            if (!setFromFile(url)) showDefault();
        } else if (!setFromName(url)) {
            showDefault();
        }
    }

    protected void loadFromLibrary() {
        DownloadLibrary lib = App.data().getDownloadLibraryManager().getImageLibrary();
        if (lib == null) {
            showDefault();
            return;
        }
        DownloadLibraryItem item = lib.GetItem(url);
        // A cached file that fails to decode is reset in the library and treated as absent, so it
        // is downloaded again.
        if (item != null && item.GetLocal()) {
            if (setFromFile(item.GetFilePath())) return;
            lib.ResetItem(url);
            item = null;
        }
        // The default stays visible until DownloadLibraryUpdate delivers the file; an item already
        // in the library is only restarted when it is not downloading.
        showDefault();
        library = lib;
        lib.Register(this);
        if (item == null) {
            if (!lib.AddItem(url)) LogUtil.e(TAG, "loadImage: unable to add " + url);
        } else if (!item.isDownloading()) {
            item.Download();
        }
    }

    protected boolean setFromFile(String path) {
        try {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp == null) return false;
            setImageBitmap(bmp);
            return true;
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
            return false;
        }
    }

    // a drawable resource of the app, else an asset image "images/<name>.png"
    protected boolean setFromName(String name) {
        int res = FilesUtil.getDrawableResourceWithOptions(name, true);
        if (res != 0) {
            setImageResource(res);
            return true;
        }
        Bitmap bmp = EPUtility.CreateBitmapFromAssets("images/" + name + ".png");
        if (bmp == null) return false;
        setImageBitmap(bmp);
        return true;
    }

    protected void showDefault() {
        // With no default, or one that cannot be loaded, the view is cleared.
        if (defaultImage == null || defaultImage.isEmpty() || !setFromName(defaultImage)) {
            setImageDrawable(null);
        }
    }

    // DownloadLibraryHandler
    @Override
    public void DownloadLibraryUpdate(final String fileURL) {
        if (!url.equals(fileURL)) return;
        // The update is applied through post so the bitmap is set on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again because loadImage may have switched to another address before the
                // posted task runs.
                if (!url.equals(fileURL)) return;
                DownloadLibraryItem item = library != null ? library.GetItem(fileURL) : null;
                if (item != null && setFromFile(item.GetFilePath()) && handler != null) {
                    handler.onIconImageViewUpdate(fileURL);
                }
            }
        });
    }

    @Override
    public void DownloadLibraryUpdateFailed(String fileURL, boolean fatalError) {
        if (url.equals(fileURL)) LogUtil.w(TAG, "download failed: " + fileURL);
    }

    @Override
    public void DownloadLibraryUpdatePercent(String fileURL, int percent) {
    }

    @Override
    public void DownloadLibraryAuthenticationError(String path) {
    }

    @Override
    public void DownloadLibraryFileNotFoundError(String path) {
    }

    @Override
    public void DownloadLibraryPermissionError(String path) {
    }
}
