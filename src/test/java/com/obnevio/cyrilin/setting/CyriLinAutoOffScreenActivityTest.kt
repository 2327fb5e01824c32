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
class CyriLinAutoOffScreenActivityTest {

    @Test
    fun theMarkersAutoOffTimeIsTheOnlyOptionChecked() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // the marker has already answered 60 seconds
        CyriLinDeviceInfo.viewModel.energySaverTime.value = 60L

        val activity = Robolectric.buildActivity(CyriLinAutoOffScreenActivity::class.java).setup().get()

        // the check mark is the end drawable of the option
        assertNotNull(activity.findViewById<TextView>(R.id.tv_60s).compoundDrawables[2])
        assertNull(activity.findViewById<TextView>(R.id.tv_30s).compoundDrawables[2])
        assertNull(activity.findViewById<TextView>(R.id.tv_180s).compoundDrawables[2])
    }
}
