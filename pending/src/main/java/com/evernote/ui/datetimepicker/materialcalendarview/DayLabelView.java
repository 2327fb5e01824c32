/*
 * A centered text label that shows one day number through a pluggable day formatter; changing
 * either the day or the formatter redraws the text at once.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evernote.util.CrashReporter;

/**
 * Label view showing a day, formatted by a day formatter.
 */
@SuppressLint("ViewConstructor")
class DayLabelView extends TextView {

    private int day;
    /**
     * This is never null: setFormatter swaps a null argument for the default, so the format calls
     * here cannot hit a null formatter.
     */
    private calendarformat.DayFormatter formatter = calendarformat.DayFormatter.DEFAULT;

    public DayLabelView(Context context, int day) {
        super(context);
        setGravity(Gravity.CENTER);
        int apiLevel = CrashReporter.apiLevel;
        setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        this.day = day;
        setText(formatter.format(day));
    }

    public void setDay(int day) {
        this.day = day;
        setText(formatter.format(day));
    }

    public void setFormatter(calendarformat.DayFormatter formatter) {
        this.formatter = formatter == null ? calendarformat.DayFormatter.DEFAULT : formatter;
        // Reapplies the stored day so that the label shows the new formatter's output right away.
        setDay(day);
    }

}
