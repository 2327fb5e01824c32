package com.obnevio.calrazo.sync

import com.obnevio.calrazo.bean.AudioFileInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FileSyncTaskTest {

    private val ended = CountDownLatch(1)

    private val listener = object : AudioSyncListener {
        override fun onStart() {}
        override fun onProgress(type: Int, progress: Float) {}
        override fun onComplete() {}
        override fun onFailure(errorCode: Int, msg: String?) {}
        override fun onCancel() = ended.countDown()
        override fun onFileInfo(audioFileInfo: AudioFileInfo?) {}
    }

    private fun file(name: String) = AudioFileInfo().apply { fileIndex = 0; fileName = name }

    @Test
    fun aRunEndsWhenTheDeviceReportsAMissingFileBeforeTheRequestReturns() {
        // the pen's "file not exist" packet is handled while the request is still being sent
        OfflineAudioSync.startSync(mutableListOf(file("a.opus")), listener, {
            OfflineAudioSync.offerData(byteArrayOf(0xF0.toByte(), 0, 0, 0, 0))
            Thread.sleep(300)
            true
        }, 100L)

        assertTrue(ended.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun afterAFileHasArrivedTheNextQueuedFileIsRequested() {
        val requested = mutableListOf<String>()
        // the pen answers each request with a start packet and an end packet
        OfflineAudioSync.startSync(mutableListOf(file("a.opus"), file("b.opus")), listener, { name ->
            requested.add(name)
            OfflineAudioSync.offerData(byteArrayOf(0x00, 0, 0, 0, 0))
            OfflineAudioSync.offerData(byteArrayOf(0x20, 0, 0, 0, 0))
            true
        }, 100L)

        assertTrue(ended.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("a.opus", "b.opus"), requested)
    }
}
