package com.evernote.ui.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search field of the note search screens (declared in their layouts). Its callers use it as a
 * plain text field.
 */
public class ActionModeListeningEditText extends AppCompatEditText {

    public ActionModeListeningEditText(Context context) {
        super(context);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
