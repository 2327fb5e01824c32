/*
 * When the dialog is cancelled, hides the soft keyboard for the text field and removes dialog 2121
 * from the fragment.
 */
package com.evernote.ui;

import com.evernote.util.KeyboardUtils;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.ui.helper.DisplayUtils;

class TextInputCancelListener implements DialogInterface.OnCancelListener {
    final EditText text;
    final EvernoteFragment fragment;

    TextInputCancelListener(EditText text, EvernoteFragment fragment) {
        this.text = text;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            // Any error from hiding the keyboard is swallowed, so the dialog is still removed.
            KeyboardUtils.hideKeyboard(text);
        } catch (Exception ignored) {}

        fragment.betterRemoveDialog(2121);
    }
}
