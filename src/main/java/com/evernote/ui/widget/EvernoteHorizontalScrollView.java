package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The app's horizontal scroll container (the tag list's breadcrumb row); the horizontal twin of
 * EvernoteScrollView.
 */
public class EvernoteHorizontalScrollView extends HorizontalScrollView {

    public EvernoteHorizontalScrollView(Context context) {
        super(context);
    }

    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
