package com.obnevio.discoveryinxiang

import android.content.Intent
import com.google.android.flexbox.FlexboxLayout
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.PopTagList
import com.obnevio.discoveryinxiang.model.TagInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverhubTagsActivityTest {

    @Test
    fun aCachedHotTagOpensItsTopicList() {
        val repository = PopTagRepository.Holder.INSTANCE
        repository.tagList = PopTagList().apply { hotTagDetail = listOf(TagInfo().apply { id = 3; name = "Reading" }) }
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), EverhubTagsActivity::class.java)
            val activity = Robolectric.buildActivity(EverhubTagsActivity::class.java, intent).setup().get()
            val tags = activity.findViewById<FlexboxLayout>(R.id.popular_tags)
            assertEquals(1, tags.childCount)

            tags.getChildAt(0).performClick()

            val started = shadowOf(activity).nextStartedActivity
            assertEquals(EverhubTopicListActivity::class.java.name, started.component!!.className)
            assertEquals("Reading", started.getStringExtra("everhub_tag"))
        } finally {
            repository.tagList = null
        }
    }
}
