/*
 * When the dialog button is clicked, wraps the entered text in a small JSON object, shows that
 * JSON as a toast, and writes it through TestPreferenceActivity.writeConfig with the given index
 * and file.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.util.ToastUtils;

import java.io.File;
import java.io.IOException;

class WriteConfigClickListener implements DialogInterface.OnClickListener {

    final EditText editText;

    final int index;

    final File file;

    WriteConfigClickListener(EditText edittext, int i, File file1) {
        editText = edittext;
        index = i;
        file = file1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        String text = editText.getText().toString();
        // The same text becomes both the "china" and the "intl" value. For example, entering abc
        // gives {"china":"abc","intl":"abc"} with line breaks between the fields.
        StringBuilder builder = new StringBuilder();
        builder.append("{\n\"china\":\"");
        builder.append(text);
        builder.append("\",\n\"intl\":\"");
        builder.append(text);
        builder.append("\"\n\n}");
        text = builder.toString();
        ToastUtils.show(text, 1);
        try {
            // An IOException from the write is only printed, so apart from the earlier toast the
            // user sees no result.
            TestPreferenceActivity.writeConfig(index, file, text);
            return;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }
}
