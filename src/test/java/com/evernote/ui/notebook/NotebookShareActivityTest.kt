package com.evernote.ui.notebook

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NotebookShareActivityTest {

    @Test
    fun withoutANotebookItShowsTheLoadErrorAndOkCloses() {
        val activity = Robolectric.buildActivity(NotebookShareActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isDialogShowing(1276))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
    }
}
