package com.obnevio.everheadset.service

import android.content.Intent
import com.obnevio.R
import com.obnevio.everheadset.translate.TranslateType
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
class SoldeLioServiceTest {

    // the intent startRecordService builds
    private fun start(name: String?) = Robolectric.buildService(SoldeLioService::class.java,
        Intent(RuntimeEnvironment.getApplication(), SoldeLioService::class.java).putExtra("name", name).putExtra("translate_type", TranslateType.EN_ZH.type))
        .create().startCommand(0, 1).get()

    @Test
    fun aNamedHeadsetRecordingRunsInTheForeground() {
        val service = start("Lecture")

        assertEquals(R.id.notification_audio, shadowOf(service).lastForegroundNotificationId)
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aRecordingWithoutANameStopsAtOnce() {
        val service = start(null)

        assertNull(shadowOf(service).lastForegroundNotification)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
