package com.obnevio.task.calendar.helper

import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.obnevio.task.calendar.common.EventRight
import kotlin.jvm.internal.Ref

/**
 * Records right as the chosen one and moves the selected mark (the end drawable) to selectedView;
 * the two other rows keep their start icon and lose the mark.
 */
internal fun onSelect(
    selected: Ref.ObjectRef<EventRight?>,
    selectedView: TextView,
    selectedIcon: Int,
    otherView1: TextView,
    otherView2: TextView,
    right: EventRight
) {
    selected.element = right
    val start = selectedView.compoundDrawablesRelative[0]
    selectedView.setCompoundDrawablesRelativeWithIntrinsicBounds(
        start, null, selectedView.context.getDrawable(selectedIcon), null)
    for (other in arrayOf(otherView1, otherView2)) {
        other.setCompoundDrawablesRelativeWithIntrinsicBounds(other.compoundDrawablesRelative[0], null, null, null)
    }
}

/** Closes the dialog 200 ms later so the new mark is seen; at once when the window has no decor view. */
internal fun dismiss(dialog: Dialog, window: Window?) {
    if (!dialog.isShowing) return
    window?.decorView?.postDelayed(DismissDialogRunnable(dialog), 200) ?: dialog.dismiss()
}
