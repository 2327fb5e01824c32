package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Starts sign-in on the fragment when the user presses Enter or the keyboard's Done action in a
 * text field.
 */
class BobEditorActionListener implements TextView.OnEditorActionListener {
    final BobLandingFragment fragment;

    BobEditorActionListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int imeOptions, final KeyEvent keyEvent) {
        // A key event counts only on ACTION_DOWN (0), with KEYCODE_ENTER (66) or IME_ACTION_DONE
        // (6). A null event, as soft keyboards send, counts only with Done. Returning true
        // consumes the action.
        if ((keyEvent != null && keyEvent.getAction() == 0 && (keyEvent.getKeyCode() == 66 || imeOptions == 6)) || (keyEvent == null && imeOptions == 6)) {
            fragment.signIn();
            return true;
        }
        return false;
    }
}
