package com.obnevio.everhub

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EverHubCoverListActivityTest {

    @Test
    fun confirmingWithNoCoverChosenShowsTheTipAndStays() {
        val activity = Robolectric.buildActivity(EverHubCoverListActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.confirmTv).performClick()

        assertEquals(activity.getString(R.string.ever_hub_select_cover_image_tips), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
