/*
 * Adapts a note reminder to the base contract by mapping the note guid, date and title. It is
 * Serializable so it can travel as an Intent extra.
 */
package com.obnevio.localreminder.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class NoteLocalReminderWrapper(
        val noteGuid: String,
        val linkedNotebookGuid: String?,
        val reminderDate: Long,
        val noteTitle: String
) : AbsLocalReminder(), Serializable {

    override val guid: String
        get() = noteGuid

    override val reminderTime: Long
        get() = reminderDate

    override val title: String
        get() = noteTitle

    override val uniqueReminderTag: String
        get() = buildUniqueTag(noteGuid)

    fun isPersonal(): Boolean = linkedNotebookGuid.isNullOrEmpty()

    companion object {
        // A null guid yields "note_", so every null-guid note shares one tag.
        fun buildUniqueTag(noteGuid: String?): String = "note_${noteGuid ?: ""}"
    }

}
