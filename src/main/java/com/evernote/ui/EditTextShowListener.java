/*
 * Runs when the name-input dialog appears. It disables the positive button, opens the keyboard on
 * the text field after a short delay, and attaches a NameInputWatcher with the shared length
 * limit, giving the watcher the positive button.
 */
package com.evernote.ui;

import com.evernote.util.KeyboardUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtil2;

class EditTextShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final EditText text;
    final EvernoteFragment fragment;
    final String tag;
    final TextView countView;

    EditTextShowListener(AlertDialog alertDialog, EditText editText, EvernoteFragment evernoteFragment, String str, TextView textView) {
        this.dialog = alertDialog;
        this.text = editText;
        this.fragment = evernoteFragment;
        this.tag = str;
        this.countView = textView;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. It starts out disabled each time the dialog
        // shows.
        Button button = this.dialog.getButton(-1);
        button.setEnabled(false);
        try {
            // Any exception from showing the keyboard is ignored, so the watcher is still
            // attached.
            KeyboardUtils.showKeyboardDelayed(this.text, 200);
        } catch (Exception unused) {
        }
        NoteListDialogHelper.NameInputWatcher listener = new NoteListDialogHelper.NameInputWatcher(this.fragment, this.tag, this.text, this.countView);
        ViewUtil2.addTextWatcher(this.text, listener, NoteListDialogHelper.nameLengthLimit);
        // The watcher gets the button only after it has been registered on the text field.
        listener.positiveButton = button;
    }
}
