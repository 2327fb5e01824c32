package com.obnevio.cyrilin.excerpt.activity

import android.view.View
import com.evernote.waitFor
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

    @Test
    fun theLoadingViewIsHiddenOnceTheExcerptsHaveLoaded() {
        val activity = Robolectric.buildActivity(EMExcerptRemoveActivity::class.java).setup().get()

        // The excerpts load on a worker thread; an empty list shows the empty view.
        waitFor { activity.findViewById<View>(R.id.layout_view_empty).visibility == View.VISIBLE }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_loading).visibility)
    }
}
