package com.evernote.android.collect.notification

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationActionActivityTest {

    @Test
    fun saveWithNoImagesCancelsTheNotificationAndBroadcastsAnEmptyUpdate() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(7, NotificationCompat.Builder(app, "collect").setSmallIcon(android.R.drawable.ic_dialog_info).build())

        val activity = Robolectric.buildActivity(NotificationActionActivity::class.java,
            NotificationActionActivity.createSaveIntent(app, 7)).setup().get()

        assertNull(shadowOf(nm).getNotification(7))
        val update = shadowOf(app).broadcastIntents.last { it.action == "com.evernote.collect.ACTION_UPDATE_UI" }
        assertEquals(0, update.getIntExtra("EXTRA_ITEMS_TO_SAVE", -1))
        assertFalse(update.getBooleanExtra("EXTRA_ENABLE_BADGE", true))
        assertTrue(activity.isFinishing)
    }
}
