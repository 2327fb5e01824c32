package com.obnevio.task.calendar

import android.view.View

class CalendarFragmentClickListener(val fragment: CalendarFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Passes the clicked view, which may be null, to the header handler.
        fragment.onHeaderClick(v)
    }
}
