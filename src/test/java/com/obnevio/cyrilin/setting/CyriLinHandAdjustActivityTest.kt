package com.obnevio.cyrilin.setting

import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CyriLinHandAdjustActivityTest {

    @Test
    fun aLeftHandModeReportedByTheMarkerMovesTheCheckMarkToTheLeftHand() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        CyriLinDeviceInfo.viewModel.leftHandMode.value = false
        val activity = Robolectric.buildActivity(CyriLinHandAdjustActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<TextView>(R.id.tv_right_hand).compoundDrawables[2])

        // the marker's answer arrives while the screen is open
        CyriLinDeviceInfo.viewModel.leftHandMode.value = true

        assertNotNull(activity.findViewById<TextView>(R.id.tv_left_hand).compoundDrawables[2])
        assertNull(activity.findViewById<TextView>(R.id.tv_right_hand).compoundDrawables[2])
    }
}
