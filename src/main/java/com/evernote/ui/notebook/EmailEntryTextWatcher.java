/*
 * Text watcher that treats the first comma or semicolon in the email field as a separator and
 * submits the text before it through validateAndAddEmail.
 */
package com.evernote.ui.notebook;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class EmailEntryTextWatcher implements TextWatcher {

    final NotebookShareActivity activity;

    EmailEntryTextWatcher(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int output = -1;
        for (int i = 0; i < s.length(); i++) {
            if ((s.charAt(i) == ',')
                    || (s.charAt(i) == ';')) {
                output = i;
                break;
            }
        }

        if (output >= 0) {
            final TextView tv = activity.bubbleField.getTextView();

            String email = tv.getText().toString().substring(0, output);
            if (activity.validateAndAddEmail(email)) {
                // The field is cleared only when the add succeeds, so rejected text stays for
                // correction.
                tv.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
