/*
 * Fills a notification builder for a note reminder. It sets the title, the tap action, optional
 * content and sub text, and a mark-as-done action aimed at a service. Because the class implements
 * (NotificationCompat.Builder) -> Unit, an instance can be passed wherever such a function is
 * expected. It reads note data through static helpers on NoteLocalReminderWorker, passing in the
 * worker. It builds each intent from the worker's application context.
 */
package com.obnevio.localreminder.worker

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.clj.fastble.utils.GeneralUtils
import com.obnevio.R
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import com.obnevio.localreminder.service.NoteLocalReminderActionService

internal class NoteReminderBuilder(
    private val worker: NoteLocalReminderWorker,
    private val localReminder: NoteLocalReminderWrapper
) : (NotificationCompat.Builder) -> Unit {
    override fun invoke(noteReminderBuilder: NotificationCompat.Builder) {
        with(noteReminderBuilder) {
            setContentTitle(NoteLocalReminderWorker.getNoteTitleForWrapper(worker, localReminder))

            setContentIntent(worker.createReminderPendingIntent(NoteLocalReminderWorker.buildViewNoteIntent(worker, localReminder)))

            // Content text and sub text are set only when their lookups return non-null; otherwise
            // the builder keeps whatever it already held.
            NoteLocalReminderWorker.findNoteTitleByGuid(worker, localReminder)?.run {
                setContentText(this)
            }

            NoteLocalReminderWorker.fetchNoteTitle(worker, localReminder)?.run {
                setSubText(this)
            }

            // The request code is the wrapper's hashCode, so wrappers with different hashes get
            // separate pending intents. FLAG_UPDATE_CURRENT refreshes the extras of a matching
            // one.
            addAction(
                R.drawable.checkmark,
                worker.applicationContext.getString(R.string.mark_as_done),
                PendingIntent.getService(
                    worker.applicationContext,
                    localReminder.hashCode(),
                    Intent(
                        worker.applicationContext,
                        NoteLocalReminderActionService::class.java
                    ).apply {
                        action = "com.obnevio.note.action.DONE"
                        putExtra(
                            "com.obnevio.note.extra.NOTE",
                            localReminder
                        )
                    },
                    GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true)
                )
            )
        }
    }
}
