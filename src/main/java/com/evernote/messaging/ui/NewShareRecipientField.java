package com.evernote.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * The recipient field of the sharing screens. Its contact suggestions drop down under a view the
 * screen names (the whole recipient area) rather than under the text line.
 */
public class NewShareRecipientField extends RecipientField {

    public NewShareRecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnchorView(View anchor) {
        if (anchor != null) {
            getEditText().setDropDownAnchor(anchor.getId());
        }
    }
}
