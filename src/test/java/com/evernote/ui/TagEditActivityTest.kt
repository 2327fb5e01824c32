package com.evernote.ui

import android.app.AlertDialog
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TagEditActivityTest {

    @Test
    fun confirmingDiscardFinishesWithDiscardResult() {
        val activity = Robolectric.buildActivity(TagEditActivity::class.java).setup().get()
        val dialog = activity.buildDialog(1) as AlertDialog
        dialog.show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(1001, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
