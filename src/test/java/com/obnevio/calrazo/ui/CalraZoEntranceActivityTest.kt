package com.obnevio.calrazo.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalraZoEntranceActivityTest {

    @Test
    fun aSinglePenGuideHidesThePageDots() {
        // as start(context, 3) builds it for the EverRec Plus guide from the audio list
        val intent = Intent().setClass(RuntimeEnvironment.getApplication(), CalraZoEntranceActivity::class.java)
            .putExtra("guide_type", 3)
        val activity = Robolectric.buildActivity(CalraZoEntranceActivity::class.java, intent).create().start().get()

        for (id in intArrayOf(R.id.iv_ever_pin_guide, R.id.iv_ever_pin_pro_guide, R.id.iv_ever_rec_plus_guide)) {
            assertEquals(View.GONE, activity.findViewById<ImageView>(id).visibility)
        }
    }
}
