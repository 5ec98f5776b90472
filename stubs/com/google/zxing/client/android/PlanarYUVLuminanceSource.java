// Stand-in for ZXing's Android client PlanarYUVLuminanceSource (the zxing android app is not served
// as a library): hands on to zxing core's PlanarYUVLuminanceSource over the same camera frame.
package com.google.zxing.client.android;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource extends LuminanceSource {
    private final com.google.zxing.PlanarYUVLuminanceSource mSource;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        mSource = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) { return mSource.getRow(y, row); }

    @Override
    public byte[] getMatrix() { return mSource.getMatrix(); }
}
