package com.obnevio.ralverix.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixDetailActivityTest {

    @Test
    fun theBluetoothPromptOpensTheBluetoothSettings() {
        // the pen list opens the pen's detail page with a plain intent
        val activity = Robolectric.buildActivity(RalveRixDetailActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()
        val dialog = activity.buildDialog(6457, 0) as AlertDialog
        dialog.show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(dialog.isShowing)
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }
}
