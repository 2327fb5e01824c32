package com.obnevio.localreminder.worker

import android.app.NotificationManager
import android.content.ContentValues
import android.os.Looper
import androidx.work.ListenableWorker
import com.evernote.android.job.ScheduledJobRunner
import com.evernote.signIn
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NoteLocalReminderWorkerTest {

    @Test
    fun dueReminderOfAStoredPersonalNoteIsPosted() {
        val app = RuntimeEnvironment.getApplication()
        // user 42 is stored and made active as EvernoteService.finishLogIn does; the note stands in its database
        val account = signIn()
        val guid = UUID.randomUUID().toString()
        account.databaseHelper.writableDatabase.insertOrThrow("notes", null, ContentValues().apply {
            put("guid", guid); put("notebook_guid", "nb"); put("title", "Pay rent"); put("content_length", 0)
            put("content_hash", ""); put("created", 1L); put("updated", 1L); put("is_active", 1); put("usn", 0)
            put("cached", 1); put("dirty", 0)
        })
        val reminder = NoteLocalReminderWrapper(guid, null, System.currentTimeMillis(), "Pay rent")
        val params = ScheduledJobRunner.workerParameters(reminder.toInputData(), listOf(reminder.uniqueReminderTag))

        // WorkManager runs doWork off the main thread; the space-role lookup hands its result over on the main looper
        val work = FutureTask { NoteLocalReminderWorker(app, params).doWork() }
        Thread(work).apply { isDaemon = true }.start()
        repeat(500) { if (!work.isDone) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }

        assertEquals(ListenableWorker.Result.success(), work.get(1, TimeUnit.SECONDS))
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(reminder.uniqueReminderTag, reminder.uniqueIntId))
    }
}
