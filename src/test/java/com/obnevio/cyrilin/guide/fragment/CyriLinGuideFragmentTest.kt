package com.obnevio.cyrilin.guide.fragment

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.config2.ConfigManager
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

    @Test
    fun theGuidePagesShowAgainWhenTheScreenIsRebuilt() {
        // two guide pages in the config; the config keeps its values across tests, so the key is removed at the end
        @Suppress("UNCHECKED_CAST")
        val config = ConfigManager::class.java.getDeclaredField("configMap").apply { isAccessible = true }
            .get(ConfigManager.getInstance()) as MutableMap<String, String>
        config["ever_marker_guide_config"] = """{"3x":{"light":{"phone":[{"url":"https://img.example/1.png","link":"https://shop.example/1"},{"url":"https://img.example/2.png","link":"https://shop.example/2"}]}}}"""
        try {
            val activity = Robolectric.buildActivity(CyriLinGuideActivity::class.java).create().start().get()
            val fragment = activity.supportFragmentManager.fragments.single { it is CyriLinGuideFragment }
            val pager = { activity.findViewById<ViewPager2>(R.id.vp_guide) }
            repeat(300) { if (pager().adapter == null) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
            assertEquals(2, pager().adapter?.itemCount)

            activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
            repeat(300) { if (pager().adapter == null) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }

            assertEquals(2, pager().adapter?.itemCount)
        } finally {
            config.remove("ever_marker_guide_config")
        }
    }
}
