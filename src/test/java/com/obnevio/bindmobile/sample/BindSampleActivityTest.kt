package com.obnevio.bindmobile.sample

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindSampleActivityTest {

    @Test
    fun aTapOnTheMaskAroundTheCardClosesTheScreen() {
        val activity = Robolectric.buildActivity(BindSampleActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.mask_layout).performClick()
        assertTrue(activity.isFinishing)
    }
}
