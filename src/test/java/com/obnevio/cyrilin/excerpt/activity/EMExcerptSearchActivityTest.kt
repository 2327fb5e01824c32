package com.obnevio.cyrilin.excerpt.activity

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMExcerptSearchActivityTest {

    @Test
    fun theBackArrowClosesTheSearch() {
        val activity = Robolectric.buildActivity(EMExcerptSearchActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.iv_back).performClick()

        assertTrue(activity.isFinishing)
    }
}
