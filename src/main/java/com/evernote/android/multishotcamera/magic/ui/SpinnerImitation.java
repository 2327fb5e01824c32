package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * Looks like a closed spinner showing the current image mode; a click on it opens the mode picker
 * (GallerySavingAsFragment sets the click listener).
 */
public class SpinnerImitation extends AppCompatTextView {

    public SpinnerImitation(Context context) {
        super(context);
    }

    public SpinnerImitation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerImitation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageMode(@NonNull ImageMode imageMode) {
        setText(imageMode.getLabel(getContext()));
        setCompoundDrawablesRelativeWithIntrinsicBounds(imageMode.getIconRes(), 0, android.R.drawable.arrow_down_float, 0);
    }
}
