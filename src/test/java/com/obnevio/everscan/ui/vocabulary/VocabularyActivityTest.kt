package com.obnevio.everscan.ui.vocabulary

import android.view.View
import com.obnevio.R
import com.obnevio.everscan.ui.search.VocabularySearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VocabularyActivityTest {

    @Test
    fun searchIconOpensTheVocabularySearch() {
        val activity = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.ivGoSearch).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VocabularySearchActivity::class.java.name, started.component!!.className)
    }
}
