package com.evernote.messages

import android.content.Context
import android.view.View
import android.widget.TextView
import com.evernote.client.StorageMigrationJob
import com.evernote.client.StorageMigrationJob.MigrationStatus
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageMigrationDialogActivityTest {

    @Test
    fun gotItOnTheSuccessNoticeLeavesTheMoveReady() {
        RuntimeEnvironment.getApplication().getSharedPreferences("storage_migration", Context.MODE_PRIVATE)
            .edit().putString("status", MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY.name).commit()
        val activity = Robolectric.buildActivity(StorageMigrationDialogActivity::class.java).create().start().get()
        assertEquals(activity.getString(R.string.checking_memory_success_title),
            activity.findViewById<TextView>(R.id.title).text.toString())

        activity.findViewById<View>(R.id.positive_button).performClick()

        assertEquals(MigrationStatus.MIGRATION_STATUS_MANUAL_READY, StorageMigrationJob.getMigrationStatus())
        assertTrue(activity.isFinishing)
    }
}
