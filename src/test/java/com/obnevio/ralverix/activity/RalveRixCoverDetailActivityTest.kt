package com.obnevio.ralverix.activity

import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixCoverDetailActivityTest {

    @Test
    fun createNotebookAsksForConfirmationFirst() {
        val activity = Robolectric.buildActivity(RalveRixCoverDetailActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.create_book).performClick()
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(
            activity.getString(R.string.ralverix_create_notebook_desc),
            dialog.findViewById<TextView>(android.R.id.message).text.toString()
        )
    }
}
