package com.evernote.ui.dialog

import android.widget.Button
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
class ReplaceWidgetDialogActivityTest {

    @Test
    fun showsTheReplaceMessageAndOkCloses() {
        val activity = Robolectric.buildActivity(ReplaceWidgetDialogActivity::class.java).create().start().get()

        val message = activity.findViewById<TextView>(R.id.message)
        assertEquals(activity.getString(R.string.replace_widget_dialog_message), message.text.toString())
        val ok = activity.findViewById<Button>(R.id.positiveButton)
        assertEquals(activity.getString(R.string.ok), ok.text.toString())
        assertFalse(activity.isFinishing)
        ok.performClick()
        assertTrue(activity.isFinishing)
    }
}
