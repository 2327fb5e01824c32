package com.obnevio.everheadset.ui.scan

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoldeLioScanIntroActivityTest {

    @Test
    fun startScanWithBluetoothOffAsksToTurnItOn() {
        val activity = Robolectric.buildActivity(SoldeLioScanIntroActivity::class.java).create().start().get()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf((activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(false)
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.ever_start_scan).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isDialogShowing(6676))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
