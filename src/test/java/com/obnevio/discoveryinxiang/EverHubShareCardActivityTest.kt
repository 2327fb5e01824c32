package com.obnevio.discoveryinxiang

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evernote.share.model.ShareInfo
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EverHubShareCardActivityTest {

    @Test
    fun aTagCardShowsTheTagNameWithoutItsBrackets() {
        val shareInfo = ShareInfo("【旅行】", null, null).apply { shareType = 5 }
        val intent = Intent(RuntimeEnvironment.getApplication(), EverHubShareCardActivity::class.java)
            .putExtra("share_model", shareInfo)
        val activity = Robolectric.buildActivity(EverHubShareCardActivity::class.java, intent).create().get()

        assertEquals("旅行", activity.findViewById<TextView>(R.id.tv_topic_title).text.toString())
        assertEquals(activity.getString(R.string.ever_hub_tag), activity.findViewById<TextView>(R.id.tv_topic_desc).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_topic_title).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.group_article).visibility)
    }
}
