package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete field that offers its suggestions at once: filtering runs for any text, the
 * empty text included, and the list drops down as soon as the field gets focus (the landing's
 * email field, with the accounts known on the device). Autofill results are reported to the
 * listener set with setOnAutofillListener, as EvernoteEditText does.
 */
public class AggressiveAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private EmailAutofillCallback autofillListener;

    public AggressiveAutoCompleteTextView(Context context) {
        super(context);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAutofillListener(EmailAutofillCallback listener) {
        autofillListener = listener;
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only a shown window can hold the drop-down.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SparseArray<AutofillValue> values = new SparseArray<>(1);
            values.put(getId(), value);
            autofillListener.onAutofill(values);
        }
    }
}
