// Stand-in for the ink control's ENInkHuaWeiControl (com.evernote.eninkcontrol): the frame of the
// Huawei-pen ink control around its page frame (HuaWeiParentView), sized to the page.
package com.evernote.eninkcontrol;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ENInkHuaWeiControl extends FrameLayout {

    public ENInkHuaWeiControl(Context context) {
        super(context);
    }

    /** Gives every child the full size of the control again. */
    public void updateLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
    }

    /** Redraws the control and the page in it. */
    public void refreshControls() {
        invalidate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }
}
