package com.selmetix.pnote.service

import android.content.ComponentName
import android.content.Intent
import app.bluetooth.BluetoothCallback
import app.bluetooth.BluetoothService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WindBluetoothServiceTest {

    @Test
    fun connectingToAnUnscannedCardReportsItNotConnected() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(WindBluetoothService::class.java).create()
        val binder = controller.get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WindBluetoothService::class.java), binder)
        val texts = mutableListOf<String>()
        BluetoothService.bind(app, object : BluetoothCallback {
            override fun onTextReceived(data: String) { texts += data }
            override fun onFileDataReceived(fileData: ByteArray) {}
            override fun onResponseReceived(data: ByteArray) {}
        })
        ShadowLooper.idleMainLooper()

        // no scan has found this MAC, so the service answers with the requested address, not connected
        BluetoothService.connectDevice("card", "AA:BB:CC:DD:EE:FF")

        val answer = JSONObject(texts.single())
        assertEquals("2", answer.getString("cmd"))
        assertEquals("AA:BB:CC:DD:EE:FF", answer.getJSONObject("data").getString("address"))
        assertEquals("false", answer.getJSONObject("data").getString("connect_state"))
        controller.destroy()
    }
}
