package com.evernote.ui.notebook

import android.content.ContentValues
import app.image.Accounting
import app.image.User
import com.evernote.client.EvernoteService
import com.evernote.client.signInAt
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servicestandin.NotesServiceStandIn

@RunWith(RobolectricTestRunner::class)
class NotebookSharingSessionTest {

    @Test
    fun aLinkedBusinessNotebookIsFoundByItsOwnGuidNotItsOwnersName() {
        val service = NotesServiceStandIn.start(0)
        try {
            val account = signInAt(service, "ann")
            // the service's user carries its accounting, which the stand-in leaves out
            User::class.java.getDeclaredField("accounting").apply { isAccessible = true }
                .set(EvernoteService.getSession(account).user, Accounting())
            // a business notebook of bob's, linked into ann's account as sync stores it
            account.database.writableDatabase.insertOrThrow("remote_notebooks", null, ContentValues().apply {
                put("guid", "ln-1"); put("notebook_guid", "nb-1"); put("user_name", "bob"); put("share_name", "Plans")
                put("uri", "plans"); put("notestore_url", "${service.url}/shard/s1/notestore"); put("web_prefix_url", "${service.url}/shard/s1/")
                put("business_id", 7); put("usn", 1); put("uploaded", 1); put("sync_mode", 0); put("remote_source", 0)
            })

            val session = NotebookSharingSession(RuntimeEnvironment.getApplication(), account, "ln-1", true)

            assertTrue(session.isNotebookEditable)
        } finally {
            service.stop()
        }
    }
}
