/*
 * Handles a tap on the no-rights option. It passes the shared holder, the three views, the
 * selected drawable and EventRight.NONE to onSelect, then calls dismiss. It mirrors the
 * edit-and-share listener except for the EventRight value.
 */
package com.obnevio.task.calendar.helper

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView
import com.obnevio.R
import com.obnevio.task.calendar.common.EventRight
import kotlin.jvm.internal.Ref

class NoneRightClickListener(
    private val selected: Ref.ObjectRef<EventRight?>,
    private val selectedView: TextView,
    private val otherView1: TextView,
    private val otherView2: TextView,
    private val dialog: Dialog,
    private val window: Window
): View.OnClickListener {
    override fun onClick(view: View?) {
        onSelect(selected, selectedView, R.drawable.ic_event_right_selected, otherView1, otherView2, EventRight.NONE)
        dismiss(dialog, window)
    }
}
