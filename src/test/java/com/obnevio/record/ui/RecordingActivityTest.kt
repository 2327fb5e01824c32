package com.obnevio.record.ui

import ai.start.AiStartDialog
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecordingActivityTest {

    @Test
    fun closingTheAiAgreementWithoutAgreeingEndsTheRecordingScreen() {
        val activity = Robolectric.buildActivity(RecordingActivity::class.java).create().get()
        val dialog = ShadowDialog.getLatestDialog() as AiStartDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)

        dialog.findViewById<View>(R.id.pdf_ai_close).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
