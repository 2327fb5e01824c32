package com.obnevio.everheadset.ui

import android.widget.ImageView
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SoldeLioTouchIntroduceActivityTest {

    @Test
    fun theBackButtonClosesTheIntroduction() {
        val activity = Robolectric.buildActivity(SoldeLioTouchIntroduceActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)

        activity.findViewById<ImageView>(R.id.back_btn).performClick()

        assertTrue(activity.isFinishing)
    }
}
