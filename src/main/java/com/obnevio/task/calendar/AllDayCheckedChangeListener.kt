package com.obnevio.task.calendar

import android.widget.CheckedTextView
import android.widget.CompoundButton
import com.obnevio.R

class AllDayCheckedChangeListener(val activity: EventSettingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The label mirrors the switch, swapping its start drawable and its checked state; it is
        // looked up on every change.
        activity.findViewById<CheckedTextView>(R.id.tv_event_all_day_label).setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (isChecked) {
                R.drawable.ic_event_all_day_checked
            } else {
                R.drawable.ic_event_all_day_uncheck
            }, 0, 0, 0
        )
        activity.findViewById<CheckedTextView>(R.id.tv_event_all_day_label).isChecked = isChecked
    }
}
