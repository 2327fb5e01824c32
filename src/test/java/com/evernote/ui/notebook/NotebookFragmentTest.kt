package com.evernote.ui.notebook

import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.types.NotificationLevel
import com.evernote.client.Account2
import com.evernote.signIn
import com.evernote.waitFor
import com.obnevio.R
import com.obnevio.notebook.activity.NotebookActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotebookFragmentTest {

    @Test
    fun theBusinessRemindersDialogSubscribesEachBusinessNotebookWhenTheSelectionEnds() {
        val account = signIn().apply { accountInfo.apply { setUsername("ana", true); setAuthToken("token", true) } }
        // two business notebooks, under the id that the business list selects them by
        val db = account.database.writableDatabase
        for (guid in listOf("b1", "b2")) {
            db.insertOrThrow("remote_notebooks", null, ContentValues().apply {
                put("guid", guid); put("usn", 1); put("share_name", guid); put("uploaded", 1); put("sync_mode", 0); put("remote_source", 0)
                put("business_id", account.accountInfo.userId)
            })
        }
        val activity = Robolectric.buildActivity(NotebookActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NotebookActivity::class.java).putExtra("FRAGMENT_ID", 75)).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<NotebookFragment>().single()
        fragment.getToolbar()!!.menu.performIdentifierAction(R.id.nb_reminder_notifications, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // the reminder selection's "select all" asks this first when the list holds only linked notebooks
        fragment.betterShowDialog(96)
        shadowOf(Looper.getMainLooper()).idle()

        (activity.getDialogById(96) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { fragment.getSubscriptionMode("b2") != null }
        fragment.finishSelection()

        // both rows take the new level, flagged for the next sync to send
        val subscribed = NotificationLevel.EMAIL_AND_NOTIFICATION.value to 1
        waitFor { subscriptions(account) == listOf(subscribed, subscribed) }
    }

    private fun subscriptions(account: Account2) = account.database.readableDatabase.query("remote_notebooks",
        arrayOf("subscription_settings", "are_subscription_settings_dirty"), null, null, null, null, "guid").use {
        generateSequence { if (it.moveToNext()) it.getInt(0) to it.getInt(1) else null }.toList()
    }

}
