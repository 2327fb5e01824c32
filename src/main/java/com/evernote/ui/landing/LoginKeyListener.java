package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

/**
 * Triggers login when Enter or D-pad center is pressed on the view.
 */
class LoginKeyListener implements View.OnKeyListener {
    final LoginFragment fragment;

    LoginKeyListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        // Both the down and the up events of KEYCODE_DPAD_CENTER (23) or KEYCODE_ENTER (66) are
        // consumed. Login runs only on ACTION_DOWN (0), so one press logs in once.
        if (n == 23 || n == 66) {
            if (keyEvent.getAction() == 0) {
                fragment.performLogin();
            }
            return true;
        }
        return false;
    }
}
