package com.evernote.ui

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiPreferenceActivityTest {

    @Test
    fun theGuideLinkOpensTheAiGuideWebPage() {
        val activity = Robolectric.buildActivity(AiPreferenceActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.ai_preference_guide).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://app.notes.example/b/hk9KU", started.dataString)
    }
}
