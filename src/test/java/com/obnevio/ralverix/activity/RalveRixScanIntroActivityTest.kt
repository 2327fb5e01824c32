package com.obnevio.ralverix.activity

import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixScanIntroActivityTest {

    @Test
    fun beginScanWithBluetoothOffAsksToTurnItOnInsteadOfScanning() {
        // RalveRixEntranceFragment opens the intro with a plain intent; the Robolectric adapter is off
        val activity = Robolectric.buildActivity(RalveRixScanIntroActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.ralverix_begin_scan).performClick()
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.ralverix_bluetooth_tip),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
