package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's vertical scroll container of the landing and tier screens.
 */
public class EvernoteScrollView extends ScrollView {

    public EvernoteScrollView(Context context) {
        super(context);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
