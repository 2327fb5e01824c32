package com.evernote.ui

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopTipDialogActivityTest {

    @Test
    fun theCloseButtonDismissesTheTip() {
        val activity = Robolectric.buildActivity(PopTipDialogActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.pop_tip_close).performClick()

        assertTrue(activity.isFinishing)
    }
}
