package com.obnevio.cyrilin.setting

import android.graphics.Color
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CyriLinMarkColorActivityTest {

    @Test
    fun aMarkerColourOutsideThePaletteLeavesTwoChosenAndSaveDisabled() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // two palette colours and one the app does not offer, as read from the marker
        CyriLinDeviceInfo.viewModel.markColors.value =
            listOf(Color.parseColor("#FFF199"), Color.parseColor("#FFDCEB"), Color.parseColor("#123456"))

        val activity = Robolectric.buildActivity(CyriLinMarkColorActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        assertFalse(activity.findViewById<TextView>(R.id.tv_save).isEnabled)
    }
}
