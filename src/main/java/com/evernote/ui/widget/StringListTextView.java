package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line text showing a list of strings (the tags of a note in the note list), separated by
 * commas and cut with an ellipsis at the end when they don't fit.
 */
public class StringListTextView extends AppCompatTextView {

    public StringListTextView(Context context) {
        this(context, null);
    }

    public StringListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Shows the strings, trimmed, empty ones left out. */
    public void setStrings(String[] strings) {
        List<String> items = new ArrayList<>();
        if (strings != null) {
            for (String s : strings) {
                if (s != null && !s.trim().isEmpty()) {
                    items.add(s.trim());
                }
            }
        }
        setText(TextUtils.join(", ", items));
    }
}
