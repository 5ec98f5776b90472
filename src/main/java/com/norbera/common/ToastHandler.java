/*
 * Callback for showing a text message tied to a given view.
 */
package com.norbera.common;

import android.view.View;

public interface ToastHandler {
   void displayToast(final String text,final View view);
}
