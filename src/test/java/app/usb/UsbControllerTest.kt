package app.usb

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsbControllerTest {

    @Test
    fun theControllerRegistersItsReceiverOnAndroid14WithTheAppsTargetSdk() {
        // Robolectric applies Android 14's check on a receiver's export flag only when asked to
        System.setProperty("robolectric.validateReceiverExportFlags", "true")
        try {
            UsbController(RuntimeEnvironment.getApplication()).release()
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags")
        }
    }
}
