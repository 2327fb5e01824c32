package com.evernote.ui.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;

/**
 * The thin progress line under the action bar (layout id smooth_progress_bar): a horizontal
 * progress bar, indeterminate while the screen loads.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Colours the moving line with the colour value color (ARGB). */
    public void setSmoothProgressDrawableColor(@ColorInt int color) {
        ColorStateList colors = ColorStateList.valueOf(color);
        setIndeterminateTintList(colors);
        setProgressTintList(colors);
    }
}
