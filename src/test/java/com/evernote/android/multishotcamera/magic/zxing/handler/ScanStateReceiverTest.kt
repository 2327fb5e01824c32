package com.evernote.android.multishotcamera.magic.zxing.handler

import android.content.Intent
import com.evernote.android.multishotcamera.magic.zxing.interfaces.IScanStateListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScanStateReceiverTest {

    @Test
    fun scanStateBroadcastReachesTheScanScreensListener() {
        val states = mutableListOf<Int>()
        val listener = IScanStateListener { states.add(it) }
        ScanStateHandler.setScanStateListener(listener)
        val context = RuntimeEnvironment.getApplication()

        // as LoginAuthorizeHelper sends it: an explicit broadcast carrying the state code
        ScanStateReceiver().onReceive(context, Intent(context, ScanStateReceiver::class.java).putExtra("extra_scan_state", 2))
        ScanStateReceiver().onReceive(context, Intent(context, ScanStateReceiver::class.java))

        assertEquals(listOf(2, -1), states)
    }
}
