package com.evernote.messages

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PremiumEducationActivityTest {

    @Test
    fun withoutIntroPageTheCarouselShows() {
        val intent = PremiumEducationActivity.createIntent(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(PremiumEducationActivity::class.java, intent).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_pager).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.page_indicator).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.intro_page_container).visibility)
    }
}
