/*
 * Callbacks a reminder row raises, keyed by list position: toggle done, pick a date, or open its
 * note.
 */
package com.obnevio.reminder

import android.view.View

interface ReminderItemListener {
    fun onReminderDoneChanged(view: View?, position: Int, done: Boolean)
    fun onSetDateClick(view: View?, position: Int)
    fun onNoteClick(position: Int, view: View?)
}
