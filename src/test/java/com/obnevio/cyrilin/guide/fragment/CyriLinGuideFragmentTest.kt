package com.obnevio.cyrilin.guide.fragment

import android.view.View
import com.evernote.ui.WebActivity
import com.obnevio.R
import com.obnevio.cyrilin.guide.activity.CyriLinGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CyriLinGuideFragmentTest {

    @Test
    fun withoutGuideConfigThePlaceholderOpensTheShopPage() {
        val activity = Robolectric.buildActivity(CyriLinGuideActivity::class.java).create().start().get()
        // no guide config here: the pages load off the main thread and come back empty, so the pager hides
        val pager = activity.findViewById<View>(R.id.vp_guide)
        repeat(300) { if (pager.visibility != View.GONE) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        assertEquals(View.GONE, pager.visibility)
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.iv_empty_placeholder).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://j.youzan.com/bQyf7T", started.dataString)
    }
}
