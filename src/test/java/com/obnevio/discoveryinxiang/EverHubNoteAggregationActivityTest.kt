package com.obnevio.discoveryinxiang

import android.content.Intent
import android.view.View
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
class EverHubNoteAggregationActivityTest {

    @Test
    fun theCategoryNameIsTheTitleAndBackClosesTheList() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EverHubNoteAggregationActivity::class.java)
            .putExtra("title_id", 7).putExtra("title_name", "Reading")
        val activity = Robolectric.buildActivity(EverHubNoteAggregationActivity::class.java, intent).create().get()

        assertEquals("Reading", activity.findViewById<TextView>(R.id.title).text.toString())

        activity.findViewById<View>(R.id.back).performClick()

        assertTrue(activity.isFinishing)
    }
}
