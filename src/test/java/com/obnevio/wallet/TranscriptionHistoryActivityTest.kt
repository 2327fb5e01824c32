package com.obnevio.wallet

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranscriptionHistoryActivityTest {

    @Test
    fun onlyInvalidShowsOnePageWithoutTabs() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TranscriptionHistoryActivity::class.java)
            .putExtra("extra_only_show_invalid", true)
        val activity = Robolectric.buildActivity(TranscriptionHistoryActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.invalid_duration_package),
            activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(1, activity.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.transcription_dur).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.transcription_history).visibility)
    }
}
