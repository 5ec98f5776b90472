// Stand-in for com.wang.avi:library's AVLoadingIndicatorView (an animated spinner not served by
// the registries here): a plain View.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context) { super(context); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }
}
