package com.obnevio.noteReview.notifaction

import android.app.job.JobParameters
import android.os.PersistableBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NoteReviewPushServiceTest {

    private fun params(extras: PersistableBundle): JobParameters = ReflectionHelpers.callConstructor(
        JobParameters::class.java, from(android.os.IBinder::class.java, null), from(String::class.java, null),
        from(Int::class.javaPrimitiveType, 1073741831), from(PersistableBundle::class.java, extras),
        from(android.os.Bundle::class.java, null), from(android.content.ClipData::class.java, null),
        from(Int::class.javaPrimitiveType, 0), from(Boolean::class.javaPrimitiveType, false),
        from(Boolean::class.javaPrimitiveType, false), from(Boolean::class.javaPrimitiveType, false),
        from(Array<android.net.Uri>::class.java, null), from(Array<String>::class.java, null),
        from(android.net.Network::class.java, null))

    private fun notifications() = ShadowLog.getLogs().filter { it.msg.startsWith("addLocalNotification") }.map { it.msg }

    @Test
    fun reviewReminderIsPostedForThePushTime() {
        val service = Robolectric.setupService(NoteReviewPushService::class.java)
        val time = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 9, 30) }.timeInMillis

        // as XgMessageReceiver schedules it: the push time in the job's extras
        assertFalse(service.onStartJob(params(PersistableBundle().apply { putLong("push_time", time) })))

        val posted = notifications()
        assertEquals(1, posted.size)
        assertTrue(posted[0].contains(" at 202635 9:30"))
    }
}
