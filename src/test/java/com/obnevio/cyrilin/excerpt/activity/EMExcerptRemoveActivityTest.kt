package com.obnevio.cyrilin.excerpt.activity

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EMExcerptRemoveActivityTest {

    @Test
    fun removeWithTheMarkerDisconnectedOnlyTellsSo() {
        val activity = Robolectric.buildActivity(EMExcerptRemoveActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        activity.findViewById<View>(R.id.tv_action_remove).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.txt_tip_marker_disconnected), ShadowToast.getTextOfLatestToast())
    }
}
