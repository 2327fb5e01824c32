package com.obnevio.library.search

import android.app.ProgressDialog
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LibrarySearchActivityTest {

    @Test
    fun searchDialogIsAnUncancellableProgressWithTheSearchingTips() {
        val activity = Robolectric.buildActivity(LibrarySearchActivity::class.java).create().start().get()

        activity.betterShowDialog(452)
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.library_searching_tips), shadowOf(dialog).message.toString())
        assertFalse(shadowOf(dialog).isCancelable)
    }
}
