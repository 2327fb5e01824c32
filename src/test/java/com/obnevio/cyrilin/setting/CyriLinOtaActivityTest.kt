package com.obnevio.cyrilin.setting

import android.bluetooth.BluetoothAdapter
import android.view.View
import com.clj.fastble.data.BleDevice
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerBleManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CyriLinOtaActivityTest {

    @After
    fun tearDown() = MarkerBleManager.onConnectionLost(null)

    @Test
    fun withNoUpgradeConfigDeliveredTheConnectedMarkerIsUpToDate() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        CyriLinDeviceInfo.viewModel.firmwareVersion.value = "1.0.30"
        MarkerBleManager.markReadyToTalk(BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), 0, null, 0L))
        val activity = Robolectric.buildActivity(CyriLinOtaActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.layout_check_upgrade).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.cyrilin_ota_already_in_latest), ShadowToast.getTextOfLatestToast())
    }
}
