package com.evernote.client

import app.image.Note
import app.model2.SyncChunk
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {

    @Test
    fun aNoteInALinkedNotebooksSyncChunkIsStoredAsALinkedNote() {
        val account = signIn()
        val chunk = SyncChunk().apply {
            addToNotes(Note().apply {
                guid = "note-1"; title = "Minutes"; notebookGuid = "shared-nb"; isActive = true; updateSequenceNum = 5
                contentHash = ByteArray(16); contentLength = 120; created = 1_700_000_000_000; updated = 1_700_000_000_000
            })
        }

        SyncService.applyChunk(account, chunk, "linked-1")

        account.database.readableDatabase.query("linked_notes", arrayOf("title"), "guid=? AND linked_notebook_guid=?",
            arrayOf("note-1", "linked-1"), null, null, null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Minutes", it.getString(0))
        }
    }
}
