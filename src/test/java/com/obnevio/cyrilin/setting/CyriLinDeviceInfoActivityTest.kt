package com.obnevio.cyrilin.setting

import android.bluetooth.BluetoothAdapter
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
class CyriLinDeviceInfoActivityTest {

    @After
    fun tearDown() = MarkerBleManager.onConnectionLost(null)

    @Test
    fun aNameOfElevenCharactersButThirtyThreeBytesIsTooLong() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        CyriLinDeviceInfo.viewModel.deviceName.value = "Marker"
        MarkerBleManager.markReadyToTalk(BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), 0, null, 0L))
        val activity = Robolectric.buildActivity(CyriLinDeviceInfoActivity::class.java).setup().get()

        // the marker stores the name's UTF-8 bytes: 11 Chinese characters take 33 of its 32
        val name = activity.findViewById<EditText>(R.id.et_device_info)
        name.setText("我的马克笔我的马克笔笔")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.cyrilin_rename_too_long), ShadowToast.getTextOfLatestToast())
    }
}
