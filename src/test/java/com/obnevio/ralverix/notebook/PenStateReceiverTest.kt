package com.obnevio.ralverix.notebook

import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import com.obnevio.ralverix.connect.RalveRixBLService
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.connect.RalveRixContentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PenStateReceiverTest {

    @Test
    fun bluetoothTurnedOffOnTheSelectorAsksToTurnItBackOn() {
        val app = RuntimeEnvironment.getApplication()
        RalveRixConnectPresenter.getCurrentInstance()?.destroy() // a fresh presenter, as after the last screen's onDestroy
        // the pen service answers the presenter's bindService with its local binder
        val service = Robolectric.buildService(RalveRixBLService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RalveRixBLService::class.java), service.onBind(Intent()))
        val activity = Robolectric.buildActivity(RalveRixContentActivity::class.java).create().start().get()
        val selector = activity.getMainFragment() as RalveRixNotebookSelectorFragment

        // the selector registers this receiver for ACTION_PEN_BLE_CHANGE; the Robolectric adapter is off
        PenStateReceiver(selector).onReceive(activity, Intent("ACTION_PEN_BLE_CHANGE"))
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.ralverix_bluetooth_tip),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
