package com.evernote.ui.landing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.client.tracker.Tracker;

/**
 * Infers the soft keyboard opening from global layout changes. It tracks one show_keyboard event
 * per opening.
 */
class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * True means armed: the next detected opening will be tracked. The flag starts armed.
     */
    boolean keyboardShown;
    final View rootView;

    KeyboardVisibilityListener(final BobLandingFragment fragment, final View rootView) {
        this.rootView = rootView;
        this.keyboardShown = true;
    }

    @Override
    public void onGlobalLayout() {
        final Rect rect = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(rect);
        final int height = this.rootView.getRootView().getHeight();
        final double diff;
        // The hidden height is the root height minus the bottom of the visible frame. More than
        // 15% counts as the keyboard being shown. Example: height 2000 and bottom 1300 give 700 >
        // 300, so the event is tracked and the flag disarmed. Exactly 15% neither tracks nor
        // re-arms.
        if ((diff = height - rect.bottom) > height * 0.15) {
            if (this.keyboardShown) {
                Tracker.trackEvent("account_login", "show_keyboard", "", null);
                this.keyboardShown = false;
            }
        }
        else if (diff < height * 0.15) {
            this.keyboardShown = true;
        }
    }
}
