package com.obnevio.wallet

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TranscriptionsPaymentActivityTest {

    @Test
    fun theHistoryLinkOpensTheFullTranscriptionHistory() {
        val activity = Robolectric.buildActivity(TranscriptionsPaymentActivity::class.java).create().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.transcription_history).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TranscriptionHistoryActivity::class.java.name, started.component!!.className)
        assertFalse(started.getBooleanExtra("extra_only_show_invalid", true))
    }
}
