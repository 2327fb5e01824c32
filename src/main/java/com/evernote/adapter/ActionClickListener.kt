/*
 * Runs one of four click actions, chosen by the integer kind, on a target and payload stored as
 * Any and cast when clicked. Kind 0 toggles an expandable list and rotates its button. Kind 1
 * opens a calendar note and records a tracking event. Kind 2 dismisses a dialog and then runs a
 * callback. Any other kind sends a quadrant item to its binder's listener. Callers must pass the
 * target and payload types that the chosen kind casts to, or the click throws ClassCastException.
 */
package com.evernote.adapter

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.functional.NullaryFunction
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.binder.CalendarNoteItemBinder
import com.evernote.task.ui.presenter.TaskConvertPresenter
import com.evernote.ui.tiers.view.ExpandLinearLayout
import com.obnevio.task.calendar.common.CalendarNote
import com.obnevio.task.calendar.common.CalendarNoteDataLoader
import com.obnevio.task.matrix.view.QuadrantItemBinder
import logging3.Timber as Logger

/**
 * Shared click listener; [kind] selects which action runs on [target] and [payload].
 */
class ActionClickListener(val target: Any, val payload: Any, val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val expandLayout = target as ExpandLinearLayout
                val expandButton = payload as AppCompatImageView
                val expanded = expandLayout.toggleExpanded()
                // The flag returned by toggleExpanded sets the arrow: 180 degrees when true, 0
                // when false.
                expandButton.animate().rotation(if (expanded) 180f else 0f).start()
            }
            1 -> {
                val holder = target as CalendarNoteItemBinder.VH
                val item = payload as CalendarNote
                CalendarNoteDataLoader.openNote(holder.itemView.context, item)
                Tracker.trackEvent("task", "calendar_view", "click_note", null)
                // 3 is the debug log level
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "【Task】trackEvent: action=calendar_view, label=click_note")
                }
            }
            2 -> {
                val dialog = target as DialogInterface
                val positiveClick = payload as NullaryFunction<*>
                val presenter = TaskConvertPresenter
                // The dialog is dismissed before the callback runs, so the callback runs with the
                // dialog already closed.
                dialog.dismiss()
                positiveClick.invoke()
            }
            else -> {
                val binder = target as QuadrantItemBinder
                val holder = payload as QuadrantItemBinder.QuadrantItemHolder
                // The holder's matrixItem is read at click time, so the item the holder holds when
                // clicked is the one passed on.
                binder.itemClickListener(holder.matrixItem)
            }
        }
    }
}
