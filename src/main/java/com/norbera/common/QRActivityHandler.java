/*
 * Runs the QR decode loop as messages on the thread that built the handler, which is the thread
 * building the activity's views. StartDecoding asks CameraManager for a preview frame tagged
 * DECODE, and QRDecode tries to read it. A hit posts SUCCESS, which goes to QRActivity.onDecode. A
 * miss posts START, which requests the next frame, so scanning repeats until a code is found.
 * After a success the activity restarts the loop itself through StartDecoding.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class QRActivityHandler extends Handler {
	private static final String TAG = "QRActivityHandler";
	
	private final QRActivity activity;

	private enum State {
	    PREVIEW,
	    SUCCESS,
	    DONE
	  }
	
	/**
	 * Message codes are instance fields; QRActivity reads AUTO_FOCUS through its handler
	 * reference.
	 */
	public final int START = 9;
	
	public final int AUTO_FOCUS = 10;
	public final int RESTART = 11;
	public final int SUCCESS = 12;
	public final int DECODE = 15;
	
	private State state;
	  
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private final QRCodeReader reader;

	public QRActivityHandler(QRActivity activity) {
		this.activity = activity;
		reader = new QRCodeReader();
	}
	
	public void StartDecoding() {
		CameraManager.get().requestPreviewFrame(this, DECODE);
		restartPreviewAndDecode();
	}
	
	@Override
	public void handleMessage(Message message) {
		  switch (message.what) {
		    case START:
		      LogUtil.i(TAG, "Start");
		      this.StartDecoding();
		      break;
		    case AUTO_FOCUS:
		      LogUtil.i(TAG, "AutoFocus");
		      CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		      break;
		    case DECODE:
		      LogUtil.i(TAG, "Decode");
		      // Each frame to be decoded also requests a new autofocus.
		      CameraManager.get().requestAutoFocus(this, 1000);
		      QRDecode((byte[]) message.obj, message.arg1, message.arg2);
		      break;    
		    case RESTART:
		      LogUtil.i(TAG, "Restart");
		      restartPreviewAndDecode();
		      break;
		    case SUCCESS:
		      LogUtil.i(TAG, "Success");
		      this.activity.onDecode((Result) message.obj);
		      break;
		  }
	}
	
	/**
	 * Only a centred square half the frame width across is read: left width/4, top height/2 -
	 * width/4. For 640x480 that is 320x320 starting at column 160, row 80. Zero dimensions skip
	 * decoding and go straight to START.
	 */
	private void QRDecode(byte[] data, int width, int height) {
	  LogUtil.i(TAG, "QRDecode(" + width + "," + height + ")");
	  Result rawResult = null;
	  long start = System.currentTimeMillis();

      if (width > 0 && height > 0) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, width/4, height/2 - width/4, width/2, width/2);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
          rawResult = reader.decode(bitmap);
        } catch (ReaderException e) {
          LogUtil.i(TAG, "ReaderException: " + e.getLocalizedMessage());
        } finally {
          reader.reset();
        }
      }

      if (rawResult != null) {
        long end = System.currentTimeMillis();
        LogUtil.d(TAG, "QR Code (" + (end - start)
                + "ms):\n" + rawResult.toString());
        
    	// Goes to the activity's handler, which is this instance, so the result reaches onDecode
    	// on the handler's thread.
    	Message message = Message.obtain(activity.getQrActivityHandler(), SUCCESS, rawResult);
    	message.sendToTarget();
      } else {
        Message message = Message.obtain(activity.getQrActivityHandler(), START);
        message.sendToTarget();
      }
    
	}

    /**
     * Goes back to PREVIEW and requests autofocus only when the state is SUCCESS; otherwise it
     * does nothing.
     */
    private void restartPreviewAndDecode() {
	    if (state == State.SUCCESS) {
	      state = State.PREVIEW;
	      CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
	    }
	  }
}
