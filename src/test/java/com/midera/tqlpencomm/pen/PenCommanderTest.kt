package com.midera.tqlpencomm.pen

import app.usb.UsbController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PenCommanderTest {

    @Test
    fun theDefaultFrameIsHandedToTheUsbControllerWithoutCrashing() {
        val usb = UsbController(RuntimeEnvironment.getApplication())
        try {
            PenCommander(null, usb, null).sendDefaultFrame()
        } finally {
            usb.release()
        }
    }
}
