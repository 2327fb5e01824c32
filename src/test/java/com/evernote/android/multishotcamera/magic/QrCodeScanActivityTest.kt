package com.evernote.android.multishotcamera.magic

import android.os.Looper
import app.image.ServiceLevel
import com.evernote.signIn
import com.evernote.ui.scan.ScanResultReceiver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrCodeScanActivityTest {

    @Test
    fun theScannerLearnsThePremiumLevelFromTheAppsBoundService() {
        signIn().info().setServiceLevel(ServiceLevel.PREMIUM, true)
        val app = RuntimeEnvironment.getApplication()
        // the Mine tab's scan entry opens it this way
        val intent = MagicIntent.Builder().addScanResultHandler(ScanResultReceiver::class.java.name, true).build().createIntentForScan(app)
        val activity = Robolectric.buildActivity(QrCodeScanActivity::class.java, intent).setup().get()

        // the camera binds MultiShotCameraService, which answers with the signed-in user's level
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.evernoteAppHelper.isPremium)
    }
}
