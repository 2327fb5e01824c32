package com.obnevio.calrazo.audio

import actionevent.AudioInfoActionEventListener
import com.evernote.signIn
import com.evernote.util.AccountUtils
import com.evernote.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class AudioRecorderTest {

    @Test
    fun everySecondTheCardSentBeforeTheStopIsInTheSavedMp3() {
        signIn()
        val stopped = AtomicBoolean(false)
        // as CalraZoAudioDetailFragment starts the live recording
        AudioRecorder.configure("live.opus", {}, { stopped.set(true) }, { _, _ -> })
        AudioRecorder.startRecording()
        // 20 packets of live audio (command 104, mode 1), each one second at 8 kHz once decoded
        val listener = AudioInfoActionEventListener()
        repeat(20) { listener.onReceive(ByteArray(5 + 4000).also { it[0] = 0x10 }) }
        AudioRecorder.stopRecording()
        waitFor { stopped.get() }

        // 16 kbit/s: 2000 bytes a second
        val mp3 = File(AccountUtils.file().rootPath() + "/Material/", "live.mp3")
        assertTrue("${mp3.length()} bytes", mp3.length() >= 19 * 2000)
    }

    @Test
    fun packetsThatDoNotFillASecondEvenlyAreAllInTheSavedMp3() {
        signIn()
        val stopped = AtomicBoolean(false)
        AudioRecorder.configure("uneven.opus", {}, { stopped.set(true) }, { _, _ -> })
        AudioRecorder.startRecording()
        // 20 packets of live audio, each three quarters of a second at 8 kHz once decoded: 15 seconds
        val listener = AudioInfoActionEventListener()
        repeat(20) { listener.onReceive(ByteArray(5 + 3000).also { it[0] = 0x10 }) }
        AudioRecorder.stopRecording()
        waitFor { stopped.get() }

        // 16 kbit/s: 2000 bytes a second
        val mp3 = File(AccountUtils.file().rootPath() + "/Material/", "uneven.mp3")
        assertTrue("${mp3.length()} bytes", mp3.length() >= 14 * 2000)
    }
}
