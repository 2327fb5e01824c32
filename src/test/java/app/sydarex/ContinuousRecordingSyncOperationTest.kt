package app.sydarex

import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.bean.Recording
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContinuousRecordingSyncOperationTest {

    @Test
    fun aSliceThatEndsWithAnErrorFailsTheOperation() {
        var failure: String? = null
        val operation = ContinuousRecordingSyncOperation(Recording().apply { id = "rec-1"; name = "rec-1.wav"; size = 4096 }, "rec-1")
        operation.start(object : SyncCallback {
            override fun reportProgress(size: Long) {}
            override fun onComplete(beans: List<ItemSyncCompleteBean>?, error: String?) {
                failure = error
            }
        })
        // the pen reports that the first slice could not be sent
        operation.onFinished(1, "transfer failed", "")
        assertEquals("transfer failed", failure)
        assertTrue(operation.isCompleted())
    }
}
