package com.obnevio.discoveryinxiang

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EverhubTopicListActivityTest {

    @Test
    fun aRecommendationListWithoutATitleIsHeadedPopularContent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EverhubTopicListActivity::class.java)
            .putExtra("page_type", 3)
        val activity = Robolectric.buildActivity(EverhubTopicListActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.popularcontent), activity.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun aTopicIntentWithoutItsUuidClosesTheScreen() {
        val intent = EverhubTopicListActivity.createTopicIntent(RuntimeEnvironment.getApplication(), "")
        val activity = Robolectric.buildActivity(EverhubTopicListActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
    }
}
