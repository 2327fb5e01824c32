package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The app's spinner: every constructor ends in init(context, attrs), where subclasses (the sharing
 * permissions spinner) read their attributes and set their adapter.
 */
public class ENSpinner extends AppCompatSpinner {

    public ENSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Set-up run once by every constructor (attrs is null for a spinner made in code). The plain
     * spinner needs none; subclasses override it and call super.
     */
    protected void init(Context context, AttributeSet attrs) {
    }
}
