/*
 * Key handler for the email entry field. Enter adds the typed address as a recipient, and Delete
 * on an empty field removes the last recipient; the bubble field is refreshed after each change to
 * activity.emailAddresses.
 */
package com.evernote.ui.notebook;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class EmailEntryKeyListener implements View.OnKeyListener {

    final NotebookShareActivity activity;

    EmailEntryKeyListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final TextView tv = (TextView) v;
        // Only key-down events act; key-up and other actions return false so the view handles
        // them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String email = tv.getText().toString();
                if (!TextUtils.isEmpty(email)) {
                    if (StringUtils2.isValidEmail(email)) {
                        NotebookShareActivity.addEmailIfAbsent(activity.emailAddresses, email);
                        tv.setText("");
                        activity.refreshBubbleField();
                    } else {
                        ToastUtils.show(
                                activity.getResources().getString(R.string.invalid_email_format) +
                                        " " +
                                        email,
                                0
                        );
                    }
                }
                // Enter is consumed even when the text is empty or invalid, so it never reaches
                // the view. An invalid address stays in the field and is repeated in the toast.
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // A bubble is removed only when nothing is typed; with text present, returning
                // false lets the view erase a character.
                if (TextUtils.isEmpty(tv.getText()) && !activity.emailAddresses.isEmpty()) {
                    activity.emailAddresses.remove(activity.emailAddresses.size() - 1);
                    activity.refreshBubbleField();
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
