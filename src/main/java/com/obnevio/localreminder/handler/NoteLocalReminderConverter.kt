package com.obnevio.localreminder.handler

import android.database.Cursor
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import query.Converter

internal object NoteLocalReminderConverter : Converter<NoteLocalReminderWrapper> {
    /**
     * Column order matches both projections: guid, title, due time, then the optional notebook
     * guid.
     */
    override fun convert(input: Cursor): NoteLocalReminderWrapper {
        val guid = input.getString(0)
        // only the linked notes query selects the notebook guid as a fourth column
        val notebookGuid = if (input.columnCount == 4) input.getString(3) else null
        val title = input.getString(1)
        val reminderTime = input.getLong(2)

        return NoteLocalReminderWrapper(guid, notebookGuid, reminderTime, title)
    }

}
