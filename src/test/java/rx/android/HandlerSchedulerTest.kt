package rx.android

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HandlerSchedulerTest {

    @Test
    fun mainThreadWorkerRunsWorkOnTheMainLooperUntilDisposed() {
        val ran = mutableListOf<String>()
        val worker = AndroidSchedulers.mainThread().createWorker()

        worker.schedule({ ran.add("now") }, 0, TimeUnit.MILLISECONDS)
        worker.schedule({ ran.add("later") }, 100, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("now"), ran)

        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(listOf("now", "later"), ran)

        // a disposed worker drops what it still holds and takes nothing new
        worker.schedule({ ran.add("dropped") }, 50, TimeUnit.MILLISECONDS)
        worker.dispose()
        assertTrue(worker.schedule({ ran.add("refused") }).isDisposed)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(listOf("now", "later"), ran)
    }
}
