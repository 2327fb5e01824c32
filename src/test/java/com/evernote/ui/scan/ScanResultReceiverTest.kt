package com.evernote.ui.scan

import android.content.Intent
import android.net.Uri
import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanResultReceiverTest {

    @Test
    fun aScannedWebAddressOpensInTheBrowserAndTheScannerIsToldItIsDone() {
        val app = RuntimeEnvironment.getApplication()

        // as QrCodeScanFragment delivers it: an explicit broadcast with the scanned text
        ScanResultReceiver().onReceive(app, Intent().setClassName(app, ScanResultReceiver::class.java.name)
            .putExtra("result_scan", "https://example.com/page"))

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com/page"), opened.data)
        val state = shadowOf(app).broadcastIntents.single { it.component?.className == ScanStateReceiver::class.java.name }
        assertEquals(0, state.getIntExtra("extra_scan_state", -1))
    }
}
