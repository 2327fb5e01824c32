package com.obnevio.everheadset.ui

import android.view.View
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioIntHolder
import com.obnevio.rxbus.RxBus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SoldeLioSettingActivityTest {

    @Test
    fun aDisconnectedStateOnTheBusDisablesTheFirmwareRow() {
        val activity = Robolectric.buildActivity(SoldeLioSettingActivity::class.java).setup().get()
        val softwareVersion = activity.findViewById<View>(R.id.software_version)
        assertTrue(softwareVersion.isEnabled)

        RxBus.getDefault().post(SoldeLioIntHolder(3))
        ShadowLooper.idleMainLooper()

        assertFalse(softwareVersion.isEnabled)
    }
}
