/*
 * Keeps the all-day label in step with the switch: each change swaps the label's start icon
 * between checked and unchecked drawables and copies the checked state onto it.
 */
package com.obnevio.task.calendar

import android.widget.CheckedTextView
import android.widget.CompoundButton
import com.obnevio.R

/**
 * 全天开关状态监听
 */
private fun EventDetailActivity.allDayCheckedListener() =
    CompoundButton.OnCheckedChangeListener { _, isChecked ->
        findViewById<CheckedTextView>(R.id.tv_event_all_day_label).setCompoundDrawablesRelativeWithIntrinsicBounds(if (isChecked) R.drawable.ic_event_all_day_checked else R.drawable.ic_event_all_day_uncheck, 0, 0, 0)
        findViewById<CheckedTextView>(R.id.tv_event_all_day_label).isChecked = isChecked
    }
