package com.obnevio.task.calendar

import android.widget.TextView
import androidx.core.view.isVisible
import com.obnevio.R

internal class ShowHeaderSwitchModelAction(private val fragment: CalendarFragment) : app.functional.NullaryFunction<Unit> {
    override fun invoke() {
        // requireView throws IllegalStateException when the fragment has no view.
        fragment.requireView().findViewById<TextView>(R.id.header_switch_model).isVisible = true
    }
}
