package com.obnevio.localreminder.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class NoteLocalReminderActionServiceTest {

    @Test
    fun markAsDoneTakesAwayTheNotesReminderNotification() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val reminder = NoteLocalReminderWrapper("0f8fad5b-d9cb-469f-a165-70867728950e", null, 1000L, "Shopping")
        manager.notify(reminder.uniqueReminderTag, reminder.uniqueIntId, Notification.Builder(app, "reminders").build())
        manager.notify("note_other", reminder.uniqueIntId, Notification.Builder(app, "reminders").build())

        // the intent NoteReminderBuilder puts behind the notification's "mark as done" action
        val intent = Intent(app, NoteLocalReminderActionService::class.java).setAction("com.obnevio.note.action.DONE")
            .putExtra("com.obnevio.note.extra.NOTE", reminder)
        val service = Robolectric.buildService(NoteLocalReminderActionService::class.java, intent).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", from(Intent::class.java, intent))

        assertNull(shadowOf(manager).getNotification("note_0f8fad5b-d9cb-469f-a165-70867728950e", reminder.uniqueIntId))
        assertNotNull(shadowOf(manager).getNotification("note_other", reminder.uniqueIntId))
    }
}
