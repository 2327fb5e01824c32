package com.evernote.clipper

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClipperEducationDialogActivityTest {

    @Test
    fun aTapOnTheDialogBodyKeepsItWhileOkClosesIt() {
        val activity = Robolectric.buildActivity(ClipperEducationDialogActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.date_picker_dialog).performClick()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(activity.isFinishing)
    }
}
