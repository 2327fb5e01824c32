package com.evernote.util;

import android.widget.EditText;

/**
 * Filling edit fields: null text leaves the field empty.
 */
public final class EditTextUtil {

    private EditTextUtil() {
    }

    /** Sets the field's text; null clears it. */
    public static void setText(EditText editText, CharSequence text) {
        editText.setText(text == null ? "" : text);
    }

    /** Sets the field's text and puts the cursor after it, so typing goes on at the end. */
    public static void setTextAndMoveCursor(EditText editText, CharSequence text) {
        setText(editText, text);
        editText.setSelection(editText.getText().length());
    }
}
