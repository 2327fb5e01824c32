/*
 * Base for local reminders. It exposes a title, guid, time and tag, derives an int notification id
 * from the guid, and packs the whole object as Gson JSON into WorkManager Data.
 */
package com.obnevio.localreminder.model

import androidx.annotation.Keep
import com.evernote.util.AccountUtils
import androidx.work.Data
import com.google.gson.Gson
import java.util.UUID

@Keep
abstract class AbsLocalReminder {
    abstract val title: String

    abstract val guid: String

    abstract val reminderTime: Long

    abstract val uniqueReminderTag: String

    // Set before serialization to record the concrete wrapper type
    private var localReminderType = 0

    /**
     * UUID.fromString throws if guid is not a UUID string, and two different guids can hash to the
     * same id.
     */
    val uniqueIntId: Int
        get() = UUID.fromString(guid).hashCode()

    val userId = AccountUtils.accountManager().account.accountInfo.userId

    fun toInputData(): Data {
        // The type code is set before toJson so the JSON records it. Any other subclass gets 0.
        localReminderType = when (this) {
            is TaskLocalReminderWrapper -> 1
            is ScheduleLocalReminderWrapper -> 2
            is NoteLocalReminderWrapper -> 3
            else -> 0
        }
        return Data.Builder().putString(EXTRA_LOCAL_REMINDER_JSON, GSON.toJson(this)).build()
    }

    companion object {
        @JvmField
        val GSON: Gson = Gson()
        const val EXTRA_LOCAL_REMINDER_JSON = "extra_local_reminder_json"
    }
}
