package com.obnevio.record.service

import android.app.Notification
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ForegroundRecordingServiceTest {

    @Test
    fun aMeetingRecordingRunsInTheForegroundWithItsTimerUntilItIsFinished() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(ForegroundRecordingService::class.java).create().get()
        val totals = mutableListOf<Long>()
        service.setListener(object : ForegroundRecordingService.RecordingListener {
            override fun onTimeTick(elapsedMs: Long, totalMs: Long) { totals.add(totalMs) }
        })

        // as RecordingActivity's view model records a meeting through the bound service
        service.setMeetingMode(true)
        service.startRecording(File(app.filesDir, "standup").absolutePath, {}, {}, 0L, 3_600_000)
        ShadowLooper.idleMainLooper()

        assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.recording_msg_meeting_recording),
            shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(3_600_000L, totals.first())
        assertEquals(File(app.filesDir, "standup.m4a").absolutePath, service.finishRecording()!!.absolutePath)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
