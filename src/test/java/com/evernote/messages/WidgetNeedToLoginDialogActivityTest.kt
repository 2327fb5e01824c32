package com.evernote.messages

import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetNeedToLoginDialogActivityTest {

    @Test
    fun gotItClosesTheSignInNotice() {
        val activity = Robolectric.buildActivity(WidgetNeedToLoginDialogActivity::class.java).create().start().get()
        assertEquals(activity.getString(R.string.evernote_widget_must_be_signed_in_body),
            activity.findViewById<TextView>(R.id.message).text.toString())
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.positive_button).performClick()

        assertTrue(activity.isFinishing)
    }
}
