package com.obnevio.ralverix.connect

import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixBLServiceTest {

    @Test
    fun aPhoneWithoutBluetoothLowEnergyIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        // RalveRixConnectPresenter binds the service and takes it from the local binder
        val intent = Intent(app, RalveRixBLService::class.java)
        val binder = Robolectric.buildService(RalveRixBLService::class.java, intent).create().get().onBind(intent)
        val service = (binder as RalveRixBLService.LocalBinder).getService()

        assertFalse(service.initBluetooth())
    }
}
