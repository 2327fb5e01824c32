package com.obnevio.ralverix.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixScanningActivityTest {

    @Test
    fun cancellingTheBluetoothPromptClosesTheScanner() {
        val activity = Robolectric.buildActivity(RalveRixScanningActivity::class.java).create().start().get()
        val dialog = activity.buildDialog(6457) as AlertDialog
        dialog.show()
        assertFalse(activity.isFinishing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
