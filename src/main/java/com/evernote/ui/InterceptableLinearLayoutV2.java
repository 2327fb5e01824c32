/*
 * A LinearLayout that intercepts every touch event, so its children never receive touches and
 * every gesture goes to this layout's own onTouchEvent.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import logging2.Logger2;

public class InterceptableLinearLayoutV2 extends LinearLayout {
    static {
        Logger2.forClass(InterceptableLinearLayoutV2.class);
    }

    public InterceptableLinearLayoutV2(Context context) {
        super(context);
    }

    public InterceptableLinearLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true already on ACTION_DOWN means a child never sees any part of a gesture.
        return true;
    }
}
