/*
 * Closes any open mind-map node menu when a touch begins, without consuming the event.
 */
package com.obnevio.mindmap;

import android.view.MotionEvent;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.util.MiscUtils;
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController;
import logging3.Timber;

public final class MindMapTouchListener implements View.OnTouchListener {
    public static final MindMapTouchListener INSTANCE = new MindMapTouchListener();

    private MindMapTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = MindMapFragment.DEFAULT_INDEX;
        // Action 0 is MotionEvent.ACTION_DOWN, so only the start of a gesture triggers the
        // dismissal.
        if (motionEvent.getAction() == 0) {
            MiscUtils.runOnMainThread(MindMapNodeClickMenuController::dismissNodeMenu);
            // The dismissal runs in every mode; only the log line is skipped in offline mode.
            if (!Evernote.isOfflineMode()) {
                Timber logger = Timber.INSTANCE;
                if (Timber.isLoggable(4, null)) {
                    Timber.log(4, null, null, "yx_bluetoothmind map log :node click menu is showing , dismiss it");
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch as
        // usual.
        return false;
    }
}
