/*
 * Stand-in for the AVLoadingIndicatorView library, which no reachable registry serves:
 * the platform's ProgressBar draws the loading animation.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Only the inflation constructor exists here, and the library's setIndicator, show and hide are
 * absent.
 */
public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
