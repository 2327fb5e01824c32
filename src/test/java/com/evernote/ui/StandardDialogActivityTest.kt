package com.evernote.ui

import android.app.AlertDialog
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StandardDialogActivityTest {

    @Test
    fun theUnsupportedVersionDialogSendsTheUserToTheStore() {
        val intent = Intent(RuntimeEnvironment.getApplication(), StandardDialogActivity::class.java)
            .putExtra(StandardDialogActivity.MESSAGE_TYPE, StandardDialogActivity.MESSAGE_VERSION_UNSUPPORTED)
        val activity = Robolectric.buildActivity(StandardDialogActivity::class.java, intent).create().start().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        shadowOf(activity).clearNextStartedActivities()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=" + activity.packageName, started.dataString)
    }
}
