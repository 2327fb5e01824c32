package com.obnevio.jalnolix.ui

import android.view.View
import com.evernote.ui.WebActivity
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GraphMoreFunctionIntroductionActivityTest {

    @Test
    fun theMoreButtonOpensTheHelpPage() {
        // GraphMoreClickListener opens the introduction with a plain intent
        val activity = Robolectric.buildActivity(GraphMoreFunctionIntroductionActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.btn_more_function).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://help.notes.example/hc/articles/knowledge2/", started.dataString)
    }
}
