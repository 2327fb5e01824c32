package rx.android

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HandlerWorkerTest {

    @Test
    fun aDisposedWorkerDropsItsPendingRunsAndOnlyThose() {
        val ran = mutableListOf<String>()
        // the main-thread scheduler the program observes on hands each subscriber its own worker
        val kept = AndroidSchedulers.mainThread().createWorker()
        val dropped = AndroidSchedulers.mainThread().createWorker()
        kept.schedule({ ran.add("kept") }, 10, TimeUnit.MILLISECONDS)
        dropped.schedule({ ran.add("dropped") }, 10, TimeUnit.MILLISECONDS)

        dropped.dispose()
        dropped.schedule { ran.add("after dispose") }
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)

        assertEquals(listOf("kept"), ran)
    }
}
