package com.obnevio.everreccard.ui

import android.os.Looper
import com.evernote.Evernote
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.EverRecCardManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EverRecCardScanActivityTest {

    @Test
    fun aFoundCardClosesTheScanPageAfterItsMinimumShowTime() {
        // the card manager is made when the user accepts the privacy agreement
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val activity = Robolectric.buildActivity(EverRecCardScanActivity::class.java).create().start().get()
        val manager = EverRecCardManager.getInstance()!!
        // the start-scan command clears the device list on the manager's own thread: let it run first
        repeat(300) { if (manager.pendingOps.isNotEmpty()) Thread.sleep(10) }
        shadowOf(Looper.getMainLooper()).idle()

        manager.scanState.value = listOf(EverRecCardDevice("EverRecCard", "00:11:22:33:44:55", "card"))
        // the page stays up for at least two seconds from its start before it gives way to the result sheet
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertTrue(activity.isFinishing)
    }
}
