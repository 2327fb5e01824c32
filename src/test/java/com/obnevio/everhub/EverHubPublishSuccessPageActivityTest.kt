package com.obnevio.everhub

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubPublishSuccessPageActivityTest {

    @Test
    fun theFinishButtonClosesThePage() {
        val activity = Robolectric.buildActivity(EverHubPublishSuccessPageActivity::class.java).create().start().get()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.finishTv).performClick()

        assertTrue(activity.isFinishing)
    }
}
