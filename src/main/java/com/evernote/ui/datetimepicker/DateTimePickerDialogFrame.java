/*
 * Holds the picker dialog and shrinks it when the screen is too short. fitToScreen runs from the
 * constructor and after each configuration change. It compares the usable height with the
 * picker_dialog_height dimension and applies a uniform scale only when that ratio is below 1.
 * onMeasure then measures the frame at the picker's dimension sizes, so the scale acts on a
 * fixed-size layout.
 */
package com.evernote.ui.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

public class DateTimePickerDialogFrame extends FrameLayout {
    float pickerHeight;
    float pickerWidth;
    /**
     * True once a scale below 1 has been applied; onMeasure switches to fixed dimension sizes from
     * then on.
     */
    boolean scaledToFit = false;

    public DateTimePickerDialogFrame(Context context) {
        this(context, null);
    }

    // Scales the picker down when it does not fit the screen height
    private void fitToScreen() {
        this.pickerHeight = getResources().getDimension(R.dimen.picker_dialog_height);
        this.pickerWidth = getResources().getDimension(R.dimen.picker_dialog_width);
        double screenHeight = DisplayUtils.getScreenHeight();
        // Reads the platform status bar height resource; when it is missing or resolves to 0, 24dp
        // converted to pixels is used instead.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == 0) {
            statusBarHeight = DisplayUtils.dpToPx(24.0f);
        }
        // Example: screen height 1280, status bar 50 and picker height 1200 give (1280 - 120) /
        // 1200 ≈ 0.97, so the frame is scaled to about 97%. A ratio of 1 or more leaves the scale
        // as it is.
        float scale = (float) (screenHeight - statusBarHeight * 2.4);
        float f2 = this.pickerHeight;
        float scale2 = scale / f2;
        if (scale2 < 1.0f) {
            setScaleX(scale2);
            setScaleY(scale2);
            this.scaledToFit = true;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitToScreen();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.scaledToFit) {
            // Keeps the parent's measure modes but replaces the sizes with the picker dimensions,
            // truncated to int.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) this.pickerWidth, View.MeasureSpec.getMode(widthMeasureSpec)), View.MeasureSpec.makeMeasureSpec((int) this.pickerHeight, View.MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet xmlPullParser) {
        this(context, xmlPullParser, 0);
    }

    /**
     * The other two constructors delegate here, so fitToScreen runs once when each instance is
     * created.
     */
    public DateTimePickerDialogFrame(Context context, AttributeSet attributeSet, int theme) {
        super(context, attributeSet, theme);
        fitToScreen();
    }
}
