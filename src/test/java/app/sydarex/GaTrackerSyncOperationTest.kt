package app.sydarex

import com.obnevio.everscan.bean.GaTrackerBean
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GaTrackerSyncOperationTest {

    @Test
    fun aTrackerSyncCompletesItsOneItemWithoutError() {
        var items: List<ItemSyncCompleteBean>? = null
        var failure: String? = "not completed"
        val operation = GaTrackerSyncOperation(listOf(GaTrackerBean().apply { eventCategory = "pen"; eventAction = "scan" }))
        operation.start(object : SyncCallback {
            override fun reportProgress(size: Long) {}
            override fun onComplete(beans: List<ItemSyncCompleteBean>?, error: String?) {
                items = beans
                failure = error
            }
        })
        assertNull(failure)
        assertEquals(listOf(operation.id), items?.map { it.id })
    }
}
