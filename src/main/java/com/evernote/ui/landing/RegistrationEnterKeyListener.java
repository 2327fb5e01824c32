package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

/**
 * Submits registration when Enter is released on the view.
 */
class RegistrationEnterKeyListener implements View.OnKeyListener {
    final RegistrationFragment fragment;

    RegistrationEnterKeyListener(final RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        // Only ACTION_UP (1) of KEYCODE_ENTER (66) submits and is consumed; the matching key-down
        // falls through unconsumed.
        if (66 == n && keyEvent.getAction() == 1) {
            fragment.submitRegistration();
            return true;
        }
        return false;
    }
}
