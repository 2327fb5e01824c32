package com.obnevio.everreccard.ui.template

import android.app.Activity
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EverRecCardAiSummaryTemplateActivityTest {

    @Test
    fun closeButtonFinishesWithoutAResult() {
        val activity = Robolectric.buildActivity(EverRecCardAiSummaryTemplateActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.btn_close).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Cancels the template fetch still in flight, so its result cannot land in a later test.
        activity.viewModelStore.clear()
    }
}
