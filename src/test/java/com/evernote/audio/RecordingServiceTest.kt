package com.evernote.audio

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RecordingServiceTest {

    @Test
    fun aRecordingIsPolledForItsLevelUntilTheToggleActionPausesIt() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(RecordingService::class.java).create()
        val service = controller.get()
        val levels = mutableListOf<Double>()
        service.setListener { levels.add(it) }

        // as RecordingViewModel starts a recording through the bound service
        service.startRecording(File(app.filesDir, "meeting").absolutePath, {}, {}, 0L, 0)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(2, service.state)
        assertTrue(levels.size >= 2)

        controller.withIntent(Intent(app, RecordingService::class.java).setAction("com.evernote.audio.TOGGLE_PLAY")).startCommand(0, 1)
        val polled = levels.size
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(3, service.state)
        assertEquals(polled, levels.size)
    }
}
