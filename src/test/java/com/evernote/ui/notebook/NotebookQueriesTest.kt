package com.evernote.ui.notebook

import android.content.ContentValues
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotebookQueriesTest {

    @Test
    fun theBusinessTabWithSharedNotebooksListsTheBusinessNotebookAndTheSharedOne() {
        val account = signIn().apply { accountInfo.setBusinessId(7, true) }
        // a notebook of the business, under the id that the business list selects it by, and one shared from outside it
        val db = account.database.writableDatabase
        for ((guid, businessId) in listOf("b1" to account.accountInfo.userId, "s1" to null)) {
            db.insertOrThrow("remote_notebooks", null, ContentValues().apply {
                put("guid", guid); put("usn", 1); put("share_name", guid); put("uploaded", 1); put("sync_mode", 0); put("remote_source", 0)
                if (businessId == null) putNull("business_id") else put("business_id", businessId)
            })
        }

        // as the business tab's page loads them (NotebookListPageFragment.query, list type 1)
        val result = NotebookQueries(account).loadBusinessNotebooks(1, false, false, true)

        val guids = result.cursor.use { c -> (0 until c.count).map { c.moveToPosition(it); c.getString(2) } }
        assertEquals(listOf("b1", "s1"), guids.sorted())
        assertEquals(1, result.businessCount)
        assertEquals(1, result.sharedCount)
    }
}
