package com.obnevio.freetrail.receiver

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.evernote.Evernote
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmRedeem7DayProNtfReceiverTest {

    @Test
    fun theRedeemAlarmPostsTheFreeProNotification() {
        val app = RuntimeEnvironment.getApplication()
        // the app's state as it stands before any screen comes to the foreground
        Evernote::class.java.getDeclaredField("isForeground").apply { isAccessible = true }.setBoolean(null, true)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // as Redeem7DayProController's alarm sends it
        AlarmRedeem7DayProNtfReceiver().onReceive(app, Intent("com.obnevio.action.RECEIVE_PRO_FOR_FREE")
            .setComponent(ComponentName(app.packageName, AlarmRedeem7DayProNtfReceiver::class.java.name)))

        val posted = shadowOf(manager).allNotifications.single { it.channelId == "redeem7DayProId" }
        assertEquals("Notification gift vip title", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Notification gift vip content", posted.extras.getString(Notification.EXTRA_TEXT))
    }
}
