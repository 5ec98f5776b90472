// Stand-in for the Radaee PDF SDK's Global (native library set-up); nothing to load here.
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static boolean Init(Context context) { return true; }

    public static void RemoveTmp() { }
}
