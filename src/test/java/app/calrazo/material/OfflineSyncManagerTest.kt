package app.calrazo.material

import com.obnevio.calrazo.bean.AudioFileInfo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfflineSyncManagerTest {

    @Test
    fun aFileReportedDoneBeforeTheListThreadWaitsStillEndsTheSync() {
        val stopped = CountDownLatch(1)
        val listener = object : AudioRecordListener {
            override fun onProgress(dataLength: Int, s: Float) {}
            override fun onError(errorCode: Int, message: String?) {}
            override fun onStop() = stopped.countDown()
            override fun onFinish(info: AudioFileInfo) {}
            override fun onStart() {}
        }
        val file = AudioFileInfo().apply { fileIndex = 0; fileName = "REC0001.opus" }

        // the download of the only file is reported done while its request is still being sent
        OfflineSyncManager.startSync(listOf(file), listener, { OfflineSyncManager.signalSyncLock(); true }, 100L)

        assertTrue(stopped.await(5, TimeUnit.SECONDS))
    }
}
