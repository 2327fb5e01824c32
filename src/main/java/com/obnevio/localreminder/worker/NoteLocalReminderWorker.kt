/*
 * Decides whether a note reminder job should still notify, and posts the notification if so.
 * handleReminder first requires that the user has no space role for the note or the owner role. It
 * then checks the local database for whether the note is deleted and reads its due and complete
 * times; a deleted or completed note ends the job quietly. When the due time no longer matches the
 * time in the job's immediate tag, a fresh job is queued for the new time instead of notifying.
 * The companion helpers look up note titles and build the intent that opens the note.
 */
package com.obnevio.localreminder.worker

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.evernote.Evernote
import com.evernote.client.AccountUtils as AccountHelper
import com.evernote.provider.EvernoteProvider
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.ui.presenter.ResultMapper
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.util.AccountUtils
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository
import com.obnevio.localreminder.handler.NoteReminderHandler
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import com.obnevio.task.calendar.helper.formatTime
import logging.LocalReminderLogger
import space.SpaceRole
import java.util.concurrent.TimeUnit

class NoteLocalReminderWorker(
    context: Context,
    workerParameters: WorkerParameters
) : BaseReminderWorker<AbsLocalReminder>(context, workerParameters) {

    companion object {
        /**
         * Returns null when nobody is logged in. Otherwise it blocks the calling thread on the
         * account lookup for the note's guid and maps the result through ACCOUNT_KEY_FUNCTION. A
         * lookup error is turned into a value through ResultMapper, and the outcome is cast to
         * String?.
         */
        fun fetchNoteTitle(
            worker: NoteLocalReminderWorker,
            localReminder: NoteLocalReminderWrapper
        ): String? = if (!AccountUtils.accountManager().isLoggedIn()) {
            null
        } else {
            NotePermissionHelper.findAccountForNote(
                localReminder.noteGuid,
                worker.getAccount()
            ).map<Any>(AccountHelper.ACCOUNT_KEY_FUNCTION).onErrorReturn { ResultMapper(localReminder, 5).apply(it) }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).blockingGet() as String?
        }

        fun buildViewNoteIntent(
            worker: NoteLocalReminderWorker,
            localReminder: NoteLocalReminderWrapper
        ): Intent = Intent(Intent.ACTION_VIEW).apply {
            // The account extra and the view uri both come from the current account, and the uri
            // is registered with the provider before it becomes the intent's data.
            AccountUtils.accountManager().putAccountExtra(this, worker.getAccount())
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = EvernoteLinks.buildNoteViewUriForAccount(
                worker.getAccount(),
                localReminder.noteGuid,
                localReminder.linkedNotebookGuid
            ).apply {
                EvernoteProvider.registerUri(this)
            }
            putExtra("notification_id", localReminder.noteGuid.hashCode())
        }

        fun findNoteTitleByGuid(
            worker: NoteLocalReminderWorker,
            localReminder: NoteLocalReminderWrapper
        ): String? = try {
            // Any error thrown by the title lookup gives null instead of reaching the caller.
            worker.getAccount().uiHelper.getTitleByGuid(localReminder.noteGuid)
        } catch (tr: Throwable) {
            null
        }

        /**
         * Personal notes are read through a NoteListCursor on the active-notes uri, and linked
         * notes through a LinkedNotebookCursorHelper on the linked-notes uri. queryNoteTitle turns
         * every failure into an empty string, so the result is never null.
         */
        fun getNoteTitleForWrapper(
            worker: NoteLocalReminderWorker,
            localReminder: NoteLocalReminderWrapper
        ): String = if (localReminder.isPersonal()) {
            worker.queryNoteTitle(
                NoteListCursor(worker.getAccount()),
                ProviderContract.NoteDirectUris.CONTENT_URI_ACTIVE,
                localReminder.noteGuid
            )
        } else {
            worker.queryNoteTitle(
                LinkedNotebookCursorHelper(worker.getAccount()),
                ProviderContract.LinkedNotesContract.CONTENT_URI,
                localReminder.noteGuid
            )
        }
    }

    override fun handleReminder(reminder: AbsLocalReminder) {
        reminder as NoteLocalReminderWrapper
        try {
            // blockingFirst(0) waits for the first role value and falls back to 0 if the stream
            // completes without one. Only no role or the owner role continue; any other role ends
            // the job without a notification.
            val roleInSpace = VelviTraNoteRepository.getVelviTraState(reminder.noteGuid).blockingFirst(0) as Int?
            if (roleInSpace == SpaceRole.ROLE_NONE.role || roleInSpace == SpaceRole.OWNER.role) {
                // A note that cannot be confirmed as present counts as deleted, and that includes
                // a query error.
                if (isNoteDeleted(reminder)) {
                    LocalReminderLogger.logInfo("note ${reminder.title} is deleted")
                    return
                }

                // Both times are 0 when the note row is missing or the query fails. That skips the
                // completed check and the changed-time check below.
                val (reminderTime, completeTime) = getReminderDueAndCompleteTimes(reminder)
                if (completeTime > 0) {
                    LocalReminderLogger.logInfo("note ${reminder.title} is done at ${completeTime.formatTime()}")
                    return
                }

                val immediateReminderTime = getImmediateReminderTime()
                // A moved due time is detected only when both the stored time and the tag time are
                // set. Example: the tag says 5000, the note now says 8000 and the clock reads
                // 6000, so a job is queued with a 2000 ms delay and the tag immediate_8000. Had
                // the note said 4000, nothing would be queued. Either way, this run shows no
                // notification.
                if (reminderTime > 0 && immediateReminderTime > 0 && immediateReminderTime != reminderTime) {
                    LocalReminderLogger.logInfo("note ${reminder.title} reminder time is changed, old:${immediateReminderTime.formatTime()}, new:${reminderTime.formatTime()}")
                    if (reminderTime > System.currentTimeMillis()) {
                        NoteReminderHandler.sharedInstance
                        // Reschedule the reminder for the new due time
                        val newReminder = NoteLocalReminderWrapper(
                            reminder.noteGuid,
                            reminder.linkedNotebookGuid,
                            reminderTime,
                            reminder.noteTitle
                        )
                        val delay = newReminder.reminderTime - System.currentTimeMillis()
                        // The new request carries the reminder's unique tag plus the immediate tag
                        // that its own run will compare against. It is enqueued as unique work
                        // under that tag with REPLACE, which replaces existing work of the same
                        // name.
                        val requestBuilder = OneTimeWorkRequest.Builder(NoteLocalReminderWorker::class.java)
                            .setInputData(newReminder.toInputData())
                            .addTag(newReminder.uniqueReminderTag)
                            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        requestBuilder.addTag("immediate_${newReminder.reminderTime}")
                        val request = requestBuilder.build()
                        val remindAt = LocalReminderLogger.formatTime(newReminder.reminderTime) + " by immediate"
                        LocalReminderLogger.logInfo("add ${newReminder.uniqueReminderTag} - ${newReminder.title} to NoteLocalReminderWorker remind at $remindAt")
                        WorkManager.getInstance(Evernote.getAppContext())
                            .beginUniqueWork(newReminder.uniqueReminderTag, ExistingWorkPolicy.REPLACE, request)
                            .enqueue()
                    }
                    return
                }
            } else {
                LocalReminderLogger.logInfo("note ${reminder.title} is in space, roleInSpace:$roleInSpace")
                return
            }
        } catch (e: Throwable) {
            // a failed check does not prevent the reminder from being shown
        }

        LocalReminderLogger.logInfo("it's time to remind note:${reminder.title}")
        // NoteReminderBuilder supplies the content block, which runs after the shared styling.
        showReminderNotification(
            reminder,
            NoteReminderBuilder(this, reminder)
        )
    }

    /**
     * The account is read again on each call, so every query uses whichever account is current at
     * that moment.
     */
    private fun getAccount() = AccountUtils.accountManager().account

    /**
     * Queries the active notes or the linked notes table, depending on whether the note is
     * personal, filtered by guid, and takes the first row as a (due, complete) pair. An empty
     * result or any error gives (0, 0), and an error is also logged.
     */
    private fun getReminderDueAndCompleteTimes(localReminder: NoteLocalReminderWrapper): Pair<Long, Long> {
        return try {
            (if (localReminder.isPersonal()) {
                ProviderQueries.UriQueryBuilder().from(ProviderContract.NoteDirectUris.CONTENT_URI_ACTIVE)
                    .columns("task_due_date", "task_complete_date")
                    .where("guid =? ")
            } else {
                ProviderQueries.UriQueryBuilder().from(ProviderContract.LinkedNotesContract.CONTENT_URI_ACTIVE)
                    .columns("linked_notes.task_due_date", "linked_notes.task_complete_date")
                    .where("linked_notes.guid =? ")
            }).args(localReminder.noteGuid).execute(getAccount())
                .toList(CursorPairConverter).firstOrNull() ?: (0L to 0L)
        } catch (throwable: Throwable) {
            LocalReminderLogger.logError(
                "fetch ${if (localReminder.isPersonal()) "personal" else "linked"} note " +
                    "${localReminder.title} reminder info error",
                throwable
            )
            0L to 0L
        }
    }

    /**
     * Loads the single-note uri formed by appending the guid to noteUri and reads the title of row
     * 0, resetting the helper afterwards even if the read throws. A failed load, a null title or a
     * thrown error all give an empty string.
     */
    private fun <T : NoteListCursor> queryNoteTitle(helper: T, noteUri: Uri, noteGuid: String): String = try {
        if (helper.load(noteUri.buildUpon().appendEncodedPath(noteGuid).build())) {
            try {
                helper.getTitle(0)
            } finally {
                helper.reset()
            }
        } else ""
    } catch (throwable: Throwable) {
        null
    } ?: ""

    /**
     * Looks in notes or linked_notes for a row with this guid and deleted = 0. The note counts as
     * deleted when no such row exists, when the query returns no cursor, or when the query throws;
     * the cursor is closed after the check.
     */
    private fun isNoteDeleted(localReminder: NoteLocalReminderWrapper) = try {
        (if (localReminder.isPersonal()) {
            getAccount().database.readableDatabase.query(
                "notes",
                arrayOf("guid"),
                "guid = ? AND deleted = 0",
                arrayOf(
                    localReminder.noteGuid
                ),
                null,
                null,
                null
            )
        } else {
            getAccount().database.readableDatabase.query(
                "linked_notes",
                arrayOf("guid"),
                "guid = ? AND deleted = 0",
                arrayOf(
                    localReminder.noteGuid
                ),
                null,
                null,
                null
            )
        })?.use {
            !it.moveToFirst()
        } ?: true
    } catch (e: Throwable) {
        LocalReminderLogger.logError("isNoteDeleted onFailure", e)
        true
    }
}
