package com.evernote.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ContractSyncReceiverTest {

    @Test
    fun onlyTheEndOfASyncReleasesTheWaitingNoteAction() {
        val app = RuntimeEnvironment.getApplication()
        val latch = CountDownLatch(2)
        val receiver = ContractSyncReceiver(null, latch)

        receiver.onReceive(app, Intent("com.obnevio.action.NOTE_UPLOADED"))
        assertEquals(2L, latch.count)
        receiver.onReceive(app, Intent("com.obnevio.action.SYNC_DONE"))
        receiver.onReceive(app, Intent("com.obnevio.action.METADATA_DONE"))
        assertEquals(0L, latch.count)
    }
}
