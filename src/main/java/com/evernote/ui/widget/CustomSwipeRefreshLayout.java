package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout. DEFAULT_END_OFFSET is where the spinner comes to rest when
 * pulled (64 dp, in pixels): lists that put a header above their content pass at least this to
 * setProgressViewEndTarget.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public static final int DEFAULT_END_OFFSET = (int) (64 * Resources.getSystem().getDisplayMetrics().density);

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
