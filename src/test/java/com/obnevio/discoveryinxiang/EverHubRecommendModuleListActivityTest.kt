package com.obnevio.discoveryinxiang

import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EverHubRecommendModuleListActivityTest {

    @Test
    fun theModuleTitleFromTheLaunchIntentHeadsTheList() {
        val intent = EverHubRecommendModuleListActivity.createIntent(RuntimeEnvironment.getApplication(), "Weekly picks", "12")
        val activity = Robolectric.buildActivity(EverHubRecommendModuleListActivity::class.java, intent).create().get()

        assertEquals("Weekly picks", activity.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
