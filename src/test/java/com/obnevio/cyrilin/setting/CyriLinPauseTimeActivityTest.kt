package com.obnevio.cyrilin.setting

import android.bluetooth.BluetoothAdapter
import android.widget.TextView
import com.clj.fastble.data.BleDevice
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerBleManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CyriLinPauseTimeActivityTest {

    @After
    fun tearDown() = MarkerBleManager.onConnectionLost(null)

    @Test
    fun aPauseTimeTheMarkerDoesNotConfirmFailsAndKeepsTheOldCheck() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        CyriLinDeviceInfo.viewModel.pauseTime.value = 3L
        CyriLinDeviceInfo.viewModel.markerId.value = "marker-1"
        // the marker counts as connected, but no command reaches it (no reply)
        MarkerBleManager.markReadyToTalk(BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), 0, null, 0L))
        val activity = Robolectric.buildActivity(CyriLinPauseTimeActivity::class.java).setup().get()

        activity.findViewById<TextView>(R.id.tv_third_value).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.everamrker_setting_failed), ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.findViewById<TextView>(R.id.tv_first_value).compoundDrawables[2])
        assertNull(activity.findViewById<TextView>(R.id.tv_third_value).compoundDrawables[2])
    }
}
