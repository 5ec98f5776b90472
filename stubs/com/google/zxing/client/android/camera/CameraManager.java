// Stand-in for ZXing's Android client CameraManager (the camera device). There is no camera here:
// a frame handed in with setFrame() is what the next preview-frame request delivers to the
// scanner's handler, in the form the real camera callback sends it (obj = data, arg1/arg2 = size).
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager sCameraManager;

    private boolean mOpen;
    private boolean mPreviewing;
    private byte[] mFrame;
    private int mFrameWidth;
    private int mFrameHeight;

    public static void init(Context context) {
        if (sCameraManager == null) sCameraManager = new CameraManager();
    }

    public static CameraManager get() { return sCameraManager; }

    public void setOrientation(int degrees) { }

    public void openDriver(SurfaceHolder holder) throws IOException { mOpen = true; }

    public void closeDriver() { mOpen = false; mPreviewing = false; }

    public void startPreview() { if (mOpen) mPreviewing = true; }

    public void stopPreview() { mPreviewing = false; }

    public void setFrame(byte[] yuv, int width, int height) {
        mFrame = yuv;
        mFrameWidth = width;
        mFrameHeight = height;
    }

    public void requestPreviewFrame(Handler handler, int message) {
        if (handler != null && mPreviewing && mFrame != null) {
            handler.obtainMessage(message, mFrameWidth, mFrameHeight, mFrame).sendToTarget();
            mFrame = null;
        }
    }

    public void requestAutoFocus(Handler handler, int message) { }

    public Rect getFramingRect() {
        return new Rect(mFrameWidth / 4, mFrameHeight / 2 - mFrameWidth / 4, mFrameWidth * 3 / 4, mFrameHeight / 2 + mFrameWidth / 4);
    }
}
