/*
 * Touch listener that lets a scrollable body field scroll inside the dialog's outer scroll view.
 */
package com.evernote.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final QuickNoteDialogActivity activity;

    ScrollTouchListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        if (v.canScrollVertically(1)  || v.canScrollVertically(-1)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                activity.scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }
}
