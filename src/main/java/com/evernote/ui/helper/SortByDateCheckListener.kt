/*
 * Listener for the sort row: a checked box sets sort to BY_REMINDER_DATE_SECTIONS and an unchecked
 * box to BY_REMINDER_NOTEBOOK, leaving the other fields as they were. The updated options are
 * stored in the shared holder and emitted.
 */
package com.evernote.ui.helper

import android.widget.CompoundButton
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class SortByDateCheckListener(
    private val currentOptions: Ref.ObjectRef<ReminderDisplayOptions>,
    private val emitter: ObservableEmitter<ReminderDisplayOptions>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        currentOptions.element = currentOptions.element.copy(
            sort = if (isChecked) {
                NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS
            } else {
                NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK
            }
        )
        emitter.onNext(currentOptions.element)
    }
}
