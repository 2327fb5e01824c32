// Stand-in for the ink control's HuaWeiParentView (com.evernote.eninkcontrol.pageview): the frame that
// holds the ink page inside the Huawei-pen ink control; a page size change waits in it until the next
// update is run.
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.widget.FrameLayout;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;

public class HuaWeiParentView extends FrameLayout {

    private boolean updatePending;

    public HuaWeiParentView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePending = true;
    }

    /** Lays the view out again after a size change and lets its control update its layout. */
    public static void runPendingUpdate(HuaWeiParentView view) {
        if (!view.updatePending) {
            return;
        }
        view.updatePending = false;
        view.requestLayout();
        if (view.getParent() instanceof ENInkHuaWeiControl) {
            ((ENInkHuaWeiControl) view.getParent()).updateLayout();
        }
    }
}
