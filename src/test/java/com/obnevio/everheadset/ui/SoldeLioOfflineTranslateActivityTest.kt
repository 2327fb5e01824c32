package com.obnevio.everheadset.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SoldeLioOfflineTranslateActivityTest {

    @Test
    fun withoutALocalFileTheNoFileDialogClosesTheScreen() {
        val activity = Robolectric.buildActivity(SoldeLioOfflineTranslateActivity::class.java).create().start().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
