package com.evernote.task.paywall

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TaskSubscriptionReminderDialogActivityTest {

    @Test
    fun anAccountThatCannotUpgradeIsToldTheListLimitIsAtItsTopAndTheButtonCloses() {
        // Without a signed-in account the account info cannot upgrade: it counts as the highest level.
        val activity = Robolectric.buildActivity(TaskSubscriptionReminderDialogActivity::class.java).setup().get()

        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals(activity.getString(R.string.ab_test_paywall_list_count_out_of_rank),
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(activity.isFinishing)

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(alert.isShowing)
        assertTrue(activity.isFinishing)
    }
}
