package com.obnevio.calrazo.ui

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalraZoCoreActivityTest {

    @Test
    fun withNoRecorderAndBluetoothOffItAsksToTurnBluetoothOn() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.disable()

        // CalraZoLauncher opens it with a plain intent; with no recorder bound it starts by scanning
        Robolectric.buildActivity(CalraZoCoreActivity::class.java).create()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.calrazo_open_ble_tv))
    }
}
