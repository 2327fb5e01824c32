package com.obnevio.discoveryinxiang

import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubAccountLogOffActivityTest {

    @Test
    fun showsTheEverHubTitleAndBackCloses() {
        val activity = Robolectric.buildActivity(EverHubAccountLogOffActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.ever_hub), activity.findViewById<TextView>(R.id.tv_title).text.toString())

        activity.findViewById<ImageView>(R.id.iv_back).performClick()

        assertTrue(activity.isFinishing)
    }
}
